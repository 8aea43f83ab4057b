package com.welvavan.ui.bbs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.AppHelper;
import com.welvavan.AppTest;
import com.welvavan.bbs.R;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.module.SearchHistoryManager;
import com.welvavan.utils.ThemeUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

import static com.welvavan.ui.bbs.ForumTestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The topic search: forum-wide, then in one category, with its local history and the wish category. */
public class TopicSearchActivityTest extends AppTest {
    private static ListView results(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
    }

    private static void search(Activity screen, String word) {
        EditText field = (EditText) screen.findViewById(R.id.edtSearch);
        field.setText(word);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private TopicSearchActivity openFrom(long catId) {
        Activity category = open(CategoryRuleActivity.class, new Intent());
        AppHelper.openSearch(category, catId);
        return open(TopicSearchActivity.class, shadowOf(category).getNextStartedActivity());
    }

    @Test
    public void searchesTheForumThenTheCategoryAndKeepsAndClearsItsHistory() {
        TopicSearchActivity forum = openFrom(43);
        search(forum, "工");
        assertEquals("搜索条件必须大于两个字符", ShadowToast.getTextOfLatestToast());

        search(forum, "工具");
        await("the forum's results", () -> titles(results(forum)).size() == 5);
        assertEquals(Arrays.asList("希望出一个夜间护眼工具", "求一个好用的截图工具", "分享一个录屏工具", "置顶：常用工具合集",
                "软件区版规"), titles(results(forum)));
        forum.findViewById(R.id.tv_header_view_specific_cat_search).performClick();
        Intent inCategory = shadowOf(forum).getNextStartedActivity();
        assertTrue(inCategory.getBooleanExtra(TopicSearchActivity.LOCAL_TOPIC_SEARCH, false));
        TopicSearchActivity category = open(TopicSearchActivity.class, inCategory);
        await("the category's results", () -> titles(results(category)).size() == 3);
        assertEquals(Arrays.asList("分享一个录屏工具", "置顶：常用工具合集", "软件区版规"), titles(results(category)));
        assertEquals(Collections.singletonList("工具"), SearchHistoryManager.getInstance().getHistory());

        search(forum, "录屏");
        await("the second search", () -> titles(results(forum)).equals(Arrays.asList("分享一个录屏工具", "置顶：常用工具合集")));
        assertEquals(Arrays.asList("录屏", "工具"), SearchHistoryManager.getInstance().getHistory());
        forum.findViewById(R.id.imgClear).performClick();
        assertEquals(View.VISIBLE, forum.findViewById(R.id.ll_search_history).getVisibility());
        assertEquals("录屏", ((ListView) forum.findViewById(R.id.lv_search_history)).getItemAtPosition(0));
        forum.findViewById(R.id.tv_search_history_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(SearchHistoryManager.getInstance().getHistory().isEmpty());
        assertEquals(View.GONE, forum.findViewById(R.id.ll_search_history).getVisibility());
    }

    @Test
    public void noResultOffersTheWishCategoryUnlessItIsClosed() {
        TopicSearchActivity screen = openFrom(84);
        search(screen, "没有这样的帖子");
        await("the empty result", () -> screen.findViewById(R.id.tv_wish) != null && screen.findViewById(R.id.tv_wish).isShown());
        ((View) screen.findViewById(R.id.tv_wish).getParent()).performClick();
        Intent wish = shadowOf(screen).getNextStartedActivity();
        assertEquals(TopicListDrawerActivity.class.getName(), wish.getComponent().getClassName());
        assertEquals(64L, wish.getLongExtra(TopicListDrawerActivity.EXTRA_CAT_ID, 0));

        server.getState().categories.remove(server.getState().findCategory(64));
        TopicSearchActivity closed = openFrom(84);
        search(closed, "没有这样的帖子");
        await("the empty result", () -> closed.findViewById(R.id.tv_wish) != null && closed.findViewById(R.id.tv_wish).isShown());
        // the category's check (621) is asked for when the screen opens and may answer after the search
        await("the closed category's message", () -> {
            ((View) closed.findViewById(R.id.tv_wish).getParent()).performClick();
            return "版块暂未开放".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customSkinTitleImageShowsOnTheSearchScreen() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "title.png");
        Bitmap bitmap = Bitmap.createBitmap(36, 12, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HlxTheme theme = new HlxTheme();
        theme.id = 7;
        theme.titleBackground = image.getAbsolutePath();
        ThemeUtils.setCurrentTheme(theme);
        TopicSearchActivity screen = openFrom(84);
        View titleBar = screen.findViewById(R.id.title_bar);
        await("the skin's title image", () -> titleBar.getBackground() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) titleBar.getBackground()).getBitmap();
        assertEquals(36, shown.getWidth());
        assertEquals(Color.MAGENTA, shown.getPixel(5, 5));
    }

    @Test
    public void aRefusedPageIsAskedForAgainAndARefusedSearchOffersARetry() {
        ForumTestSupport.addTopics(server.getState(), 43, 0, 25, "翻页话题");
        TopicSearchActivity forum = openFrom(43);
        search(forum, "翻页话题");
        await("the first page", () -> titles(results(forum)).size() == 20);
        AtomicInteger asked = new AtomicInteger();
        server.route("/topic/search", request -> {
            asked.incrementAndGet();
            return BackendServer.fail(500, "服务器繁忙");
        });
        ForumTestSupport.scrollToEnd(results(forum));
        await("the refused page", () -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
        results(forum).setSelection(0);
        run(100);
        ForumTestSupport.scrollToEnd(results(forum));
        await("the page asked for again", () -> asked.get() >= 2);

        search(forum, "翻页话题0");
        await("the retry offered", () -> forum.findViewById(R.id.loading_failed).isShown());
    }
}
