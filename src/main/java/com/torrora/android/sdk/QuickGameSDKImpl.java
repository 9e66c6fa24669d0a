/*
 * Holds the product parameters the game passes at start-up in one process-wide instance, and other
 * classes read them back through the getters. Every getter returns null until init has run.
 */
package com.torrora.android.sdk;

import android.content.Context;

/**
 * SDK入口: 游戏启动时调用 init, 传入产品参数
 */
public class QuickGameSDKImpl {

  private Context context;
  private String productCode;
  private String productKey;
  private String channelCode;

  private QuickGameSDKImpl() {
  }

  private static class InstanceHolder {
    /**
     * The holder class loads on the first getInstance call, so the single instance is created
     * then, through JVM class initialisation.
     */
    private static QuickGameSDKImpl instance = new QuickGameSDKImpl();
  }

  public static QuickGameSDKImpl getInstance() {
    return InstanceHolder.instance;
  }

  /**
   * 游戏最先调用: productKey 为加密与签名所用的 AES 密钥 (16/24/32 字节)
   */
  public void init(Context context, String productCode, String productKey, String channelCode) {
    // Keeps the application context rather than the one passed in, so an Activity passed here is
    // not held for the life of the process.
    this.context = context.getApplicationContext();
    this.productCode = productCode;
    this.productKey = productKey;
    this.channelCode = channelCode;
  }

  public Context getContext() {
    return context;
  }

  public String getProductCode() {
    return productCode;
  }

  public String getProductKey() {
    return productKey;
  }

  public String getChannelCode() {
    return channelCode;
  }
}
