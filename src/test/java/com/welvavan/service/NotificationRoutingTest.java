/*
 * Checks how pushes become notifications and where tapping them leads. An action notification
 * built while the app is in the background routes through HomeActivity to
 * CompatActionDetailActivity, while one built in the foreground carries the action id itself. The
 * second test queues pushes on the server, lets HomeActivity start HlxPushService, and runs that
 * service with the app in the background. It then taps each notification through tap(), which
 * hands the notification's saved intent to the running home activity and returns the screen it
 * starts.
 */
package com.welvavan.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welvavan.AppTest;
import com.welvavan.HTApplication;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.ui.action.CompatActionDetailActivity;
import com.welvavan.ui.area.news.NewsDetailActivity;
import com.welvavan.ui.bbs.TopicDetailActivity;
import com.welvavan.ui.game.ResourceCuzAcitivity;
import com.welvavan.ui.home.HomeActivity;
import com.welvavan.ui.profile.MessageHistoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import backend.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationRoutingTest extends AppTest {

    @Test
    public void eventPushOpenedFromItsNotificationLoadsItsAction() {
        // In the background, the notification's intent goes to HomeActivity, which then starts the
        // action screen with action_id 7.
        HTApplication.setInForeground(false);
        NotificationHelper.getInstance().showActionNotification("签到送葫芦", "活动开始了", 7, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        Intent fromNotification = shadowOf(notification.contentIntent).getSavedIntent();

        HomeActivity home = open(HomeActivity.class, fromNotification);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(CompatActionDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(7L, opened.getLongExtra("action_id", 0));

        // In the foreground, the saved intent carries action_id 7 directly, and the test checks
        // only that extra.
        HTApplication.setInForeground(true);
        NotificationHelper.getInstance().showActionNotification("签到送葫芦", "活动开始了", 7, 1);
        Intent direct = shadowOf(shadowOf(manager).getNotification(7).contentIntent).getSavedIntent();
        assertEquals(7L, direct.getLongExtra("action_id", 0));
    }

    @Test
    public void eachKindOfPushShowsItsNotificationAndItsTapOpensItsScreenThroughHome() {
        signIn(10001);
        // A message push with sys 1 and reply 2 should reach MessageHistoryActivity with a total
        // count of 3.
        push(10001, "message", 0, 1, 2);
        push(10001, "game", 1201, 0, 0);
        push(10001, "topic", 501, 0, 0);
        push(10001, "news", 301, 0, 0);
        push(10001, "action", 7, 0, 0);
        // This push belongs to user 10002, so it must stay on the server while 10001 is signed in.
        push(10002, "topic", 502, 0, 0);
        // Setting up HomeActivity is what starts HlxPushService, and that start intent is reused
        // to run the service by hand.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(HlxPushService.class.getName(), started.getComponent().getClassName());
        HTApplication.setInForeground(false);
        // Runs the service with the app marked as in the background, so the taps below go through
        // HomeActivity.
        Robolectric.buildService(HlxPushService.class, started).create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        // Expects five notifications, one per push for user 10001, each stored under its push id;
        // the message push has id 0.
        await("five notifications", () -> notifications.size() == 5);
        assertEquals("推送 topic", notifications.getNotification(501).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("the other user's push waits for its user", 1, server.getState().pushes.size());

        Intent message = tap(home, notifications.getNotification(0));
        assertEquals(MessageHistoryActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(3, ((MsgCounts) message.getSerializableExtra("msgCounts")).getAll());
        assertEquals(1201L, tap(home, notifications.getNotification(1201)).getLongExtra("GAME_ID", 0));
        Intent topic = tap(home, notifications.getNotification(501));
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(501L, topic.getLongExtra("postID", 0));
        Intent news = tap(home, notifications.getNotification(301));
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(301L, news.getLongExtra("NEWS_ID", 0));

        // With MessageHistoryActivity open, a second message push with sys 4 still shows a
        // notification. Its tap carries a count of 4, not 4 added to the earlier 3.
        open(MessageHistoryActivity.class, message);
        push(10001, "message", 0, 4, 0);
        // A new start id runs the service again so that it picks up the new push.
        Robolectric.buildService(HlxPushService.class, started).create().startCommand(0, 2);
        await("the next message's notification", () -> notifications.getNotification(0) != null);
        assertEquals(4, ((MsgCounts) tap(home, notifications.getNotification(0)).getSerializableExtra("msgCounts")).getAll());
        home.pause().stop().destroy();
    }

    private void push(long userId, String type, long id, int sys, int reply) {
        // The title is 推送 plus the type, which the test reads back as the notification title. sys
        // and reply become the counts in MsgCounts.
        ServerState.Push push = new ServerState.Push();
        push.userId = userId;
        push.type = type;
        push.title = "推送 " + type;
        push.content = "内容 " + id;
        push.id = id;
        push.sys = sys;
        push.reply = reply;
        server.getState().pushes.add(push);
    }

    /** The notification tapped while the app is away: home gets its intent and opens the screen. */
    private static Intent tap(ActivityController<HomeActivity> home, Notification notification) {
        // Each tap first checks that a later notification has not cancelled this one's
        // PendingIntent, then delivers its saved intent to the existing home activity as a new
        // intent.
        assertFalse("a later notification leaves this one's tap working", shadowOf(notification.contentIntent).isCanceled());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        home.newIntent(intent);
        Intent opened = shadowOf(home.get()).getNextStartedActivity();
        assertTrue(opened != null);
        return opened;
    }
}
