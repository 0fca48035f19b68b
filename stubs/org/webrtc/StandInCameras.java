// Part of the stand-in for the WebRTC Android SDK (org.webrtc): the two cameras every device here
// has ("0" faces back, "1" faces front) and their capturer, which sends solid frames (a different
// colour per camera) and switches between them.
package org.webrtc;

import java.util.Arrays;
import java.util.List;

class StandInCameras implements CameraEnumerator {
  private static final String[] NAMES = {"0", "1"};

  @Override
  public String[] getDeviceNames() {
    return NAMES.clone();
  }

  @Override
  public boolean isFrontFacing(String deviceName) {
    return "1".equals(deviceName);
  }

  @Override
  public boolean isBackFacing(String deviceName) {
    return "0".equals(deviceName);
  }

  @Override
  public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
    return Arrays.asList(new CameraEnumerationAndroid.CaptureFormat(1280, 720, 0, 30000),
        new CameraEnumerationAndroid.CaptureFormat(640, 480, 0, 30000),
        new CameraEnumerationAndroid.CaptureFormat(320, 240, 0, 30000));
  }

  @Override
  public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
    // An unknown name gives null here, while the SDK's camera capturer throws
    // IllegalArgumentException for it.
    if (!Arrays.asList(NAMES).contains(deviceName)) {
      return null;
    }
    return new Capturer(deviceName, eventsHandler);
  }

  static final class Capturer extends SolidColorCapturer implements CameraVideoCapturer {
    private volatile String cameraName;
    private final CameraEventsHandler eventsHandler;

    Capturer(String cameraName, CameraEventsHandler eventsHandler) {
      this.cameraName = cameraName;
      this.eventsHandler = eventsHandler;
    }

    @Override
    int[] yuv() {
      // Front: a light orange; back: a light blue.
      return "1".equals(cameraName) ? new int[] {170, 90, 180} : new int[] {140, 170, 100};
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
      if (eventsHandler != null) {
        eventsHandler.onCameraOpening(cameraName);
      }
      super.startCapture(width, height, framerate);
      if (eventsHandler != null) {
        // Reported as soon as capture starts here, while the SDK waits for the first camera frame.
        eventsHandler.onFirstFrameAvailable();
      }
    }

    @Override
    public void stopCapture() throws InterruptedException {
      super.stopCapture();
      if (eventsHandler != null) {
        eventsHandler.onCameraClosed();
      }
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
      switchCamera(switchEventsHandler, "1".equals(cameraName) ? "0" : "1");
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler, String name) {
      if (!Arrays.asList(NAMES).contains(name)) {
        if (switchEventsHandler != null) {
          switchEventsHandler.onCameraSwitchError("Attempted to switch to unknown camera device " + name);
        }
        return;
      }
      // Switches even when the camera is not capturing, where the SDK reports a switch error.
      cameraName = name;
      if (switchEventsHandler != null) {
        switchEventsHandler.onCameraSwitchDone("1".equals(name));
      }
    }
  }
}
