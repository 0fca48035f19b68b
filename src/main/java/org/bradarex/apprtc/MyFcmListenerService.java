/*
 * Receives push data messages, copies their string map into a Bundle, and sends each one to a
 * handler chosen by its "type" value. Every handler rebroadcasts selected fields on one fixed
 * intent action. Each broadcast requires the receiver to hold the permission named by the package
 * name plus ".PERMISSION". The CALL_RESPONSE and LIVETALK handlers first parse a JSON call
 * configuration into static fields of CallActivity and then set configReceived. Whether they do so
 * depends on the static activeCallId. LIVETALK also stores the parsed video size in default shared
 * preferences. Token refreshes are saved to the same preferences with two flags set.
 */
package org.bradarex.apprtc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Public and static, but only read here: when non-null, call responses and live-talk messages
     * parse configuration from the "datastr" key.
     */
    public static String activeCallId;

    /**
     * A key missing from the Bundle becomes a null extra; the same holds in every handler below.
     */
    private void sendAppUpdated(Bundle data) {
        Intent update = new Intent("com.daltalor.wrtc.intent.CALL_EVENTS");
        update.putExtra("type", data.getString("type"));
        update.putExtra("remoteId", data.getString("remoteId"));
        update.putExtra("phoneNumber", data.getString("phoneNumber"));
        update.putExtra("fbId", data.getString("fbId"));
        sendBroadcast(update, getPackageName() + ".PERMISSION");
    }

    private void handleCallResponse(Bundle data) {
        // Boolean.valueOf is true only for "true" in any letter case, so "yes", "1" or a missing
        // key give false.
        boolean answered = Boolean.valueOf(data.getString("answered"));
        if (answered) {
            // Answered with no active call ends here with no broadcast; unanswered responses skip
            // parsing and go straight to the broadcast.
            if (activeCallId == null) {
                return;
            } else {
                JSONObject json = null;
                String datastr = data.getString("datastr");
                try {
                    // A JSONException or a size that is not an integer stops before configReceived
                    // and before the broadcast. Fields assigned before the failing key keep their
                    // new values.
                    json = new JSONObject(datastr);
                    // For example, "videoHeight" "480" and "videoWidth" "640" give 480 and 640; a
                    // value such as "480px" throws NumberFormatException and hits the return
                    // below.
                    CallActivity.videoHeight = Integer.parseInt(json.getString("videoHeight"));
                    CallActivity.videoWidth = Integer.parseInt(json.getString("videoWidth"));
                    CallActivity.wsUrl = json.getString("wsUrl");
                    CallActivity.iceServers = json.getString("iceServers");
                    CallActivity.initiator = Boolean.valueOf(json.getString("initiator"));
                    // Optional key; when it is absent, the field is set to null, clearing any
                    // earlier value.
                    CallActivity.otherConfig = json.has("status") ? json.getString("status") : null;
                } catch (JSONException | NumberFormatException e) {
                    return;
                }

                // Reached only when all six fields above were assigned without an exception.
                CallActivity.configReceived = true;
            }
        }

        Intent update = new Intent("com.daltalor.wrtc.intent.CALL_EVENTS");
        update.putExtra("type", data.getString("type"));
        update.putExtra("remoteId", data.getString("remoteId"));
        // Sent as a real boolean extra, not the raw string from the message.
        update.putExtra("answered", answered);
        update.putExtra("appPrefix", data.getString("appPrefix"));
        sendBroadcast(update, getPackageName() + ".PERMISSION");
    }

    private void handleIncomingCall(Bundle data) {

        Intent update = new Intent("com.daltalor.wrtc.intent.CALL_EVENTS");
        update.putExtra("type", data.getString("type"));
        update.putExtra("remoteId", data.getString("remoteId"));
        update.putExtra("remoteName", data.getString("remoteName"));
        update.putExtra("videoStatus", data.getString("videoStatus"));
        update.putExtra("appPrefix", data.getString("appPrefix"));
        sendBroadcast(update, getPackageName() + ".PERMISSION");
    }

    private void handleInviteOrChat(Bundle data) {
        Intent update = new Intent("com.daltalor.wrtc.intent.CALL_EVENTS");
        update.putExtra("type", data.getString("type"));
        update.putExtra("remoteId", data.getString("remoteId"));
        update.putExtra("remoteName", data.getString("remoteName"));
        update.putExtra("remoteJid", data.getString("remoteJid"));
        update.putExtra("body", data.getString("body"));
        update.putExtra("fbId", data.getString("fbId"));
        sendBroadcast(update, getPackageName() + ".PERMISSION");
    }

    private void handleLiveTalkNotification(Bundle data) {
        Intent update = new Intent("com.daltalor.wrtc.intent.CALL_EVENTS");
        update.putExtra("type", data.getString("type"));
        update.putExtra("title", data.getString("title"));
        update.putExtra("subtitle", data.getString("subtitle"));
        update.putExtra("datalink", data.getString("datalink"));
        sendBroadcast(update, getPackageName() + ".PERMISSION");
    }

    private void handleLiveTalk(Bundle data) {

        // An active call takes precedence and reads "datastr"; without one, "liveStatus" is used,
        // and with neither the message is dropped.
        if (activeCallId != null) {
            JSONObject json = null;
            String datastr = data.getString("datastr");
            try {
                json = new JSONObject(datastr);
                CallActivity.videoHeight = Integer.parseInt(json.getString("videoHeight"));
                CallActivity.videoWidth = Integer.parseInt(json.getString("videoWidth"));
                CallActivity.wsUrl = json.getString("wsUrl");
                CallActivity.iceServers = json.getString("iceServers");
                CallActivity.initiator = Boolean.valueOf(json.getString("initiator"));
                CallActivity.otherConfig = json.has("status") ? json.getString("status") : null;
            } catch (JSONException | NumberFormatException e) {
                return;
            }

            CallActivity.configReceived = true;
        } else if (data.getString("liveStatus") != null) {
            JSONObject json = null;
            String datastr = data.getString("liveStatus");
            try {
                json = new JSONObject(datastr);
                CallActivity.videoHeight = Integer.parseInt(json.getString("videoHeight"));
                CallActivity.videoWidth = Integer.parseInt(json.getString("videoWidth"));
                CallActivity.wsUrl = json.getString("wsUrl");
                CallActivity.iceServers = json.getString("iceServers");
                CallActivity.initiator = Boolean.valueOf(json.getString("initiator"));
                CallActivity.otherConfig = json.has("status") ? json.getString("status") : null;
            } catch (JSONException | NumberFormatException e) {
                return;
            }

            CallActivity.configReceived = true;
        } else {
            return;
        }

        // Reached only after one of the branches parsed successfully, so these are the freshly
        // parsed sizes; apply writes asynchronously.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putInt("LIVETALK_VIDEO_WIDTH", CallActivity.videoWidth);
        editor.putInt("LIVETALK_VIDEO_HEIGHT", CallActivity.videoHeight);
        editor.apply();

        Intent update = new Intent("com.daltalor.wrtc.intent.CALL_EVENTS");
        update.putExtra("type", data.getString("type"));
        update.putExtra("remoteId", data.getString("remoteId"));
        sendBroadcast(update, getPackageName() + ".PERMISSION");
    }

    private void handleNotifyPref(Bundle data) {
        Intent update = new Intent("com.daltalor.wrtc.intent.CALL_EVENTS");
        update.putExtra("type", data.getString("type"));
        update.putExtra("notifytype", data.getString("notifytype"));
        // Converted to a boolean extra, so the "true" filled in for typeless messages arrives as
        // true.
        update.putExtra("nearby", Boolean.valueOf(data.getString("nearby")));
        update.putExtra("title", data.getString("title"));
        update.putExtra("subtitle", data.getString("subtitle"));
        update.putExtra("datalink", data.getString("datalink"));
        update.putExtra("searchType", data.getString("searchType"));
        sendBroadcast(update, getPackageName() + ".PERMISSION");
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getFrom();

        if(remoteMessage.getData() == null || remoteMessage.getData().size() == 0) {
            // ignore empty data messages
            return;
        }

        Bundle data = new Bundle();
        // Entries with a null key are skipped; a null value is stored as a null string.
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            if(entry.getKey() != null) {
                data.putString(entry.getKey(), entry.getValue());
            }
        }

        String type = data.getString("type");

        // A message without a type but with both callerId and version is turned into NOTIFY_PREF
        // with fixed default fields, then dispatched like any other.
        if(type == null && data.getString("callerId") != null && data.getString("version") != null) { // payload without a type is shown as a preference notification
            type = "NOTIFY_PREF";
            data.putString("type", type);
            data.putString("notifytype", "prefnotify");
            data.putString("nearby", "true");
            data.putString("local", "Y");
            data.putString("title", "someone is trying to reach you");
            data.putString("subtitle", "Tap to see");
            data.putString("datalink", "");
            data.putString("searchType", "nearby");
        } else if(type == null) {
            // Any other message without a type is dropped here, before the type comparisons below.
            return;
        }

        // Comparisons are case-sensitive, and a type that matches none of the branches is ignored
        // with no broadcast.
        if (type.equals("INCOMING_CALL")) {
            handleIncomingCall(data);
        } else if (type.equals(("CALL_RESPONSE"))) {
            handleCallResponse(data);
        } else if (type.equals("INVITE_REQUEST") || type.equals("INVITE_ACCEPT") || type.equals("CHAT_MESSAGE")) {
            handleInviteOrChat(data);
        } else if (type.equals("NOTIFY_PREF")) {
            handleNotifyPref(data);
        } else if (type.equals("APP_UPDATED")) {
            sendAppUpdated(data);
        } else if (type.equals("LIVETALK")) {
            handleLiveTalk(data);
        } else if (type.equals("NOTIFY_LIVETALK")){
            handleLiveTalkNotification(data);
        }

    }

    /**
     * Called when the FCM registration token is created or refreshed; stores it and flags it as changed.
     */
    @Override
    public void onNewToken(String token) {
        // Saves the new token under GCM_ID and sets both IS_FCM_TOKEN_SYNCD and FCM_TOKEN_CHANGED
        // to true.
        super.onNewToken(token);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.edit()
            .putString("GCM_ID", token)
            .putBoolean("IS_FCM_TOKEN_SYNCD", true)
            .putBoolean("FCM_TOKEN_CHANGED", true)
            .apply(); // asynchronous
    }
}
