package org.bradarex.apprtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    @Test
    public void startShowsTheOngoingCallNotificationAndStopEndsTheService() {
        ServiceController<NotificationService> service =
                Robolectric.buildService(NotificationService.class, new Intent("START")).create().startCommand(0, 1);
        assertTrue(NotificationService.isNotificationServiceRunning());
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(CallActivity.notificationId, shadowOf(service.get()).getLastForegroundNotificationId());
        NotificationManager nm = (NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        service.withIntent(new Intent("STOP")).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(NotificationService.isNotificationServiceRunning());
    }
}
