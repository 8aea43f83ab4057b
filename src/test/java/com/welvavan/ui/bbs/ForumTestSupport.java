/*
 * Helpers the forum tests share. Lists are read only through their adapters: topic rows are told
 * apart from header rows by whether getItem returns a TopicItem, and taps go through
 * performItemClick with a freshly built row view. addTopics writes straight into
 * ServerState.topics, so the server's next answer includes the new topics.
 */
package com.welvavan.ui.bbs;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welvavan.data.topic.TopicItem;

import java.util.ArrayList;
import java.util.List;

import backend.ServerState;

/** What the forum's tests share: opening a category, reading and tapping its list, dragging, topics on the stand-in. */
final class ForumTestSupport {
    private ForumTestSupport() {
    }

    static Intent category(long catId) {
        // The intent carries only the category id; the caller opens the activity with it.
        return new Intent().putExtra(TopicListDrawerActivity.EXTRA_CAT_ID, catId);
    }

    /** The titles of the topics the list shows, in order (header rows left out). */
    static List<String> titles(ListView list) {
        // A null adapter gives an empty list rather than throwing, so await conditions can poll
        // before the list has its adapter.
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof TopicItem) {
                titles.add(((TopicItem) adapter.getItem(i)).getTitle());
            }
        }
        return titles;
    }

    /** Taps the row of the topic with this title. */
    static void tapTopic(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        // Unlike titles, this needs the adapter to be set; with duplicate titles the first match
        // is tapped.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof TopicItem && title.equals(((TopicItem) adapter.getItem(i)).getTitle())) {
                // The position is also passed as the row id.
                list.performItemClick(adapter.getView(i, null, list), i, i);
                return;
            }
        }
        // Reaching here means no topic row has this title, which fails the test.
        throw new AssertionError("no topic " + title);
    }

    /** Scrolls the list to its last row, as a person flicks through it. */
    static void scrollToEnd(ListView list) {
        // At most 50 scrolls of one list height each, so a list that never reaches its last row
        // (for example one with zero height) still ends the loop.
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight());
        }
    }

    /** Drags a finger down the view from its top, as a person pulls a list to refresh it. */
    static void pullDown(View view) {
        long time = SystemClock.uptimeMillis();
        // Starts at (100, 20) and moves in 40 px steps, y = 40, 80 … 880, each event stamped y ms
        // after the down; the up comes at y = 900 after 1000 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 900; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    /** Adds topics to a category on the stand-in (posted now, the newest last), with this tag. */
    static void addTopics(ServerState state, long catId, long tagId, int count, String prefix) {
        for (int i = 0; i < count; i++) {
            ServerState.Topic topic = new ServerState.Topic();
            // The id is 900 plus the current topic count; since each add grows the list, ids rise
            // by one per topic: with 12 topics present the first new one gets 912.
            topic.id = 900 + state.topics.size();
            topic.categoryId = catId;
            topic.tagId = tagId;
            topic.title = prefix + i;
            topic.detail = prefix + "的内容";
            // Every added topic belongs to user 10003.
            topic.userId = 10003;
            // Adding i ms makes each later topic newer, so the last one added is the newest.
            topic.createTime = System.currentTimeMillis() + i;
            state.topics.add(topic);
        }
    }
}
