/*
 * Returns the product key given to init, or null before init runs.
 */
package com.torrora.android.sdk.utils;

import com.torrora.android.sdk.QuickGameSDKImpl;

/**
 * 提供游戏初始化时传入的产品密钥
 */
public class KeyProvider {

  public String getKey() {
    return QuickGameSDKImpl.getInstance().getProductKey();
  }
}
