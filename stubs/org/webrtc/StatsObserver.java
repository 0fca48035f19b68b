// Stand-in for the WebRTC Android SDK (org.webrtc): receives legacy stats.
package org.webrtc;

public interface StatsObserver {
  void onComplete(StatsReport[] reports);
}
