/*
 * Supplies the device, app and SDK fields sent with requests. Each value is read fresh on every
 * call from Android settings, Build, the package manager, the SDK entry point or the current
 * session. One instance per process is built on the first getInstance call, and any context passed
 * to later calls is ignored.
 */
package com.torrora.android.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.config.SdkConfig;
import com.torrora.android.sdk.service.SessionManager;

/**
 * 请求所带的设备与SDK信息
 */
public class DeviceInfo {

  private static DeviceInfo instance;
  private final Context context;

  private DeviceInfo(Context context) {
    this.context = context.getApplicationContext();
  }

  public static synchronized DeviceInfo getInstance(Context context) {
    if (instance == null) {
      instance = new DeviceInfo(context);
    }
    return instance;
  }

  public String getSdkVersion() {
    return SdkConfig.SDK_VERSION;
  }

  public String getGameVersion() {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (Exception e) {
      // Any lookup failure, such as the package not being found, yields an empty string instead of
      // an exception.
      return "";
    }
  }

  public String getDeviceId() {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  @SuppressWarnings("deprecation")
  public String getSerialNum() {
    return Build.SERIAL;
  }

  /**
   * 由 Build 各字段长度拼成的伪设备号
   */
  public String getDevIdShort() {
    String[] fields = {Build.BOARD, Build.BRAND, Build.DEVICE, Build.DISPLAY, Build.HOST, Build.ID,
        Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.TAGS, Build.TYPE, Build.USER};
    // Each of the 12 fields adds one digit after "35": its length mod 10, or 0 when null. The
    // result is therefore always 14 digits; for example, a BRAND of "google" adds 6.
    StringBuilder sb = new StringBuilder("35");
    for (String field : fields) {
      sb.append(field == null ? 0 : field.length() % 10);
    }
    return sb.toString();
  }

  public String getPlatform() {
    return "android";
  }

  public String getProductCode() {
    return QuickGameSDKImpl.getInstance().getProductCode();
  }

  public String getChannelCode() {
    return QuickGameSDKImpl.getInstance().getChannelCode();
  }

  public String getAuthToken() {
    SessionManager.Session session = SessionManager.getInstance().getSession();
    QGUserData userData = session == null ? null : session.getUserData();
    // Null when no session exists or the session holds no user.
    return userData == null ? null : userData.getAuthToken();
  }

  public String getTime() {
    // Whole seconds since the Unix epoch, as text.
    return String.valueOf(System.currentTimeMillis() / 1000);
  }
}
