package org.bradarex.apprtc;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Samples the system CPU load from /proc/stat every two seconds while resumed. The load is the
 * share of non-idle time between two samples, in percent.
 */
public class CpuMonitor {
  private static final String TAG = "CpuMonitor";
  private static final int CPU_STAT_SAMPLE_PERIOD_MS = 2000;
  private static final File PROC_STAT = new File("/proc/stat");

  private ScheduledExecutorService executor;
  private long lastTotal;
  private long lastIdle;
  private volatile int cpuUsage;

  public static boolean isSupported() {
    return PROC_STAT.canRead();
  }

  public CpuMonitor(Context context) {
    scheduleCpuUtilizationTask();
  }

  public synchronized void pause() {
    if (executor != null) {
      executor.shutdownNow();
      executor = null;
    }
  }

  public synchronized void resume() {
    if (executor == null) scheduleCpuUtilizationTask();
  }

  /** CPU load in percent from the last two samples. */
  public int getCpuUsage() {
    return cpuUsage;
  }

  private synchronized void scheduleCpuUtilizationTask() {
    lastTotal = 0;
    lastIdle = 0;
    executor = Executors.newSingleThreadScheduledExecutor(r -> {
      Thread thread = new Thread(r, "CpuMonitor");
      thread.setDaemon(true);
      return thread;
    });
    executor.scheduleAtFixedRate(this::sampleCpuUtilization, 0, CPU_STAT_SAMPLE_PERIOD_MS,
        TimeUnit.MILLISECONDS);
  }

  // First line: "cpu user nice system idle iowait irq softirq steal ..." in clock ticks.
  private void sampleCpuUtilization() {
    try (BufferedReader reader = new BufferedReader(new FileReader(PROC_STAT))) {
      String[] fields = reader.readLine().trim().split("\\s+");
      long total = 0;
      for (int i = 1; i < fields.length && i <= 8; i++) total += Long.parseLong(fields[i]);
      long idle = Long.parseLong(fields[4]) + (fields.length > 5 ? Long.parseLong(fields[5]) : 0);
      long deltaTotal = total - lastTotal;
      if (lastTotal > 0 && deltaTotal > 0) {
        cpuUsage = (int) (100 * (deltaTotal - (idle - lastIdle)) / deltaTotal);
      }
      lastTotal = total;
      lastIdle = idle;
    } catch (IOException | RuntimeException e) {
      Log.e(TAG, "Can not read " + PROC_STAT, e);
    }
  }
}
