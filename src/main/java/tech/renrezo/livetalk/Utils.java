/*
 * Stores the user's session and profile values in the app's default SharedPreferences, keeping
 * static in-memory copies of the user id, Firebase token, token expiry and identity provider.
 * Getters for those four read preferences only while their copy is empty, and two of them also
 * mirror the value into Global. clearSession wipes every stored key and resets the copies and
 * Global fields together. Name masking and per-package share text live here too.
 */
package tech.renrezo.livetalk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.auth0.android.jwt.JWT;
import com.google.gson.JsonObject;

import org.bradarex.apprtc.Global;

public class Utils {
    /**
     * A null copy means not loaded; a missing preference also gives null, so that case rereads
     * preferences on every call.
     */
    private static String cachedUserId;
    /**
     * 0 means not loaded, so a stored expiry of 0 is also reread on every call.
     */
    private static Long cachedTokenExpiry = 0L;
    private static String cachedToken = null;
    private static String cachedIdentityProvider = null;
    public static String defaultUserName = "anonymous";
    static String appCode = null;

    // Maps the installed package name to a short app flavour code
    static String resolveAppCode(Context context){
        if(appCode == null){
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String package_name = pInfo.packageName;

                // Only these exact package names set a code; any other leaves appCode null, so the
                // lookup repeats and getShareMessage returns "".
                if(package_name.equals("com.bingo.livetalk")) appCode = "lt";
                else if(package_name.equals("com.videoplayer.livetalk")) appCode = "ac";
                else if(package_name.equals("tech.renrezo.livetalk")) appCode = "az";
                else if(package_name.equals("tech.example.livetalk.chat")) appCode = "ar";
            } catch(PackageManager.NameNotFoundException nfe){
                nfe.printStackTrace();
            }
        }

        return appCode;
    }

    public static String getFirebaseToken(Context context) {
        if(cachedToken != null) { return cachedToken; }

        return cachedToken = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("FIREBASE_TOKEN", null );
    }

    public static Long getFirebaseTokenExpiry(Context context) {
        // saveFirebaseToken stores this as epoch milliseconds taken from the JWT exp claim.
        if(cachedTokenExpiry != 0) { return cachedTokenExpiry; }

        return cachedTokenExpiry = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getLong("FIREBASE_TOKEN_EXPIRY", 0 );
    }

    public static boolean isForceLogin(Context context) {
        // Defaults to true, so a fresh install or cleared session reports true until false is
        // saved.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("FORCE_LOGIN", true );
    }

    public static String getGcmId(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("GCM_ID", null );
    }

    public static String getGender(Context context) {
        // Defaults to an empty string, whereas getPreferredGender defaults to null.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("GENDER", "");
    }

    public static String getIdentityProvider(Context context) {
        if(cachedIdentityProvider != null) { return cachedIdentityProvider; }

        // Global.identityProvider is refreshed only on a cache miss; a hit leaves Global
        // untouched.
        Global.identityProvider = cachedIdentityProvider = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("IDENTITY_PROVIDER", null);

        return cachedIdentityProvider;
    }

    static String getShareMessage(Context context){
        if(appCode == null){
            resolveAppCode(context);
        }
        // Constant-first equals returns false for a null appCode, which ends at the empty string.
        if("lt".equals(appCode)) {
            return "Hi, install LiveTalk to share live moments: https://link.example/livetalk";
        } else if("ac".equals(appCode)) {
            return "Hi, install Livesho to video chat with random people : https://play.google.com/store/apps/details?id=com.videoplayer.livetalk&hl=en_GB&referrer=utm_source%3Dinappshare";
        } else if("az".equals(appCode)) {
            return "Click on link to connect with people around you on Livesho: https://play.google.com/store/apps/details?id=tech.example.livetalk";
        } else if("ar".equals(appCode)) {
            return "Click on link to connect with people around you: ";
        }
        return "";
    }

    public static String getPreferredGender(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("preferredGender", null );
    }

    static long getServerTimeOffset(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getLong("SERVER_TIME_OFFSET", 0L );
    }

    public static String getLiveTalkUserId(Context context) {
        if(cachedUserId != null) { return cachedUserId; }

        // Also mirrors the loaded id into Global.liveTalkUserId, like getIdentityProvider.
        return Global.liveTalkUserId = cachedUserId = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("LIVETALK_USER_ID", null );
    }

    public static String getUserName(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("USER_NAME", "");
    }

    public static void clearSession(Context context) {
        // clear() removes every key, including user name, gender and FORCE_LOGIN, which then reads
        // as true again.
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().clear().apply();

        // Without these resets the getters would keep returning the previous session's values from
        // memory.
        cachedUserId = null;
        cachedTokenExpiry = 0L;
        cachedToken = null;
        cachedIdentityProvider = null;
        Global.identityProvider = null;
        Global.liveTalkUserId = null;
        Global.nsfwModelPath = null;
        Global.faceDetectionEnabled = null;
        Global.nsfwRemoteDetectionEnabled = null;
        Global.enableOtherAdsNetwork = null;
    }

    public static void saveFirebaseToken(String token, Context context) {
        // getExpiresAt() reads the exp claim; getTime() turns it into epoch milliseconds for the
        // cache and preferences.
        JWT jwt_body = new JWT(token);
        cachedTokenExpiry = jwt_body.getExpiresAt().getTime();
        cachedToken = token;

        JsonObject firebase_claim = jwt_body.getClaim("firebase").asObject(JsonObject.class);
        // Without a firebase claim the previous provider stays cached and is written back below
        // with the new token.
        if(firebase_claim != null) {
            Global.identityProvider = cachedIdentityProvider = firebase_claim.get("sign_in_provider").getAsString();
        }

        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putString("FIREBASE_TOKEN", token).putLong("FIREBASE_TOKEN_EXPIRY", cachedTokenExpiry).putString("IDENTITY_PROVIDER", cachedIdentityProvider).apply();
    }

    public static void saveFirebaseTokenExpiry(long location_time, Context context){
        cachedTokenExpiry = location_time;
        // commit() writes synchronously, unlike the apply() used by the other setters.
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putLong("FIREBASE_TOKEN_EXPIRY", location_time).commit();
    }

    public static void setForceLogin(boolean forceLogin, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putBoolean("FORCE_LOGIN", forceLogin).apply();
    }

    public static void setGender(String gender, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putString("GENDER", gender).apply();
    }

    public static void setPhotoUrl(String photoUrl, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putString("photoUrl", photoUrl).apply();
    }

    public static void setPreferredGender(String gender, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putString("preferredGender", gender).apply();
    }

    static void saveServerTimeOffset(long serverTimeOffset, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putLong("SERVER_TIME_OFFSET", serverTimeOffset).apply();
    }

    public static void saveLiveTalkUserId(String userId, String gcmId, Context context) {
        // Cache and Global change before the write, so getLiveTalkUserId sees the new id at once;
        // gcmId is stored for getGcmId.
        cachedUserId = userId;
        Global.liveTalkUserId = userId;
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putString("LIVETALK_USER_ID", userId).putString("GCM_ID", gcmId).apply();
    }

    public static void setUserName(String userName, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putString("USER_NAME", userName).apply();
    }
    
    // Keeps the first half of the first word and replaces the rest with bullets;
    // words with characters outside 'A'..'z' are returned unmasked
    public static String maskName(String userName) {
        String bullet = Character.toString('\u2022');
        // trim() first stops leading spaces from producing an empty first element; only the first
        // word is kept.
        String trimmedName = userName.trim().split("\\s+")[0];

        for(int i = 0; i < trimmedName.length(); i++){
            // The range 'A'..'z' also admits the six symbols between 'Z' and 'a', such as '_'; a
            // digit, accent or other non-ASCII letter returns the word unmasked.
            if(!(trimmedName.charAt(i) >= 'A' && trimmedName.charAt(i) <= 'z')){
                return trimmedName;
            }
        }
        
        // Integer division rounds down, so odd lengths keep the extra letter visible: "Meera"
        // keeps 3 and hides 2, giving "Mee••"; an empty name gives 0 and returns "".
        int maskedCount = trimmedName.length() / 2;
        StringBuilder bullets = new StringBuilder();

        for(int i = 1; i <= maskedCount; i++){
            bullets.append(bullet);
        }

        return trimmedName.substring(0, trimmedName.length() - maskedCount) + bullets;
    }
}
