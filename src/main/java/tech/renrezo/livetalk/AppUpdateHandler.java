/*
 * Decides, from Firebase Remote Config flags and a once-a-day throttle, whether to query the
 * in-app update service, and records whether a forced or suggested immediate update is waiting.
 * checkForUpdate starts an asynchronous query whose success listener sets forceUpdatePending or
 * suggestUpdatePending and keeps the AppUpdateInfo. Callers poll isForceUpdatePending or
 * consumeSuggestPending and then call startUpdateFlow, which uses the info stored by a prior
 * successful check. The time of the last suggestion is cached in a static field backed by default
 * shared preferences, and the static upToDate flag stops further checks for the rest of the
 * process once no update is found.
 */
package tech.renrezo.livetalk;

import android.app.Activity;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class AppUpdateHandler {
    // If there is an update suggestion, check for new updates and check again after ONE_DAY_IN_MILLIS.
    private static final int ONE_DAY_IN_MILLIS = 1000 * 60 * 60 * 24;
    /**
     * Static, so shared by every handler instance and reset only when the process restarts.
     */
    private static boolean upToDate = false;

    private Activity activity;
    private AppUpdateManager appUpdateManager;
    private FirebaseRemoteConfig remoteConfig;

    private AppUpdateInfo updateInfo;
    private boolean updateCheckInProgress = false;
    private boolean forceUpdatePending = false; // Whether a forced update is waiting to be started.
    private boolean suggestUpdatePending = false; // Whether an update suggestion is waiting to be shown.

    /**
     * -1 means not loaded yet; the first read pulls it from preferences, where -1 means never
     * suggested.
     */
    private static long lastSuggestTime = -1;

    private long getLastSuggestTime() {
        // When -1 is stored, the due time is -1 + 86,400,000, long past, so a suggestion is due at
        // once.
        if (lastSuggestTime == -1) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            lastSuggestTime = sp.getLong("suggest_for_update_last_time", -1);
        }
        return lastSuggestTime;
    }

    private void recordSuggestTime() {
        lastSuggestTime = System.currentTimeMillis();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        sp.edit().putLong("suggest_for_update_last_time", lastSuggestTime).apply();
    }

    /**
     * Returns true at most once per found suggestion, and stamping the time here starts the
     * one-day wait.
     */
    public boolean consumeSuggestPending() {
        if (suggestUpdatePending) {
            recordSuggestTime();
            suggestUpdatePending = false;
            return true;
        } else {
            return false;
        }
    }

    public AppUpdateHandler(Activity activity, FirebaseRemoteConfig remoteConfig) {
        this.activity = activity;
        this.remoteConfig = remoteConfig;
        appUpdateManager = AppUpdateManagerFactory.create(activity);
    }

    public void checkForUpdate() {
        // Nothing is checked until remote config has been fetched at least once.

        if (!updateCheckInProgress && !upToDate) {
            // A forced update is checked on every call; a suggestion only when a day has passed,
            // e.g. last stamped at T needs now >= T + 86,400,000.
            if (remoteConfig.getInfo().getFetchTimeMillis() != -1 &&
                    (remoteConfig.getBoolean("force_update") ||
                            (remoteConfig.getBoolean("suggest_for_update") &&
                                    System.currentTimeMillis() >= getLastSuggestTime() + ONE_DAY_IN_MILLIS))) {
                // Set before the async call so calls made while it runs start no second query;
                // both listeners clear it.
                updateCheckInProgress = true;

                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
                        appUpdateInfo -> {
                            appUpdateInfo.updateAvailability();
                            appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE);

                            // An update already started by the developer flow is resumed at once
                            // with the same request code that startUpdateFlow uses.
                            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                                try {
                                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                                            AppUpdateType.IMMEDIATE, activity, 32043);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                }
                            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                                    appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                                updateInfo = appUpdateInfo;
                                if (remoteConfig.getBoolean("force_update")) {
                                    forceUpdatePending = true;
                                } else {
                                    suggestUpdatePending = true;
                                }
                            } else {
                                // Any other availability stamps the suggestion time and marks the
                                // process up to date, which ends further checks.
                                recordSuggestTime();
                                upToDate = true;
                            }

                            updateCheckInProgress = false;
                        }
                ).addOnFailureListener(
                        e -> {
                            e.printStackTrace();
                            // On failure only the in-progress flag is cleared, so the next call
                            // queries again.
                            updateCheckInProgress = false;
                        }
                );

            }
        }
    }

    public boolean isForceUpdatePending() {
        return forceUpdatePending;
    }

    /**
     * Uses the info stored by the last successful check; if the flow cannot be started, both
     * pending flags are cleared so callers stop offering the update.
     */
    public void startUpdateFlow() {
        try {
            appUpdateManager.startUpdateFlowForResult(updateInfo, AppUpdateType.IMMEDIATE, activity, 32043);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();

            forceUpdatePending = false;
            suggestUpdatePending = false;
        }
    }
}
