/*
 * Shows the user's profile screen: welcome name, user ID, a gender avatar and a circular profile
 * photo. It also hosts the action-bar menu for sharing, legal links, a game-zone dialog, rewards
 * and account deletion. onCreate calls enableLoginView, which fills the views and then starts a
 * medium-rectangle LevelPlay banner load gated by remote config. If that load fails, a
 * remote-config custom ad icon is placed in the same adContainer instead. Account deletion is a
 * chain: the typed user ID must match the stored one, a confirm dialog follows, and an AsyncTask
 * then sends a DeleteAccountReq; on success it clears the session, signs out and restarts at
 * LoginActivity in a new task. The banner view and its loaded flag are shared state, torn down by
 * destroyISBannerAd on back, up and destroy.
 */
package tech.renrezo.livetalk;

import bannerevents.BannerAdEventLogger;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.example.echo.friends.Friends;
import com.example.echo.friends.model.DeleteAccountReq;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;

import java.io.IOException;
import java.util.Random;

public class ProfileActivity extends AppCompatActivity {
    /**
     * Set in loadIronSourceBannerAd and nulled again by destroyISBannerAd or a failed load, so it
     * is non-null only while a banner is pending or shown.
     */
    LevelPlayBannerAdView bannerIronSource;

    /**
     * Null until onCreate assigns it, which happens before enableLoginView dereferences it.
     */
    TextView guestButton = null;
    /**
     * Becomes true only in onAdLoaded and blocks further loads until destroyISBannerAd or a load
     * failure resets it.
     */
    boolean ironSourceBannerLoaded = false;
    /**
     * One dialog instance is reused for every menu tap; showGameZoneDialog checks its added state
     * and its showingGameDialog flag so it is not shown twice.
     */
    GameZoneDialog gameZoneDialog = new GameZoneDialog();


    /**
     * Sends the deletion request off the main thread and handles the outcome on the main thread: a
     * returned Exception means failure and its message is toasted, while null means success.
     */
    private void requestAccountDeletion() {
        AsyncTask<Void, Void, Exception> async = new AsyncTask<Void, Void, Exception>() {

            @Override
            protected Exception doInBackground(Void... params) {
                // With no user, or with the anonymous provider, nothing is sent and null is
                // returned, which onPostExecute handles the same way as a sent request.
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // skip the anonymous provider
                if (user != null && !Utils.getIdentityProvider(getApplicationContext()).equals("anonymous")) {

                    int providerCount = user.getProviderData().size();
                    String userId = Utils.getLiveTalkUserId(getApplicationContext());
                    String userEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                    String userDisplayName = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();
                    String fbId = null;
                    // With exactly one linked provider whose id is facebook.com, the first entry's
                    // uid is taken; otherwise every entry is scanned and the last one containing
                    // facebook.com wins. fbId stays null when none matches, and the request then
                    // carries a null provider id.
                    if (providerCount == 1 && user.getProviderId().equals("facebook.com")) {
                        fbId = user.getProviderData().get(0).getUid();
                    } else {
                        for (int i = 0; i < user.getProviderData().size(); i++) {
                            if (user.getProviderData().get(i).getProviderId().contains("facebook.com")) {
                                fbId = user.getProviderData().get(i).getUid();
                            }
                        }
                    }


                    DeleteAccountReq request = new DeleteAccountReq();
                    request.setId(userId);
                    request.setAppPrefix("az");
                    request.setAppVersion(MainActivity.appVersionCode);
                    request.setToken(Utils.getFirebaseToken(getApplicationContext()));
                    request.setName(userDisplayName);
                    request.setEmail(userEmail);
                    request.setIdentityProviderId(fbId);


                    // Builds the endpoint client with the standard HTTP transport, the Android
                    // JSON factory and no request initializer; execute() blocks, which is why the
                    // call sits in doInBackground.
                    Friends.Builder builder = new Friends.Builder(
                            new NetHttpTransport(), new AndroidJsonFactory(), null);
                    try {
                        builder.build().deleteAccount(request).execute();
                    } catch (IOException e) {
                        // Any IOException is replaced by a generic message, so the toast never
                        // shows transport details.
                        return new Exception("Something went wrong, please try again!");
                    }

                }
                return null;
            }

            @Override
            protected void onPostExecute(Exception result) {
                if (result != null) {
                    Toast.makeText(ProfileActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ProfileActivity.this, "Request sent successfully & will be processed as per policy", Toast.LENGTH_SHORT).show();
                    // The local session and the Firebase sign-in are both cleared before the
                    // restart, so LoginActivity starts with no current user.
                    Utils.clearSession(getApplicationContext());
                    FirebaseAuth.getInstance().signOut();

                    // The one-second delay leaves the success toast on screen before the task is
                    // cleared. CLEAR_TASK with NEW_TASK makes LoginActivity the only activity, so
                    // back cannot return to this profile.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    }, 1000);
                }
            }

        };
        async.execute();
    }

    /**
     * Second confirmation step, reached only after the user ID check. PROCEED is the neutral
     * button and starts the request; CANCEL is the positive button with a null listener and only
     * closes the dialog.
     */
    private void confirmAccountDeleteAlertDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage("Are you proceed to delete account?")
                .setNeutralButton("PROCEED", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        requestAccountDeletion();
                    }
                })
                .setPositiveButton("CANCEL", null)
                .show();

    }

    /**
     * First step of deletion: the user must type their own user ID. The check is an exact,
     * case-sensitive equals against the stored ID; for example, a stored "abc123" rejects
     * "ABC123", and the deletion dialog never appears.
     */
    private void confirmAccountUserIdDialog() {
        //Use AlertDialog.Builder to create a dialog
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        editText.setWidth(100);
        editText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        editText.setMaxLines(1);
        editText.setLayoutParams(lp);
        editText.setHint("enter user id");
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage("Confirm UserID to proceed")
                .setView(editText)
                .setNeutralButton("Confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        String customUserId = editText.getText().toString();
                        String currentUserId = Utils.getLiveTalkUserId(getApplicationContext());
                        if (currentUserId.equals(customUserId)) {
                            confirmAccountDeleteAlertDialog();
                        } else {
                            Toast.makeText(ProfileActivity.this, "Enter valid User ID", Toast.LENGTH_SHORT).show();
                        }

                    }
                })
                .setPositiveButton("CANCEL", null)
                .show();
    }

    /**
     * The null check lets back, up and onDestroy all call this in any order. Resetting the flag
     * lets a later loadIronSourceBannerAd start a fresh banner.
     */
    private void destroyISBannerAd() {
        if (bannerIronSource != null) {
            bannerIronSource.destroy();
            bannerIronSource = null;
            ironSourceBannerLoaded = false;
        }
    }

    /**
     * Fills the profile views from stored user data and finishes by requesting the banner, so the
     * ad load is tied to onCreate.
     */
    private void enableLoginView() {


        TextView guestPanel = findViewById(R.id.guestPanelView);
        // The guest button and panel are shown only when the stored identity provider equals
        // Utils.defaultUserName; otherwise they become INVISIBLE and keep their layout space.
        if (Utils.defaultUserName.equals(Utils.getIdentityProvider(ProfileActivity.this))) {
            guestButton.setVisibility(View.VISIBLE);
            guestPanel.setVisibility(View.VISIBLE);
        } else {
            guestButton.setVisibility(View.INVISIBLE);
            guestPanel.setVisibility(View.INVISIBLE);
        }

        TextView welcomeText = findViewById(R.id.welcomeText);
        String username = Utils.getUserName(getApplicationContext());
        // An empty stored name produces "Welcome Guest User".
        welcomeText.setText("Welcome "
                + (username.equals("") ? "Guest User" : username));
        if (Utils.defaultUserName.equals(Utils.getIdentityProvider(ProfileActivity.this))) {
            guestButton.setVisibility(View.VISIBLE);
            guestPanel.setVisibility(View.VISIBLE);
        } else {
            guestButton.setVisibility(View.INVISIBLE);
            guestPanel.setVisibility(View.INVISIBLE);
        }
        ((TextView) findViewById(R.id.profileIdText)).setText(Utils.getLiveTalkUserId(ProfileActivity.this));

        String gender = Utils.getGender(getApplicationContext());
        // Only the exact strings "female" and "male" change the avatar and label; any other value,
        // including null, leaves the layout's defaults.
        if ("female".equals(gender)) {
            findViewById(R.id.profileImage).setBackgroundResource(R.drawable.female_avatar);
            ((TextView) findViewById(R.id.genderText)).setText("FEMALE");
        } else if ("male".equals(gender)) {
            findViewById(R.id.profileImage).setBackgroundResource(R.drawable.male_avatar);
            ((TextView) findViewById(R.id.genderText)).setText("MALE");
        }

        // The photo URL comes from the default shared preferences under "photoUrl"; without it the
        // gender avatar stays.
        String photoUrl = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("photoUrl", null);
        if (photoUrl != null) {
            // For the facebook.com provider, "?type=large" is appended to the stored URL before
            // loading.
            if (Utils.getIdentityProvider(ProfileActivity.this).equals("facebook.com")) {
                photoUrl += "?type=large";
            }

            ImageView imageView = findViewById(R.id.profileImage);
            // The current avatar drawable is the placeholder while Picasso downloads, so the
            // gender image shows until the circular photo arrives.
            Picasso.get()
                    .load(Uri.parse(photoUrl))
                    .placeholder(imageView.getDrawable())
                    .transform(new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            // Crops the largest centred square and paints it as a circle. For
                            // example, a 300x200 source gives size 200, x = 50 and y = 0, so a
                            // 200x200 square starting at (50,0) is cut out and drawn as a circle
                            // of radius 100 centred at (100,100).
                            int size = Math.min(source.getWidth(), source.getHeight());

                            int x = (source.getWidth() - size) / 2;
                            int y = (source.getHeight() - size) / 2;

                            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
                            // createBitmap can return the source itself when the crop covers all
                            // of it; the source is recycled only when a distinct copy was made.
                            if (squaredBitmap != source) {
                                source.recycle();
                            }

                            Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

                            Canvas canvas = new Canvas(bitmap);
                            Paint paint = new Paint();
                            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                            paint.setShader(shader);
                            paint.setAntiAlias(true);

                            float r = size / 2f;
                            canvas.drawCircle(r, r, r, paint);

                            // squaredBitmap was needed only by the shader, so it is freed after
                            // drawing, and Picasso receives the new circular bitmap.
                            squaredBitmap.recycle();
                            return bitmap;
                        }

                        @Override
                        public String key() {
                            return "circle";
                        }
                    })
                    .into(imageView);
        }
        loadIronSourceBannerAd();
    }


    /**
     * Fallback after a failed banner load. When remote config enables it and a custom ad link is
     * configured, it shows a remote-config image in adContainer that opens that link when tapped.
     */
    private void ggBackFillDisplayImages(final Context context) {


        if (!MainActivity.firebaseRemoteConfig.getBoolean("enable_ggnative_backfill")) {
            return;
        }


        // The block touches views, so it is handed to runOnUiThread as a Runnable and runs on the
        // UI thread.
        runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {


                String image_url = null;
                Random r = new Random();
                r.nextInt(5);

                String ad_link = null;
                boolean ad_link_enabled = false;

                // The link is read only when MainActivity.enable_custom_ad_icon is set; without
                // it, or with an empty remote-config string, nothing is shown.
                if (MainActivity.enable_custom_ad_icon) {
                    ad_link = MainActivity.firebaseRemoteConfig.getString("enable_custom_link_ad_link");
                    ad_link_enabled = true;
                } else {
                    ad_link = null;
                }


                if (ad_link == null || ad_link.isEmpty()) {
                    return;
                }
                // The failure callback can arrive after the user has left, and a finishing
                // activity gets no ad.
                if (isFinishing()) {
                    return;
                }

                FrameLayout adContainer = findViewById(R.id.adContainer);
                ImageView adIconView = findViewById(R.id.adIconView);
                if (adIconView == null || adContainer == null)
                    return;

                // Earlier views are removed so the icon becomes the container's only child.
                if (adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                }
                adContainer.setVisibility(View.VISIBLE);
                adIconView.setVisibility(View.VISIBLE);
                if (ad_link_enabled) {
                    image_url = MainActivity.firebaseRemoteConfig.getString("enable_custom_link_ad_icon_url_mrec");
                    adContainer.addView(adIconView);
                    adIconView.setImageResource(android.R.color.transparent);
                    Glide.with(getApplicationContext()).load(image_url).into(adIconView);
                }

                // Effectively-final copies are needed for capture by the anonymous click listener.
                boolean finalAd_link_enabled = ad_link_enabled;
                String finalAd_link = ad_link;
                adIconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (finalAd_link_enabled) {
                            openLink(finalAd_link);
                        }
                    }
                });

            }
        }));
    }

    /**
     * Starts a medium-rectangle banner only when remote config exists, ironsource_banner_enabled
     * is true and no banner is loaded yet. The result arrives through the listener below.
     */
    private void loadIronSourceBannerAd() {
        FirebaseRemoteConfig firebaseRemoteConfig = MainActivity.firebaseRemoteConfig;
        boolean isIronSourceBannerEnabled = firebaseRemoteConfig != null && firebaseRemoteConfig.getBoolean("ironsource_banner_enabled");
        if (!isIronSourceBannerEnabled || ironSourceBannerLoaded) {
            return;
        }

        ironSourceBannerLoaded = false;

        LevelPlayBannerAdView.Config ironSourceBannerConfig = new LevelPlayBannerAdView.Config.Builder()
                .setAdSize(LevelPlayAdSize.MEDIUM_RECTANGLE)
                .build();
        bannerIronSource = new LevelPlayBannerAdView(this, "YOUR_LEVELPLAY_AD_UNIT_ID", ironSourceBannerConfig);
        bannerIronSource.setBannerListener(new LevelPlayBannerAdViewListener() {
            @Override
            public void onAdLoaded(LevelPlayAdInfo levelPlayAdInfo) {
                String adNetworkInfo = levelPlayAdInfo.getAdNetwork();
                String instanceLabelInfo = levelPlayAdInfo.getInstanceName();
                // Marking the banner loaded makes later calls skip reloading. Whatever the
                // container holds is then replaced by the banner, full width and centred.
                ironSourceBannerLoaded = true;
                FrameLayout adContainer = findViewById(R.id.adContainer);
                adContainer.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                params.gravity = Gravity.CENTER;
                if (adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                }
                adContainer.addView(bannerIronSource, params);
            }

            @Override
            public void onAdLoadFailed(LevelPlayAdError error) {
                // Frees the failed view and clears the state so a later call can retry, then tries
                // the custom-icon backfill in the same container.
                bannerIronSource.destroy();
                ironSourceBannerLoaded = false;
                bannerIronSource = null;
                ggBackFillDisplayImages(getApplicationContext());
            }

            @Override
            public void onAdClicked(LevelPlayAdInfo levelPlayAdInfo) {
                // This and the remaining callbacks only forward the event to BannerAdEventLogger.
                BannerAdEventLogger.onAdClicked(this, levelPlayAdInfo);
            }

            @Override
            public void onAdDisplayed(LevelPlayAdInfo levelPlayAdInfo) {
                BannerAdEventLogger.onAdDisplayed(this, levelPlayAdInfo);
            }

            @Override
            public void onAdDisplayFailed(LevelPlayAdInfo levelPlayAdInfo, LevelPlayAdError levelPlayAdError) {
                BannerAdEventLogger.onAdDisplayFailed(this, levelPlayAdInfo, levelPlayAdError);
            }

            @Override
            public void onAdCollapsed(LevelPlayAdInfo levelPlayAdInfo) {
                BannerAdEventLogger.onAdCollapsed(this, levelPlayAdInfo);
            }

            @Override
            public void onAdLeftApplication(LevelPlayAdInfo levelPlayAdInfo) {
                BannerAdEventLogger.onAdLeftApplication(this, levelPlayAdInfo);
            }

            @Override
            public void onAdExpanded(LevelPlayAdInfo levelPlayAdInfo) {
                BannerAdEventLogger.onAdExpanded(this, levelPlayAdInfo);
            }
        });
        bannerIronSource.loadAd();
    }

    /**
     * Copies the stored user ID as a plain-text clip labelled "profileId" and confirms with a
     * snackbar; the View argument is not used. Any exception is swallowed, so a failure shows
     * nothing.
     */
    public void copyProfileIdToClipboard(View w) {
        try {
            ClipboardManager clipboard = (ClipboardManager)
                    getSystemService(Context.CLIPBOARD_SERVICE);
            String userProfileId = Utils.getLiveTalkUserId(ProfileActivity.this);
            // Creates a new text clip to put on the clipboard
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("profileId", userProfileId);
                // Set the clipboard's primary clip.
                clipboard.setPrimaryClip(clip);
                // Gives a notification that text has been copied.
                textViewAlertMessage("User ID Copied.");
            }
        } catch (Exception ignore) {

        }
    }

    @Override
    public void onBackPressed() {
        // Releases the banner before the default back handling finishes the activity.
        destroyISBannerAd();
        super.onBackPressed();

    }

    /**
     * Opens the URL with whichever app handles ACTION_VIEW; if none does, startActivity throws and
     * a snackbar is shown instead.
     */
    public void openLink(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            textViewAlertMessage("No any activity found to open this link");
        }
    }

    /**
     * Explains sharing first and builds the send intent only after OK; the chooser lists the apps
     * that accept text/plain. The view argument is unused, so the menu passes null.
     */
    public void onClickShareLink(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Share this app with your friends" +
                " and get more chance to meet highly recommended people.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, Utils.getShareMessage(ProfileActivity.this.getApplicationContext()));
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // The action bar can be absent; when present, its home button becomes the up arrow that
        // onOptionsItemSelected handles.
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Must come before enableLoginView, which sets this button's visibility.
        guestButton = findViewById(R.id.guestButtonId);
        enableLoginView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        MenuItem item = menu.findItem(R.id.action_game_zone);

        // The game-zone item appears when either game flag is on and stays hidden while remote
        // config is unset.
        item.setVisible(MainActivity.firebaseRemoteConfig != null
                && (MainActivity.firebaseRemoteConfig.getBoolean("enable_atmegame_ads") || MainActivity.firebaseRemoteConfig.getBoolean("enable_gamezop_ads")));
        // The rewards item is shown, with a badge of RewardsSpinActivity.totalRewardPoints, only
        // under this flag; its icon must be a LayerDrawable for the cast.
        if (MainActivity.firebaseRemoteConfig != null && MainActivity.firebaseRemoteConfig.getBoolean("enable_feature_rewards_with_spin")) {
            item = menu.findItem(R.id.action_rewards_spin);
            item.setVisible(true);
            MyBadge.setBadgeCount(this, (LayerDrawable) item.getIcon(), RewardsSpinActivity.totalRewardPoints);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        destroyISBannerAd();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow releases the banner and finishes this activity rather than navigating to a
        // parent.
        if (item.getItemId() == android.R.id.home) {
            destroyISBannerAd();
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            onClickShareLink(null);
            return true;
        } else if (item.getItemId() == R.id.action_licences) {
            openLink(getString(R.string.licences_url));
            return true;
        } else if (item.getItemId() == R.id.action_privacy_policy) {
            openLink(getString(R.string.privacy_policy_url));
            return true;
        } else if (item.getItemId() == R.id.action_terms) {
            openLink(getString(R.string.terms_url));
            return true;
        } else if (item.getItemId() == R.id.action_game_zone) {
            showGameZoneDialog();
            return true;
        } else if (item.getItemId() == R.id.action_delete_account) {
            confirmAccountUserIdDialog();
            return true;
        } else if (item.getItemId() == R.id.action_rewards_spin) {
            startActivity(new Intent(this, RewardsSpinActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Rebuilding the menu on every resume refreshes the remote-config visibility and the
        // reward badge, for example after returning from RewardsSpinActivity with new points.
        super.onResume();

        // Call onPrepareOptionsMenu
        invalidateOptionsMenu();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Shows the game dialog at most once: it skips when the dialog is already added, flagged as
     * showing, or a fragment with the same tag exists. The flag is set before show(); if show
     * throws IllegalStateException, the flag is reset so a later tap can retry.
     */
    public void showGameZoneDialog() {
        try {
            Bundle args = new Bundle();

            if (gameZoneDialog.isAdded() || gameZoneDialog.showingGameDialog) {
                return;
            } else {
                gameZoneDialog.setArguments(args);
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment = fm.findFragmentByTag("gameZoneDialogProfile");
                if (fragment == null) {
                    gameZoneDialog.showingGameDialog = true;
                    gameZoneDialog.show(getSupportFragmentManager(), "gameZoneDialogProfile");
                }
            }
        } catch (IllegalStateException illegalStateException) {
            gameZoneDialog.showingGameDialog = false;
        }
    }

    /**
     * commit() writes FORCE_LOGIN synchronously, so the value is stored before LoginActivity
     * starts. The FORCE_LOGIN_RESET extra and the cleared task then open login as the new root.
     */
    public void skipLoginOnClickListener(View view) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putBoolean("FORCE_LOGIN", true).commit();
        Intent intent = new Intent(ProfileActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("FORCE_LOGIN_RESET", true);
        startActivity(intent);
        finish();
    }

    /**
     * Posts to the UI thread, so callers on a background thread can use it too. The snackbar is
     * anchored on guestPanelView, the same view enableLoginView shows or hides.
     */
    public void textViewAlertMessage(final String error) {

        runOnUiThread(new Runnable() {
            public void run() {
                Snackbar.make(findViewById(R.id.guestPanelView), error, Snackbar.LENGTH_LONG).show();
            }
        });
    }
}
