/*
 * Drives the 我的 tab of HomeActivity end to end against the test server. A header tap while logged
 * out leads to LoginActivity and its appeal link. Logging in as xiaoming then fills the profile
 * list from the server's user 10001. Each profile row is tapped through tap, and the screen it
 * starts is opened, edited and its result handed back to home by hand; both the row text and the
 * server's user are checked. The steps share one HomeActivity and one ListView, so each step
 * starts from the state the previous one left.
 */
package com.welvavan.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.AppTest;
import com.welvavan.StartupGuard;
import com.welvavan.bbs.R;
import com.welvavan.ui.download.UpgradeActivity;
import com.welvavan.ui.game.ResourceSubscribeActivity;
import com.welvavan.ui.game.ResourceTabTest;
import com.welvavan.ui.loginAndRegister.LoginActivity;
import com.welvavan.ui.other.UserAppealActivity;
import com.welvavan.ui.profile.SpaceRecommendActivity;
import com.welvavan.ui.profile.edit.LabelEditActivity;
import com.welvavan.ui.profile.edit.NickEditActivity;
import com.welvavan.ui.profile.edit.PersonalSignatureActivity;
import com.welvavan.utils.AppSettings;
import com.welvavan.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import backend.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我的: the appeal beside the login, the profile's screens opened with the user's values, the install settings. */
public class ProfileEntriesTest extends AppTest {
    @Test
    public void meOpensTheProfileScreensWithTheUsersValuesSavesTheEditsAndStoresTheSettings() {
        // Called before buildActivity so the home screen is created with startup already marked
        // done.
        StartupGuard.setStartupDone();
        // User 10001 is the account xiaoming logs into; its fields are set before login so the
        // profile rows read these values from the server.
        ServerState.User user = server.getState().findUserById(10001);
        user.signature = "天天向上";
        user.spaceStyleId = 2;
        user.tags = Arrays.asList("1:2");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.me_place_holder).performClick();
        // Tapping the header while nobody is logged in starts LoginActivity, which is then taken
        // from home's started intents.
        home.findViewById(R.id.profile_header).performClick();
        LoginActivity login = open(LoginActivity.class, shadowOf(home).getNextStartedActivity());
        login.findViewById(R.id.tv_login_appeal).performClick();
        UserAppealActivity appeal = open(UserAppealActivity.class, shadowOf(login).getNextStartedActivity());
        assertEquals("提交", text(appeal, R.id.title_right_button));
        ((EditText) login.findViewById(R.id.et_login_account)).setText("xiaoming");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("ming2016");
        login.findViewById(R.id.btn_login).performClick();
        await("the login", login::isFinishing);
        // Pausing and resuming home makes it read the now logged-in user; every header and row
        // check below comes after this.
        controller.pause().resume();
        // The header sits inside the profile ListView, so its parent is the list whose positions 1
        // to 9 are the rows tapped below.
        ListView page = (ListView) home.findViewById(R.id.profile_header).getParent();
        // Nick and level are joined by a full-width space.
        assertEquals("小明　Lv.5", text(home, R.id.profile_header));
        // Style id 2, set on the user above, is shown by name at position 4.
        assertEquals("空间背景：落日", page.getItemAtPosition(4));

        Intent ask = tap(home, page, 1);
        PersonalSignatureActivity signature = open(PersonalSignatureActivity.class, ask);
        assertEquals("天天向上", text(signature, R.id.content_text));
        ((EditText) signature.findViewById(R.id.content_text)).setText("天天开心");
        signature.findViewById(R.id.title_right_button).performClick();
        // Robolectric does not pass results between activities, so the editor's result intent is
        // handed to home with the same intent it was started with as the key.
        shadowOf(home).receiveResult(ask, Activity.RESULT_OK, shadowOf(signature).getResultIntent());
        await("the signature shown", () -> "个性签名：天天开心".equals(page.getItemAtPosition(1)));
        // The server's user object changes too, so the new signature was saved and not only shown.
        assertEquals("天天开心", user.signature);

        ask = tap(home, page, 2);
        NickEditActivity nick = open(NickEditActivity.class, ask);
        assertEquals("小明", text(nick, R.id.nick_edit));
        ((EditText) nick.findViewById(R.id.nick_edit)).setText("明明");
        nick.findViewById(R.id.title_right_button).performClick();
        shadowOf(home).receiveResult(ask, Activity.RESULT_OK, shadowOf(nick).getResultIntent());
        await("the nick shown", () -> "明明　Lv.5".equals(text(home, R.id.profile_header)));
        assertEquals("明明", user.nick);

        ask = tap(home, page, 3);
        LabelEditActivity labels = open(LabelEditActivity.class, ask);
        // Waits until the tag editor shows one chosen tag, matching the single entry put in
        // user.tags.
        await("the tags", () -> ((ViewGroup) labels.findViewById(R.id.choose_tags)).getChildCount() == 1);
        labels.findViewById(R.id.title_right_button).performClick();
        // Waits for the submit to finish before the result is handed back; the row text is then
        // checked without waiting.
        await("the tags are submitted", labels::isFinishing);
        shadowOf(home).receiveResult(ask, Activity.RESULT_OK, shadowOf(labels).getResultIntent());
        assertEquals("个人标签：角色扮演", page.getItemAtPosition(3));

        ask = tap(home, page, 4);
        SpaceRecommendActivity space = open(SpaceRecommendActivity.class, ask);
        ListView styles = ((PullToRefreshListView) space.findViewById(R.id.listview)).getRefreshableView();
        await("the presets", () -> styles.getAdapter() != null
                && styles.getAdapter().getCount() > styles.getHeaderViewsCount() + styles.getFooterViewsCount());
        // rowView comes from ResourceTabTest; in row 2, cell_1 is marked as the current background
        // while the user holds style 2, and tapping cell_2 sets style 3.
        View row = ResourceTabTest.rowView(styles, 2);
        assertEquals("当前背景", text(row.findViewById(R.id.cell_1), R.id.theme_state));
        row.findViewById(R.id.cell_2).performClick();
        await("the preset is set", () -> user.spaceStyleId == 3);
        // The picker is answered with RESULT_CANCELED and no data, yet the row still changes to
        // 花海, so home rereads the background rather than taking it from the result.
        shadowOf(home).receiveResult(ask, Activity.RESULT_CANCELED, null);
        await("the background shown", () -> "空间背景：花海".equals(page.getItemAtPosition(4)));

        ResourceSubscribeActivity subscribed = open(ResourceSubscribeActivity.class, tap(home, page, 5));
        ListView games = ((PullToRefreshListView) subscribed.findViewById(R.id.lv)).getRefreshableView();
        await("the subscriptions", () -> games.getAdapter() != null && games.getAdapter().getCount() == 2 + 3);
        UpgradeActivity upgrades = open(UpgradeActivity.class, tap(home, page, 6));
        // With nothing to update, the count reads 0.
        await("the updates", () -> "有 0 个应用可以更新".equals(text(upgrades, R.id.tv_content)));
        assertEquals("提交", text(open(UserAppealActivity.class, tap(home, page, 7)), R.id.title_right_button));

        // Row 8 is itself the TextView, so its text is read off the row view directly; clicking
        // rows 8 and 9 flips settings without opening any screen.
        View virtualInstall = ResourceTabTest.rowView(page, 8);
        assertEquals("装入虚拟空间", ((TextView) virtualInstall).getText().toString());
        virtualInstall.performClick();
        assertTrue(PreferenceHelper.getInstance().getBoolean("virtual_install_checked", false));
        ResourceTabTest.rowView(page, 9).performClick();
        assertTrue(AppSettings.getInstance().isDeleteInstalledApk());
        // Runs home through the rest of its lifecycle once all checks are done.
        controller.pause().stop().destroy();
    }

    /** Taps the row: the screen it starts. */
    private static Intent tap(HomeActivity home, ListView page, int position) {
        // performItemClick reaches the list's item click listener with no view and the position as
        // the id. The intent returned is null if no screen was started, and it also serves as the
        // request key for receiveResult.
        page.performItemClick(null, position, position);
        return shadowOf(home).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window through the decor view; a view that is not a TextView fails
        // with ClassCastException.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
