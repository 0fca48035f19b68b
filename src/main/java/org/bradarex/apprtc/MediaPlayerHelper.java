/*
 * Plays one media file onto a SurfaceHolder, doing all player work on its own background
 * HandlerThread. The constructor starts the thread. init, prepareAndStart and release each post a
 * task to that thread's looper, and the tasks run one at a time in the order they were posted. So
 * init must be called before prepareAndStart, because the player object is only created inside
 * init's task. Setup failures are not thrown to the caller; they are reported through
 * onMediaPlayerCompletion.
 */
package org.bradarex.apprtc;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;

/**
 * MediaPlayerHelper allows you to play Videos on a SurfaceView
 */

public class MediaPlayerHelper {
    private MediaPlayer mediaPlayer;
    /**
     * Only touched on the player thread; once true, later prepareAndStart calls only rebind the
     * display surface and skip setup.
     */
    private boolean started = false;
    private final HandlerThread playerThread;
    private final Handler playerHandler;
    private Callbacks callbacks;
    /**
     * Milliseconds the player thread sleeps between prepare and start, blocking any other queued
     * task for that long.
     */
    private long prepareDelay;

    public interface Callbacks {
        public void onMediaPlayerStarted();
        public void onMediaPlayerCompletion();
    }

    public MediaPlayerHelper() {
        playerThread = new HandlerThread("MediaPlayerHelper");
        playerThread.start();
        playerHandler = new Handler(playerThread.getLooper());
    }

    /**
     * Precondition for prepareAndStart; a prepareAndStart task posted before this one would run
     * with no player created.
     */
    public void init(long prepareDelay, Callbacks callbacks) {
        this.prepareDelay = prepareDelay;
        this.callbacks = callbacks;
        playerHandler.post(() -> {
            mediaPlayer = new MediaPlayer();
            // Uses the callbacks argument captured by this lambda, so a later change to the field
            // does not affect completion reports.
            mediaPlayer.setOnCompletionListener((mediaPlayer) -> {
                if(callbacks != null) {
                    callbacks.onMediaPlayerCompletion();
                }
            });

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build();
            mediaPlayer.setAudioAttributes(audioAttributes);
        });
    }

    public void prepareAndStart(SurfaceHolder surfaceHolder, String path) {

        playerHandler.post(() -> {
            AnrTracker.getInstance().logActivity(40);
            try {
                // A display failure is reported as completion but does not return, so data source
                // setup still continues below.
                mediaPlayer.setDisplay(surfaceHolder);
            } catch (Exception e) {
                AnrTracker.getInstance().logActivity(39);
                if(callbacks != null) {
                    callbacks.onMediaPlayerCompletion();
                }
            }
            if(!started) {
                try {
                    mediaPlayer.setDataSource(path);
                } catch(Exception e) {
                    if(callbacks != null) {
                        callbacks.onMediaPlayerCompletion();
                    }
                    return;
                }

                try {
                    mediaPlayer.prepare();
                } catch(Exception e) {
                    if(callbacks != null) {
                        callbacks.onMediaPlayerCompletion();
                    }
                    return;
                }

                try {
                    // A release posted during this sleep stays queued behind this task and runs
                    // only after start.
                    Thread.sleep(prepareDelay);
                } catch(InterruptedException e) {
                    // release posts its work to this same looper, so the player is released after
                    // this task returns; quitSafely still lets that queued task run.
                    release(); // interrupted during the start delay
                    return;
                }

                try {
                    mediaPlayer.start();
                } catch(Exception e) {
                    if(callbacks != null) {
                        callbacks.onMediaPlayerCompletion();
                    }
                    release();
                    return;
                }
                started = true;
                if(callbacks != null) {
                    callbacks.onMediaPlayerStarted();
                }
                AnrTracker.getInstance().logActivity(41);
            }
        });
    }

    public void release() {
        playerHandler.post(() -> {
            AnrTracker.getInstance().logActivity(61);
            if(mediaPlayer != null) {
                try {
                    mediaPlayer.release();
                } catch(Exception e) {
                    if(callbacks != null) {
                        callbacks.onMediaPlayerCompletion();
                    }
                }
                mediaPlayer = null;
            }
        });
        // quitSafely lets tasks already queued, including the release task just posted, finish
        // before the looper stops; posts made after that are not run.
        playerThread.quitSafely();
    }
}
