package com.welvavan.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welvavan.AppTest;
import com.welvavan.HTApplication;
import com.welvavan.ui.action.CompatActionDetailActivity;
import com.welvavan.ui.home.HomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NotificationRoutingTest extends AppTest {

    @Test
    public void eventPushOpenedFromItsNotificationLoadsItsAction() {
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

        HTApplication.setInForeground(true);
        NotificationHelper.getInstance().showActionNotification("签到送葫芦", "活动开始了", 7, 1);
        Intent direct = shadowOf(shadowOf(manager).getNotification(7).contentIntent).getSavedIntent();
        assertEquals(7L, direct.getLongExtra("action_id", 0));
    }
}
