/*
 * Sends GET or form-encoded POST requests with 15-second connect and read timeouts, and parses the
 * whole response body as one JSON object. The three public methods differ only in HTTP method and
 * proxy, and all of them go through request. request logs any failure at debug level and returns
 * null, so callers check for null instead of catching.
 */
package com.torrora.android.sdk.api;

import com.torrora.android.sdk.utils.log.QGLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * HTTP 请求: 返回服务器的 JSON 应答, 无应答 (连接失败, 非 2xx, 非 JSON) 时返回 null
 */
public class HttpUtils {

  private static final int TIMEOUT_MS = 15000;

  public static JSONObject get(String url) {
    return request(url, null, false, null);
  }

  /**
   * 以表单 POST, 使用系统代理设置
   */
  public static JSONObject post(String url, Map<String, String> params) {
    return request(url, params, true, null);
  }

  /**
   * 以表单 POST, 不经代理直连
   */
  public static JSONObject postDirect(String url, Map<String, String> params) {
    return request(url, params, true, Proxy.NO_PROXY);
  }

  private static JSONObject request(String url, Map<String, String> params, boolean post, Proxy proxy) {
    HttpURLConnection conn = null;
    try {
      URL target = new URL(url);
      // A null proxy means the system proxy settings apply, while Proxy.NO_PROXY forces a direct
      // connection.
      conn = (HttpURLConnection) (proxy == null ? target.openConnection() : target.openConnection(proxy));
      conn.setConnectTimeout(TIMEOUT_MS);
      conn.setReadTimeout(TIMEOUT_MS);
      if (post) {
        StringBuilder body = new StringBuilder();
        if (params != null) {
          for (Map.Entry<String, String> entry : params.entrySet()) {
            // The separator goes before every pair but the first, so {a=1, b=2} becomes "a=1&b=2"
            // with no trailing '&', in the map's iteration order.
            if (body.length() > 0) {
              body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
          }
        }
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
          out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
      }
      ByteArrayOutputStream answer = new ByteArrayOutputStream();
      // getInputStream throws on an HTTP error status, so a non-2xx reply lands in the catch and
      // yields null.
      try (InputStream in = conn.getInputStream()) {
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
          answer.write(buffer, 0, n);
        }
      }
      // A body that is not a JSON object also throws here and gives null.
      return new JSONObject(answer.toString("UTF-8"));
    } catch (Exception e) {
      QGLog.d("QGHttpUtils", url + " -> " + e);
      return null;
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }
}
