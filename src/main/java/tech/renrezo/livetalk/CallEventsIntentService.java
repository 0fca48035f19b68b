/*
 * Handles push intents on the IntentService worker thread, dispatching on the "type" extra.
 * "LIVETALK" starts a video call to the "remoteId" extra through the default CallService and then
 * broadcasts a remote-found action, while "NOTIFY_LIVETALK" posts a notification built from the
 * title, subtitle and datalink extras. Any other type is ignored.
 */
package tech.renrezo.livetalk;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import org.bradarex.apprtc.CallService;

public class CallEventsIntentService extends IntentService {

    public CallEventsIntentService() {
        super("CallEventsIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String pushType = intent.getStringExtra("type");

        if ("LIVETALK".equals(pushType)) {
            startCall(intent);
        } else if ("NOTIFY_LIVETALK".equals(pushType)) {
            showNotification(intent);
        }
    }

    private void startCall(Intent intent) {
        MainActivity.startingActivity = true;

        boolean isVideoCall = true;

        // Always a video call; both callbacks are empty, so the broadcast below goes out once
        // start returns, whatever the call's result.
        CallService.getDefaultInstance()
                .start(intent.getStringExtra("remoteId"), isVideoCall, this, null, true, new CallService.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });

        sendBroadcast(new Intent("tech.renrezo.livetalk.REMOTE_FOUND"));
    }

    private void showNotification(Intent intent) {
        String title = intent.getStringExtra("title");
        String subtitle = intent.getStringExtra("subtitle");
        String dataLink = intent.getStringExtra("datalink");

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notifyIntent;
        PendingIntent pi = null;

        // A non-empty "datalink" opens that URI with a view intent; otherwise the tap reopens
        // MainActivity with all the push extras, reusing an instance on top and clearing
        // activities above it.
        if(dataLink != null && !dataLink.equals("")){
            notifyIntent = new Intent(Intent.ACTION_VIEW);
            notifyIntent.setData(Uri.parse(dataLink));
        }else {
            notifyIntent = new Intent(this, MainActivity.class);
            notifyIntent.putExtras(intent.getExtras());
            notifyIntent.setFlags(notifyIntent.getFlags() | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // Request code 0 with UPDATE_CURRENT makes each new notification overwrite the extras of
        // the earlier pending intent; IMMUTABLE stops the receiver from altering it.
        pi = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // From API 26 on, a notification shows only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with the same values does nothing, so calling
            // this for every notification is harmless.
            manager.createNotificationChannel(new NotificationChannel("notifychannel", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "notifychannel")
                .setSmallIcon(R.mipmap.a)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.a))
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(subtitle))
                .setContentText(subtitle)
                .setAutoCancel(true);

        builder.setContentIntent(pi);
        // The fixed id means each new notification replaces the previous one instead of stacking.
        manager.notify(888888, builder.build());
    }
}
