/*
 * Shows the ongoing-call notification from a foreground service. A "START" intent builds a
 * high-importance notification that reopens NotificationActivity and promotes the service to the
 * foreground, using the startForeground form that the running API level allows. A "STOP" intent
 * demotes and ends the service. If the app's task is removed while the service runs, onTaskRemoved
 * cancels the notification, broadcasts CallActivity.notificationIdAction and stops the service. A
 * static flag set in onCreate and cleared in onDestroy lets other code ask whether an instance
 * exists.
 */
package org.bradarex.apprtc;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class NotificationService extends Service {
    /**
     * Static, so it reports whether a service instance is alive in this process, not whether it
     * reached foreground state; a refused foreground start below still leaves it true.
     */
    private static boolean serviceRunning=false;

    public static boolean isNotificationServiceRunning(){
        return serviceRunning;
    }

    @Override
    public void onCreate() {
        serviceRunning=true;
    }

    @Override
    public void onDestroy() {
        serviceRunning=false;
    }

    private void startCallNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pendingIntent;

        Intent notificationIntent = new Intent(this, NotificationActivity.class);

        int sdk = Build.VERSION.SDK_INT;

        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated START calls reuse one
        // PendingIntent rather than stacking new ones, and API 31 and later refuse to create a
        // PendingIntent without a mutability flag such as FLAG_IMMUTABLE.
        pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = null;


        // Notification channels exist from API 26. Re-creating the same channel ID on every START
        // does not add a second channel.
        if (sdk >= 26) {
            final String CHANNEL_ID = "callalertchannel";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Ongoing call", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Shows whenever there is an ongoing call but app is not visible");
            manager.createNotificationChannel(channel);

            if (sdk >= 29) {
                notification = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.a)
                        .setContentTitle("Ongoing call...")
                        .setStyle(new Notification.BigTextStyle()
                                .bigText("touch to return to the call"))
                        .setContentText("touch to return to the call")
                        .setAutoCancel(true)
                        .setChannelId(CHANNEL_ID)
                        .setContentIntent(pendingIntent)
                        .build();

                // This covers API 31 and later. If the system refuses the foreground start, the
                // exception is only recorded, and the service keeps running without foreground
                // status.
                if (sdk >= 31) {
                    // newer Android versions may refuse to start the foreground service
                    try {
                        // Only API 34 and later add the microphone type. A type the system rejects
                        // there raises SecurityException, which the catch below records.
                        if(sdk>33){
                            int foregroundServiceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK | ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
                            startForeground(CallActivity.notificationId, notification, foregroundServiceType);
                        }else{
                            int foregroundServiceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK | ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE;
                            startForeground(CallActivity.notificationId, notification, foregroundServiceType);
                        }
                    }catch(ForegroundServiceStartNotAllowedException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }catch(SecurityException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    };
                } else {
                    // This is API 29 and 30. The three-argument startForeground needs API 29.
                    int foregroundServiceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK | ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE;
                    // ForegroundServiceStartNotAllowedException only exists from API 31, so this
                    // branch has no catch.
                    startForeground(CallActivity.notificationId, notification, foregroundServiceType);
                }

            } else {
                notification = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.a)
                        .setContentTitle("Ongoing call...")
                        .setStyle(new Notification.BigTextStyle()
                                .bigText("touch to return to the call"))
                        .setContentText("touch to return to the call")
                        .setAutoCancel(true)
                        .setChannelId(CHANNEL_ID)
                        .setContentIntent(pendingIntent)
                        .build();

                // API 26 to 28 use the two-argument form, which takes no service type.
                startForeground(CallActivity.notificationId, notification);
            }

        } else {
            // Below API 26, NotificationCompat ignores the channel ID, so no channel is created on
            // this path.
            final String CHANNEL_ID = "callalertchannel";

            notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.a)
                    .setContentTitle("Ongoing call...")
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText("touch to return to the call"))
                    .setContentText("touch to return to the call")
                    .setAutoCancel(true)
                    .setChannelId(CHANNEL_ID)
                    .setContentIntent(pendingIntent)
                    .build();

            startForeground(CallActivity.notificationId, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Other actions fall through and change nothing. Either way START_NOT_STICKY is returned.
        if (intent.getAction().equals("START")) {
            startCallNotification();
        } else if(intent.getAction().equals("STOP")) {
            // Removing the notification with stopForeground before stopSelf means onDestroy then
            // clears the running flag.
            stopForeground(true);
            stopSelf();
        };
        // If the process is killed, the system does not recreate the service to show the call
        // notification again.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        FirebaseCrashlytics.getInstance().log("onTaskRemoved is called");

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // cancel this notification:
        manager.cancel(CallActivity.notificationId);

        // broadcast that the task was removed:
        Intent taskRemovedIntent = new Intent(CallActivity.notificationIdAction);
        // The notification is cancelled before this broadcast, so it is already gone when
        // receivers of that action react.
        sendBroadcast(taskRemovedIntent);

        stopForeground(true);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means the system never calls the empty onRebind.
        return false;
    }
}
