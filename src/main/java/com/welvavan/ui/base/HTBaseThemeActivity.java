/*
 * Sets the activity's theme before its window is built, attaches a swipe-back layout, and passes
 * itself to d.register and ThemePrefEvents in onCreate, undoing both in onDestroy. The builder is
 * made in onPostCreate and filled by applyTheme; b and NY reuse applyTheme, and a theme event
 * reaches applyHlxTheme with that same builder. initCommonReceivers is optional, and its receiver
 * is dropped on destroy.
 */
package com.welvavan.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.simple.colorful.a.a_2;
import com.simple.colorful.c;
import com.simple.colorful.d;
import com.welvavan.AppHelper;
import com.welvavan.HTApplication;
import com.welvavan.data.UserManager;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.pref.ThemePrefEvents;
import com.welvavan.service.ReceiverRegistry;
import com.welvavan.widget.swipebacklayout.SwipeBackLayout;

/**
 * An activity that follows the day/night mode (rules added in {@link #applyTheme}), the dressed-up
 * theme ({@link #applyHlxTheme}), closes with a swipe from the left edge, and handles an expired login.
 */
public class HTBaseThemeActivity extends BaseActivity implements c {
    private a_2 themeBuilder;
    private SwipeBackLayout swipeBackLayout;
    private BroadcastReceiver loginExpiredReceiver;

    /**
     * themeBuilder is assigned only in onPostCreate, so a message that arrives before then passes
     * null to applyHlxTheme.
     */
    private final CallbackHandler themeCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1)
        public void onThemeChanged(HlxTheme theme) {
            applyHlxTheme(themeBuilder, theme);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to come before super.onCreate, because views inflated afterwards take their
        // attributes from the theme in force at that time.
        setTheme(d.getTheme());
        super.onCreate(savedInstanceState);
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.attachToActivity(this);
        d.register(this);
        EventNotifyCenter.add(ThemePrefEvents.class, themeCallback);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Made in onPostCreate, after the subclass's onCreate has called setContentView, so the
        // views that applyTheme names already exist.
        themeBuilder = new a_2(this);
        applyTheme(themeBuilder);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        d.unregister(this);
        EventNotifyCenter.remove(themeCallback);
        // Set only if initCommonReceivers ran; it is cleared so that a later call cannot
        // unregister it twice.
        if (loginExpiredReceiver != null) {
            ReceiverRegistry.unregisterReceiver(loginExpiredReceiver);
            loginExpiredReceiver = null;
        }
    }

    /**
     * Fills whatever builder is passed in with the same rules as themeBuilder by running
     * applyTheme, then hands it back.
     */
    @Override
    public a_2 b(a_2 builder) {
        applyTheme(builder);
        return builder;
    }

    /**
     * The day/night mode changed: the activity takes the mode's theme, its rules are applied again, and then it
     * hears of it, so that what it lays out for the mode (a dressed-up theme's images) stays.
     */
    @Override
    public void NY() {
        getTheme().applyStyle(d.getTheme(), true);
        // Null until onPostCreate, so a mode change before then only restyles the theme and
        // reapplies no rules.
        if (themeBuilder != null) {
            themeBuilder.apply();
        }
        onThemeChanged(d.getMode());
    }

    protected void applyTheme(a_2 builder) {
    }

    protected void onThemeChanged(int mode) {
    }

    protected void applyHlxTheme(a_2 builder, HlxTheme theme) {
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    protected void setSwipeBackEnabled(boolean enabled) {
        swipeBackLayout.setEnableGesture(enabled);
    }

    protected void setInForeground(boolean inForeground) {
        HTApplication.setInForeground(inForeground);
    }

    /** Receivers every screen needs: a login the server no longer accepts sends the user to sign in again. */
    protected void initCommonReceivers() {
        loginExpiredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without "id" yields -1. Only an expiry for the account that is
                // logged in now clears the user, so one for another account is ignored.
                long uid = intent.getLongExtra("id", -1);
                if (UserManager.getInstance().isLogin() && UserManager.getInstance().getUserid() == uid) {
                    UserManager.getInstance().clearUser();
                    AppHelper.showToast(HTBaseThemeActivity.this, "登录已过期，请重新登录");
                    AppHelper.openLogin(HTBaseThemeActivity.this);
                }
            }
        };
        ReceiverRegistry.registerLoginExpiredReceiver(loginExpiredReceiver);
    }
}
