/*
 * Drives each PaymentBinder call against a local SdkServerStandIn and checks the broadcast that
 * comes back. A success carries the server's JSON answer in "data". A failure carries, in
 * "message", either the server's error message or the default error text when there is no usable
 * answer. setUp initialises the SDK, starts a server with the shared key, opens a session for user
 * 10001 and takes the binder from a freshly created service. await registers a receiver for one
 * action, makes the call, then pumps the main looper until that broadcast lands or 20 seconds
 * pass.
 */
package com.torrora.android.sdk.service.binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.onestore.iap.api.PurchaseData;
import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.api.ConnectManager;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.config.SdkConfig;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.SessionManager;
import com.torrora.server.SdkServerStandIn;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentBinderTest {

  private static final String KEY = "0123456789abcdef";
  /**
   * Prefix of every result action; the binder broadcasts this plus a name such as PAY_ORDER.
   */
  private static final String SDK = "com.torrora.android.sdk.";
  /**
   * Expected message when the pay request has no user in the session or gets no reply from the
   * server.
   */
  private static final String DEFAULT_ERROR = "The request failed, please try again later.";
  /**
   * The server's refusal when its isPaid check rejects a purchase; one test overrides isPaid to
   * accept instead.
   */
  private static final String UNPAID = "the purchase is not paid";

  private Application app;
  private SdkServerStandIn server;
  private PaymentBinder binder;
  private Intent received;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    QuickGameSDKImpl.getInstance().init(app, "game01", KEY, "google");
    useServer(new SdkServerStandIn(KEY));
    // Default signed-in user for every test; one test clears it and then restores it.
    SessionManager.getInstance().startSession(new QGUserData("10001", "token-1"));
    // onBind is called with null, which works because the service's onBind returns its binder
    // without reading the intent.
    binder = (PaymentBinder) Robolectric.buildService(QuickGameSdkService.class).create().get().onBind(null);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /**
   * Stops the previous server first so each test keeps only one live server, then points the SDK
   * at the new one.
   */
  private void useServer(SdkServerStandIn standIn) {
    if (server != null) {
      server.stop();
    }
    server = standIn;
    ConnectManager.accessUrls = new String[] {server.getUrl()};
  }

  private Intent await(String action, Runnable call) throws Exception {
    // Cleared first so a broadcast from an earlier call cannot satisfy this wait.
    received = null;
    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        received = intent;
      }
    };
    // Registered before the call runs, so a broadcast sent quickly is not missed.
    app.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
    call.run();
    long deadline = System.currentTimeMillis() + 20000;
    // Robolectric delivers broadcasts on the main looper only when the looper is idled, so the
    // loop idles it every 10 ms until the broadcast arrives or 20 seconds pass.
    while (received == null && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    // Unregistered before asserting, so a timeout does not leave the receiver registered.
    app.unregisterReceiver(receiver);
    assertNotNull("no broadcast " + action, received);
    return received;
  }

  private static QGOrderInfo order(String goodsId) {
    return new QGOrderInfo("1", "100 gems", "game-order-1", "extra", goodsId, "https://game.example/cb");
  }

  private static QGRoleInfo role() {
    return new QGRoleInfo("s1", "hero", "12");
  }

  private static PurchaseData onestorePurchase() throws Exception {
    return new PurchaseData("{\"purchaseId\":\"OS-1\",\"packageName\":\"com.game\",\"productId\":\"gems100\"}");
  }

  @Test
  public void payOrderSucceedsAndTheOrderGetsItsNumber() throws Exception {
    QGOrderInfo order = order("gems100");

    Intent intent = await(SDK + "PAY_ORDER", () -> binder.requestPayOrder(order, role()));

    // The data extra is the server's whole JSON answer; its data.orderNo must equal the number the
    // binder stored on the order.
    String orderNo = new JSONObject(intent.getStringExtra("data")).getJSONObject("data").getString("orderNo");
    assertEquals(orderNo, order.getQkOrderNo());
  }

  @Test
  public void repayOrderSucceeds() throws Exception {
    QGOrderInfo order = order("gems100");

    Intent intent = await(SDK + "REPAY_ORDER",
        () -> binder.requestRepayOrder(order, role(), new Purchase(), true));

    assertNotNull(intent.getStringExtra("data"));
    assertNotNull(order.getQkOrderNo());
  }

  @Test
  public void payOrderFailuresCarryTheServerMessageOrTheDefaultString() throws Exception {
    // An empty goodsId is refused by the server, and its own message is passed through unchanged.
    assertEquals("goodsId is empty", await(SDK + "PAY_ORDER",
        () -> binder.requestPayOrder(order(""), role())).getStringExtra("message"));

    // With no user in the session, the pay call fails with the default error instead of a server
    // message.
    SessionManager.getInstance().startSession(null);
    assertEquals(DEFAULT_ERROR, await(SDK + "PAY_ORDER",
        () -> binder.requestPayOrder(order("gems100"), role())).getStringExtra("message"));

    SessionManager.getInstance().startSession(new QGUserData("10001", "token-1"));
    try (ServerSocket socket = new ServerSocket(0)) {
      // The socket closes when the block ends, so this url points at a port with nothing
      // listening.
      ConnectManager.accessUrls = new String[] {"http://127.0.0.1:" + socket.getLocalPort()};
    }
    Intent noAnswer = await(SDK + "PAY_ORDER", () -> binder.requestPayOrder(order("gems100"), role()));
    assertEquals(DEFAULT_ERROR, noAnswer.getStringExtra("message"));
    // Failure broadcasts carry only message, never data.
    assertNull(noAnswer.getStringExtra("data"));
  }

  @Test
  public void googlePlayPurchaseIsRefusedUnpaidAndVerifiedWhenPaid() throws Exception {
    assertEquals(UNPAID, await(SDK + "VERIFY_GOOGLE_PLAY",
        () -> binder.verifyGooglePlayPurchase("{\"orderId\":\"GPA.1\"}", "sig", "1-1")).getStringExtra("message"));

    // An anonymous subclass that reports every purchase as paid, swapped in through useServer.
    useServer(new SdkServerStandIn(KEY) {
      @Override
      protected boolean isPaid(JSONObject request) {
        return true;
      }
    });
    Intent paid = await(SDK + "VERIFY_GOOGLE_PLAY",
        () -> binder.verifyGooglePlayPurchase("{\"orderId\":\"GPA.1\"}", "sig", "1-1"));
    // The data extra holds the server's answer, with result true.
    assertEquals(true, new JSONObject(paid.getStringExtra("data")).getBoolean("result"));
  }

  @Test
  public void googlePlayHistoryActionFollowsOnStart() throws Exception {
    try {
      // onStart picks the action the history check answers on: ON_START when true, ON_NOT_PAYING
      // when false.
      SdkConfig.onStart = true;
      assertEquals(UNPAID, await(SDK + "VERIFY_GOOGLE_PLAY_ON_START",
          () -> binder.verifyGooglePlayHistory("{}", "sig", "1-1")).getStringExtra("message"));
      SdkConfig.onStart = false;
      assertEquals(UNPAID, await(SDK + "VERIFY_GOOGLE_PLAY_ON_NOT_PAYING",
          () -> binder.verifyGooglePlayHistory("{}", "sig", "1-1")).getStringExtra("message"));
    } finally {
      // Reset in finally because onStart is a static field shared by every test in the run.
      SdkConfig.onStart = false;
    }
  }

  @Test
  public void onestorePurchaseIsRefusedUnpaid() throws Exception {
    PurchaseData purchase = onestorePurchase();

    assertEquals(UNPAID, await(SDK + "VERIFY_ONESTORE",
        () -> binder.verifyOnestorePurchase(purchase, "1-1")).getStringExtra("message"));
  }

  @Test
  public void onestoreHistoryIsRefusedUnpaid() throws Exception {
    PurchaseData purchase = onestorePurchase();

    // With onStart at its default of false, the OneStore history check still answers on
    // VERIFY_ONESTORE_ON_START.
    assertEquals(UNPAID, await(SDK + "VERIFY_ONESTORE_ON_START",
        () -> binder.verifyOnestoreHistory(purchase, "1-1")).getStringExtra("message"));
  }
}
