/*
 * Drives three game-area screens under Robolectric against the shared `server`. Each test opens an
 * activity with `open`, polls with `await` until the list has loaded, then checks row views and
 * the intent a tap starts. The recommend test covers the head images, the article rows, the colour
 * a row takes once its article has been opened, and a page appended through
 * RecommendAdapter.setData. The spec test checks one entry and the toast shown for an unknown game
 * id. The news test builds every row straight from the adapter rather than from the list's
 * children, then compares the layouts.
 */
package com.welvavan.ui.area.detail;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.AppTest;
import com.welvavan.bbs.R;
import com.welvavan.module.area.detail.GameRecommendInfo;
import com.welvavan.ui.area.news.NewsDetailActivity;
import com.welvavan.ui.area.news.NewsListActivity;
import com.welvavan.ui.game.ResourceCuzAcitivity;
import com.welvavan.ui.web.WebPageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E11, E13: a game area's recommend and spec lists, and the news list's four row layouts. */
public class AreaAndNewsListTest extends AppTest {
    @Test
    public void recommendListShowsIconsAndArticlesAndTapsFollowTheirOpenType() {
        AreaRecommendActivity screen = open(AreaRecommendActivity.class, new Intent().putExtra("GAME_ID", 1201L));
        ListView list = (ListView) screen.findViewById(R.id.page_list);
        // Written as 2 + 2: two rows of head images (children 0 and 1) followed by two article
        // rows (children 2 and 3).
        await("the lists", () -> list.getChildCount() == 2 + 2);
        View heads = list.getChildAt(0);
        assertEquals(View.VISIBLE, heads.findViewById(R.id.image3).getVisibility());
        // Row 1's image2 is INVISIBLE rather than GONE, so it still takes its space, while row 1's
        // divider shows.
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.image2).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.divider).getVisibility());
        View video = list.getChildAt(3);
        assertEquals("高手实况：无伤通关", ((TextView) video.findViewById(R.id.title)).getText());
        assertEquals("作者：小明", ((TextView) video.findViewById(R.id.name)).getText());
        assertEquals(View.VISIBLE, video.findViewById(R.id.play).getVisibility());
        // Only the video article at child 3 shows the play mark; the plain article at child 2
        // hides it with GONE.
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.play).getVisibility());

        // The heads are driven with a real down/up touch pair (see tap) rather than performClick,
        // so the views' touch handling is what runs; image1 starts ResourceCuzAcitivity with the
        // screen's own GAME_ID.
        tap(heads.findViewById(R.id.image1));
        Intent game = next();
        assertEquals(ResourceCuzAcitivity.class.getName(), game.getComponent().getClassName());
        assertEquals(1201L, game.getLongExtra("GAME_ID", 0));
        tap(heads.findViewById(R.id.image2));
        // Only the end of the URL is checked, so the assertion does not depend on the server's
        // base URL.
        assertTrue(next().getStringExtra("url").endsWith("/special?id=11"));
        tap(heads.findViewById(R.id.image3));
        assertEquals("新手攻略专题", next().getStringExtra("title"));
        // Row 1's first image opens a dialog instead of an activity, so its message is read from
        // the latest dialog rather than from next().
        tap(list.getChildAt(1).findViewById(R.id.image1));
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg);
        assertEquals("需要下载插件。点击【下载】开始下载。", message.getText());

        // Article rows are clicked through their container view with performClick, unlike the
        // heads.
        list.getChildAt(2).findViewById(R.id.container).performClick();
        Intent article = next();
        assertEquals(WebPageActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("冬季赛道全收集路线", article.getStringExtra("title"));
        // Opening the web page with the article's intent is what marks it as read; the row is then
        // rebuilt from the adapter with a null convertView, so the check sees the new colour
        // without waiting for the list to lay out again.
        open(WebPageActivity.class, article);
        View read = list.getAdapter().getView(2, null, list);
        // The read article's title turns grey (0xFF999999), while the unopened one at position 3
        // stays black (0xFF000000).
        assertEquals(0xFF999999, ((TextView) read.findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(0xFF000000, ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.title)).getCurrentTextColor());

        // a further page goes after the rows already shown
        GameRecommendInfo.GameRecommendItemInfo more = new GameRecommendInfo.GameRecommendItemInfo();
        more.title = "赛季更新说明";
        // The logo sits under the server's base URL, so loading it goes to the same server the
        // screen already uses.
        more.logo = server.getBaseUrl() + "/files/logo-1201.png";
        ((RecommendAdapter) list.getAdapter()).setData(Collections.singletonList(more),
                Collections.<GameRecommendInfo.GameRecommendHeadInfo>emptyList(), false);
        // 2 + 3: the two head rows remain although the head list passed is empty, and the new item
        // lands at position 4, after the two earlier articles.
        assertEquals(2 + 3, list.getAdapter().getCount());
        assertEquals("赛季更新说明", ((TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.title)).getText());
    }

    @Test
    public void specListShowsTheAreaEntries() {
        AreaSpecActivity screen = open(AreaSpecActivity.class, new Intent().putExtra("GAME_ID", 1201L));
        ListView list = (ListView) screen.findViewById(R.id.page_list);
        // Two children are awaited, but the entry checked sits at child 1, so child 0 is not an
        // area entry.
        await("the entries", () -> list.getChildCount() == 2);
        assertEquals("角色图鉴", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText());
        assertEquals("全部角色的技能与获取方式", ((TextView) list.getChildAt(1).findViewById(R.id.desc)).getText());

        // Game id 999 is unknown to the server; the failure arrives only as a toast, so await
        // polls the latest toast's text.
        open(AreaSpecActivity.class, new Intent().putExtra("GAME_ID", 999L));
        await("the failure tip", () -> "游戏不存在".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newsListShowsFourRowLayoutsAndATapOpensTheNews() {
        NewsListActivity screen = open(NewsListActivity.class, new Intent());
        ListView list = (ListView) screen.findViewById(R.id.page_list);
        // The count is taken from the adapter, so all five rows are known even if the list has
        // laid out fewer children.
        await("the news", () -> list.getAdapter().getCount() == 5);
        View[] rows = new View[5];
        for (int i = 0; i < 5; i++) {
            // A null convertView makes the adapter inflate each row fresh, in the layout for that
            // row's type.
            rows[i] = list.getAdapter().getView(i, null, list);
        }
        View big = rows[0];
        // Rows 0 and 1 both show a picture count; row 1 is the layout that has a third image
        // (img3).
        assertEquals("5图", ((TextView) big.findViewById(R.id.img_counts)).getText());
        assertEquals("12评论", ((TextView) big.findViewById(R.id.comment_counts)).getText());
        assertEquals(View.GONE, big.findViewById(R.id.iv_video_tag).getVisibility());
        assertEquals("7图", ((TextView) rows[1].findViewById(R.id.img_counts)).getText());
        assertTrue(rows[1].findViewById(R.id.img3) != null);
        View small = rows[2];
        assertEquals(View.GONE, small.findViewById(R.id.img_counts).getVisibility());
        // The small layout gives video_img's parent a fixed positive width; the big one has -1
        // (MATCH_PARENT).
        assertTrue(((View) small.findViewById(R.id.video_img).getParent()).getLayoutParams().width > 0);
        assertEquals(-1, ((View) big.findViewById(R.id.video_img).getParent()).getLayoutParams().width);
        assertEquals(View.VISIBLE, rows[3].findViewById(R.id.iv_video_tag).getVisibility());
        // Row 4 is the text-only layout: it has no video_img view at all, only the title.
        assertEquals(null, rows[4].findViewById(R.id.video_img));
        assertEquals("本周游戏更新汇总", ((TextView) rows[4].findViewById(R.id.title)).getText());

        // Row 3, the one with the video tag, is tapped through its root container and opens
        // NewsDetailActivity for news 304.
        rows[3].findViewById(R.id.root_container).performClick();
        Intent news = next();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(304L, news.getLongExtra("NEWS_ID", 0));
    }

    /**
     * Reads from the application's shadow rather than an activity's, so starts made through any
     * context are seen; each call takes that intent off the queue, so the next call returns the
     * following start.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A finger's tap: down and up on the view. */
    private static void tap(View view) {
        // Both events share the same down time; the up comes 50 ms later at the same point (5, 5),
        // near the view's top-left corner, so it lands inside the view.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
