/*
 * Checks the rules that the category lists follow. A failed first load shows a retry view that
 * loads again, and a category that refuses posting shows its tip dialog. A date-change broadcast
 * resets the sign-in button, and the software category reloads its shown tab after a sort or a tab
 * tap. Each test either logs in or points the HTTP client at an address through a system property
 * before it opens the screen, then waits on the list's titles.
 */
package com.welvavan.ui.bbs;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.AppTest;
import com.welvavan.bbs.R;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.ui.bbs.softwarecate.SoftwareCateListFragment;
import com.welvavan.utils.AppSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.welvavan.ui.bbs.ForumTestSupport.category;
import static com.welvavan.ui.bbs.ForumTestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules the category lists rest on: retry after a failed load, refused posting, the daily reset, reloads. */
public class TopicListRulesTest extends AppTest {
    private static ListView list(TopicListDrawerActivity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
    }

    @Test
    public void failedFirstLoadShowsRetryWhichLoadsAgain() {
        // Nothing listens on port 1 of the loopback address, so the first load fails. The property
        // is set back to the test server before retry is tapped, so the retry reaches the server.
        System.setProperty(HttpRequest.SERVER_PROPERTY, "http://127.0.0.1:1");
        TopicListDrawerActivity screen = open(TopicListDrawerActivity.class, category(84));
        await("the failure", () -> screen.findViewById(R.id.loading_failed).isShown());
        System.setProperty(HttpRequest.SERVER_PROPERTY, server.getBaseUrl());
        screen.findViewById(R.id.loading_failed).performClick();
        // Category 84 holds two topics here, so two titles mean the retry loaded; the failure view
        // is hidden afterwards.
        await("the topics", () -> titles(list(screen)).size() == 2);
        assertFalse(screen.findViewById(R.id.loading_failed).isShown());
    }

    @Test
    public void refusedPostingShowsTheCategorysTipWhichItsButtonCloses() {
        PublishTestSupport.login(server.getState().findUserById(10001));
        // Marking the rules as read skips the rules dialog, so the dialog that appears is the
        // category's own tip.
        AppSettings.getInstance().setBbsRegulationRead(true);
        TopicListDrawerActivity screen = open(TopicListDrawerActivity.class, category(12));
        // A tap while the screen's own power request is still pending does nothing, so the tap is repeated.
        await("the category's tip", () -> {
            screen.findViewById(R.id.sys_header_flright_img).performClick();
            return ShadowDialog.getLatestDialog() != null;
        });
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("暂时不能发帖", ((TextView) tip.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("本版块只允许版主发新话题", ((TextView) tip.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals("朕知道了", ((TextView) tip.findViewById(R.id.tv_confirm)).getText().toString());
        // Its confirm button closes the dialog without starting the publisher.
        tip.findViewById(R.id.tv_confirm).performClick();
        assertFalse(tip.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void newDayResetsTheSignInButton() {
        PublishTestSupport.login(server.getState().findUserById(10001));
        TopicListDrawerActivity screen = open(TopicListDrawerActivity.class, category(84));
        await("the topics", () -> titles(list(screen)).size() == 2);
        screen.findViewById(R.id.btn_signin).performClick();
        await("the sign-in", () -> "已签到".equals(((TextView) screen.findViewById(R.id.tv_signin)).getText().toString()));
        // The date-change broadcast resets the label without any user action; run(100) gives the
        // receiver time to run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        run(100);
        assertEquals("签到", ((TextView) screen.findViewById(R.id.tv_signin)).getText().toString());
    }

    @Test
    public void softwareCategorySortAndTabTapReloadTheShownTab() {
        PublishTestSupport.login(server.getState().findUserById(10001));
        SoftwareCategoryActivity screen = open(SoftwareCategoryActivity.class, new Intent());
        // The first tab's page may not exist yet, so the wait checks for null before it reads the
        // three titles.
        await("the first tab", () -> SoftwareCategoryActivityTest.page(screen, 0) != null && titles(SoftwareCategoryActivityTest.page(screen, 0)).size() == 3);
        assertEquals(Arrays.asList("分享一个录屏工具", "有没有好用的文件管理器", "这款塔防游戏很耐玩"), titles(SoftwareCategoryActivityTest.page(screen, 0)));
        screen.findViewById(R.id.filter_tv).performClick();
        // Item 1 of the sort dialog orders topics newest first, which moves a different topic to
        // the top.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        await("newest first", () -> titles(SoftwareCategoryActivityTest.page(screen, 0)).get(0).equals("有没有好用的文件管理器"));

        // One topic, named with the suffix 0, is added to category 43 on the server. It shows only
        // after a reload, which a tap on the already-shown first tab triggers, and it then comes
        // first.
        ForumTestSupport.addTopics(server.getState(), 43, 22, 1, "新游戏帖");
        ((ViewGroup) screen.findViewById(R.id.sliding_tab)).getChildAt(0).performClick();
        await("the reloaded tab", () -> titles(SoftwareCategoryActivityTest.page(screen, 0)).get(0).equals("新游戏帖0"));
    }
}
