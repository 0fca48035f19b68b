package org.bradarex.apprtc;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.webrtc.StatsReport;

/**
 * Heads-up display of the call statistics: the CPU load and the stats reports of the peer
 * connection as text. It shows only when the arguments carry org.bradarex.apprtc.DISPLAY_HUD.
 */
public class HudFragment extends Fragment {
  private TextView statsView;
  private CpuMonitor cpuMonitor;
  private boolean displayHud;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    statsView = new TextView(getActivity());
    statsView.setTextColor(Color.WHITE);
    statsView.setTextSize(10);
    Bundle args = getArguments();
    displayHud = args != null && args.getBoolean("org.bradarex.apprtc.DISPLAY_HUD", false);
    statsView.setVisibility(displayHud ? View.VISIBLE : View.INVISIBLE);
    return statsView;
  }

  public void setCpuMonitor(CpuMonitor cpuMonitor) {
    this.cpuMonitor = cpuMonitor;
  }

  /** One line for the CPU load, then each report's id and values. */
  public void updateEncoderStatistics(final StatsReport[] reports) {
    if (!isResumed() || !displayHud || statsView == null) return;
    StringBuilder text = new StringBuilder();
    if (cpuMonitor != null) text.append("CPU%: ").append(cpuMonitor.getCpuUsage()).append('\n');
    for (StatsReport report : reports) {
      text.append(report.type).append(' ').append(report.id).append('\n');
      for (StatsReport.Value value : report.values) {
        text.append("  ").append(value.name).append(": ").append(value.value).append('\n');
      }
    }
    statsView.setText(text.toString());
  }
}
