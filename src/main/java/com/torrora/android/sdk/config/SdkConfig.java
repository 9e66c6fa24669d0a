package com.torrora.android.sdk.config;

public class SdkConfig {

  public static final String SDK_VERSION = "1.0.0";

  /**
   * true: 游戏启动时补单校验; false: 非支付流程中校验
   */
  public static boolean onStart = false;
}
