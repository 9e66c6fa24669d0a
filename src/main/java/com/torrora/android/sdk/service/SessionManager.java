/*
 * Keeps the one current login session for the whole process. startSession replaces it, and
 * getSession returns null until the first call.
 */
package com.torrora.android.sdk.service;

import com.torrora.android.sdk.bean.QGUserData;

/**
 * 当前登录会话; 登录成功后由 startSession 放入用户
 */
public class SessionManager {

  /**
   * Volatile, so a session set on one thread is visible to readers on other threads.
   */
  private volatile Session session;

  private SessionManager() {
  }

  private static class InstanceHolder {
    private static SessionManager instance = new SessionManager();
  }

  public static SessionManager getInstance() {
    return InstanceHolder.instance;
  }

  public Session getSession() {
    return session;
  }

  public void startSession(QGUserData userData) {
    session = new Session(userData);
  }

  public static class Session {

    private final QGUserData userData;

    Session(QGUserData userData) {
      this.userData = userData;
    }

    public QGUserData getUserData() {
      return userData;
    }
  }
}
