/*
 * Logs at info level when a timed span starts, and how many milliseconds passed when it stops.
 * Timing uses the elapsed-since-boot clock, so wall-clock changes do not affect it. The shared
 * instance keeps only one start time, so a new start resets it.
 */
package com.torrora.android.sdk.utils.log;

import android.content.Context;
import android.os.SystemClock;

/**
 * 记录一次请求 (如 Google Play 校验) 从开始到结束的耗时
 */
public class LogTracker {

  private static LogTracker instance;
  private final Context context;
  private long startTime;

  private LogTracker(Context context) {
    this.context = context;
  }

  public static synchronized LogTracker getInstance(Context context) {
    if (instance == null) {
      instance = new LogTracker(context);
    }
    return instance;
  }

  public void start() {
    startTime = SystemClock.elapsedRealtime();
    QGLog.i("QGLogTracker", "start tracking in " + context.getPackageName());
  }

  public void stop() {
    QGLog.i("QGLogTracker", "stop tracking after " + (SystemClock.elapsedRealtime() - startTime) + " ms");
  }
}
