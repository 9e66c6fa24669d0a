/*
 * Immutable pair of the signed-in user's id and auth token. DeviceInfo reads the token through the
 * current session.
 */
package com.torrora.android.sdk.bean;

/**
 * 登录用户
 */
public class QGUserData {

  private final String uid;
  private final String authToken;

  public QGUserData(String uid, String authToken) {
    this.uid = uid;
    this.authToken = authToken;
  }

  public String getUid() {
    return uid;
  }

  public String getAuthToken() {
    return authToken;
  }
}
