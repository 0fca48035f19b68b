/*
 * Runs NotificationService under Robolectric to check its foreground life cycle: a START command
 * puts it in the foreground with a notification on a registered channel whose content intent opens
 * NotificationActivity, and a STOP command makes it stop itself. The running flag read through
 * isNotificationServiceRunning is static state, so each test ends with destroy. The second test
 * forces the reported SDK level to 31 and makes startForeground throw, checking that the refusal
 * does not escape the start command.
 */
package org.bradarex.apprtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    @Test
    public void startShowsTheOngoingCallNotificationAndStopEndsTheService() {
        // create must run before startCommand, as on a device; start id 1 is the first delivery to
        // this instance.
        ServiceController<NotificationService> service =
                Robolectric.buildService(NotificationService.class, new Intent("START")).create().startCommand(0, 1);
        assertTrue(NotificationService.isNotificationServiceRunning());
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        // The foreground notification uses the same id constant that CallActivity exposes.
        assertEquals(CallActivity.notificationId, shadowOf(service.get()).getLastForegroundNotificationId());
        NotificationManager nm = (NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Looking the channel up by the notification's own channel id shows the service registered
        // that channel.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // withIntent swaps the intent on the same controller, so STOP reaches the running instance
        // as start id 2.
        service.withIntent(new Intent("STOP")).startCommand(0, 2);
        // Under Robolectric, stopSelf only records the stop, so destroy is called before checking
        // that the running flag has cleared.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(NotificationService.isNotificationServiceRunning());
    }

    @Test
    public void refusedForegroundStartOnApi31IsOnlyRecorded() {
        // FirebaseApp is cleared and then initialised again through its content provider, so this
        // start command runs with a fresh default app.
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so code that branches on API 31 takes that branch; the
        // finally block puts the original value back for the tests that follow in this JVM.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 31);
        try {
            ServiceController<NotificationService> service =
                    Robolectric.buildService(NotificationService.class, new Intent("START")).create();
            // The shadow throws this exception from startForeground, the exception API 31 defines
            // for a refused foreground start.
            shadowOf(service.get()).setThrowInStartForeground(new ForegroundServiceStartNotAllowedException("refused"));
            service.startCommand(0, 1);
            // The flag is still set, which shows the exception did not escape startCommand.
            assertTrue(NotificationService.isNotificationServiceRunning());
            service.destroy();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
