package org.bradarex.apprtc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.daltalor.callapi.backend.socialHub.SocialHub;
import com.daltalor.callapi.backend.socialHub.model.CallResponseReq;
import com.daltalor.callapi.backend.socialHub.model.CallResponseRes;
import com.daltalor.callapi.backend.socialHub.model.ChatMessageReq;
import com.daltalor.callapi.backend.socialHub.model.ChatMessageRes;
import com.daltalor.callapi.backend.socialHub.model.Country;
import com.daltalor.callapi.backend.socialHub.model.GetMobileFriendsReq;
import com.daltalor.callapi.backend.socialHub.model.GetMobileFriendsRes;
import com.daltalor.callapi.backend.socialHub.model.InitiateCallReq;
import com.daltalor.callapi.backend.socialHub.model.InitiateCallRes;
import com.daltalor.callapi.backend.socialHub.model.InviteRequestsReq;
import com.daltalor.callapi.backend.socialHub.model.InviteRequestsRes;
import com.daltalor.callapi.backend.socialHub.model.PictureSetProfileReq;
import com.daltalor.callapi.backend.socialHub.model.PictureUploadReq;
import com.daltalor.callapi.backend.socialHub.model.PictureUploadRes;
import com.daltalor.callapi.backend.socialHub.model.PrefixDetailsRes;
import com.daltalor.callapi.backend.socialHub.model.RegistrationReq;
import com.daltalor.callapi.backend.socialHub.model.RegistrationRes;
import com.daltalor.callapi.backend.socialHub.model.SearchDocUsersReq;
import com.daltalor.callapi.backend.socialHub.model.SearchDocUsersRes;
import com.daltalor.callapi.backend.socialHub.model.SearchUsersReq;
import com.daltalor.callapi.backend.socialHub.model.SearchUsersRes;
import com.daltalor.callapi.backend.socialHub.model.SendFileReq;
import com.daltalor.callapi.backend.socialHub.model.SendFileRes;
import com.daltalor.callapi.backend.socialHub.model.User;
import com.daltalor.callapi.backend.socialHub.model.UserRequest;
import com.daltalor.strangerchat.backend.strangerChat.StrangerChat;
import com.daltalor.strangerchat.backend.strangerChat.model.CallServiceIncomingMsg;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Client for the backend endpoints. Every network call runs in an AsyncTask: doInBackground sets
 * up the shared builder and refreshes the token, then builds the request. The outcome reaches the
 * Callback on the main thread through onPostExecute.
 */
public class CallService {
    /**
     * abstract class to get success or error callback for API calls.
     * This callback is used by only users of this library.
     */
    public static abstract class Callback implements CallbackInterface {}

    /**
     * This class is used to extract information from json string of prefix details for esay access.
     */
    private class PrefixValue {
        @SerializedName("isFbId")
        public boolean isFbId;

        @SerializedName("prefix")
        public String prefix;

        @SerializedName("url")
        public String url;
    }

    /**
     * Parsed form of JSON shaped like {"values":[{"isFbId":...,"prefix":"..","url":"..."}]}.
     */
    private class Prefixes {

        @SerializedName("values")
        List<PrefixValue> values;
    }

    /**
     * Internal callback interface to easy processing of the API response.
     */
    private interface CallbackInterface {
        void onSuccess();
        void onError(Exception ex);
    }


    /**
     * This is parsed prefix details shared by all instances. It stays null until it is read from
     * the PREFIX_DETAILS preference or loaded from the server. While it is null, getServerUrl,
     * isFbUser and getFBImageUrl all return null.
     */
    private static Prefixes prefixes; // data model after extracting prefix details
    private static final Object initLock = new Object(); // This lock guards on first time initialization of socialHubBuilder
    protected static SocialHub.Builder socialHubBuilder = new SocialHub.Builder(
            new NetHttpTransport(), new AndroidJsonFactory(), null);
    protected static boolean initialized = false; // when set, the builder setup is skipped
    public static Integer vcAppVersionCode = null; // stores the version code of android app

    String appPrefix; //stores app prefix
    private static CallService defaultInstance; // CallService is singleton class and defined as private
    /**
     * The offset is null until first read and then cached. A missing preference gives 0.
     */
    private Long serverTimeOffset; // It stores the offset between server and current device time
    /**
     * 0 means the expiry has not been loaded from preferences yet.
     */
    private Long firebaseTokenExpiry = 0L;
    private String firebaseToken = null;
    String userName = null; // it stores current user name

    private static String userCountryCode; // it stores current user country

    /**
     * The method stores the country code of the user.
     *
     * @param code Country code
     */
    static String setUserCountryCode(String code){
        userCountryCode = code;
        return code;
    }

    /**
     * The method returns app version code.
     *
     * @param cxt Context of android app
     */
    private int getAppVersionCode(Context cxt){
        // The version code is read once per process. If the package lookup fails it stays 0.
        if (vcAppVersionCode == null) {
            vcAppVersionCode = 0;
            try {
                vcAppVersionCode = cxt.getPackageManager()
                        .getPackageInfo(cxt.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        //remove minor version from version code
        if (vcAppVersionCode >= 100000)
            vcAppVersionCode = vcAppVersionCode % 100000;
        return vcAppVersionCode;
    }

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static CallService getDefaultInstance(){
        // The instance is created lazily without locking, so the first call should come from a
        // single thread.
        if (defaultInstance == null)
            defaultInstance = new CallService();
        return defaultInstance;
    }

    /**
     * The method sends the local user's response to an incoming call.
     * On success the returned call parameters are stored in CallActivity.
     *
     * @param remoteUserId User id of the caller.
     * @param answered flag is true if the call is accepted.
     * @param cxt Context of android app
     * @param appPrefix App specific name prefix of the caller
     * @param callback Callback to report success or error
     */
    public void callResponse(final String remoteUserId, final boolean answered,
                        final Context cxt, final String appPrefix,
                        final Callback callback){

        final String userId = Global.getSharedPreference(cxt).getUserId();
        final String localName = getUserName(cxt);

        AsyncTask<Void, Void, Exception> task = new AsyncTask<Void, Void, Exception>(){
            @Override
            public Exception doInBackground(Void... voids) {
                initializeSocialHubBuilder(cxt);
                // sessionReady is cleared before any check. It is set true again only after a
                // SUCCESS result, so any early return or error leaves it false.
                CallActivity.sessionReady = false;
                if (userId == null || userId.isEmpty())
                    return new Exception("userId cannot be null or empty");
                if (remoteUserId == null || remoteUserId.isEmpty())
                    return new Exception("remoteUserId cannot be null or empty");
                String rootUrl = getServerUrl(appPrefix, cxt);
                if (rootUrl == null)
                    return new Exception("prefix details are not loaded");
                socialHubBuilder.setRootUrl(rootUrl);
                CallResponseReq responseReq = new CallResponseReq();
                responseReq.setId(userId);
                responseReq.setRemoteId(remoteUserId);
                responseReq.setAnswered(answered);
                responseReq.setAppPrefix(getAppPrefix(cxt));
                responseReq.setName(localName);
                responseReq.setAppPrefix(getAppPrefix(cxt));
                responseReq.setFirebaseId(Global.getSharedPreference(cxt).getLiveTalkUserId());
                responseReq.setToken(getFirebaseToken(cxt));
                CallResponseRes responseRes;
                try {
                    responseRes = socialHubBuilder.build()
                            .createCallResponse(responseReq).execute();
                } catch (IOException e) {
                    return e;
                }
                //server gave OK response
                CallActivity.videoWidth = responseRes.getVideoWidth();
                CallActivity.videoHeight = responseRes.getVideoHeight();
                CallActivity.wsUrl = responseRes.getWsUrl();
                CallActivity.iceServers = responseRes.getIceServers();
                CallActivity.initiator = responseRes.getInitiator();
                CallActivity.otherConfig = responseRes.getStatus();

                String res = responseRes.getResult();
                if (!"SUCCESS".equals(res))
                    return new Exception(res);
                CallActivity.sessionReady = true;
                return null;
            }

            @Override
            protected void onPreExecute() {
                // When the call is declined, the callback gets onSuccess at once, on the calling
                // thread, before any request is made. onPostExecute then returns without a second
                // callback. A decline therefore reports exactly one success, whatever the server
                // answers.
                if (!answered)
                    callback.onSuccess();
            }

            @Override
            protected void onPostExecute(final Exception ex) {
                if (!answered) {
                    return;
                }
                if (ex != null)
                    callback.onError(ex);
                else
                    callback.onSuccess();
            }
        };
        task.execute();
    }

    /**
     * Chat message to remoteUserId.
     *
     * @param remoteUserId Remote user id to whom text chat message to be send.
     * @param text Text mesage
     * @param myJid User jid of local participant who is sender of the message.
     * @param remoteJid User jid of stranger to whom message will be sent.
     * @param cxt Context of android app
     * @param isRemoteUserFriend Sent along with the message
     * @param callback Callback to report success or error
     */
    public void chatViaGCM(final String remoteUserId, final String text,
                           final String myJid, final String remoteJid,
                           final Context cxt, final String isRemoteUserFriend,
                           final Callback callback){

        final String userId = Global.getSharedPreference(cxt).getUserId();
        final String localName = getUserName(cxt);

        AsyncTask<Void, Void, Exception> task = new AsyncTask<Void, Void, Exception>(){
            @Override
            public Exception doInBackground(Void... voids) {
                initializeSocialHubBuilder(cxt);
                if (userId == null || userId.isEmpty())
                    return new Exception("userId cannot be null or empty");
                if (remoteUserId == null || remoteUserId.isEmpty())
                    return new Exception("remoteUserId cannot be null or empty");
                // The first two characters of remoteJid pick the target server. remoteJid must be
                // non-null and at least two characters long, or substring throws inside the task.
                String rootUrl = getServerUrl(remoteJid.substring(0,2), cxt);
                if (rootUrl == null)
                    return new Exception("prefix details are not loaded");
                socialHubBuilder.setRootUrl(rootUrl);
                ChatMessageReq chatMessageReq = new ChatMessageReq();
                chatMessageReq.setId(userId);
                chatMessageReq.setRemoteId(remoteUserId);
                chatMessageReq.setName(localName);
                chatMessageReq.setBody(text);
                chatMessageReq.setMyJid(myJid);
                chatMessageReq.setRemoteJid(remoteJid);
                chatMessageReq.setIsFriend(isRemoteUserFriend);
                chatMessageReq.setFirebaseId(Global.getSharedPreference(cxt).getLiveTalkUserId());
                chatMessageReq.setToken(getFirebaseToken(cxt));
                ChatMessageRes res;
                try {
                    res = socialHubBuilder.build().createChat(chatMessageReq).execute();
                }catch (IOException ex){
                    return ex;
                }
                //server gave OK response
                String resultStr = res.getResult();
                if (!resultStr.equals("SUCCESS")) {
                    return new Exception(resultStr);
                }
                return null;
            }
            @Override
            protected void onPostExecute(final Exception ex) {
                if(ex != null)
                    callback.onError(ex);
                else
                    callback.onSuccess();
            }
        };
        task.execute();
    }

    /**
     * Get app prefix. eg. for Call Anonymous -  "vv" is app prefix.
     *
     * @param cxt Context of android app
     */
    public String getAppPrefix(Context cxt) {
        // A non-null prefix is cached for the life of this instance. A null result is read again
        // from preferences on the next call.
        if (appPrefix != null)
            return appPrefix;
        appPrefix = Global.getSharedPreference(cxt).preferences.getString("APP_PREFIX", null);
        return appPrefix;
    }

    /**
     * Get country code of the user from the backend and store it.
     *
     * @param cxt Context of android app
     */
    public void getCountryCode(final Context cxt){
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){

            @Override
            public String doInBackground(Void... paramParams) {
                initializeSocialHubBuilder(cxt);
                UserRequest userRequest = new UserRequest();
                userRequest.setId(Global.getSharedPreference(cxt).getUserId());
                userRequest.setFirebaseId(Global.getSharedPreference(cxt).getLiveTalkUserId());
                userRequest.setToken(getFirebaseToken(cxt));
                Country country;
                try {
                    country = socialHubBuilder.build().createCountryCode(userRequest).execute();
                }catch (IOException ex){
                    return null;
                }
                // A missing or empty response gives null, which clears the stored country code.
                if (country == null || country.isEmpty())
                    return null;
                try{
                    if(country.getCity() != null)
                        Global.getSharedPreference(cxt).preferences
                                .edit().putString("CITY_NAME", country.getCity()).apply();
                }catch (Exception ex){
                    return null;
                }
                return country.getCode();
            }
            @Override
            protected void onPostExecute(final String code) {
                // On any failure the code is null. Passing null to putString removes COUNTRY_CODE,
                // and getUserCountryCode then falls back to "ZZ".
                setUserCountryCode(code);
                Global.getSharedPreference(cxt).preferences.edit().putString("COUNTRY_CODE", code).apply();
            }
        };
        task.execute();
    }

    /**
     * Get facebook profile picture URL.
     *
     * @param fbId Facebook ID
     * @param size "large" or "small"
     * @param cxt Context of android app
     */
    public String getFBImageUrl(String fbId, String size, Context cxt) {
        // The empty profileType means the link has no count parameter.
        return getFBImageUrl(fbId, size, cxt, "");
    }

    /**
     * Get firebase token of the user.
     * Use getTokenCheckAndSync method to check if token is expired or not,
     * and if expired then it syncs token with firebase server and returns valid token.
     *
     * @param cxt Context of android app
     */
    public String getFirebaseToken(Context cxt) {
        // The cached token is returned without any expiry check. Use getTokenCheckAndSync when the
        // token must be current.
        if (firebaseToken != null)
            return firebaseToken;
        firebaseToken = Global.getSharedPreference(cxt).preferences.getString("FIREBASE_TOKEN", null);
        return firebaseToken;
    }

    /**
     * Get firebase token expiry time.
     * Use getTokenCheckAndSync method to check if token is expired or not,
     * and if expired then it syncs token with firebase server and returns valid token.
     *
     * @param cxt Context of android app
     */
    public Long getFirebaseTokenExpiry(Context cxt) {
        // 0 means the expiry has not been loaded yet. A stored expiry of 0 is therefore read from
        // preferences on every call.
        if (firebaseTokenExpiry != 0)
            return firebaseTokenExpiry;
        firebaseTokenExpiry = Global.getSharedPreference(cxt).preferences.getLong("FIREBASE_TOKEN_EXPIRY", 0L);
        return firebaseTokenExpiry;
    }

    /**
     * Get stored pet name of the user.
     */
    public String getPetName(Context cxt) {
        return Global.getSharedPreference(cxt).preferences.getString("PET_NAME", null);
    }

    /**
     * Get prefix details from shared preference and parse it.
     *
     * @param cxt Context of android app
     */
    public Prefixes getPrefixesJson(Context cxt) {
        if (prefixes != null) {
            return prefixes;
        } else {
            String prefixesStr = Global.getSharedPreference(cxt).preferences.getString("PREFIX_DETAILS", null);
            if (prefixesStr == null) {
                return null;
            }else {
                // The parsed result is cached, so later changes to the preference are not seen
                // until loadPrefixDetails replaces it.
                prefixes = new Gson().fromJson(prefixesStr,Prefixes.class);
                return prefixes;
            }
        }
    }

    /**
     * The method returns server time and local time differnce in milliseconds.
     *
     * @param cxt Context of android app.
     */
    public long getServerTimeOffset(Context cxt) {
        if (serverTimeOffset != null)
            return serverTimeOffset;
        serverTimeOffset = Global.getSharedPreference(cxt).preferences.getLong("SERVER_TIME_OFFSET", 0L);
        return serverTimeOffset;
    }

    /**
     * Get root url of App Engine end point server for the given prefix.
     *
     * @param appPrefix App specific name prefix.
     * @param cxt Context of android app.
     */
    public String getServerUrl(String appPrefix, Context cxt){
        // The local app prefix always maps to the default endpoint, but only once prefix details
        // are present. Any other prefix must appear in the details list, otherwise the result is
        // null.
        Prefixes prefixes = getPrefixesJson(cxt);
        if (prefixes == null) {
            return null;
        } else if (getAppPrefix(cxt).equals(appPrefix)) {
            return "https://api.example/_ah/api/";
        } else {
            for (PrefixValue value : prefixes.values) {
                if (value.prefix.equals(appPrefix))
                    return value.url;
            }
        }
        return null;
    }

    /**
     * This method checks the firebase token expiry and returns valid firebase token.
     * If the stored token is expired it syncs token with firebase server.
     *
     * This method is used to send firebase authorized requests to appengine backend.
     *
     * @param cxt Context of android app
     */
    public synchronized String getTokenCheckAndSync(Context cxt) {
        // The device clock is shifted by the stored server offset so it can be compared with the
        // server-issued expiry. A time equal to the expiry still counts as valid, so the stored
        // token is returned without contacting Firebase.
        long currentTime = System.currentTimeMillis() + getDefaultInstance().getServerTimeOffset(cxt);
        long firebaseTokenExpiry = getFirebaseTokenExpiry(cxt);
        if(currentTime <= firebaseTokenExpiry) {
            return getFirebaseToken(cxt);
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        // getIdToken(false) may hand back the cached token even when it has expired. That is why
        // the expiry is checked again below and a forced refresh with getIdToken(true) follows
        // when needed.
        final Task<GetTokenResult> result = user.getIdToken(false);
        try {
            // Tasks.await blocks the current thread until the token task finishes, and the Play
            // services library refuses to await on the main thread. Every caller in this class
            // reaches this method from doInBackground. Because the method is synchronized,
            // concurrent background tasks wait here one at a time, so only one refresh runs at
            // once.
            Tasks.await(result);
        } catch (ExecutionException | InterruptedException e) {
            return null;
        }

        GetTokenResult tokenResult;
        try {
            tokenResult = result.getResult();
        } catch (Exception exception) {
            return null;
        }
        if (tokenResult == null) {
            return null;
        }

        long tokenExpiryTime;
        try {
            // The expiration timestamp is in seconds and the stored expiry is in milliseconds. For
            // example, 3600 becomes 3,600,000.
            tokenExpiryTime = tokenResult.getExpirationTimestamp() * 1000;
        } catch (NullPointerException e) {
            return null;
        }
        long currentTime2 = System.currentTimeMillis() + getServerTimeOffset(cxt);
        // A refresh is forced only when the adjusted time is strictly past the expiry of the token
        // just fetched.
        boolean mustRefreshed = currentTime2 > tokenExpiryTime;
        if(mustRefreshed) {
            Task<GetTokenResult> refreshedResult = user.getIdToken(true);
            try {
                Tasks.await(refreshedResult);
            } catch (ExecutionException | InterruptedException e) {
                return null;
            }
            try {
                tokenResult = refreshedResult.getResult();
            } catch (Exception exception) {
                return null;
            }
            if (tokenResult == null) {
                return null;
            }
        }
        String accessToken = tokenResult.getToken();
        tokenExpiryTime = tokenResult.getExpirationTimestamp() * 1000;
        String identityProvider = tokenResult.getSignInProvider();
        // Persisting here keeps getFirebaseToken and getFirebaseTokenExpiry in step with the new
        // token.
        setFirebaseToken(accessToken, tokenExpiryTime, identityProvider, cxt);
        return accessToken;
    }
    /**
     * Get stored country code of the user, "ZZ" if unknown.
     *
     * @param cxt Context of android app
     */
    public String getUserCountryCode(Context cxt) {
        // "ZZ" is treated as unknown, so the preference is read again on every call until a real
        // code is stored.
        if (userCountryCode != null && !"ZZ".equals(userCountryCode))
            return userCountryCode;
        userCountryCode = Global.getSharedPreference(cxt).preferences.getString("COUNTRY_CODE", "ZZ");
        return userCountryCode;
    }

    /**
     * Get default profile picture URl of the user.
     *
     * @param cxt Context of android app
     */
    public String getUserDefaultPicture(Context cxt){
        return Global.getSharedPreference(cxt).preferences.getString("DEFAULT_PICTURE", null);
    }

    /**
     * Get Facebook ID of the user.
     *
     * @param cxt Context of android app
     */
    public String getUserFBId(Context cxt){
        return Global.getSharedPreference(cxt).preferences.getString("USER_FB_ID", null);
    }

    /**
     * Get user ID of the user.
     *
     * @param cxt Context of android app
     */
    public String getUserId(Context cxt){
        return Global.getSharedPreference(cxt).getUserId();
    }

    /**
     * Get name of the user.
     *
     * @param cxt Context of android app
     */
    public String getUserName(Context cxt){
        if  (userName != null)
            return userName;
        userName = Global.getSharedPreference(cxt).preferences.getString("USER_NAME", null);
        return userName;
    }

    /**
     * Set up social hub builder and refresh the firebase token.
     *
     * @param cxt Context of android app
     */
    public void initializeSocialHubBuilder(final Context cxt) {
        if (!initialized) {
            // The lock together with the second check keeps two background tasks from running this
            // setup at the same time.
            synchronized (initLock) {
                if (initialized)
                    return;
                vcAppVersionCode = getDefaultInstance().getAppVersionCode(cxt);
                // The version code is already below 100000 after getAppVersionCode, so the modulo
                // leaves it unchanged. For example, prefix "vv" and code 30045 give "vv/30045".
                String appName = getDefaultInstance().getAppPrefix(cxt) + "/" + vcAppVersionCode % 100000;
                socialHubBuilder.setApplicationName(appName);
                // This is the default root URL. Each call that targets a particular prefix sets
                // its own root URL right before build(), so setRootUrl must stay ahead of build()
                // in those tasks.
                socialHubBuilder.setRootUrl("https://api.example/_ah/api/");
            }
        }
        // This runs on every call, not just the first one. Each task builds its request afterwards
        // with getFirebaseToken, so the refresh has to come first or the request would carry the
        // previously stored token. The return value is ignored. When refreshing fails, the old
        // cached token is sent.
        getTokenCheckAndSync(cxt);
    }

    /**
     * Initializes a call flow.
     *
     * @param remoteUserId User id of stranger to be called.
     * @param videoCall Flag is set if this is a video call, otherwise audio call.
     * @param cxt Context of android app
     * @param appPrefix App specific name prefix of stranger.
     * @param useNameFallback When set and no user name is stored, the pet name or "Anonymous" is sent.
     * @param callback Callback to report success or error
     */
    public void initiateCall(final String remoteUserId, final boolean videoCall,
                         final Context cxt, final String appPrefix, final boolean useNameFallback,
                         final Callback callback){

        final String localUserId = Global.getSharedPreference(cxt).getUserId();
        String name = getUserName(cxt);
        boolean isPetName = false;
        // The name falls back only when useNameFallback is set: the pet name first, flagged through
        // isPetName, then "Anonymous". Without useNameFallback a missing name is sent as null.
        if (useNameFallback && name == null){
            name  = getPetName(cxt);
            if (name != null)
                isPetName = true;
            else
                name = "Anonymous";
        }
        final String localName = name;
        final boolean isPetNameFinal = isPetName;

        AsyncTask<Void, Void, Exception> task = new AsyncTask<Void, Void, Exception>(){
            @Override
            public Exception doInBackground(Void... voids) {
                initializeSocialHubBuilder(cxt);
                CallActivity.sessionReady = false;
                if (localUserId == null || localUserId.isEmpty())
                    return new Exception("userId cannot be null or empty");
                if (remoteUserId == null || remoteUserId.isEmpty())
                    return new Exception("remoteUserId cannot be null or empty");
                String rootUrl = getServerUrl(appPrefix, cxt);
                if (rootUrl == null)
                    return new Exception("prefix details are not loaded");
                socialHubBuilder.setRootUrl(rootUrl);
                InitiateCallReq initiateCallReq = new InitiateCallReq();
                initiateCallReq.setId(localUserId);
                initiateCallReq.setRemoteId(remoteUserId);
                initiateCallReq.setName(localName);
                initiateCallReq.setVideoStatus(videoCall);
                initiateCallReq.setIsPetName(isPetNameFinal);
                initiateCallReq.setAppPrefix(getAppPrefix(cxt));
                initiateCallReq.setFirebaseId(Global.getSharedPreference(cxt).getLiveTalkUserId());
                initiateCallReq.setToken(getFirebaseToken(cxt));
                InitiateCallRes initiateCallRes;
                try {
                    initiateCallRes = socialHubBuilder.build().createInitiateCall(initiateCallReq).execute();
                }catch (IOException ex){
                    return ex;
                }
                //server gave OK response
                String resultStr = initiateCallRes.getResult();
                if (!resultStr.equals("SUCCESS"))
                    return new Exception(resultStr);
                // The call id returned by the server, found in the status field, becomes the
                // active call for the messaging listener.
                MyFcmListenerService.activeCallId = initiateCallRes.getStatus();
                return null;
            }

            @Override
            protected void onPostExecute(final Exception ex) {
                if (ex != null)
                    callback.onError(ex);
                else
                    callback.onSuccess();
            }
        };
        task.execute();
    }

    /**
     * Send friend request or response (accept) to the stranger.
     *
     * @param remoteUserId User id of stranger to whom message will be sent.
     * @param inviteRequest flag to check if it is friend request or accept response.
     * @param myJid User jid of local participant who is sender of the message.
     * @param remoteJid User jid of stranger to whom message will be sent.
     * @param cxt Context of android app
     * @param callback Callback to report success or error
     */
    public void inviteFriend(final String remoteUserId, final boolean inviteRequest,
                         final String myJid, final String remoteJid, final Context cxt,
                         final Callback callback){

        final String localUserId = Global.getSharedPreference(cxt).getUserId();
        String name = getUserName(cxt);
        boolean isPetName = false;
        // Unlike initiateCall, the name fallback here is unconditional.
        if (name == null){
            name  = getPetName(cxt);
            if (name != null)
                isPetName = true;
            else
                name = "Anonymous";
        }
        String fbId = null;
        // A Facebook id is sent only when no default picture is stored.
        if (getUserDefaultPicture(cxt) == null)
            fbId = getUserFBId(cxt);


        final String localName = name;
        final boolean isPetNameFinal = isPetName;
        final String localFbId = fbId;

        AsyncTask<Void, Void, Exception> task = new AsyncTask<Void, Void, Exception>(){
            @Override
            public Exception doInBackground(Void... voids) {
                initializeSocialHubBuilder(cxt);
                if (localUserId == null || localUserId.isEmpty())
                    return new Exception("userId cannot be null or empty");
                if (remoteUserId == null || remoteUserId.isEmpty())
                    return new Exception("remoteUserId cannot be null or empty");
                // The first two characters of remoteJid pick the target server. remoteJid must be
                // non-null and at least two characters long.
                String rootUrl = getServerUrl(remoteJid.substring(0,2), cxt);
                if (rootUrl == null)
                    return new Exception("prefix details are not loaded");
                socialHubBuilder.setRootUrl(rootUrl);
                InviteRequestsReq inviteRequestsReq = new InviteRequestsReq();
                inviteRequestsReq.setId(localUserId);
                inviteRequestsReq.setRemoteId(remoteUserId);
                inviteRequestsReq.setName(localName);
                inviteRequestsReq.setInviteRequest(inviteRequest);
                inviteRequestsReq.setMyJid(myJid);
                inviteRequestsReq.setRemoteJid(remoteJid);
                inviteRequestsReq.setFbId(localFbId);
                inviteRequestsReq.setIsPetName(isPetNameFinal);
                inviteRequestsReq.setFirebaseId(Global.getSharedPreference(cxt).getLiveTalkUserId());
                inviteRequestsReq.setToken(getFirebaseToken(cxt));
                InviteRequestsRes inviteRequestsRes;
                try {
                    inviteRequestsRes = socialHubBuilder.build()
                            .createInviteRequest(inviteRequestsReq).execute();
                }catch (IOException ex){
                    return ex;
                }
                //server gave OK response
                String resultStr = inviteRequestsRes.getResult();
                if (!resultStr.equals("SUCCESS")) {
                    return new Exception(resultStr);
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Exception ex) {
                if (ex != null)
                    callback.onError(ex);
                else
                    callback.onSuccess();
            }
        };
        task.execute();
    }

    /**
     * Check if user is FB user or VV user.
     *
     * @param appPrefix App specific name prefix of stranger.
     * @param cxt Context of android app
     */
    public Boolean isFbUser(String appPrefix, Context cxt){
        Prefixes prefixes = getPrefixesJson(cxt);
        if (prefixes == null) {
            return null;
        }else {
            for(PrefixValue value : prefixes.values) {
                if (value.prefix.equals(appPrefix))
                    return value.isFbId;
            }
        }
        return null;
    }

    /**
     * The method gets prefix details from appEngine by making rest API call.
     *
     * @param cxt Context of android app.
     * @param callback Callback to report success or error.
     */
    public void loadPrefixDetails(final Context cxt, Callback callback) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){
            @Override
            public String doInBackground(Void... voids) {
                initializeSocialHubBuilder(cxt);
                UserRequest userRequest = new UserRequest();
                userRequest.setId(Global.getSharedPreference(cxt).getUserId());
                userRequest.setFirebaseId(Global.getSharedPreference(cxt).getLiveTalkUserId());
                userRequest.setToken(getFirebaseToken(cxt));
                PrefixDetailsRes details;
                try {
                    details = socialHubBuilder.build().createPrefixDetails(userRequest).execute();
                }catch (IOException ex){
                    return null;
                }
                if (details == null || details.isEmpty())
                    return null;
                return details.getDetails();
            }
            @Override
            protected void onPostExecute(final String details) {
                if (details == null) {
                    // Only the in-memory copy is cleared. PREFIX_DETAILS is left as it was, so the
                    // next getPrefixesJson parses the last stored JSON again.
                    prefixes = null;
                    if (callback != null)
                        callback.onError(new IOException("failed to load prefix details"));
                } else {
                    // The raw JSON is persisted before parsing, so getPrefixesJson can rebuild the
                    // same data after a process restart.
                    Global.getSharedPreference(cxt).preferences.edit().putString("PREFIX_DETAILS", details).apply();
                    prefixes = new Gson().fromJson(details,Prefixes.class);
                    if (callback != null)
                        callback.onSuccess();
                }
            }
        };
        task.execute();
    }

    /**
     * Announce the user on the "Trending" list.
     *
     * @param cxt Context of android app
     */
    public void pushToTrending(final Context cxt){
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
            @Override
            public Void doInBackground(Void... voids) {
                initializeSocialHubBuilder(cxt);
                UserRequest userRequest = new UserRequest();
                userRequest.setId(Global.getSharedPreference(cxt).getUserId());
                userRequest.setFirebaseId(Global.getSharedPreference(cxt).getLiveTalkUserId());
                userRequest.setToken(getFirebaseToken(cxt));
                String name = getUserName(cxt);
                boolean isPetName = false;
                // The same name fallback as inviteFriend: the pet name first, flagged, then
                // "Anonymous".
                if (name == null){
                    name  = getPetName(cxt);
                    if (name != null)
                        isPetName = true;
                    else
                        name = "Anonymous";
                }
                userRequest.setName(name);
                userRequest.setIsPetName(isPetName);
                try {
                    socialHubBuilder.build().createPushToTrending(userRequest).execute();
                }catch (IOException ex){
                   // Failures are dropped, and the caller gets no result.
                   return null;
                }
                return null;
            }
        };
        task.execute();
    }

    /**
     * Register to appEngine server and store the returned account details locally.
     *
     * @param id This forms the registered ID as package name + "." + id.
     * @param name Name of the user.
     * @param gender "m" or "f"
     * @param facebookId Facebook ID
     * @param googleCloudProjectId googleCloudProjectId
     * @param versionCode android app version code
     * @param cxt Context of android app
     * @param callback Callback to report success or error
     */
    public void registerForChat(final String id, final String name, final String gender,
                                    final String facebookId, final String googleCloudProjectId,
                                    final Integer versionCode, final Context cxt,
                                    final Callback callback){

        // This check runs on the calling thread, so a missing messaging id reports onError
        // synchronously, before any task starts.
        final String gcmId = Global.getSharedPreference(cxt).preferences.getString("GCM_ID", null);

        if (gcmId == null) {
            callback.onError(new Exception("Failed to get registration token, try again!"));
            return;
        }

        AsyncTask<Void, Void, Exception> task = new AsyncTask<Void, Void, Exception>(){
            @Override
            public Exception doInBackground(Void... voids) {
                initializeSocialHubBuilder(cxt);
                // Once registration has succeeded, later calls return success straight away
                // without contacting the server.
                if(Global.getSharedPreference(cxt).preferences.getBoolean("REGID_SEND_TO_SERVER", false))
                    return null;
                if (id == null || id.isEmpty())
                    return new Exception("userId cannot be null or empty");
                if (googleCloudProjectId == null || googleCloudProjectId.isEmpty())
                    return new Exception("userId cannot be null or empty");
                String packageName = cxt.getPackageName();
                // The registered id is the package name and id joined by a dot. For example,
                // package "com.sample.app" with id "42" gives "com.sample.app.42".
                String registeredId = packageName + "." + id ;
                if (gcmId == null) {
                    return new IOException("Slower network, try after some time.");
                }
                RegistrationReq registrationReq = new RegistrationReq();
                registrationReq.setId(registeredId);
                registrationReq.setRegId(gcmId);
                registrationReq.setName(name);
                registrationReq.setGender(gender);
                registrationReq.setFbId(facebookId);
                registrationReq.setVersion(versionCode);
                registrationReq.setFirebaseId(Global.getSharedPreference(cxt).getLiveTalkUserId());
                registrationReq.setToken(getFirebaseToken(cxt));
                RegistrationRes registrationRes;
                try {
                    registrationRes = socialHubBuilder.build().createRegisterUser(registrationReq).execute();
                }catch (IOException ex){
                    return ex;
                }
                if (registrationRes == null || registrationRes.isEmpty())
                    return new Exception("AUTH_FAILED");
                String newUserId = id;
                // The server may assign a different user id, and that id replaces the one given.
                if(registrationRes.getNewUserId() != null)
                    newUserId = registrationRes.getNewUserId();
                // commit writes synchronously on the background thread, so USER_ID and the other
                // values are in place before onPostExecute runs the callback.
                Global.getSharedPreference(cxt)
                        .preferences
                        .edit()
                        .putBoolean("REGID_SEND_TO_SERVER", true)
                        .putString("USER_ID", newUserId)
                        .putString("USER_FB_ID", facebookId)
                        .putString("USER_NAME", name)
                        .putString("GOOGLE_CLOUD_PROJECT_ID",googleCloudProjectId)
                        .putString("XMPP_PWD", registrationRes.getPwd())
                        .putString("XMPP_SERVER",registrationRes.getServer())
                        .putString("DEFAULT_PICTURE", registrationRes.getProfilePic())
                        .commit();
                return null;
            }
            @Override
            protected void onPostExecute(final Exception ex) {
                if (ex != null)
                    callback.onError(ex);
                else
                    callback.onSuccess();
            }
        };
        task.execute();
    }

    /**
     * Report a user to the backend.
     *
     * @param remoteUserId Prefixed ID of the reported user; the first two characters are the app prefix.
     * @param cxt Context of android app
     */
    public void reportUser(final String remoteUserId, final Context cxt) {
        AsyncTask<Void, Void, Exception> task = new AsyncTask<Void, Void, Exception>(){
            @Override
            public Exception doInBackground(Void... voids) {
                initializeSocialHubBuilder(cxt);
                if (remoteUserId == null || remoteUserId.isEmpty())
                    return new Exception("remoteUserId cannot be null or empty");
                // The first two characters are the app prefix and the rest is the user id sent in
                // the report. For example, "vv123" routes by "vv" and reports "123". The id must
                // be at least two characters long.
                String rootUrl = getServerUrl(remoteUserId.substring(0,2), cxt);
                if (rootUrl == null)
                    return new Exception("prefix details are not loaded");
                socialHubBuilder.setRootUrl(rootUrl);
                // The initializer is set on the shared builder, so requests built by later calls
                // from any method also pass through it.
                socialHubBuilder.setHttpRequestInitializer(new HttpRequestInitializer() {
                    @Override
                    public void initialize(HttpRequest httpRequest) throws IOException {
                        HttpHeaders headers = httpRequest.getHeaders();
                        // The admin header is added only when the running app is a debuggable
                        // build.
                        if ((cxt.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                            headers.set("admin", "Y");
                        }
                        httpRequest.setHeaders(headers);
                    }
                });
                UserRequest userRequest = new UserRequest();
                userRequest.setId(remoteUserId.substring(2));
                userRequest.setFirebaseId(Global.getSharedPreference(cxt).getLiveTalkUserId());
                userRequest.setToken(getFirebaseToken(cxt));
                try {
                    socialHubBuilder.build().createReportUser(userRequest).execute();
                }catch (IOException ex){
                    return ex;
                }
                return null;
            }
            // The outcome of a report is not passed on to the caller.
            @Override
            protected void onPostExecute(final Exception ex) {
            }
        };
        task.execute();
    }

    /**
     * Search user names based on search text and country.
     *
     * @param searchText Text to be searched
     * @param country Name of the country
     * @param cxt Context of android app
     * @param retainLastCursor Flag indicates if last result coursor should be used or not
     * @param callback Callback to report success or error
     */
    public void searchUsersInDocument(final String searchText, final String country,
                                      final Context cxt, final boolean retainLastCursor,
                                      final Callback callback){
        final String localUserId = Global.getSharedPreference(cxt).getUserId();
        AsyncTask<Void, Void, Exception> task = new AsyncTask<Void, Void, Exception>(){
            @Override
            public Exception doInBackground(Void... voids) {
                initializeSocialHubBuilder(cxt);
                // without a local user id nothing is searched
                if (localUserId == null || localUserId.isEmpty())
                    return null;
                // Search always goes to the "vv" server. When prefix details are missing it falls
                // back to ClientCredentials.serverUrl.
                String rootUrl = getServerUrl("vv", cxt);
                if (rootUrl == null) {
                    rootUrl = ClientCredentials.serverUrl;
                }
                if (rootUrl == null)
                    return new Exception("prefix details are not loaded");
                socialHubBuilder.setRootUrl(rootUrl);
                SearchDocUsersReq searchDocUsersReq = new SearchDocUsersReq();
                searchDocUsersReq.setId(localUserId);
                searchDocUsersReq.setSearchText(searchText);
                searchDocUsersReq.setCountry(country);
                searchDocUsersReq.setAppPrefix(getAppPrefix(cxt));
                searchDocUsersReq.setFirebaseId(Global.getSharedPreference(cxt).getLiveTalkUserId());
                searchDocUsersReq.setToken(getFirebaseToken(cxt));
                SharedPreferences sessionPref = Global.getSharedPreference(cxt).preferences;
                // The stored cursor is used once and cleared before the request. Only a SUCCESS
                // response stores the next cursor, so after any other outcome the next retained
                // search starts without a cursor.
                if (retainLastCursor) {
                    searchDocUsersReq.setLastDocCursor(sessionPref.getString("LAST_DOC_CURSOR", null));
                    // The cursor is cleared here, before the request, so it is used only once.
                    sessionPref.edit().putString("LAST_DOC_CURSOR", null).apply();
                }
                SearchDocUsersRes searchDocUsersRes;
                try {
                    searchDocUsersRes = socialHubBuilder.build()
                            .createSearchDocUsersName(searchDocUsersReq).execute();
                }catch (IOException ex){
                    return ex;
                }
                //server gave OK response
                String resultStr = searchDocUsersRes.getStatus();
                if (!resultStr.equals("SUCCESS")) {
                    return new Exception(resultStr);
                }
                // Results are passed through this static field, and the callback only signals
                // completion.
                CallActivity.searchUsersObj = searchDocUsersRes.getUsers();
                sessionPref.edit().putString("LAST_DOC_CURSOR", searchDocUsersRes.getLastDocCursor()).apply();
                return null;
            }
            @Override
            protected void onPostExecute(final Exception ex) {
                if(ex != null)
                    callback.onError(ex);
                else
                    callback.onSuccess();
            }
        };
        task.execute();
    }

    /**
     * Search user names based on search text.
     *
     * @param searchText Text to be searched
     * @param cxt Context of android app
     * @param callback Callback to report success or error
     */
    public void searchUsersRestAPI(final String searchText, final Context cxt,
                                   final Callback callback){
        final String localUserId = Global.getSharedPreference(cxt).getUserId();
        AsyncTask<Void, Void, Exception> task = new AsyncTask<Void, Void, Exception>(){
            @Override
            public Exception doInBackground(Void... voids) {
                initializeSocialHubBuilder(cxt);
                // without a local user id nothing is searched
                if (localUserId == null || localUserId.isEmpty())
                    return null;
                SearchUsersReq searchUsersReq = new SearchUsersReq();
                searchUsersReq.setId(localUserId);
                searchUsersReq.setSearchText(searchText);
                searchUsersReq.setAppPrefix(getAppPrefix(cxt));
                searchUsersReq.setFirebaseId(Global.getSharedPreference(cxt).getLiveTalkUserId());
                searchUsersReq.setToken(getFirebaseToken(cxt));
                SearchUsersRes searchUsersRes;
                try {
                    searchUsersRes = socialHubBuilder.build()
                            .createSearchUsersName(searchUsersReq).execute();
                }catch (IOException ex){
                    return ex;
                }
                //server gave OK response
                String resultStr = searchUsersRes.getStatus();
                if (!resultStr.equals("SUCCESS")) {
                    return new Exception(resultStr);
                }
                // Results replace the same static field that searchUsersInDocument fills.
                CallActivity.searchUsersObj = searchUsersRes.getUsers();
                return null;
            }
            @Override
            protected void onPostExecute(final Exception ex) {
                if(ex != null)
                    callback.onError(ex);
                else
                    callback.onSuccess();
            }
        };
        task.execute();
    }

    /**
     * Send URL of public file or picture to stranger.
     *
     * @param remoteUserId User id of stranger to whom message will be sent.
     * @param message URL of the file.
     * @param fileSize Size of chat file or picture
     * @param myAppPrefix This is also name prefix of the local user app.
     * @param remoteAppPrefix This is name prefix of stranger.
     * @param cxt Context of android app
     * @param isRemoteUserFriend Whether the file comes from a friend.
     * @param callback Callback to report success or error
     */
    public void sendFile(final String remoteUserId, final String message, final int fileSize,
                         final String myAppPrefix, final String remoteAppPrefix, final Context cxt,
                         final String isRemoteUserFriend, final Callback callback){

        final String localUserId = Global.getSharedPreference(cxt).getUserId();
        final String localName = getUserName(cxt);
        AsyncTask<Void, Void, Exception> task = new AsyncTask<Void, Void, Exception>(){
            @Override
            public Exception doInBackground(Void... voids) {
                initializeSocialHubBuilder(cxt);
                if (localUserId == null || localUserId.isEmpty())
                    return new Exception("userId cannot be null or empty");
                if (remoteUserId == null || remoteUserId.isEmpty())
                    return new Exception("remoteUserId cannot be null or empty");
                String rootUrl = getServerUrl(remoteAppPrefix, cxt);
                if (rootUrl == null)
                    return new Exception("prefix details are not loaded");
                socialHubBuilder.setRootUrl(rootUrl);
                SendFileReq sendFileReq = new SendFileReq();
                sendFileReq.setId(localUserId);
                sendFileReq.setRemoteId(remoteUserId);
                sendFileReq.setName(localName);
                sendFileReq.setSize(fileSize);
                sendFileReq.setUrl(message);
                sendFileReq.setPrefix(myAppPrefix);
                sendFileReq.setIsFriend(isRemoteUserFriend);
                sendFileReq.setFirebaseId(Global.getSharedPreference(cxt).getLiveTalkUserId());
                sendFileReq.setToken(getFirebaseToken(cxt));
                SendFileRes sendFileRes;
                try {
                    sendFileRes = socialHubBuilder.build().createSendFile(sendFileReq).execute();
                }catch (IOException ex){
                    return ex;
                }
                String resultStr = sendFileRes.getResult();
                if (!resultStr.equals("SUCCESS")) {
                    return new Exception(resultStr);
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Exception ex) {
                if(ex != null)
                    callback.onError(ex);
                else
                    callback.onSuccess();
            }
        };
        task.execute();
    }

    /**
     * Sending a message to the stranger chat backend signed with the firebase token.
     *
     * @param type Type of the message.
     * @param body Body of the message.
     * @param from Sender of the message.
     * @param cxt Context of android app
     * @param callback Callback to report success or error
     */
    public void sendMsgToStranger(final String type, final String body, final String from,
                                    final Context cxt, final Callback callback){
        AsyncTask<Void, Void, Exception> task = new AsyncTask<Void, Void, Exception>(){
            @Override
            public Exception doInBackground(Void... voids) {
                initializeSocialHubBuilder(cxt);
                // This uses its own builder for a different backend, with its own transport and
                // the library's default root URL. The shared socialHubBuilder is left untouched.
                StrangerChat.Builder builder = new StrangerChat.Builder(
                        AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null);
                // The application name has the same "prefix/version" form as the shared builder's.
                builder.setApplicationName(getAppPrefix(cxt) + "/" + getAppVersionCode(cxt));
                StrangerChat service = builder.build();
                CallServiceIncomingMsg msg = new CallServiceIncomingMsg();
                msg.setFrom(from);
                msg.setType(type);
                msg.setBody(body);
                msg.setAppPrefix(getAppPrefix(cxt));
                msg.setFirebaseId(Global.getSharedPreference(cxt).getLiveTalkUserId());
                msg.setToken(getFirebaseToken(cxt));
                try {
                    service.sendMsgWithFB(msg).execute();
                }catch (IOException ex){
                    return ex;
                }
                return null;
            }
            @Override
            protected void onPostExecute(final Exception ex) {
                if(callback != null) {
                    if (ex != null)
                        callback.onError(ex);
                    else
                        callback.onSuccess();
                }
            }
        };
        task.execute();
    }

    /**
     * Set "CallActivity" status and flag to invoke CallActiviy.
     *
     * @param videoWidth Width of video frame
     * @param videoHeight Height of video frame
     * @param wsUrl URL of the WebSocket server end point.
     * @param iceServers List of ICE server details.
     * @param initiator Flag if local participant is initiator of WebRTC call.
     * @param otherConfig Other configration specific parameters.
     */
    public void setCallActivityStatus(Integer videoWidth, Integer videoHeight, String wsUrl,
                                String iceServers, boolean initiator, String otherConfig){
        // paidSessionAllowed is passed as null.
        setCallActivityStatus(videoWidth, videoHeight, wsUrl,iceServers,
                initiator, otherConfig, null);
    }

    /**
     * Store firebase token of the user.
     *
     * @param firebaseToken The token of firebase for authorized access of backend.
     * @param expiry Expire time in milliseconds.
     * @param identityProvider This indicates the login method of the user.
     * @param cxt Context of android app.
     */
    public void setFirebaseToken(String firebaseToken, long expiry, String identityProvider, Context cxt) {
        // The expiry is in milliseconds on the server-adjusted clock, and getTokenCheckAndSync
        // compares against it. The token and expiry are kept in memory and persisted together, and
        // the sign-in provider is also published to Global.
        firebaseTokenExpiry = expiry;
        this.firebaseToken = firebaseToken;
        Global.identityProvider = identityProvider;
        Global.getSharedPreference(cxt).preferences
                .edit()
                .putString("FIREBASE_TOKEN", firebaseToken)
                .putLong("FIREBASE_TOKEN_EXPIRY", firebaseTokenExpiry)
                .putString("IDENTITY_PROVIDER", identityProvider)
                .apply();
    }
    /**
     * Set status of "MyGcmListenerService".
     *
     * @param callId This ID is the identifier of "call" between partcipants.
     */
    public void setMyGcmListenerServiceStatus(String callId){
        MyFcmListenerService.activeCallId = callId;
    }

    /**
     * Set profile picture of the user.
     *
     * @param id ID of current user.
     * @param pictureUrl URL/address of profile picture.
     * @param cxt Context of android app.
     * @param callback Callback to report success or error.
     */
    public void setProfilePicture(final String id, final String pictureUrl,
                                  final Context cxt, final Callback callback){
        AsyncTask<Void, Void, Exception> task = new AsyncTask<Void, Void, Exception>(){
            @Override
            public Exception doInBackground(Void... voids) {
                initializeSocialHubBuilder(cxt);
                PictureSetProfileReq pictureSetProfileReq = new PictureSetProfileReq();
                pictureSetProfileReq.setId(id);
                pictureSetProfileReq.setDownloadUrl(pictureUrl);
                pictureSetProfileReq.setFirebaseId(Global.getSharedPreference(cxt).getLiveTalkUserId());
                pictureSetProfileReq.setToken(getFirebaseToken(cxt));
                try {
                    socialHubBuilder.build().createSetProfilePicture(pictureSetProfileReq).execute();
                }catch (IOException ex){
                    return ex;
                }
                return null;
            }
            @Override
            protected void onPostExecute(final Exception ex) {
                if(callback != null) {
                    if (ex != null)
                        callback.onError(ex);
                    else
                        callback.onSuccess();
                }
            }
        };
        task.execute();
    }

    /**
     * Matches contact mobile numbers with registered users.
     *
     * @param contacts Contacts to be matched.
     * @param cxt Context of android app
     * @param callback Callback to report success or error
     */
    public void syncMobileNumbers(final List<User> contacts, final Context cxt,
                                  final boolean isFirstTime, final Callback callback){

        final String localUserId = Global.getSharedPreference(cxt).getUserId();
        AsyncTask<Void, Void, Exception> task = new AsyncTask<Void, Void, Exception>(){
            @Override
            public Exception doInBackground(Void... voids) {
                initializeSocialHubBuilder(cxt);
                // without a local user id nothing is synced
                if (localUserId == null || localUserId.isEmpty())
                    return null;
                GetMobileFriendsReq getMobileFriendsReq = new GetMobileFriendsReq();
                getMobileFriendsReq.setId(localUserId);
                getMobileFriendsReq.setFriendsNumbers(contacts);
                getMobileFriendsReq.setIsNewUser(isFirstTime);
                getMobileFriendsReq.setFirebaseId(Global.getSharedPreference(cxt).getLiveTalkUserId());
                getMobileFriendsReq.setToken(getFirebaseToken(cxt));
                GetMobileFriendsRes getMobileFriendsRes;
                try {
                    getMobileFriendsRes = socialHubBuilder.build().createFetchFriends(getMobileFriendsReq).execute();
                }catch (IOException ex){
                    return ex;
                }
                //server gave OK response
                String resultStr = getMobileFriendsRes.getStatus();
                if (!resultStr.equals("SUCCESS")) {
                    return new Exception(resultStr);
                }
                // Matches are passed through this static field, and the callback only signals
                // completion.
                CallActivity.matchingUsersObj = getMobileFriendsRes.getMatchingFriends();
                return null;
            }
            @Override
            protected void onPostExecute(final Exception ex) {
                if(ex != null)
                    callback.onError(ex);
                else
                    callback.onSuccess();
            }
        };
        task.execute();
    }

    /**
     * Update user profile information on the server.
     *
     * @param id User ID of the user.
     * @param name User's name.
     * @param gender "m" or "f".
     * @param fbId User's facebook ID.
     * @param versionCode Of the app build.
     * @param cxt Context of android app.
     * @param callback Callback to report success or error.
     */
    public void updateProfileInfo(String id, String name, String gender, String fbId, Integer versionCode, Context cxt, Callback callback ){
        // No messaging token is sent with this update.
        updateProfileInfo(id, name, gender, fbId, versionCode, cxt, null, callback);
    }

    /**
     * Sends the current messaging token of the user to the server.
     */
    @Deprecated
    public void updateRegIdToServer(final Context context, final Callback callback) {
        // The application context keeps the listener from holding on to an Activity.
        final Context cxt = context.getApplicationContext();
        final SharedPreferences sessionPref = Global.getSharedPreference(cxt).preferences;
        final String userId = Global.getSharedPreference(cxt).getUserId();
        // Without a stored user id nothing is sent and the callback is never called.
        if (userId == null)
            return;
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            task.getException();
                            // A failed token fetch is logged to Crashlytics as a non-fatal, and
                            // the callback is not called.
                            FirebaseCrashlytics.getInstance().recordException(new Exception("FirebaseToken is null"));
                            return;
                        }
                        String token = task.getResult();
                        // Only the messaging token is updated here. Every other profile field is
                        // sent as null.
                        updateProfileInfo(userId, null, null, null, null, cxt, token, callback);
                    }
                });
    }

    /**
     * Uploads picture to server.
     * Fails with an error if the server does not accept the picture.
     *
     * @param taskId ID of the upload.
     * @param isChatPicture Flag sent with the upload.
     * @param pictureGcsUri URI of the picture in cloud storage.
     * @param type File type "jpeg" or "png"
     * @param cxt Context of android app
     * @param callback Callback to report success or error.
     */
    public void uploadPicture(final String taskId, final boolean isChatPicture,
                           final String pictureGcsUri, final String type,
                           final Context cxt, final Callback callback){
        AsyncTask<Void, Void, Exception> task = new AsyncTask<Void, Void, Exception>(){
            @Override
            public Exception doInBackground(Void... voids) {
                initializeSocialHubBuilder(cxt);
                PictureUploadReq uploadReq = new PictureUploadReq();
                uploadReq.setId(taskId);
                uploadReq.setSetProfile(isChatPicture);
                uploadReq.setGcsImageUri(pictureGcsUri);
                uploadReq.setDownloadUrl(type);
                uploadReq.setFirebaseId(Global.getSharedPreference(cxt).getLiveTalkUserId());
                uploadReq.setToken(getFirebaseToken(cxt));
                PictureUploadRes uploadRes;
                try {
                    uploadRes = socialHubBuilder.build().createUploadPicture(uploadReq).execute();
                }catch (IOException ex){
                    return ex;
                }
                // A false upload flag means the server refused the picture, and it is reported as
                // an error.
                if (!uploadRes.getUploaded())
                    return new Exception("uploadPicture: not safe for work");
                return null;
            }
            @Override
            protected void onPostExecute(final Exception ex) {
                if(callback != null) {
                    if (ex != null)
                        callback.onError(ex);
                    else
                        callback.onSuccess();
                }
            }
        };
        task.execute();
    }

    /**
     * Get facebook profile picture URL.
     *
     * @param id Prefixed ID; the first two characters are the app prefix.
     * @param size Return "large" or "small" picture URL.
     * @param cxt Context of android app
     * @param profileType Appended as "count" parameter when not empty.
     */
    public String getFBImageUrl(String id, String size, Context cxt, String profileType) {
        Prefixes prefixes = getPrefixesJson(cxt);
        if (prefixes == null) {
            return null;
        } else {
            String prefix = id.substring(0,2);
            // A null or empty profileType adds no count parameter.
            profileType = (profileType == null || profileType.equals("")) ? "" : "&count=" + profileType;
            for(PrefixValue value : prefixes.values) {
                if (value.prefix.equals(prefix))
                    return value.url.replace("_ah/api/", "") + "getfbpic?id="
                            + id.substring(2) + "&type=" + size + profileType;
            }
        }
        return null;
    }

    /**
     * Starts CallActivity with the given call parameters.
     *
     * @param remoteUserId User id of stranger.
     * @param videoCall Flag is set if this is a video call, otherwise audio call.
     * @param cxt Context of android app.
     * @param clientId Local client ID; the stored user ID is used when null.
     * @param isLiveTalk Flag indicates live talk mode; the live talk user ID is used as client ID.
     * @param userName Name of the local participant to be sent to the stranger.
     * @param userLocation Location of local user to be sent to the stranger.
     * @param userPicture Picture/profile URL of local user to be sent to the stranger.
     * @param videoWidth WebRTC video width.
     * @param videoHeight WebRTC video height.
     * @param wsUrl URL of the WebSocket server end point.
     * @param iceServers List of ICE server details.
     * @param initiator Flag if local participant is initiator of WebRTC call.
     * @param otherConfig Other configration specific parameters.
     * @param paidSessionAllowed Flag to allow premium features.
     * @param callback Callback to report success or error.
     */
    public void start(final String remoteUserId, final boolean videoCall,
                      Context cxt, String clientId, boolean isLiveTalk, boolean enableChatFragment,
                      boolean enableMediaPlayer, boolean enableFriends,boolean allowFriendsFeature,
                      String userName, String userLocation, String userPicture,
                      Integer videoWidth, Integer videoHeight, String wsUrl,
                      String iceServers, boolean initiator, String otherConfig,
                      Boolean paidSessionAllowed, final Callback callback){

        Intent intent = new Intent(cxt, CallActivity.class);
        // The client id comes from the live talk id when live talk is on, otherwise from clientId,
        // and from the stored user id when clientId is null.
        if (isLiveTalk)
            intent.putExtra("com.tinybyte.tartc.CLIENT_ID",
                    Global.getSharedPreference(cxt).getLiveTalkUserId());
        else if (clientId == null)
            intent.putExtra("com.tinybyte.tartc.CLIENT_ID",
                    Global.getSharedPreference(cxt).getUserId());
        else
            intent.putExtra("com.tinybyte.tartc.CLIENT_ID", clientId);
        intent.putExtra("com.tinybyte.tartc.REMOTE_CLIENT_ID", remoteUserId);
        intent.putExtra("org.bradarex.apprtc.VIDEO_CALL", videoCall);
        intent.putExtra("com.tinybyte.tartc.livetalk", isLiveTalk);
        // NEW_TASK is needed because cxt may be an application or service context rather than an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Fill byDefault prefs.
        intent.putExtra("org.bradarex.apprtc.LOOPBACK", false);
        intent.putExtra("org.bradarex.apprtc.SCREENCAPTURE", false);
        intent.putExtra("org.bradarex.apprtc.CAMERA2", true);
        intent.putExtra("org.bradarex.apprtc.VIDEO_FPS", 0);
        intent.putExtra("org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", false);
        intent.putExtra("org.bradarex.apprtc.VIDEO_BITRATE", 0);
        intent.putExtra("org.bradarex.apprtc.VIDEOCODEC", "VP8");
        intent.putExtra("org.bradarex.apprtc.HWCODEC", true);
        intent.putExtra("org.bradarex.apprtc.CAPTURETOTEXTURE", true);
        intent.putExtra("org.bradarex.apprtc.FLEXFEC", false);
        intent.putExtra("org.bradarex.apprtc.NOAUDIOPROCESSING", false);
        intent.putExtra("org.bradarex.apprtc.AECDUMP", false);
        intent.putExtra("org.bradarex.apprtc.SAVE_INPUT_AUDIO_TO_FILE", false);
        intent.putExtra("org.bradarex.apprtc.OPENSLES", false);
        intent.putExtra("org.bradarex.apprtc.DISABLE_BUILT_IN_AEC", false);
        intent.putExtra("org.bradarex.apprtc.DISABLE_BUILT_IN_AGC", false);
        intent.putExtra("org.bradarex.apprtc.DISABLE_BUILT_IN_NS", false);
        intent.putExtra("org.bradarex.apprtc.DISABLE_WEBRTC_GAIN_CONTROL", false);
        intent.putExtra("org.bradarex.apprtc.AUDIO_BITRATE", 0);
        intent.putExtra("org.bradarex.apprtc.DISPLAY_HUD", false);
        intent.putExtra("org.bradarex.apprtc.TRACING", false);
        intent.putExtra("org.bradarex.apprtc.ENABLE_RTCEVENTLOG", false);
        intent.putExtra("org.bradarex.apprtc.CMDLINE", false);
        intent.putExtra("org.bradarex.apprtc.RUNTIME", 0);
        intent.putExtra("org.bradarex.apprtc.USE_LEGACY_AUDIO_DEVICE", false);
        intent.putExtra("org.bradarex.apprtc.DATA_CHANNEL_ENABLED", false);
        intent.putExtra("com.tinybyte.tartc.ENABLE_CHAT", enableChatFragment);
        intent.putExtra("com.tinybyte.tartc.MEDIA_PLAYER", enableMediaPlayer);
        intent.putExtra("com.tinybyte.tartc.FRIENDS_FEATURE_ENABLED", enableFriends);
        intent.putExtra("com.tinybyte.tartc.ALLOW_ADDING_FRIEND", allowFriendsFeature);
        intent.putExtra("com.tinybyte.tartc.USER_NAME", userName);
        intent.putExtra("com.tinybyte.tartc.USER_LOCATION", userLocation);
        intent.putExtra("com.tinybyte.tartc.USER_PICTURE", userPicture);
        intent.putExtra("org.bradarex.apprtc.VIDEO_START_BITRATE_CUSTOM", Global.videoBitrateStart);
        intent.putExtra("org.bradarex.apprtc.VIDEO_MAX_BITRATE_CUSTOM", Global.videoBitrateMax);
        intent.putExtra("org.bradarex.apprtc.AUDIOCODEC", Global.audioCodec);
        intent.putExtra("org.bradarex.apprtc.VIDEO_WIDTH", videoWidth);
        intent.putExtra("org.bradarex.apprtc.VIDEO_HEIGHT", videoHeight);
        intent.putExtra("org.bradarex.apprtc.WS_URL", wsUrl);
        intent.putExtra("org.bradarex.apprtc.ICE_SERVERS", iceServers);
        intent.putExtra("com.tinybyte.tartc.INITIATOR", initiator);
        intent.putExtra("org.bradarex.apprtc.OTHER_CONFIG", otherConfig);
        intent.putExtra("org.bradarex.apprtc.ALLOW_PREMIUM_FEATURES", paidSessionAllowed);
        cxt.startActivity(intent);
        // sessionReady is cleared right after launch. A later launch needs setCallActivityStatus
        // or a successful callResponse to set it again.
        CallActivity.sessionReady = false;
        // The callback fires synchronously and only means the activity was requested.
        callback.onSuccess();
    }

    /**
     * Initializes a call flow.
     *
     * @param remoteUserId User id of stranger.
     * @param videoCall Flag is set if this is a video call, otherwise audio call.
     * @param cxt Context of android app.
     * @param callback Callback to report success or error.
     */
    public void start(final String remoteUserId, final boolean videoCall,
                             Context cxt, final Callback callback){
        start(remoteUserId, videoCall, cxt, null, false, callback);
    }

    /**
     * Initializes a call flow.
     *
     * @param remoteUserId User id of stranger.
     * @param videoCall Flag is set if this is a video call, otherwise audio call.
     * @param cxt Context of android app.
     * @param clientId Local client ID.
     * @param callback Callback to report success or error.
     */
    public void start(final String remoteUserId, final boolean videoCall,
                             Context cxt, String clientId, final Callback callback){
        start(remoteUserId, videoCall, cxt, clientId, false, callback);
    }
    /**
     * Initializes a call flow.
     *
     * @param remoteUserId User id of stranger.
     * @param videoCall Flag is set if this is a video call, otherwise audio call.
     * @param cxt Context of android app.
     * @param clientId Local client ID.
     * @param isLiveTalk Flag indicates live talk mode.
     * @param callback Callback to report success or error.
     */
    public void start(final String remoteUserId, final boolean videoCall,
                             Context cxt, String clientId, boolean isLiveTalk, final Callback callback){
        start(remoteUserId, videoCall, cxt, clientId, isLiveTalk, false, callback);
    }
    /**
     * Initializes a call flow.
     *
     * @param remoteUserId User id of stranger.
     * @param videoCall Flag is set if this is a video call, otherwise audio call.
     * @param cxt Context of android app.
     * @param clientId Local client ID.
     * @param isLiveTalk Flag indicates live talk mode.
     * @param enableChatFragment Flag to show chatFragment along with video call.
     * @param callback Callback to report success or error.
     */
    public void start(final String remoteUserId, final boolean videoCall,
                             Context cxt, String clientId, boolean isLiveTalk, boolean enableChatFragment,
                             final Callback callback){
        start(remoteUserId, videoCall, cxt, clientId, isLiveTalk, enableChatFragment, false, callback);
    }


    /**
     * Initializes a call flow with the call parameters stored by setCallActivityStatus.
     *
     * @param remoteUserId User id of stranger.
     * @param videoCall Flag is set if this is a video call, otherwise audio call.
     * @param cxt Context of android app.
     * @param clientId Local client ID.
     * @param isLiveTalk Flag indicates live talk mode.
     * @param enableChatFragment Flag to show chatFragment along with video call.
     * @param enableMediaPlayer Flag to play a recorded video as the partner.
     * @param callback Callback to report success or error.
     */
    public void start(final String remoteUserId, final boolean videoCall,
                             Context cxt, String clientId, boolean isLiveTalk, boolean enableChatFragment,
                             boolean enableMediaPlayer, final Callback callback){
        start(remoteUserId, videoCall, cxt, clientId, isLiveTalk, enableChatFragment, enableMediaPlayer,
                false, false, null, null, null, CallActivity.videoWidth, CallActivity.videoHeight,
                CallActivity.wsUrl, CallActivity.iceServers, CallActivity.initiator,
                CallActivity.otherConfig, CallActivity.premiumFeaturesAllowed, callback);
    }


    /**
     * Set "CallActivity" status and flag to invoke CallActiviy.
     *
     * @param videoWidth Width of video frame, -1 when null
     * @param videoHeight Height of video frame, -1 when null
     * @param wsUrl URL of the WebSocket server end point.
     * @param iceServers List of ICE server details.
     * @param initiator Flag if local participant is initiator of WebRTC call.
     * @param otherConfig Other config params.
     * @param paidSessionAllowed Flag to allow premium features.
     */
    public void setCallActivityStatus(Integer videoWidth, Integer videoHeight,
                                      String wsUrl, String iceServers, boolean initiator,
                                      String otherConfig, Boolean paidSessionAllowed){
        // A null width or height is stored as -1.
        if (videoWidth != null){
            CallActivity.videoWidth = videoWidth;
        }else {
            CallActivity.videoWidth = -1;
        }
        if (videoHeight != null) {
            CallActivity.videoHeight = videoHeight;
        }else {
            CallActivity.videoHeight = -1;
        }
        CallActivity.wsUrl = wsUrl;
        CallActivity.iceServers = iceServers;
        CallActivity.initiator = initiator;
        CallActivity.otherConfig = otherConfig;
        CallActivity.sessionReady = true;
        // The two-argument-shorter overload passes null here, which leaves premiumFeaturesAllowed
        // null.
        CallActivity.premiumFeaturesAllowed = paidSessionAllowed;
    }

    /**
     * Update user information on the server.
     *
     * @param id ID of the user.
     * @param name Name of the user.
     * @param gender "m" or "f".
     * @param fbId Facebook ID of the user.
     * @param versionCode Of the app build.
     * @param cxt Context of android app.
     * @param regId Messaging registration token.
     * @param callback Callback interface.
     */
    public void updateProfileInfo(String id, String name, String gender, String fbId,
                                  Integer versionCode, final Context cxt, String regId,
                                  final Callback callback) {
        AsyncTask<Void, Void, Exception> task = new AsyncTask<Void, Void, Exception>(){
            @Override
            public Exception doInBackground(Void... voids) {
                initializeSocialHubBuilder(cxt);

                RegistrationReq registrationReq = new RegistrationReq();
                // Null arguments are sent as they are, so callers can update only some of the
                // fields.
                registrationReq.setId(id);
                registrationReq.setName(name);
                registrationReq.setGender(gender);
                registrationReq.setFbId(fbId);
                registrationReq.setVersion(versionCode);
                registrationReq.setRegId(regId);
                registrationReq.setFirebaseId(Global.getSharedPreference(cxt).getLiveTalkUserId());
                registrationReq.setToken(getFirebaseToken(cxt));
                try {
                    socialHubBuilder.build().createUpdateProfileInfo(registrationReq).execute();
                }catch (IOException ex){
                    return ex;
                }
                return null;
            }
            @Override
            protected void onPostExecute(final Exception ex) {
                if(callback != null) {
                    if (ex != null)
                        callback.onError(ex);
                    else
                        callback.onSuccess();
                }
            }
        };
        task.execute();
    }

}
