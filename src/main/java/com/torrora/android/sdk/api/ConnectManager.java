/*
 * Sends the SDK's HTTP requests through one lazily created singleton. fetchServerList builds a GET
 * URL from a list-service base and the Base64 of the first access URL. postRequest tries the
 * access URLs in turn and remembers in currentIndex the one that last answered, so later calls
 * start there. Substrings of the first access URL choose the list-service base, choose between
 * HttpUtils.post and postDirect, and decide whether LogTracker runs around Play verification.
 */
package com.torrora.android.sdk.api;

import android.util.Base64;
import android.util.Log;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.utils.log.LogTracker;

import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求层封装
 */
public class ConnectManager {

  /**
   * Public and mutable, so other code can replace the host list. Index 0 is the URL that every
   * marker check and the server-list host parameter read.
   */
  public static String[] accessUrls = {
      "http://pathx.sdkhost.example"
  };
  private static String serverListUrl = "";
  /**
   * Shared by every caller of the singleton; it carries the last working index from one
   * postRequest call to the next.
   */
  private int currentIndex = 0;


  private ConnectManager() {
  }

  /**
   * The holder class is loaded only on the first getInstance call, which gives lazy creation
   * without an explicit lock.
   */
  private static class InstanceHolder {
    private static ConnectManager instance = new ConnectManager();
  }

  public static ConnectManager getInstance() {
    return InstanceHolder.instance;
  }

  public JSONObject fetchServerList() {
    JSONObject result = null;
    Log.d("QGConnectManager", "开始获取备用域名地址...");

    // The system property "torrora.serverListUrl" points the list at another server
    serverListUrl = System.getProperty("torrora.serverListUrl",
        "http://203.0.113.10:89/api/serverlist?host=");
    // These checks run after the system property is read, so a matching marker in the first access
    // URL wins over any property value.
    if (accessUrls[0].contains("topgame")) {
      serverListUrl = "https://serverlist-a.example/api/serverlist?host=";
    }

    if (accessUrls[0].contains("happytomato")) {
      serverListUrl = "http://serverlist-b.example/api/serverlist?host=";
    }
    // The first access URL goes into the query as Base64 so that its own slashes and colons do not
    // break the host= parameter.
    String backEncode = Base64.encodeToString(accessUrls[0].getBytes(), Base64.DEFAULT);
    Log.d("QGConnectManager", "Base64---->" + backEncode);

    String finalUrl = serverListUrl + backEncode;
    Log.d("QGConnectManager", "final url = " + finalUrl);
    result = HttpUtils.get(finalUrl);
    // A null from HttpUtils.get is turned into the same result false shape that postRequest
    // returns, so callers can test "result" in either case.
    if (result == null) {
      Log.d("QGConnectManager", "result is null!");
      try {
        result = new JSONObject();
        result.put("result", false);
        result.put("error",
            "Connection failed, please check your network.");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  public JSONObject postRequest(String urlSuffix, Map<String, String> params) {
    // Only Play verification requests to hosts with one of the three markers wrap the call in
    // LogTracker start and stop.
    if (urlSuffix.contains("postGooglePlayVerify")) {
      if (accessUrls[0].contains("springgame") || accessUrls[0].contains(
          "topgame") || accessUrls[0].contains("summertimegame")) {
        LogTracker.getInstance(QuickGameSDKImpl.getInstance().getContext()).start();
      }
    }

    for (int i = 0; i < accessUrls.length; i++) {
      Log.d("Overseas", "ACCESS_URLS = " + accessUrls[i]);
    }
    JSONObject resultObj = null;
    // Work on a local copy so that currentIndex changes only once a URL has answered.
    int index = currentIndex;
    int connectionCount = 0;
    do {
      // Retry the current url, then move on to the next one until every url has been tried
      if (++connectionCount > 2) {
        index++;
        if (index >= accessUrls.length) {
          index = 0;
        }
        if (index == currentIndex) {
          break;
        }
        connectionCount = 0;
      }
      // Covers a currentIndex left past the end after accessUrls was replaced with a shorter
      // array.
      if (index >= accessUrls.length) {
        index = 0;
      }
      String requestUrl = String.format("%s%s", accessUrls[index], urlSuffix);
      Log.d("QGConnectManager", "post request===" + requestUrl);

      if (!accessUrls[0].contains("springgame") && !accessUrls[0].contains(
          "topgame") && !accessUrls[0].contains("summertimegame")) {
        resultObj = HttpUtils.post(requestUrl, params);
      } else {
        resultObj = HttpUtils.postDirect(requestUrl, params);
      }
    } while (resultObj == null);
    if (resultObj != null) {
      // A success on a later URL makes it the starting point for the next request.
      if (index != currentIndex) {
        currentIndex = index;
      }
    } else {
      // Every url returned null, so the network may be unavailable
      try {
        resultObj = new JSONObject();
        resultObj.put("result", false);
        resultObj.put("error",
            "Connection failed, please check your network.");
        return resultObj;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Reached only after some URL returned a reply, which pairs this stop with the start above.
    if (urlSuffix.contains("postGooglePlayVerify")) {
      if (accessUrls[0].contains("springgame") || accessUrls[0].contains(
          "topgame") || accessUrls[0].contains("summertimegame")) {
        LogTracker.getInstance(QuickGameSDKImpl.getInstance().getContext()).stop();
      }
    }
    return resultObj;
  }

}
