/*
 * Drives HomeActivity through Robolectric across several behaviours. These are tab switching by
 * tap, swipe and broadcast, the back button, and the delayed start-up work of disclaimer dialog
 * and start-up screen. They also cover the app's broadcasts and the nextintent extra that routes
 * the home to another screen. The static helpers checked, broadcast, login and swipeLeft are
 * shared with the other home tests. login writes a LoginUserInfo built from a ServerState user
 * into UserManager, so the app sees a signed-in account without going through the login screen.
 */
package com.welvavan.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.welvavan.AppTest;
import com.welvavan.HTApplication;
import com.welvavan.StartupGuard;
import com.welvavan.bbs.R;
import com.welvavan.data.LoginUserInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.service.ReceiverRegistry;
import com.welvavan.ui.action.CompatActionDetailActivity;
import com.welvavan.ui.base.BBSAppStart;
import com.welvavan.ui.bbs.TopicDetailActivity;
import com.welvavan.ui.parallel.ParallelGameLauncherActivity;
import com.welvavan.ui.profile.MessageHistoryActivity;
import com.welvavan.parallel.client.core.ParallelCore;
import com.welvavan.utils.AppSettings;
import com.welvavan.utils.ThemeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test opens its own HomeActivity. State kept in singletons such as AppSettings, StartupGuard
 * and UserManager carries over between opens within one test, and several tests rely on that.
 */
public class HomeActivityTest extends AppTest {

    @Test
    public void tabsFollowTapsAndSwipesAndBackSendsTheTaskHome() {
        HomeActivity home = open(HomeActivity.class, new Intent());
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_content);
        // There are four pages. The tab indexes used below are 0 for src, 1 for bbs, 2 for desc
        // and 3 for me.
        assertEquals(4, pager.getAdapter().getCount());

        // Tapping the forum placeholder selects page 1, checks its tab text, unchecks the others
        // and selects its icon.
        home.findViewById(R.id.bbs_place_holder).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(checked(home, R.id.bbs_tab));
        assertFalse(checked(home, R.id.src_tab));
        assertTrue(home.findViewById(R.id.img_bbs).isSelected());

        // A swipe from page 1 moves one page on to 2. run(1000) gives the pager's scroll time to
        // settle before the index is read.
        swipeLeft(pager);
        run(1000);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(checked(home, R.id.desc_tab));
        assertFalse(home.findViewById(R.id.img_bbs).isSelected());

        // The me tab starts with its tip showing, and selecting that tab hides it.
        assertEquals(View.VISIBLE, home.findViewById(R.id.me_tip).getVisibility());
        home.findViewById(R.id.me_place_holder).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.GONE, home.findViewById(R.id.me_tip).getVisibility());

        // Back does not finish the activity. It starts a CATEGORY_HOME intent instead, so the task
        // goes to the background and the home stays alive.
        home.onBackPressed();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(home.isFinishing());
    }

    @Test
    public void homeClosedBeforeItsStartUpDelayDoesNoStartUpWork() {
        // setup() takes the activity through create, start and resume. It is then closed before
        // run(2100), so any delayed start-up work would find a destroyed screen.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        controller.pause().stop().destroy();
        run(2100);
        assertNull("no disclaimer over a closed home", ShadowDialog.getLatestDialog());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // No MSG_PERIODIC may stay queued on startupHandler after destroy, or periodic work would
        // keep running for a closed screen.
        assertFalse(controller.get().startupHandler.hasMessages(HomeActivity.MSG_PERIODIC));
    }

    @Test
    public void acceptedDisclaimerIsNotShownAgain() {
        open(HomeActivity.class, new Intent());
        // run(2100) goes past the start-up delay, after which the disclaimer is the latest dialog
        // shown.
        run(2100);
        Dialog relief = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) relief.findViewById(R.id.tv_msg)).getText().toString().startsWith("免责声明"));
        relief.findViewById(R.id.tv_confirm).performClick();
        assertFalse(relief.isShowing());
        assertTrue(AppSettings.getInstance().isReliefAccepted());

        // Acceptance is kept in AppSettings. The second home may show other dialogs, but none
        // whose message starts with the disclaimer text.
        ShadowDialog.reset();
        open(HomeActivity.class, new Intent());
        run(2100);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View message = dialog.findViewById(R.id.tv_msg);
            assertFalse(message != null && ((TextView) message).getText().toString().startsWith("免责声明"));
        }
    }

    @Test
    public void refusedDisclaimerEndsTheApp() {
        open(HomeActivity.class, new Intent());
        run(2100);
        // Cancel kills the app's own process, as recorded by ShadowProcess, and leaves the
        // acceptance flag false.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(AppSettings.getInstance().isReliefAccepted());
    }

    @Test
    public void startUpScreenOpensFirstWhenStartUpIsNotDone() {
        // When StartupGuard reports start-up as not done, the delayed work starts BBSAppStart with
        // a title extra.
        HomeActivity home = open(HomeActivity.class, new Intent());
        run(2100);
        Intent start = shadowOf(home).getNextStartedActivity();
        assertEquals(BBSAppStart.class.getName(), start.getComponent().getClassName());
        assertEquals("星辰论坛", start.getStringExtra("title"));

        BBSAppStart startUp = open(BBSAppStart.class, start);
        // After its own delay BBSAppStart starts HomeActivity again, finishes, and marks start-up
        // done. The third home therefore starts no activity at all.
        run(1600);
        assertEquals(HomeActivity.class.getName(), shadowOf(startUp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(startUp.isFinishing());
        assertTrue(StartupGuard.isStartupDone());

        HomeActivity again = open(HomeActivity.class, new Intent());
        run(2100);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void broadcastsSwitchTabsShowTipsResetThemeAndKickOut() {
        // User 10001 from the test server's state is signed in locally, so the profile-refresh and
        // kick broadcasts have an account to act on.
        ServerState.User user = server.getState().findUserById(10001);
        login(user);
        HomeActivity home = open(HomeActivity.class, new Intent());
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_content);

        // broadcast runs the looper straight away, so the receiver's effect can be asserted on the
        // next line without waiting.
        broadcast(new Intent(ReceiverRegistry.ACTION_SET_HOME_IDX).putExtra("tabIdx", 2));
        assertEquals(2, pager.getCurrentItem());
        assertTrue(checked(home, R.id.desc_tab));

        // A nonzero reply count in the app-wide MsgCounts makes ACTION_BBS_TIP show the forum
        // tab's tip. Opening that tab then hides it.
        MsgCounts counts = new MsgCounts();
        counts.reply = 2;
        HTApplication.setMsgCounts(counts);
        broadcast(new Intent(ReceiverRegistry.ACTION_BBS_TIP));
        assertEquals(View.VISIBLE, home.findViewById(R.id.bbs_tip).getVisibility());
        home.findViewById(R.id.bbs_place_holder).performClick();
        run(100);
        assertEquals(View.GONE, home.findViewById(R.id.bbs_tip).getVisibility());

        // Theme 3 is made current first, so the reset can be seen going back to id 0 with themes
        // turned off.
        HlxTheme theme = new HlxTheme();
        theme.id = 3;
        ThemeUtils.setCurrentTheme(theme);
        broadcast(new Intent(ReceiverRegistry.ACTION_THEME_RESET));
        assertEquals(0, ThemeUtils.getCurrentTheme().id);
        assertFalse(ThemeUtils.isThemeEnabled());

        // Only the server's copy of the nick changes. The refresh has to fetch it, so the test
        // awaits instead of asserting at once.
        user.nick = "小明同学";
        broadcast(new Intent(ReceiverRegistry.ACTION_PROFILE_REFRESH));
        await("the profile is refreshed", () -> "小明同学".equals(UserManager.getInstance().getLoginUserInfo().nick));

        // The kick names the signed-in id 10001. The app toasts the content, logs out and clears
        // the stored MsgCounts to null.
        broadcast(new Intent(ReceiverRegistry.ACTION_KICK_USER).putExtra("id", 10001L).putExtra("content", "账号在别处登录"));
        assertEquals("账号在别处登录", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().isLogin());
        assertNull(HTApplication.getMsgCounts());
    }

    @Test
    public void nextIntentOpensItsScreenWithItsExtras() {
        // nextintent names the target screen. For a topic, HomeActivity passes id on as postID,
        // adds FROM_NOTIFICATION=true and passes model on as PUSH_MODEL.
        Intent topic = new Intent().putExtra("nextintent", "TopicDetailActivity").putExtra("id", 501L).putExtra("model", 2);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, topic).setup();
        HomeActivity home = controller.get();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(501L, opened.getLongExtra("postID", 0));
        assertTrue(opened.getBooleanExtra("FROM_NOTIFICATION", false));
        assertEquals(2, opened.getIntExtra("PUSH_MODEL", 0));

        MsgCounts counts = new MsgCounts();
        counts.sys = 1;
        // newIntent delivers a later nextintent to the same running home. msgCounts is passed on
        // as a Serializable and keeps its sys count of 1.
        controller.newIntent(new Intent().putExtra("nextintent", "MessageHistoryActivity").putExtra("msgCounts", counts));
        opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageHistoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, ((MsgCounts) opened.getSerializableExtra("msgCounts")).getSys());

        // ActionDetailActivity is routed to CompatActionDetailActivity, with id renamed to
        // action_id.
        controller.newIntent(new Intent().putExtra("nextintent", "ActionDetailActivity").putExtra("id", 7L));
        opened = shadowOf(home).getNextStartedActivity();
        assertEquals(CompatActionDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(7L, opened.getLongExtra("action_id", 0));

        // An apk from the build output is installed into ParallelCore for user 0, giving the
        // ParallelActivity route a package to launch. It is uninstalled and the home closed at the
        // end.
        File apk = new File("target/resources.ap_");
        assertTrue(ParallelCore.getInstance().installPackage(apk.getAbsolutePath(), 0).isSuccess);
        controller.newIntent(new Intent().putExtra("nextintent", "ParallelActivity")
                .putExtra("packageName", "com.welvavan.bbs").putExtra("appName", "星辰论坛"));
        // The launch happens later, so the await uses peek, which leaves the intent queued for the
        // get below.
        await("the virtual-space game starts", () -> shadowOf(home).peekNextStartedActivity() != null);
        opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ParallelGameLauncherActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("com.welvavan.bbs", opened.getStringExtra("packageName"));
        ParallelCore.getInstance().uninstallApp("com.welvavan.bbs", 0);
        controller.pause().stop().destroy();
    }

    /**
     * Tabs are CheckedTextViews, and the checked one marks the selected page.
     */
    static boolean checked(HomeActivity home, int id) {
        return ((CheckedTextView) home.findViewById(id)).isChecked();
    }

    /**
     * run(0) follows the send so the receivers' main-looper work is done before the caller
     * asserts.
     */
    static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        run(0);
    }

    /**
     * id, nick, level and token are copied from the server's user so the saved token matches.
     * HomeServerJobsTest changes the server token afterwards to make the login expire.
     */
    static void login(ServerState.User user) {
        LoginUserInfo info = new LoginUserInfo();
        info.userID = user.id;
        info.nick = user.nick;
        info.level = user.level;
        info.token = user.token;
        UserManager.getInstance().saveUser(info);
    }

    /** A finger dragged from right to left across the pager. */
    static void swipeLeft(View view) {
        // All events share one down time, and each move is stamped 10 ms after the last.
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // The finger starts at 90% of the width and moves 8% on each of ten steps, so 0.9 − 10 ×
        // 0.08 ends it at 10%. It stays at mid-height throughout.
        float x = view.getWidth() * 0.9f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            x -= view.getWidth() * 0.08f;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The lift comes 10 ms after the last move, at down + 110, where the finger stopped.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x, y, 0));
    }
}
