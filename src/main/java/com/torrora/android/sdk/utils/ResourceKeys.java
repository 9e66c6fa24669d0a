/*
 * Groups Android string resource ids by purpose, here the default error text.
 */
package com.torrora.android.sdk.utils;

import com.torrora.android.sdk.R;

public class ResourceKeys {

  public static class ErrorKeys {
    public static final int defaultError = R.string.qg_default_error;
  }
}
