/*
 * Drives AppRTCAudioManager under Robolectric. Each test sets Global.useSpeakerPhone, creates the
 * manager and starts it with a recorder that logs every event as a string. It then checks the
 * selected device, the system AudioManager's mode and speakerphone, and the event log. Whether the
 * device has an earpiece follows from the telephony feature flag.
 */
package org.bradarex.apprtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The call's audio route (speaker button): stored choice, earpiece only on phones, restore. */
@RunWith(RobolectricTestRunner.class)
public class AppRTCAudioManagerTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final AudioManager system = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
  private final List<String> events = new ArrayList<>();
  /**
   * Device changes are logged as "<selected> of <number available>", so "EARPIECE of 2" means the
   * earpiece was chosen with two devices available.
   */
  private final AppRTCAudioManager.AudioManagerEvents recorder = new AppRTCAudioManager.AudioManagerEvents() {
    @Override
    public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice selected, Set<AppRTCAudioManager.AudioDevice> available) {
      events.add(selected + " of " + available.size());
    }

    @Override
    public void onAudioFocusChanged(boolean hasAudioFocus) {
      events.add("focus " + hasAudioFocus);
    }
  };

  @After
  public void resetChoice() {
    // The choice is static, so a test's false would otherwise leak into the next test.
    Global.useSpeakerPhone = true;
  }

  @Test
  public void phoneStartsOnTheStoredChoiceSwitchesAndRestores() {
    shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
    Global.useSpeakerPhone = false;
    AppRTCAudioManager audio = AppRTCAudioManager.create(context);
    assertTrue(audio.hasEarpiece());

    audio.start(recorder);
    assertEquals(AudioManager.MODE_IN_COMMUNICATION, system.getMode());
    assertEquals(AppRTCAudioManager.AudioDevice.EARPIECE, audio.getSelectedAudioDevice());
    assertFalse(system.isSpeakerphoneOn());
    audio.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
    assertTrue(system.isSpeakerphoneOn());
    // Audio focus comes first, then the stored choice, then the switch.
    assertEquals("[focus true, EARPIECE of 2, SPEAKER_PHONE of 2]", events.toString());

    audio.stop();
    assertEquals(AudioManager.MODE_NORMAL, system.getMode());
    assertFalse(system.isSpeakerphoneOn());
  }

  @Test
  public void withoutAnEarpieceTheLoudspeakerStays() {
    // No telephony feature is set here, so the manager sees no earpiece.
    Global.useSpeakerPhone = false;
    AppRTCAudioManager audio = AppRTCAudioManager.create(context);
    assertFalse(audio.hasEarpiece());
    audio.start(recorder);
    audio.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
    // Asking for the earpiece leaves the loudspeaker selected and adds no event.
    assertEquals(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE, audio.getSelectedAudioDevice());
    assertEquals("[focus true, SPEAKER_PHONE of 1]", events.toString());
    audio.stop();
  }
}
