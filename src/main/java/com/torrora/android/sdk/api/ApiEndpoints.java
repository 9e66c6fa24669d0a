/*
 * Wraps each server operation in a static call that passes a fixed path and a parameter map to the
 * shared ConnectManager singleton, and returns its JSON reply. Every method except fetchServerList
 * posts through postRequest. That call puts an access URL in front of the path and retries across
 * the URLs. fetchServerList instead sends a GET to a separate list service. Callers such as
 * PaymentBinder pass the data and sign map built by RequestParamsBuilder. A connection that fails
 * on every URL comes back as an object with result false and a plain string error, not as null.
 */
package com.torrora.android.sdk.api;

import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no state, and each method returns only after the HTTP exchange ends, so PaymentBinder
 * makes these calls inside tasks it submits to the service.
 */
public class ApiEndpoints {

  /**
   * 获取Sdk服务器初始化参数
   */
  public static JSONObject initSystem(Map<String, String> params) {
    // Pass only a path here: postRequest prefixes it with whichever access URL last answered, so a
    // full host in the suffix would be appended to another host.
    return ConnectManager.getInstance().postRequest("/v1/system/init", params);
  }

  /**
   * 获取项目服务器列表数据
   */
  public static JSONObject fetchServerList() {

    // The only call here that takes no map and bypasses postRequest, so it gets no retry across
    // access URLs and no marker-based choice of post method.
    return ConnectManager.getInstance().fetchServerList();
  }

  public static JSONObject checkAuthLayout(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/auth/jianchaLayLx", params);
  }

  public static JSONObject viewMigrationCode(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/auth/viewMigCode", params);
  }

  /**
   * 检查游客 是否注册
   */
  public static JSONObject checkRegisterVisitor(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/user/ckRegVistor", params);
  }

  /**
   * [激活CDKey]
   */
  public static JSONObject activateCdKey(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/user/actCdKey", params);
  }

  /**
   * [自动登录操作]
   */
  public static JSONObject autoLogin(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/user/autoLogin", params);
  }

  /**
   * [登录操作]
   */
  public static JSONObject loginByName(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/user/loginByName", params);
  }

  public static JSONObject loginByOtherSdk(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/user/userLoginByOtherSdk", params);
  }

  public static JSONObject registerUser(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/user/registerUser", params);
  }

  /**
   * [获取用户信息]
   */
  public static JSONObject getUserInfo(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/auth/getUserInfo", params);
  }

  /**
   * [绑定邮箱]
   */
  public static JSONObject bindMail(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/auth/bindMail", params);
  }

  public static JSONObject registerVisitor(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/user/registerVisitor", params);
  }

  /**
   * [邮件发送验证码]
   */
  public static JSONObject sendCodeByEmail(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/user/sendCodeByEmail", params);
  }

  /**
   * [修改密码]
   */
  public static JSONObject changePassword(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/auth/changePassword", params);
  }

  /**
   * [找回密码]
   */
  public static JSONObject findPasswordByEmail(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/user/findPassByEmail", params);
  }

  public static JSONObject bindOtherSdk(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/auth/userBindOtherSdk", params);
  }

  public static JSONObject unbindOtherSdk(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/auth/unBindOtherInfo", params);
  }

  /**
   * [上传用户角色信息]
   */
  public static JSONObject setGameRoleInfo(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/auth/setGameRoleInfo", params);
  }

  /**
   * [获取公告信息]
   */
  public static JSONObject getNotice(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/system/getNotice", params);
  }

  public static JSONObject getServerAgreement(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/user/getServerAgreement", params);
  }

  public static JSONObject deleteUserAccount(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/auth/cUserTrash", params);
  }

  public static JSONObject createOrder(Map<String, String> params) {
    // Used by both requestPayOrder and requestRepayOrder; on success PaymentBinder copies
    // data.orderNo from this reply onto the caller's order object.
    return ConnectManager.getInstance().postRequest("/v1/auth/createOrder", params);
  }

  public static JSONObject verifyGooglePlay(Map<String, String> params) {
    // ConnectManager looks for the substring "postGooglePlayVerify" in this path to start and stop
    // LogTracker for some hosts, so renaming the path silently changes that behaviour.
    return ConnectManager.getInstance().postRequest("/v1/user/postGooglePlayVerify ", params);
  }


  public static JSONObject verifyOnestore(Map<String, String> params) {
    // Shared by verifyOnestorePurchase and verifyOnestoreHistory, which differ only in the
    // broadcast action they pick from this reply.
    return ConnectManager.getInstance().postRequest("/v1/user/postOnestoreVerify", params);
  }

  public static JSONObject getAgreement(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/system/getAgreement", params);
  }

  public static JSONObject initFacebook(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/auth/fbActInit", params);
  }


  /**
   * The four event calls below go through the same postRequest flow as the rest and differ only in
   * the path suffix.
   */
  public static JSONObject facebookLikeEvent(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/auth/fbLikeEvent", params);
  }

  public static JSONObject facebookInviteEvent(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/auth/fbInviteEvent", params);
  }

  public static JSONObject facebookShareEvent(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/auth/fbShareEvent", params);
  }

  public static JSONObject facebookClaimEvent(Map<String, String> params) {
    return ConnectManager.getInstance().postRequest("/v1/auth/fbUserClaimEvent", params);
  }
}
