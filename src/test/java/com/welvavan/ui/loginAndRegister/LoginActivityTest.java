/*
 * Checks LoginActivity against the test server. A wrong password shows an error and leaves
 * UserManager logged out, while the right one finishes the screen and stores user 10001. A stopped
 * server shows the network error and leaves the button usable. The policy link opens
 * PolicyActivity with the full terms.
 */
package com.welvavan.ui.loginAndRegister;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.AppTest;
import com.welvavan.bbs.R;
import com.welvavan.data.UserManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTest {
    @Test
    public void wrongPasswordShowsTheErrorAndTheRightOneLogsIn() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_login_account)).setText("xiaoming");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("ming2015");
        // ming2015 is one character off the account's password ming2016, so only the password is
        // wrong on this try.
        login.findViewById(R.id.btn_login).performClick();
        TextView error = (TextView) login.findViewById(R.id.tv_login_error);
        await("the error", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("账号或密码错误", error.getText().toString());
        assertFalse(UserManager.getInstance().isLogin());

        ((EditText) login.findViewById(R.id.et_login_password)).setText("ming2016");
        // The same screen is reused, so the error from the first try must not block a second
        // login.
        login.findViewById(R.id.btn_login).performClick();
        await("the login", () -> login.isFinishing());
        assertTrue(UserManager.getInstance().isLogin());
        assertEquals(10001, UserManager.getInstance().getUserid());
        assertNotEquals("7f3c2a10-0001-4d2e-9a51-5b8f0c7e1a01", UserManager.getInstance().getToken());
    }

    @Test
    public void unreachableServerShowsANetworkError() {
        // Stopping the server first makes the login request fail to connect, which must surface as
        // the network error text.
        server.stop();
        LoginActivity login = open(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_login_account)).setText("xiaoming");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("ming2016");
        login.findViewById(R.id.btn_login).performClick();
        TextView error = (TextView) login.findViewById(R.id.tv_login_error);
        await("the error", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("网络错误，请稍后重试", error.getText().toString());
        // The login button is enabled again after the failure so the user can retry.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void policyLinkShowsTheTermsUnderTheirTitle() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.tv_login_policy).performClick();
        // The policy screen is opened from the intent the login screen started.
        PolicyActivity policy = open(PolicyActivity.class, org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
        assertEquals("使用条款和隐私政策", ((TextView) policy.findViewById(R.id.title_text)).getText().toString());
        // Both ends of the terms are checked, so a text cut short fails.
        String terms = ((TextView) policy.findViewById(R.id.tv_policy)).getText().toString();
        assertTrue(terms.startsWith("本协议是您（用户）与星辰网站之间的协议"));
        assertTrue(terms.endsWith("copyright@site.example"));
        // The policy screen hides the title's right-hand action.
        assertEquals(View.GONE, policy.findViewById(R.id.title_right).getVisibility());
    }
}
