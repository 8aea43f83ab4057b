/*
 * Robolectric tests that drive the subscription list, a game's gift package list and the game
 * page's gift tab, logging users in through login and checking both the screens and the backend
 * state they change through server.getState(). Each test opens a screen, waits with await for the
 * asynchronous load, clicks rows or buttons, then asserts on toasts, dialogs, view text or the
 * ServerState lists. shownCode reads the code text of the latest dialog and gives null until such
 * a dialog with that view exists, so await can poll it.
 */
package com.welvavan.ui.game;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.AppTest;
import com.welvavan.bbs.R;
import com.welvavan.data.LoginUserInfo;
import com.welvavan.data.UserManager;
import com.welvavan.ui.web.WebPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E9, E10: the subscribed resources with subscribe flipping; a game's gift packages and their codes. */
public class SubscribeAndGiftTest extends AppTest {
    @Test
    public void subscribedResourcesListAndSubscribeFlipsOnTheServer() {
        // The user is saved before the screen opens; the second test shows that opening it without
        // a login ends on the failure view.
        login(server.getState().findUserById(10001));
        ResourceSubscribeActivity screen = open(ResourceSubscribeActivity.class, new Intent());
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv)).getRefreshableView();
        // The adapter count must reach exactly 5 before rows are read, since getChildAt only sees
        // child views that are already laid out.
        await("the subscriptions", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + 3);
        View row = list.getChildAt(2);
        assertEquals("星际跑酷", ((TextView) row.findViewById(R.id.game_name)).getText());

        // The same button toggles: on a subscribed row it unsubscribes, the toast and the label 订阅
        // show it, and the server list for user 10001 drops 1201 and keeps 1204.
        row.findViewById(R.id.btn_subscribe).performClick();
        await("the unsubscribe", () -> "已取消订阅".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("订阅", ((TextView) list.getChildAt(2).findViewById(R.id.btn_subscribe)).getText());
        assertEquals(Arrays.asList(1204L), server.getState().resources.subscriptions.get("10001"));

        // Subscribing again appends 1201 after 1204 rather than restoring the earlier order, which
        // is why the expected list is 1204, 1201.
        list.getChildAt(2).findViewById(R.id.btn_subscribe).performClick();
        await("the subscribe", () -> "订阅成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("取消订阅", ((TextView) list.getChildAt(2).findViewById(R.id.btn_subscribe)).getText());
        assertEquals(Arrays.asList(1204L, 1201L), server.getState().resources.subscriptions.get("10001"));

        // Clicking row 1 itself, not its button, starts WebPageActivity; getNextStartedActivity
        // gives the intent Robolectric recorded, and the test checks its class and the ending of
        // its url extra.
        list.getChildAt(1).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/page/subscribe"));
    }

    @Test
    public void subscriptionsWithoutLoginShowTheRetryScreen() {
        ResourceSubscribeActivity screen = open(ResourceSubscribeActivity.class, new Intent());
        // With no saved user the first load ends on loading_failed; clicking that view retries,
        // and after login the retry hides loading_state.
        await("the failure", () -> screen.findViewById(R.id.loading_failed).getVisibility() == View.VISIBLE);
        login(server.getState().findUserById(10001));
        screen.findViewById(R.id.loading_failed).performClick();
        await("the subscriptions", () -> screen.findViewById(R.id.loading_state).getVisibility() == View.GONE);

        // the list's view is rebuilt (as on return from the back stack) and its first page fails
        UserManager.getInstance().clearUser();
        android.support.v4.app.FragmentManager fragments = screen.getSupportFragmentManager();
        android.support.v4.app.Fragment list = fragments.findFragmentById(R.id.fragment_container);
        // commitNow runs each transaction at once, so detach destroys the fragment's view and
        // attach rebuilds it before await polls; the user was cleared first so that the rebuilt
        // view's first page fails.
        fragments.beginTransaction().detach(list).commitNow();
        fragments.beginTransaction().attach(list).commitNow();
        await("the failure again", () -> screen.findViewById(R.id.loading_failed).getVisibility() == View.VISIBLE);
    }

    @Test
    public void giftCodeIsClaimedOnceAndTheSecondClaimGetsTheSameCode() {
        login(server.getState().findUserById(10001));
        // GAME_ID selects game 1201, whose first gift row (child 1) shows 3 codes left.
        GiftPackageActivity screen = open(GiftPackageActivity.class, new Intent().putExtra("GAME_ID", 1201L));
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview_gift_package)).getRefreshableView();
        await("the gifts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + 2);
        assertEquals("金币x500，加速卡x3  剩余3", ((TextView) list.getChildAt(1).findViewById(R.id.gift_desc)).getText());

        // The first claim takes one code from the server's list, 3 to 2, and records it under the
        // user id "10001".
        list.getChildAt(1).findViewById(R.id.btn_claim).performClick();
        await("the code", () -> "STAR-8K2M-Q7".equals(shownCode()));
        ServerState.Gift gift = server.getState().findGame(1201).gifts.get(0);
        assertEquals(2, gift.codes.size());
        assertEquals("STAR-8K2M-Q7", gift.claimed.get("10001"));

        // The old dialog is dismissed so the next wait can require isShowing: until a new dialog
        // appears, the dismissed one stays the latest and already shows the same code.
        ShadowDialog.getLatestDialog().dismiss();
        list.getChildAt(1).findViewById(R.id.btn_claim).performClick();
        await("the same code again", () -> ShadowDialog.getLatestDialog().isShowing() && "STAR-8K2M-Q7".equals(shownCode()));
        // A repeated claim gives the recorded code without taking another, so the list stays at 2.
        assertEquals(2, gift.codes.size());

        // another user finds the package empty
        gift.codes.clear();
        // login copies the user's token into the saved LoginUserInfo, so user 10003 is given a
        // token in the server state first.
        server.getState().findUserById(10003).token = "t-10003";
        login(server.getState().findUserById(10003));
        // With the code list emptied and no earlier claim by this user, the claim is refused with
        // a toast.
        list.getChildAt(1).findViewById(R.id.btn_claim).performClick();
        await("the refusal", () -> "领取失败,请重试！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void gamePageGiftTabTakesTheGameColoursAndAnswersAfterComingBack() {
        login(server.getState().findUserById(10001));
        // setup() takes the activity through create, start, resume and visible, so the tab strip
        // exists at once; the gift list still loads asynchronously.
        ActivityController<ResourceCuzAcitivity> controller = Robolectric.buildActivity(ResourceCuzAcitivity.class,
                new Intent().putExtra("GAME_ID", 1201L)).setup();
        ResourceCuzAcitivity screen = controller.get();
        assertEquals("礼包", ((TextView) ((android.view.ViewGroup) screen.findViewById(R.id.pager_tabs)).getChildAt(0)).getText());
        // The row is reached from gift_name by three getParent steps; the wait holds until that
        // ancestor has a ColorDrawable background, whose colour is then compared as an ARGB int.
        await("the gifts in the game's colours", () -> screen.findViewById(R.id.gift_name) != null
                && screen.findViewById(R.id.gift_name).getParent().getParent() instanceof View
                && ((View) screen.findViewById(R.id.gift_name).getParent().getParent().getParent()).getBackground() instanceof ColorDrawable);
        View row = (View) screen.findViewById(R.id.gift_name).getParent().getParent().getParent();
        assertEquals(0xFF1B2A41, ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((TextView) row.findViewById(R.id.gift_name)).getCurrentTextColor());

        // the user leaves the app and comes back
        controller.pause().stop().saveInstanceState(new android.os.Bundle()).start().resume();
        // The row view found before the pause is clicked afterwards, so this checks that the claim
        // still answers after stop and restart without the activity being recreated.
        row.findViewById(R.id.btn_claim).performClick();
        await("the code", () -> "STAR-8K2M-Q7".equals(shownCode()));
        controller.pause().stop().destroy();
    }

    /**
     * Gives null while no dialog exists or the latest one has no tv_gift_code view, so the polled
     * conditions never throw.
     */
    private static String shownCode() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView code = dialog == null ? null : (TextView) dialog.findViewById(R.id.tv_gift_code);
        return code == null ? null : code.getText().toString();
    }

    /**
     * Saves only id, nick and token, skipping the login request, so the token already held in the
     * server state is the one the app uses.
     */
    static void login(ServerState.User user) {
        LoginUserInfo info = new LoginUserInfo();
        info.userID = user.id;
        info.nick = user.nick;
        info.token = user.token;
        UserManager.getInstance().saveUser(info);
    }
}
