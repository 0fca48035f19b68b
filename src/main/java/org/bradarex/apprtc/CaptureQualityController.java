/*
 * Turns a capture quality slider position into a resolution and frame rate from a fixed list of
 * six formats. Each move recomputes a target bandwidth, picks the best format for it with the
 * comparator, and updates the label. The chosen values are sent to OnCallEvents only when the user
 * lifts their finger. The comparator reads targetBandwidth, so that field must be set before
 * Collections.max runs.
 */
package org.bradarex.apprtc;

import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.webrtc.CameraEnumerationAndroid.CaptureFormat;

// Helper class for captureQualitySlider.
public class CaptureQualityController implements SeekBar.OnSeekBarChangeListener {
  private final List<CaptureFormat> captureFormats;
  private TextView qualityLabel;
  private CallFragment.OnCallEvents callEvents;
  private int width;
  private int height;
  private int framerate;
  private double targetBandwidth;

  public CaptureQualityController(TextView qualityLabel, CallFragment.OnCallEvents callEvents) {
    captureFormats = Arrays.asList(
        new CaptureFormat(1280, 720, 0, 30000),
        new CaptureFormat(960, 540, 0, 30000),
        new CaptureFormat(640, 480, 0, 30000),
        new CaptureFormat(480, 360, 0, 30000),
        new CaptureFormat(320, 240, 0, 30000),
        new CaptureFormat(256, 144, 0, 30000));
    this.qualityLabel = qualityLabel;
    this.callEvents = callEvents;
  }

  private int estimateFps(double bandwidth, CaptureFormat format) {
    final int maxFps = format.framerate.max;
    final int pixels = format.width * format.height;
    // Frame rates here are scaled by 1000, so a max of 30000 means 30 fps. Bandwidth divided by
    // pixels is capped at that max, then divided by 1000 and rounded to whole fps.
    return (int) Math.round(Math.min(maxFps, (int) Math.round(bandwidth / pixels)) / 1000.0);
  }

  private final Comparator<CaptureFormat> formatComparator = new Comparator<CaptureFormat>() {
    @Override
    public int compare(CaptureFormat format1, CaptureFormat format2) {
      final int score1 = estimateFps(targetBandwidth, format1);
      final int score2 = estimateFps(targetBandwidth, format2);

      // Once both reach 15fps (or are equal), prefer the larger resolution; otherwise the higher framerate.
      if (score1 >= 15 && score2 >= 15 || score1 == score2) {
        return format1.width * format1.height - format2.width * format2.height;
      }

      return score1 - score2;
    }
  };

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Position 0 clears the format to 0x0 at 0 fps and shows a separate label. That zero format is
    // what onStopTrackingTouch then sends.
    if (progress == 0) {
      width = 0;
      height = 0;
      framerate = 0;
      qualityLabel.setText(R.string.d);
      return;
    }

    long maxBandwidth = Long.MIN_VALUE;
    for (CaptureFormat format : captureFormats) {
      // The cast to long is needed because 1280 * 720 * 30000 = 27,648,000,000 exceeds the int
      // range.
      final long bandwidth = (long) format.width * format.height * format.framerate.max;
      maxBandwidth = Math.max(maxBandwidth, bandwidth);
    }

    // The curve is exponential: 100 gives the full maximum, and 50 gives (e^1.5 - 1) / (e^3 - 1) ≈
    // 0.182 of it, about 5.04e9, which selects 640x480 at 16 fps.
    targetBandwidth = (Math.exp(progress / 100.0 * 3) - 1) / (Math.exp(3) - 1) * maxBandwidth;
    final CaptureFormat format = Collections.max(captureFormats, formatComparator);

    width = format.width;
    height = format.height;
    framerate = estimateFps(targetBandwidth, format);

    qualityLabel.setText(String.format(
        qualityLabel.getContext().getString(R.string.c), width, height, framerate));
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {}

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    callEvents.onCaptureFormatChange(width, height, framerate);
  }
}
