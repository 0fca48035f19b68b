/*
 * Runs a five-slot prize wheel. Each start press picks a target slot and spins the wheel to it,
 * and the landing callback passes the slot's item to winRewardedMessage, which adds points through
 * a dialog, offers a rewarded video or asks the user to share the app. Points build up in the
 * static totalRewardPoints, are shown through setTextWithAnimation, and are written to shared
 * preferences on back press once any spin has happened. The rewarded ad takes two calls of
 * loadRewardedLevelPlayAds: the first starts SDK init, and the second, from
 * RewardsSpinInitListener, loads the ad. Leaving may first show a rewarded offer or an
 * interstitial from showInterstitialAd.
 */
package tech.renrezo.livetalk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bluehomestudio.luckywheel.LuckyWheel;
import com.bluehomestudio.luckywheel.OnLuckyWheelReachTheTarget;
import com.bluehomestudio.luckywheel.WheelItem;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

import java.util.ArrayList;
import java.util.List;

import org.bradarex.apprtc.Global;

public class RewardsSpinActivity
        extends AppCompatActivity
{
    /**
     * Static, so a loaded ad outlives this activity instance; onAdRewarded nulls it so the next
     * load builds a fresh one.
     */
    public static LevelPlayRewardedAd mRewardedAd;
    /**
     * Set by RewardsSpinInitListener; it decides whether loadRewardedLevelPlayAds starts SDK init
     * or loads an ad.
     */
    public static boolean ironSource_reward_ad_initialised;
    private TextView pleaseWaitButton;
    private ImageView blurPleaseWaitBackground;
    List < WheelItem > wheelItems;
    Button startButton;
    TextView rewardText;
    private LuckyWheel luckyWheel;
    /**
     * Set by onBackPressed; it changes the offer text in showRewardAdPlayDialog and makes its SKIP
     * button finish the activity.
     */
    boolean isBackButtonPressed = false;
    /**
     * True from a start press until the wheel lands; onBackPressed uses it to swallow the first
     * back press during a spin.
     */
    boolean isSpinningWheel = false;
    int wheelTarget = 1;
    /**
     * Id of the slot that leads to showRewardAdPlayDialog instead of a points dialog.
     */
    public static int REWARD_NAME_REWARD_AD_ID = 4;
    /**
     * Static, so the total carries over to later instances of this activity; onCreate shows it
     * when it is above zero.
     */
    public static int totalRewardPoints;
    /**
     * Shown on the ad slot's label when the items are built, and replaced by the amount of each
     * granted reward.
     */
    public static int REWARD_NAME_REWARD_ADS_POINTS = 20;
    /**
     * Any value above zero stops showInterstitialAd from offering an ad on exit.
     */
    int countRewarded = 0;
    /**
     * Counted once per pick in pickWheelTarget; it drives the every-fourth-spin ad slot, the exit
     * ad thresholds and whether points get saved.
     */
    int spinCount = 0;
    /**
     * Once true, later showInterstitialAd calls return false, so the next back press leaves.
     */
    boolean showInterstitialAdCalled = false;
    int REWARD_NAME_0_POINTS = 0;
    int REWARD_NAME_0_ID = 1;
    int REWARD_NAME_10_POINTS = 10;
    int REWARD_NAME_10_ID = 2;
    int REWARD_NAME_30_POINTS = 30;
    int REWARD_NAME_30_ID = 3;
    int REWARD_NAME_SHARE_APP_POINTS = 30;
    int REWARD_NAME_SHARE_APP_ID = 5;

    int REWARD_NAME_LIVE_MATCH_POINTS = 0;
    int REWARD_NAME_LIVE_MATCH_ID = 6;

    /**
     * Upper bound of the random target in pickWheelTarget, matching the five items that
     * generateWheelItems adds.
     */
    int totalWheelCount = 5;

    /**
     * Request code that ties the share chooser's result back to onActivityResult.
     */
    int REQUEST_SHARE_RESULT = 1000;
    /**
     * Preference key under which onBackPressed stores totalRewardPoints.
     */
    public static String REWARD_COUNT_KEY = "reward_points_count";

    /**
     * Shows the ad icon view and fills it with one of seven raw resources chosen at random, doing
     * nothing once the activity is finishing.
     */
    private void enableAdIcon ()
    {
        if ( !isFinishing() )
        {
            ImageView view = findViewById ( R.id.O );
            view.setVisibility ( View.VISIBLE );

            // Math.random() lies in [0, 1), so multiplying by 7 and truncating gives 0 to 6, and
            // adding one gives 1 to 7; for example 0.5 gives 3.5, then 3, then 4, which loads
            // R.raw.d.
            int random = (int) ( Math.random () * ( 7 ) ) + 1;

            if ( random == 1 )
            {
                Glide.with ( getApplicationContext () ).load( R.raw.a ).into( view );
            }
            else if ( random == 2 )
            {
                Glide.with ( getApplicationContext () ).load( R.raw.b ).into( view );
            }
            else if ( random == 3 )
            {
                Glide.with ( getApplicationContext () ).load( R.raw.c ).into( view );
            }
            else if ( random == 4 )
            {
                Glide.with ( getApplicationContext () ).load( R.raw.d ).into( view );
            }
            else if ( random == 5 )
            {
                Glide.with ( getApplicationContext () ).load( R.raw.e ).into( view );
            }
            else if ( random == 6 )
            {
                Glide.with ( getApplicationContext () ).load( R.raw.f ).into( view );
            }
            else if ( random == 7 )
            {
                Glide.with ( getApplicationContext () ).load( R.raw.g ).into( view );
            }
        }
    }

    /**
     * Ids 1 to 5 are added in this order, so the nth item carries id n. pickWheelTarget returns
     * REWARD_NAME_REWARD_AD_ID directly as a wheel target, which relies on that match.
     */
    private void generateWheelItems ()
    {
        wheelItems = new ArrayList <> ();
        // Each label is the slot's point value as text; the ad slot shows
        // REWARD_NAME_REWARD_ADS_POINTS as it stands when this runs.
        wheelItems.add ( new WheelItem ( REWARD_NAME_0_ID, getResources ().getColor ( R.color.a ), BitmapFactory.decodeResource ( getResources (), R.drawable.k ), String.valueOf ( REWARD_NAME_0_POINTS ) ) );
        wheelItems.add ( new WheelItem ( REWARD_NAME_10_ID, getResources ().getColor ( R.color.b ), BitmapFactory.decodeResource ( getResources (), R.drawable.k ), String.valueOf ( REWARD_NAME_10_POINTS ) ) );
        wheelItems.add ( new WheelItem ( REWARD_NAME_30_ID, getResources ().getColor ( R.color.a ), BitmapFactory.decodeResource ( getResources (), R.drawable.k ), String.valueOf ( REWARD_NAME_30_POINTS ) ) );
        wheelItems.add ( new WheelItem ( REWARD_NAME_REWARD_AD_ID, getResources ().getColor ( R.color.c ), BitmapFactory.decodeResource ( getResources (), R.drawable.j ), String.valueOf ( REWARD_NAME_REWARD_ADS_POINTS ) ) );
        wheelItems.add ( new WheelItem ( REWARD_NAME_SHARE_APP_ID, getResources ().getColor ( R.color.b ), BitmapFactory.decodeResource ( getResources (), R.drawable.i ), String.valueOf ( REWARD_NAME_SHARE_APP_POINTS ) ) );
    }

    /**
     * Needs two calls to get an ad. The first call, made before init, starts LevelPlay init on a
     * new thread. RewardsSpinInitListener then sets the flag and calls back in, taking the second
     * branch, which creates and loads the ad.
     */
    final void loadRewardedLevelPlayAds ()
    {
        if ( !ironSource_reward_ad_initialised )
        {
            new Thread ( () ->
            {
                LevelPlayInitRequest initRequest = new LevelPlayInitRequest.Builder ( "YOUR_LEVELPLAY_APP_KEY" ).build ();
                RewardsSpinInitListener initListener = new RewardsSpinInitListener ( RewardsSpinActivity.this );
                LevelPlay.init ( getApplicationContext (), initRequest, initListener );
            } ).start ();
        }
        else
        {
            // A ready ad is kept instead of being replaced by a new load.
            if( mRewardedAd != null && mRewardedAd.isAdReady () )
            {
                return;
            }

            mRewardedAd = new LevelPlayRewardedAd ( "YOUR_REWARDED_AD_UNIT_ID" );
            // The listener goes on before loadAd so load and reward callbacks reach this activity.
            mRewardedAd.setListener ( levelPlayRewardedVideoListener );
            mRewardedAd.loadAd ();
        }
    }

    /**
     * Shared listener for every rewarded ad this activity creates; it is set again before each
     * show.
     */
    LevelPlayRewardedAdListener levelPlayRewardedVideoListener = new LevelPlayRewardedAdListener ()
    {
        @Override
        public void onAdLoaded ( @NonNull LevelPlayAdInfo levelPlayAdInfo )
        {
            levelPlayAdInfo.getAdNetwork ();

        }

        // Points are only added when the user taps ok on the non-cancelable dialog, while
        // countRewarded rises at once.
        @Override
        public void onAdRewarded ( @NonNull LevelPlayReward levelPlayReward , @NonNull LevelPlayAdInfo levelPlayAdInfo )
        {
            levelPlayAdInfo.getAdNetwork ();
            new AlertDialog.Builder ( RewardsSpinActivity.this )
                    .setPositiveButton ( "ok" , new DialogInterface.OnClickListener ()
                    {
                        @Override
                        public void onClick ( DialogInterface dialogInterface , int i )
                        {
                            dialogInterface.dismiss ();


                            // For example, a reward of 20 on a total of 50 makes the label read 70
                            // points once the animation ends.
                            totalRewardPoints += levelPlayReward.getAmount ();
                            setTextWithAnimation ( totalRewardPoints + " points" );

                            REWARD_NAME_REWARD_ADS_POINTS = levelPlayReward.getAmount ();
                        }
                    } )
                    .setTitle ( "Alert" )
                    .setMessage ( "Congratulations! You are rewarded with " + levelPlayReward.getAmount () + " points!" )
                    .setCancelable ( false )
                    .create ()
                    .show ();

            countRewarded++;

            // Clearing the reference makes loadRewardedLevelPlayAds pass its ready check and load
            // a new ad for the next offer.
            mRewardedAd = null;
            loadRewardedLevelPlayAds ();
        }

        @Override
        public void onAdDisplayed ( @NonNull LevelPlayAdInfo levelPlayAdInfo )
        {

        }

        @Override
        public void onAdLoadFailed ( @NonNull LevelPlayAdError ironSourceError )
        {
            ironSourceError.getErrorMessage ();
        }

    };

    /**
     * Returns a slot from 1 to totalWheelCount, except that every fourth pick returns the ad slot
     * when a rewarded ad is ready.
     */
    private int pickWheelTarget ()
    {
        // For example, Math.random() of 0.99 gives 4.95, which truncates to 4, plus one makes 5,
        // the share slot.
        int random = (int) ( Math.random () * ( totalWheelCount ) ) + 1;
        // Counted before the check, so picks 4, 8, 12 and so on are the forced ones; when no ad is
        // ready, those picks fall back to the random slot.
        spinCount++;


        if ( spinCount % 4 == 0 && mRewardedAd != null && mRewardedAd.isAdReady () )
        {
            return REWARD_NAME_REWARD_AD_ID;
        }

        return random;
    }

    /**
     * Offers the rewarded video with WATCH and SKIP when an ad is ready; otherwise it shows a
     * one-button notice that none is available.
     */
    private void showRewardAdPlayDialog ()
    {
        if ( mRewardedAd != null && mRewardedAd.isAdReady () )
        {
            String alertText = isBackButtonPressed ? "Missed rewards while Spin? Watch video and get free rewards before leaving." : "Get free reward points by watching a video!";

            new AlertDialog.Builder ( RewardsSpinActivity.this )
                    .setPositiveButton ( "WATCH" , new DialogInterface.OnClickListener ()
                    {
                        @Override
                        public void onClick ( DialogInterface dialogInterface , int i )
                        {
                            dialogInterface.dismiss ();

                            mRewardedAd.setListener ( levelPlayRewardedVideoListener );
                            mRewardedAd.showAd ( RewardsSpinActivity.this);

                            // Cleared after WATCH so that the SKIP of a later offer does not close
                            // the activity.
                            isBackButtonPressed = false;
                        }
                    } )
                    .setNegativeButton ( "SKIP" , new DialogInterface.OnClickListener ()
                    {
                        @Override
                        public void onClick ( DialogInterface dialogInterface , int i )
                        {
                            dialogInterface.dismiss ();

                            // SKIP also leaves the activity only when the offer came from a back
                            // press.
                            if ( isBackButtonPressed )
                            {
                                finish ();

                            }
                        }
                    } )
                    .setTitle ( "Alert" )
                    .setMessage ( alertText )
                    .setCancelable ( false )
                    .create ()
                    .show ();
        }
        else
        {
            new AlertDialog.Builder ( RewardsSpinActivity.this )
                    .setPositiveButton ( "ok" , ( dialogInterface , i ) -> dialogInterface.dismiss () )
                    .setTitle ( "Alert" )
                    .setMessage ( "No reward video available, please try again to get free rewards!" )
                    .setCancelable ( false )
                    .create ()
                    .show ();

        }
    }

    /**
     * Matches item.a against the reward ids. The ad and share cases hand off to their own flows
     * and return, while the rest build a message and a point amount for one OK dialog.
     */
    private void winRewardedMessage ( WheelItem item )
    {
        final String message;

        final int finalPoints;

        if ( REWARD_NAME_0_ID == item.a )
        {
            message = "Ops! Better luck next time";
            finalPoints = REWARD_NAME_0_POINTS;
        }
        else if ( REWARD_NAME_10_ID == item.a )
        {
            finalPoints = REWARD_NAME_10_POINTS;

            message = "Congratulations! You are rewarded with " + finalPoints + "  points";
        }
        else if ( REWARD_NAME_30_ID == item.a )
        {
            finalPoints = REWARD_NAME_30_POINTS;

            message = "Congratulations! You are rewarded with " + finalPoints + "  points";
        }
        else if ( REWARD_NAME_REWARD_AD_ID == item.a )
        {
            showRewardAdPlayDialog ();
            return;
        }
        else if ( REWARD_NAME_LIVE_MATCH_ID == item.a )
        {
            message = "Congratulations! You will rewarded with highly recommended users, Continue to Match!";
            finalPoints = 0;
        }
        else if ( REWARD_NAME_SHARE_APP_ID == item.a )
        {
            onClickShareLink ( REWARD_NAME_SHARE_APP_POINTS );
            return;
        }
        else
        {
            // An id matching none of the cases gives an empty message and zero points.
            message = "";
            finalPoints = 0;
        }

        new AlertDialog.Builder ( RewardsSpinActivity.this )
                .setPositiveButton ( "OK" , new DialogInterface.OnClickListener ()
                {
                    @Override
                    public void onClick ( DialogInterface dialog , int which )
                    {
                        dialog.dismiss ();
                        // Points are credited on OK, not when the wheel lands; for example, 10
                        // points on a total of 40 shows 50 points.
                        totalRewardPoints += finalPoints;
                        setTextWithAnimation ( totalRewardPoints + " points" );

                    }
                } )
                .setTitle ( "Alert" )
                .setMessage ( message )
                .setCancelable ( false )
                .create ()
                .show ();
    }

    @Override
    protected void onActivityResult ( int requestCode , int resultCode , Intent data )
    {
        // Adds the fixed share points, not the value put into the share intent. Most share targets
        // report RESULT_CANCELED even after sharing, so that result counts as well.
        if ( requestCode == REQUEST_SHARE_RESULT )
        {
            if ( resultCode == RESULT_OK || resultCode == RESULT_CANCELED )
            {
                totalRewardPoints += REWARD_NAME_SHARE_APP_POINTS;
                setTextWithAnimation ( totalRewardPoints + " points" );
            }
        }
        // Other request codes pass straight to the superclass.
        super.onActivityResult ( requestCode , resultCode , data );
    }

    /**
     * Runs in order: swallow a press during a spin, warn about a ready interstitial, mark the back
     * press, save points, then leave unless showInterstitialAd shows something.
     */
    @Override
    public void onBackPressed ()
    {

        // Only the first press during a spin is swallowed; clearing the flag lets a second press
        // go on to exit.
        if ( isSpinningWheel )
        {
            isSpinningWheel = false;
            Snackbar.make ( findViewById ( R.id.X ) , "Reward wheel is spinning. Plz wait or again press again to exit." , Snackbar.LENGTH_SHORT ).show ();
            return;
        }

        LevelPlayInterstitialAd levelPlayInterstitialAd = MainActivity.levelPlayInterstitialAd;
        if ( levelPlayInterstitialAd != null && levelPlayInterstitialAd.isAdReady () )
        {
            // The warning depends only on the interstitial being ready, not on whether
            // showInterstitialAd will show it.
            Snackbar.make ( findViewById ( R.id.X ) , "This action may contains Ads" , Snackbar.LENGTH_SHORT ).show ();
        }

        // Set before showInterstitialAd so that a rewarded offer shown on exit uses the leaving
        // text and its SKIP finishes.
        isBackButtonPressed = true;

        // With no spin in this instance, the stored value is left untouched.
        if ( spinCount > 0 )
        {
            Global.getSharedPreference ( getApplicationContext () ).preferences.edit ()
                    .putInt ( REWARD_COUNT_KEY , totalRewardPoints ).apply ();
        }

        // When showInterstitialAd reports that an ad or offer is showing, the activity stays open.
        if ( !showInterstitialAd () )
        {
            super.onBackPressed ();
            finish ();
        }
    }

    /**
     * Asks before sharing; OK opens a chooser for a result, and onActivityResult later credits the
     * points.
     */
    public void onClickShareLink ( int rewardPoints )
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder ( RewardsSpinActivity.this );
        builder.setTitle ( R.string.c );
        builder.setMessage ( "Share this app with your friends and get 30 reward points!" );
        builder.setPositiveButton ( "OK" , new DialogInterface.OnClickListener ()
        {
            public void onClick ( DialogInterface dialog , int which )
            {
                Intent intent = new Intent ();
                intent.setAction ( Intent.ACTION_SEND );
                intent.putExtra ( Intent.EXTRA_TEXT , Utils.getShareMessage ( getApplicationContext () ) );
                intent.putExtra ( Intent.EXTRA_SUBJECT , getString ( R.string.c ) );
                intent.setType ( "text/plain" );
                // The amount also travels as an extra on the share intent.
                intent.putExtra ( "winRewards" , rewardPoints );
                startActivityForResult ( Intent.createChooser ( intent , "Share with" ) , REQUEST_SHARE_RESULT );
            }
        } );
        builder.create ().show ();
    }

    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.f );

        if ( getSupportActionBar () != null )
        {
            getSupportActionBar ().show ();
            getSupportActionBar ().setDisplayShowHomeEnabled ( true );
            getSupportActionBar ().setDisplayHomeAsUpEnabled ( true );
        }

        // Exposes this instance through a static field of MainActivity.
        MainActivity.otherActivityInstance = this;
        // The items must exist before addWheelItems hands them to the wheel.
        generateWheelItems ();

        startButton = findViewById ( R.id.Z );
        startButton.startAnimation ( AnimationUtils.loadAnimation ( getApplicationContext () , R.anim.a ) );

        rewardText = findViewById ( R.id.W );
        // With no points yet, the label keeps its layout text.
        if ( totalRewardPoints > 0 )
        {
            rewardText.setText ( totalRewardPoints + " points" );
        }

        luckyWheel = findViewById ( R.id.R );

        luckyWheel.addWheelItems( wheelItems );
        // Taps on the wheel do nothing, so spins only start from the start button.
        luckyWheel.setClickable ( false );
        luckyWheel.setTarget ( 1 );

        // Called when the wheel lands. It ends the spin state, shows the slot's outcome and
        // re-enables the start button, unless the activity is finishing.
        luckyWheel.setLuckyWheelReachTheTarget ( new OnLuckyWheelReachTheTarget ()
        {
            @Override
            public void a ( WheelItem item )
            {
                isSpinningWheel = false;
                if ( isFinishing () )
                {
                    return;
                }

                winRewardedMessage ( item );

                startButton.setClickable ( true );
                startButton.setTextColor ( getResources ().getColor ( android.R.color.white ) );
            }
        } );

        startButton.setOnClickListener ( new View.OnClickListener ()
        {
            @Override
            public void onClick ( View v )
            {
                isSpinningWheel = true;

                if ( isFinishing () )
                {
                    return;
                }

                luckyWheel.setTarget ( 1 );

                // Picking also counts the spin in spinCount.
                wheelTarget = pickWheelTarget ();
                if ( wheelTarget <= 0 )
                {
                    wheelTarget = 0;
                }


                try
                {
                    if ( !isFinishing () )
                    {
                        luckyWheel.rotateWheelTo ( wheelTarget );
                    }
                    else
                    {
                        return;
                    }

                }
                catch ( Exception e )
                {
                    // a failed rotation still disables the start button below
                }

                // The start button stays disabled until the landing callback enables it again,
                // which blocks a second spin during the first.
                startButton.setClickable ( false );
                startButton.setTextColor ( getResources ().getColor ( android.R.color.darker_gray ) );
            }
        } );

        blurPleaseWaitBackground = findViewById ( R.id.o );
        pleaseWaitButton = findViewById ( R.id.U );
        // Starts SDK init or an ad load so that an ad may be ready by the time a spin lands on the
        // ad slot.
        loadRewardedLevelPlayAds ();

        if ( MainActivity.enable_custom_ad_icon )
        {
            enableAdIcon ();
        }
    }

    /**
     * Drops the wheel's references to listeners that capture this activity.
     */
    @Override
    protected void onDestroy ()
    {
        super.onDestroy ();
        if ( luckyWheel != null )
        {
            luckyWheel.setOnClickListener ( null );
        }
        if ( luckyWheel != null )
        {
            luckyWheel.setLuckyWheelReachTheTarget ( null );
        }
    }

    /**
     * The up arrow goes through onBackPressed, so it gets the same exit ad and point saving.
     */
    @Override
    public boolean onOptionsItemSelected ( MenuItem item )
    {
        if ( item.getItemId () == android.R.id.home )
        {
            onBackPressed ();
            return true;
        }
        return super.onOptionsItemSelected ( item );
    }

    @Override
    protected void onPause ()
    {
        super.onPause ();

    }

    @Override
    protected void onResume ()
    {
        super.onResume ();

    }

    /**
     * The label only changes when the animation ends, so the old total shows while it plays; a
     * null label skips both steps.
     */
    void setTextWithAnimation ( String text )
    {
        Animation animation = AnimationUtils.loadAnimation ( getApplicationContext () , R.anim.a );
        animation.setAnimationListener ( new Animation.AnimationListener ()
        {
            @Override
            public void onAnimationStart ( Animation animation )
            {

            }

            @Override
            public void onAnimationEnd ( Animation animation )
            {
                if ( rewardText != null )
                {
                    rewardText.setText ( text );
                }
            }

            @Override
            public void onAnimationRepeat ( Animation animation )
            {

            }
        } );
        if ( rewardText != null )
        {
            rewardText.startAnimation ( animation );
        }
    }

    /**
     * Opens the link held in the remote config value; if no activity can handle it, startActivity
     * throws and a snackbar reports it.
     */
    public void showAdIconAds ( View view )
    {
        String url = MainActivity.firebaseRemoteConfig.getString ( "enable_custom_link_ad_link" );
        try
        {
            startActivity ( new Intent ( Intent.ACTION_VIEW , Uri.parse ( url ) ) );
        }
        catch ( Exception e )
        {
            Snackbar.make ( findViewById ( R.id.X ) , "No any activity found to open this link" , Snackbar.LENGTH_SHORT ).show ();
        }
    }

    /**
     * Returns true when an offer or interstitial is on its way, which keeps onBackPressed from
     * leaving. Both cases need no granted reward: more than two spins with a ready rewarded ad
     * shows the offer dialog, and otherwise more than one spin with a ready interstitial shows it
     * after a delay.
     */
    public boolean showInterstitialAd ()
    {
        if ( showInterstitialAdCalled )
        {
            return false;
        }

        // The rewarded offer does not set showInterstitialAdCalled, so each back press can offer
        // it again. For example, spinCount 3 with no ready rewarded ad falls through to the
        // interstitial case.
        if ( countRewarded == 0 && spinCount > 2 && mRewardedAd != null && mRewardedAd.isAdReady () )
        {
            showRewardAdPlayDialog ();

            return true;
        }
        else if ( countRewarded == 0 && spinCount > 1 )
        {
            if ( MainActivity.levelPlayInterstitialAd != null && MainActivity.levelPlayInterstitialAd.isAdReady () )
            {
                showInterstitialAdCalled = true;

                // The interstitial shows one second later, after the please-wait overlay set up
                // below is on screen.
                pleaseWaitButton.postDelayed ( new Runnable ()
                {
                    @Override
                    public void run ()
                    {

                        MainActivity.levelPlayInterstitialAd.showAd ( RewardsSpinActivity.this );

                    }
                } , 1000 );
            }
        }

        // Only when an interstitial was queued does this cover the screen with the please-wait
        // overlay and hide the start button.
        if ( showInterstitialAdCalled )
        {
            blurPleaseWaitBackground.setVisibility ( View.VISIBLE );
            // The empty click listener makes the overlay take taps, so views under it get none.
            blurPleaseWaitBackground.setOnClickListener ( (view) ->
            {
                // do nothing
            } );

            pleaseWaitButton.setVisibility ( View.VISIBLE );
            blurPleaseWaitBackground.bringToFront ();

            startButton.setVisibility ( View.INVISIBLE );
        }

        return showInterstitialAdCalled;
    }
}
