package org.bradarex.apprtc;

import android.view.View;

import java.util.Timer;

class CallFragment$1 implements View.OnClickListener {
    final CallFragment this$0;

    CallFragment$1(CallFragment fragment) {
        this.this$0 = fragment;
    }

    /**
     * Switches between earpiece and speaker; any device other than the earpiece switches to the
     * earpiece. The choice is stored in Global.useSpeakerPhone. Does nothing without an audio
     * manager.
     */
    @Override
    public void onClick(View v) {
        if (this.this$0.activity.audioManager == null) {
            return;
        }
        else {
            AnrTracker.getInstance().logActivity(83);
            // Disabled for a second; the timer task below enables it again.
            this.this$0.speakerButton.setEnabled(false);
            this.this$0.speakerButton.setAlpha(0.5f);
            if (this.this$0.activity.audioManager.getSelectedAudioDevice() == AppRTCAudioManager.AudioDevice.EARPIECE) {
                this.this$0.activity.audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                this.this$0.speakerButton.setBackgroundResource(R.drawable.d);
                Global.useSpeakerPhone = true;
            }
            else {
                this.this$0.activity.audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                this.this$0.speakerButton.setBackgroundResource(R.drawable.f);
                Global.useSpeakerPhone = false;
            }
            // Keeps the button disabled for 1000 ms, so repeated taps within a second are ignored.
            Timer speakerToggleTimer = new Timer("SpeakerToggleTimer");
            speakerToggleTimer.schedule(new CallFragment$1$1(this, speakerToggleTimer), 1000L);
            return;
        }
    }
}
