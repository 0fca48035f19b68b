/*
 * start saves the current mode, speakerphone and mute state, requests transient voice-call audio
 * focus, switches to communication mode with the microphone unmuted and then applies the chosen
 * route; stop restores those saved values and gives focus back. Both are guarded by running, so a
 * repeated start or stop does nothing. Route changes go through updateAudioDeviceState, which
 * touches the speakerphone and notifies events only when the wanted device differs from the one
 * already selected.
 */
package org.bradarex.apprtc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Audio routing of a call: communication mode and audio focus while the call runs, and the choice
 * between loudspeaker and earpiece. The call starts on the route stored in Global.useSpeakerPhone
 * (the loudspeaker when the device has no earpiece); the prior audio state is restored by stop.
 */
public class AppRTCAudioManager {
  private static final String TAG = "AppRTCAudioManager";

  public enum AudioDevice { SPEAKER_PHONE, EARPIECE }

  public interface AudioManagerEvents {
    // The selected device and the devices there are, after each change.
    void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);

    void onAudioFocusChanged(boolean hasAudioFocus);
  }

  private final Context appContext;
  private final AudioManager audioManager;
  private AudioManagerEvents events;
  private boolean running;
  /**
   * MODE_INVALID until start saves the real mode.
   */
  private int savedAudioMode = AudioManager.MODE_INVALID;
  private boolean savedIsSpeakerPhoneOn;
  private boolean savedIsMicrophoneMute;
  /**
   * Device the route should be on; selectedAudioDevice is the one last applied.
   */
  private AudioDevice defaultAudioDevice;
  private AudioDevice selectedAudioDevice;
  private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;

  static AppRTCAudioManager create(Context context) {
    return new AppRTCAudioManager(context);
  }

  private AppRTCAudioManager(Context context) {
    appContext = context;
    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
  }

  public void start(AudioManagerEvents audioManagerEvents) {
    if (running) return;
    running = true;
    events = audioManagerEvents;
    savedAudioMode = audioManager.getMode();
    savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
    savedIsMicrophoneMute = audioManager.isMicrophoneMute();

    audioFocusChangeListener = focusChange -> {
      // A ducking loss counts as still having focus, since playback may go on at a lower volume.
      boolean hasFocus = focusChange == AudioManager.AUDIOFOCUS_GAIN
          || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
          || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
          || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
      // events is null after stop, so focus callbacks arriving later are ignored.
      if (events != null) events.onAudioFocusChanged(hasFocus);
    };
    int result = audioManager.requestAudioFocus(audioFocusChangeListener,
        AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) Log.e(TAG, "Audio focus request failed");
    // Reported directly without a null check, so start needs a non-null events object.
    events.onAudioFocusChanged(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);

    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    audioManager.setMicrophoneMute(false);
    // Set before updateAudioDeviceState so the first call sees a device that differs from the
    // still-null selection and applies it.
    defaultAudioDevice = Global.useSpeakerPhone || !hasEarpiece() ? AudioDevice.SPEAKER_PHONE : AudioDevice.EARPIECE;
    updateAudioDeviceState();
  }

  public void stop() {
    if (!running) return;
    running = false;
    audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
    audioManager.setMicrophoneMute(savedIsMicrophoneMute);
    audioManager.setMode(savedAudioMode);
    audioManager.abandonAudioFocus(audioFocusChangeListener);
    audioFocusChangeListener = null;
    events = null;
  }

  /** Phones (devices with telephony) have an earpiece. */
  public boolean hasEarpiece() {
    return appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
  }

  public AudioDevice getSelectedAudioDevice() {
    return selectedAudioDevice;
  }

  /** Routes the call to the given device; the earpiece only where there is one. */
  public void setDefaultAudioDevice(AudioDevice defaultDevice) {
    // An earpiece request on a device without telephony falls back to the loudspeaker.
    defaultAudioDevice = defaultDevice == AudioDevice.EARPIECE && !hasEarpiece()
        ? AudioDevice.SPEAKER_PHONE : defaultDevice;
    // While stopped the value is only stored, and the next start replaces it with its own default.
    if (running) updateAudioDeviceState();
  }

  private void updateAudioDeviceState() {
    Set<AudioDevice> audioDevices = new HashSet<>();
    audioDevices.add(AudioDevice.SPEAKER_PHONE);
    if (hasEarpiece()) audioDevices.add(AudioDevice.EARPIECE);
    // Equal devices return before any change or callback, so choosing the current device again is
    // silent.
    if (defaultAudioDevice == selectedAudioDevice) return;
    audioManager.setSpeakerphoneOn(defaultAudioDevice == AudioDevice.SPEAKER_PHONE);
    selectedAudioDevice = defaultAudioDevice;
    // Passes a read-only view; the set holds the loudspeaker plus the earpiece on telephony
    // devices.
    if (events != null) events.onAudioDeviceChanged(selectedAudioDevice, Collections.unmodifiableSet(audioDevices));
  }
}
