package tech.renrezo.livetalk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the CALL_EVENTS broadcasts MyFcmListenerService sends for each push message and hands
 * each one, with its extras, to CallEventsIntentService.
 */
public class CallEventsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, CallEventsIntentService.class);
        service.putExtras(intent);
        context.startService(service);
    }
}
