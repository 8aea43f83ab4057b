/*
 * Base class for app tests under Robolectric. Before each test it starts a BackendServer and
 * publishes its address through the bbs.server system property. It tracks every activity it opens
 * so they can be torn down after the test, before the server stops. The helpers find views, sign a
 * server user in on the device, and advance the main looper while pausing briefly in real time so
 * worker threads can finish between looper steps.
 */
package com.welvavan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.ServerState;

import com.welvavan.data.LoginUserInfo;
import com.welvavan.data.UserManager;

import static org.junit.Assert.fail;

/** Runs the app under Robolectric against the backend stand-in started for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    /**
     * Controllers of activities opened by open(), in the order they were opened, kept for
     * teardown.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        // Code that reads this property reaches the test server started for this test.
        System.setProperty("bbs.server", server.getBaseUrl());
    }

    @After
    public void stopAll() {
        for (ActivityController<?> controller : started) {
            try {
                // Each activity is paused, stopped and destroyed. One the test already finished
                // can throw, and that is ignored.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the test
            }
        }
        // Lets work posted during teardown run before the server goes away.
        ShadowLooper.idleMainLooper();
        server.stop();
    }

    /** Opens an activity the way the app does: created, started and resumed with this intent. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity through creation, start and resume, and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The first view of the type in the tree, depth first, or null. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The loop condition also stops the search for views that are not groups, so leaf views
        // end the descent.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Signs the stand-in's user in on the device, as a login would have. */
    protected ServerState.User signIn(long userId) {
        ServerState.User user = server.getState().findUserById(userId);
        // Any user without a token gets token-<id>, and the same value is saved on the device
        // below.
        if (user.token == null) {
            user.token = "token-" + userId;
        }
        LoginUserInfo info = new LoginUserInfo();
        info.userID = user.id;
        info.nick = user.nick;
        info.level = user.level;
        info.token = user.token;
        // The device copy mirrors the server's id, nick, level and token, so requests carry a
        // token the server knows.
        UserManager.getInstance().saveUser(info);
        return user;
    }

    /** Lets the main looper run through this much time, with pauses for worker threads. */
    protected static void run(long millis) {
        ShadowLooper.idleMainLooper();
        // Advances in 100 ms steps, so a partial step is rounded up. For example, 250 gives 3
        // steps and 300 ms.
        for (long done = 0; done < millis; done += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            pause();
        }
    }

    /** Runs the main looper (its clock 50 ms a step) until the condition holds, worker threads doing their part. */
    protected static void await(String what, BooleanSupplier condition) {
        // Up to 500 steps of 50 ms of looper time, which is 25 s, then the test fails with the
        // description.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            // The 20 ms real sleep gives background threads time to post results to the main
            // looper.
            pause();
        }
        fail("timed out waiting until " + what);
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
