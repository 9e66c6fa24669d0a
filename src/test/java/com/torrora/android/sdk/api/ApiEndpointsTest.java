/*
 * Checks the request path end to end. Parameters built by RequestParamsBuilder go through
 * ApiEndpoints to a local SdkServerStandIn that shares the game's key, and the tests assert on the
 * answers or on the decrypted payload. setUp initialises the SDK, starts a fresh server and points
 * ConnectManager.accessUrls at it, and tearDown stops it, so no two tests share a server. Tests
 * that change another server or a system property undo it in finally.
 */
package com.torrora.android.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.server.SdkServerStandIn;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiEndpointsTest {

  /**
   * 16 ASCII characters, so a 16-byte AES key. Server and SDK must hold the same value, or
   * decryption and signature checks fail.
   */
  private static final String KEY = "0123456789abcdef";

  private Context context;
  private SdkServerStandIn server;

  @Before
  public void setUp() throws Exception {
    context = RuntimeEnvironment.getApplication();
    QuickGameSDKImpl.getInstance().init(context, "game01", KEY, "google");
    server = new SdkServerStandIn(KEY);
    ConnectManager.accessUrls = new String[] {server.getUrl()};
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /**
   * Builds login parameters the way the game does, so the result carries the encrypted data and
   * its sign.
   */
  private Map<String, String> login(String userName) {
    HashMap<String, Object> params = new HashMap<>();
    params.put("userName", userName);
    params.put("password", "secret");
    return RequestParamsBuilder.buildRequestParams(context, params);
  }

  /** A URL on this machine where nothing listens. */
  private static String deadUrl() throws Exception {
    // Binding port 0 takes a free port from the OS. The socket closes on return, leaving nothing
    // listening there, so connections to it are refused.
    try (ServerSocket socket = new ServerSocket(0)) {
      return "http://127.0.0.1:" + socket.getLocalPort();
    }
  }

  @Test
  public void loginByNameIsAnsweredFromWhatWasSent() throws Exception {
    JSONObject answer = ApiEndpoints.loginByName(login("alice"));

    assertTrue(answer.toString(), answer.getBoolean("result"));
    assertEquals("alice", answer.getJSONObject("data").getString("userName"));
    assertFalse(answer.getJSONObject("data").getString("authToken").isEmpty());
  }

  @Test
  public void builtParamsCarryDeviceAndSdkFieldsEncryptedWithTheGameKey() throws Exception {
    Map<String, String> built = login("bob");

    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    // Decrypts with the same transformation and key as CryptoUtils.encrypt, showing that the
    // "data" parameter holds every field as JSON encrypted with the game key.
    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
    JSONObject data = new JSONObject(new String(
        cipher.doFinal(Base64.decode(built.get("data"), Base64.DEFAULT)), StandardCharsets.UTF_8));
    assertEquals("bob", data.getString("userName"));
    assertEquals("game01", data.getString("productCode"));
    assertEquals("google", data.getString("channelCode"));
    assertEquals("android", data.getString("platform"));
    assertEquals("1.0.0", data.getString("sdkVersion"));
    // Under Robolectric the test app's versionName reads as "1.0.0", the same value as
    // SDK_VERSION.
    assertEquals("1.0.0", data.getString("gameVersion"));
    assertTrue(data.getString("devIDShort").startsWith("35"));
    // time is in seconds since the epoch; the 60-second window covers the delay between building
    // the parameters and checking them.
    assertTrue(Math.abs(Long.parseLong(data.getString("time")) - System.currentTimeMillis() / 1000) < 60);

    // Hex digits never include 'x', so replacing each occurrence of the first digit always alters
    // the sign, and the server must refuse the request.
    built.put("sign", built.get("sign").replace(built.get("sign").charAt(0), 'x'));
    JSONObject refused = ApiEndpoints.loginByName(built);
    assertEquals("sign does not match", refused.getJSONObject("error").getString("message"));
  }

  @Test
  public void deadUrlFailsOverToTheLiveOneWhichIsRememberedForTheNextCall() throws Exception {
    // The dead url is listed first, so a success here means the call moved on to the second url.
    ConnectManager.accessUrls = new String[] {deadUrl(), server.getUrl()};
    assertTrue(ApiEndpoints.loginByName(login("carol")).getBoolean("result"));

    // Were the first url tried again, this server could not decrypt the request.
    SdkServerStandIn otherKey = new SdkServerStandIn("fedcba9876543210");
    try {
      // Index 0 now points at a server that holds another key, so getNotice can succeed only by
      // going straight to the url that answered last time.
      ConnectManager.accessUrls[0] = otherKey.getUrl();
      assertTrue(ApiEndpoints.getNotice(login("carol")).getBoolean("result"));
    } finally {
      // Stopped in finally so its port is released even when the assert fails.
      otherKey.stop();
    }
  }

  @Test
  public void noServerAtAllGivesTheConnectionError() throws Exception {
    // With every base url dead, the caller still gets an answer object, with result false and a
    // fixed error text, rather than null.
    ConnectManager.accessUrls = new String[] {deadUrl(), deadUrl()};

    JSONObject answer = ApiEndpoints.loginByName(login("dave"));

    assertFalse(answer.getBoolean("result"));
    assertEquals("Connection failed, please check your network.", answer.getString("error"));
  }

  @Test
  public void googlePlayVerificationOnNamedHostsGoesDirect() throws Exception {
    // The user part carries the host name the code looks for; the request still reaches 127.0.0.1.
    ConnectManager.accessUrls = new String[] {server.getUrl().replace("//", "//springgame@")};
    HashMap<String, Object> params = new HashMap<>();
    params.put("purchaseData", "{\"orderId\":\"GPA.1\"}");
    params.put("signature", "sig");

    JSONObject answer = ApiEndpoints.verifyGooglePlay(RequestParamsBuilder.buildRequestParams(context, params));

    // Getting the server's unpaid refusal, rather than a connection error, shows that the request
    // arrived.
    assertEquals("the purchase is not paid", answer.getJSONObject("error").getString("message"));
  }

  @Test
  public void fetchServerListReachesTheServerNamedBySetting() throws Exception {
    // The system property tells fetchServerList where to ask. The answer is expected to name this
    // server's url as both host and backup.
    System.setProperty("torrora.serverListUrl", server.getUrl() + "/api/serverlist?host=");
    try {
      JSONObject data = ApiEndpoints.fetchServerList().getJSONObject("data");

      assertEquals(server.getUrl(), data.getString("host"));
      assertEquals(server.getUrl(), data.getString("backup"));
    } finally {
      // Cleared in finally so later tests see no leftover setting.
      System.clearProperty("torrora.serverListUrl");
    }
  }
}
