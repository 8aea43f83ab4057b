/*
 * Follows the path from the home screen's forum tab into a category's topic list and through it:
 * paging, pull-to-refresh, the essence filter, a tag from the sidebar, and opening a topic. A
 * second test opens category 0, the followed feed, first for a user with follows and then for one
 * without. forumTab finds the forum tab's category list among the fragments the home screen has
 * created. It returns null until one exists, which the awaits treat as not ready.
 */
package com.welvavan.ui.bbs;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.simple.colorful.d;
import com.welvavan.AppTest;
import com.welvavan.HTApplication;
import com.welvavan.bbs.R;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.service.ReceiverRegistry;
import com.welvavan.ui.home.BbsFragment;
import com.welvavan.ui.home.HomeActivity;
import com.welvavan.ui.profile.MessageHistoryActivity;
import com.welvavan.utils.AppSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

import backend.ServerState;

import static com.welvavan.ui.bbs.ForumTestSupport.category;
import static com.welvavan.ui.bbs.ForumTestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A forum category's topic list (TopicListDrawerActivity with TopicListFragment), from the forum tab. */
public class TopicListTest extends AppTest {
    private static ListView list(TopicListDrawerActivity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
    }

    @Test
    public void forumTabOpensACategoryWhoseListPagesRefreshesSortsFiltersAndOpensATopic() {
        ServerState state = server.getState();
        // Adds 25 topics to category 84, so with its two existing topics it holds 27, more than
        // the 21 rows of the first page.
        ForumTestSupport.addTopics(state, 84, 1, 25, "求助帖");
        PublishTestSupport.login(state.findUserById(10001));
        AppSettings.getInstance().acceptRelief();
        HomeActivity home = open(HomeActivity.class, new Intent());
        ((ViewPager) home.findViewById(R.id.home_content)).setCurrentItem(1);
        // Page 1 of the home pager is the forum tab; its list has 5 rows, and the followed entry
        // comes first.
        await("the forum tab's categories", () -> forumTab(home) != null && forumTab(home).getCount() == 5);
        assertEquals("我的关注", forumTab(home).getItemAtPosition(0));
        // Row 1 is category 84; tapping it starts the list screen with that id, and the test opens
        // that intent directly.
        forumTab(home).performItemClick(null, 1, 1);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(84L, opened.getLongExtra(TopicListDrawerActivity.EXTRA_CAT_ID, 0));

        TopicListDrawerActivity screen = open(TopicListDrawerActivity.class, opened);
        ListView list = list(screen);
        await("the first page", () -> titles(list).size() == 21);
        // The fixed first topic leads the page, followed by the newest added topic, number 24.
        assertEquals("新手必看：论坛发帖规则", titles(list).get(0));
        assertEquals("求助帖24", titles(list).get(1));
        // Scrolling to the end loads the second page, which brings the list to all 27 topics, the
        // last original topic last.
        ForumTestSupport.scrollToEnd(list);
        await("the second page", () -> titles(list).size() == 27);
        assertEquals("本周精选游戏推荐", titles(list).get(26));

        ForumTestSupport.addTopics(state, 84, 1, 1, "新帖");
        ForumTestSupport.pullDown(screen.findViewById(R.id.list));
        // After one more topic is added, pulling down reloads the first page: it still has 21
        // rows, and the new topic comes right after the fixed first one.
        await("the refreshed first page", () -> titles(list).size() == 21 && titles(list).get(1).equals("新帖0"));

        screen.findViewById(R.id.filter_tv).performClick();
        // Filter item 2 keeps only the essence topics, which are the two originals; item 0 later
        // returns to all topics before a tag is picked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        await("the essence only", () -> titles(list).size() == 2);
        assertEquals(Arrays.asList("新手必看：论坛发帖规则", "本周精选游戏推荐"), titles(list));

        screen.findViewById(R.id.filter_tv).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        screen.findViewById(R.id.btn_sidebar).performClick();
        ListView tags = (ListView) screen.findViewById(R.id.lv_menu_tags);
        assertEquals("分享", tags.getItemAtPosition(2));
        // Tag row 2 narrows the list to the one topic that has that tag.
        tags.performItemClick(null, 2, 2);
        await("the tag's topics", () -> titles(list).equals(Collections.singletonList("本周精选游戏推荐")));

        ForumTestSupport.tapTopic(list, "本周精选游戏推荐");
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping it starts TopicDetailActivity with its post id, 502.
        assertEquals(502L, detail.getLongExtra("postID", 0));
    }

    static ListView forumTab(HomeActivity home) {
        for (Object fragment : home.getSupportFragmentManager().getFragments()) {
            // Only a BbsFragment whose view exists is used, because the list is inside that view.
            if (fragment instanceof BbsFragment && ((BbsFragment) fragment).getView() != null) {
                return (ListView) ((BbsFragment) fragment).getView().findViewById(R.id.page_list);
            }
        }
        return null;
    }

    @Test
    public void followedFeedShowsTheFollowedCategoriesTopicsOrItsEmptyView() {
        PublishTestSupport.login(server.getState().findUserById(10001));
        // Category id 0 opens the followed feed; for user 10001 it shows topics from the followed
        // categories and hides the publish and sidebar buttons.
        TopicListDrawerActivity screen = open(TopicListDrawerActivity.class, category(0));
        await("the followed topics", () -> titles(list(screen)).size() == 2);
        assertTrue(titles(list(screen)).containsAll(Arrays.asList("求一个好用的截图工具", "两秒看懂新版本")));
        assertEquals(View.GONE, screen.findViewById(R.id.rly_show_no_attention).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.sys_header_flright_img).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_sidebar).getVisibility());

        PublishTestSupport.login(server.getState().findUserById(10002));
        TopicListDrawerActivity empty = open(TopicListDrawerActivity.class, category(0));
        // User 10002 follows nothing, so the empty view shows and the list has no titles.
        await("the empty view", () -> empty.findViewById(R.id.rly_show_no_attention).getVisibility() == View.VISIBLE);
        assertTrue(titles(list(empty)).isEmpty());
    }
}
