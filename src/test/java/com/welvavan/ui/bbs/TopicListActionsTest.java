/*
 * Opens a forum category's list screen through openCategory and then drives the actions in its
 * title bar and header against the test server's state. openCategory looks up a server user, logs
 * them in and waits until the list has topics. The tests cover following a category, the daily
 * sign-in and its streak dialog, the publish button's checks for login, muting and the rules, a
 * background publish shown as a pending row, the rule and expert pages, the unread-message badge,
 * the level gate on search, the one-time guide popup and night colours. The user field holds
 * whoever openCategory last logged in, so a test can change that user's token or read their
 * experience.
 */
package com.welvavan.ui.bbs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.simple.colorful.d;
import com.welvavan.AppTest;
import com.welvavan.HTApplication;
import com.welvavan.bbs.R;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.topic.TopicDraft;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.module.topic.PublishTopicHandler;
import com.welvavan.service.ReceiverRegistry;
import com.welvavan.ui.loginAndRegister.LoginActivity;
import com.welvavan.ui.profile.MessageHistoryActivity;
import com.welvavan.utils.AppSettings;
import com.welvavan.utils.UtilsMenu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import backend.ServerState;

import static com.welvavan.ui.bbs.ForumTestSupport.category;
import static com.welvavan.ui.bbs.ForumTestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a category's header and title bar offer: follow, sign-in, publish, rules, messages, search, the guide. */
public class TopicListActionsTest extends AppTest {
    private ServerState.User user;

    private TopicListDrawerActivity openCategory(long userId, long catId) {
        user = server.getState().findUserById(userId);
        PublishTestSupport.login(user);
        final TopicListDrawerActivity screen = open(TopicListDrawerActivity.class, category(catId));
        // Waiting for at least one title makes sure the category has loaded before any button is
        // tapped.
        await("the category", () -> titles(list(screen)).size() > 0);
        return screen;
    }

    private static ListView list(TopicListDrawerActivity screen) {
        // The pull-to-refresh widget wraps the real ListView, and the tests read that ListView's
        // adapter.
        return ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void followFlipsTheButtonAndTheStandInAndARefusedFollowFlipsBack() {
        TopicListDrawerActivity screen = openCategory(10001, 84);
        View follow = screen.findViewById(R.id.ic_add_class);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        await("the follow", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, follow.getVisibility());
        // User 10001 already follows 12, so following 84 adds it and the server's list becomes
        // [12, 84].
        assertEquals(Arrays.asList(12L, 84L), server.getState().forum.follows.get("10001"));

        TopicListDrawerActivity tools = open(TopicListDrawerActivity.class, category(64));
        await("the category", () -> titles(list(tools)).size() > 0);
        // The real token is kept so it can be put back; with the expired token the server refuses
        // the follow.
        String token = user.token;
        user.token = "expired";
        tools.findViewById(R.id.ic_add_class).performClick();
        // While the request is out the button is not clickable. The refusal makes it clickable and
        // visible again and leaves the server's list unchanged.
        assertFalse(tools.findViewById(R.id.ic_add_class).isClickable());
        await("the refusal", () -> tools.findViewById(R.id.ic_add_class).isClickable());
        assertEquals(View.VISIBLE, tools.findViewById(R.id.ic_add_class).getVisibility());
        assertEquals(Arrays.asList(12L, 84L), server.getState().forum.follows.get("10001"));
        user.token = token;
        tools.findViewById(R.id.ic_add_class).performClick();
        // With the token restored, the same button follows 64 and shows the success toast.
        await("the second follow", () -> server.getState().forum.follows.get("10001").contains(64L));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInShowsTheStreakOnceADayAndTheCachedResultAfter() {
        long today = LocalDate.now().toEpochDay();
        // Sign-ins on the two previous days make today's the third in a row.
        server.getState().forum.signIns.put("10001", new ArrayList<>(Arrays.asList(today - 2, today - 1)));
        TopicListDrawerActivity screen = openCategory(10001, 84);
        assertEquals("签到", text(screen.getWindow().getDecorView(), R.id.tv_signin));
        screen.findViewById(R.id.btn_signin).performClick();
        await("the streak dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first tap of the day sends the sign-in, so the dialog reports the 3-day streak and
        // the 4 experience gained, and the button label changes to signed in.
        assertEquals("您已连续签到 3 天，获得 4 经验，再坚持4天，每次签到可获得6经验", text(dialog.getWindow().getDecorView(), R.id.tv_msg));
        assertEquals("已签到", text(screen.getWindow().getDecorView(), R.id.tv_signin));
        dialog.findViewById(R.id.tv_left_choice).performClick();
        assertFalse(dialog.isShowing());

        // A second tap on the same day opens a new dialog without the experience part. The server
        // lists today only once and the user's experience stays at 4.
        screen.findViewById(R.id.btn_signin).performClick();
        run(300);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotEquals(dialog, again);
        assertEquals("您已连续签到 3 天，再坚持4天，每次签到可获得6经验", text(again.getWindow().getDecorView(), R.id.tv_msg));
        assertEquals(Arrays.asList(today - 2, today - 1, today), server.getState().forum.signIns.get("10001"));
        assertEquals(4, user.experience);
        // The rule link in that dialog starts SignInRuleActivity.
        again.findViewById(R.id.tv_sign_rule).performClick();
        assertEquals(SignInRuleActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void publishAsksForLoginShowsTheStatusAndTheRulesThenOpensThePublisher() {
        // Nobody is logged in here, so the publish button starts the login screen.
        TopicListDrawerActivity loggedOut = open(TopicListDrawerActivity.class, category(84));
        await("the category", () -> titles(list(loggedOut)).size() > 0);
        loggedOut.findViewById(R.id.sys_header_flright_img).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        ServerState.User muted = server.getState().findUserById(10002);
        // A state of 1 with a message marks user 10002 as muted; the publish button then shows
        // that message in a dialog and starts nothing.
        muted.state = 1;
        muted.stateMsg = "你因违规被禁言三天";
        TopicListDrawerActivity mutedScreen = openCategory(10002, 84);
        // run(500) gives the screen's own requests time to finish before the publish button is
        // tapped.
        run(500);
        mutedScreen.findViewById(R.id.sys_header_flright_img).performClick();
        assertEquals("你因违规被禁言三天", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_msg));
        assertNull(shadowOf(mutedScreen).getNextStartedActivity());

        TopicListDrawerActivity screen = openCategory(10001, 84);
        run(500);
        // User 10001 has not read the rules, so the tap shows the rules dialog first. Confirming
        // records the rules as read and opens the publisher with category 84, a rich power of 1
        // and 3 tags.
        screen.findViewById(R.id.sys_header_flright_img).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertEquals("论坛版规", text(rules.getWindow().getDecorView(), R.id.tv_title));
        rules.findViewById(R.id.tv_confirm).performClick();
        assertTrue(AppSettings.getInstance().isBbsRegulationRead());
        Intent publisher = shadowOf(screen).getNextStartedActivity();
        assertEquals(PublishTopicActivity.class.getName(), publisher.getComponent().getClassName());
        assertEquals(84L, publisher.getLongExtra(PublishTopicActivity.EXTRA_CAT_ID, 0));
        assertEquals(1, publisher.getIntExtra(PublishTopicActivity.EXTRA_RICH_POWER, 0));
        assertEquals(3, publisher.getParcelableArrayListExtra(PublishTopicActivity.EXTRA_TAG_LIST).size());
    }

    @Test
    public void backgroundPublishShowsAPendingRowThenThePublishedTopic() {
        TopicListDrawerActivity screen = openCategory(10001, 84);
        // Publishing in the background inserts a pending row at once, before the server answers,
        // so the list is checked without waiting.
        PublishTopicHandler.getInstance().publish(draft("后台发布的话题"), null);

        assertEquals(Arrays.asList("新手必看：论坛发帖规则", "后台发布的话题", "本周精选游戏推荐"), titles(list(screen)));
        // The new topic is the second title, which is position 3 in the adapter the ListView
        // returns. Its negative id means it is not yet published, and its row is labelled as
        // sending.
        TopicItem pending = (TopicItem) list(screen).getAdapter().getItem(3);
        assertTrue(pending.getPostID() < 0);
        View row = list(screen).getAdapter().getView(3, null, list(screen));
        assertEquals("发送中", text(row, R.id.topic_label));
        // The server's answer gives the same item a positive id, so the test polls the object it
        // already holds. The row's label is then hidden and neither the progress view nor the
        // failure view is left.
        await("the published topic", () -> pending.getPostID() > 0);
        row = list(screen).getAdapter().getView(3, null, list(screen));
        assertEquals(View.GONE, row.findViewById(R.id.topic_label).getVisibility());
        assertEquals("后台发布的话题", server.getState().findTopic(pending.getPostID()).title);
        assertEquals(View.GONE, screen.findViewById(R.id.pb_publishing_topic).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_publish_topic_fail).getVisibility());

        // The server refuses this title: the pending row appears (4 titles), is then removed (back
        // to 3), and the failure label shows.
        PublishTopicHandler.getInstance().publish(draft("出售游戏外挂"), null);
        assertEquals(4, titles(list(screen)).size());
        await("the refusal", () -> titles(list(screen)).size() == 3);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_publish_topic_fail).getVisibility());
    }

    private static TopicDraft draft(String title) {
        TopicDraft draft = new TopicDraft();
        draft.setTitle(title);
        draft.setContent(title + "的正文");
        draft.setCatId(84);
        draft.setTagId(1);
        draft.setUserId(10001);
        draft.setEditType(UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value());
        return draft;
    }

    @Test
    public void headerOpensTheRulePageAndTheExpertCentreWithTheCategory() {
        TopicListDrawerActivity screen = openCategory(10001, 84);
        screen.findViewById(R.id.rly_header).performClick();
        Intent rule = shadowOf(screen).getNextStartedActivity();
        // The header tap starts the category's rule page; that intent is opened directly to check
        // that the page received category 84.
        CategoryRuleActivity rulePage = open(CategoryRuleActivity.class, rule);
        assertEquals("版块 84 的版规", text(rulePage.getWindow().getDecorView(), R.id.tv_content));
        // The expert button passes 84 to DarenCenterActivity in the same way.
        screen.findViewById(R.id.btn_daren).performClick();
        DarenCenterActivity experts = open(DarenCenterActivity.class, shadowOf(screen).getNextStartedActivity());
        assertEquals("版块 84 的达人", text(experts.getWindow().getDecorView(), R.id.tv_content));
    }

    @Test
    public void messageShortcutShowsTheUnreadBadgeAndOpensTheMessageCentre() {
        TopicListDrawerActivity screen = openCategory(10001, 84);
        MsgCounts counts = new MsgCounts();
        counts.sys = 100;
        counts.reply = 50;
        HTApplication.setMsgCounts(counts);
        // 100 system messages plus 50 replies make 150, which is over the badge's limit, so the
        // badge shows 99+.
        ReceiverRegistry.updateBbsTipCount(150, 150);
        run(100);
        assertEquals("99+", text(screen.getWindow().getDecorView(), R.id.tv_msg));
        counts.sys = 40;
        counts.reply = 2;
        // With 40 and 2 the badge shows 42, and the message centre receives the same counts, which
        // total 42.
        ReceiverRegistry.updateBbsTipCount(42, 42);
        run(100);
        assertEquals("42", text(screen.getWindow().getDecorView(), R.id.tv_msg));
        screen.findViewById(R.id.img_msg).performClick();
        Intent centre = shadowOf(screen).getNextStartedActivity();
        assertEquals(MessageHistoryActivity.class.getName(), centre.getComponent().getClassName());
        assertEquals(42, ((MsgCounts) centre.getSerializableExtra("msgCounts")).getAll());
        // Clearing the message state hides the badge as INVISIBLE, so it keeps its space.
        ReceiverRegistry.clearMsgState();
        run(100);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tv_msg).getVisibility());
    }

    @Test
    public void searchIsRefusedBelowTheCategoryLevelAndOpensAboveIt() {
        // User 10002 is below the level that search needs, so a toast refuses the search and no
        // screen starts.
        TopicListDrawerActivity low = openCategory(10002, 84);
        low.findViewById(R.id.btn_search).performClick();
        assertEquals("抱歉！目前搜索只对3级以上的葫芦娃开放。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(low).getNextStartedActivity());

        TopicListDrawerActivity high = openCategory(10001, 84);
        high.findViewById(R.id.btn_search).performClick();
        Intent search = shadowOf(high).getNextStartedActivity();
        assertEquals(TopicSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(84L, search.getLongExtra(TopicSearchActivity.CAT_ID, 0));
        // The extra is read with a default of true, so getting false proves that the screen set
        // it.
        assertFalse(search.getBooleanExtra(TopicSearchActivity.LOCAL_TOPIC_SEARCH, true));
    }

    @Test
    public void howToPostGuideShowsOnce() {
        openCategory(10001, 84);
        // The first category opened shows the guide popup and clears the setting, so a later
        // category does not show the guide again.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertFalse(AppSettings.getInstance().isShowPublishGuide());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        openCategory(10001, 12);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void nightModeRecoloursTheTitleBarAndTheRows() {
        TopicListDrawerActivity screen = openCategory(10001, 84);
        View titleBar = (View) screen.findViewById(R.id.filter_tv).getParent().getParent().getParent();
        // The finally block makes the MODE_DAY call even when an assertion in the try fails, and
        // the title bar is checked once more after it.
        try {
            d.setMode(d.MODE_NIGHT);
            // The title bar is three parents above filter_tv; its ColorDrawable colour is compared
            // with the colour resource.
            assertEquals(screen.getColor(R.color.night_title_bar), ((ColorDrawable) titleBar.getBackground()).getColor());
            // Adapter position 2 is a topic row, built fresh by getView.
            View row = list(screen).getAdapter().getView(2, null, list(screen));
            assertEquals(screen.getColor(R.color.night_background), ((ColorDrawable) row.getBackground()).getColor());
        } finally {
            d.setMode(d.MODE_DAY);
        }
        assertEquals(screen.getColor(R.color.green), ((ColorDrawable) titleBar.getBackground()).getColor());
    }
}
