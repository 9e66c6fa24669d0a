/*
 * Walks a game through one session against a local SdkServerStandIn. It points the SDK at that
 * server, initialises the SDK, logs in and starts a session, then makes each PaymentBinder call in
 * turn and prints every result broadcast. Each call waits for its broadcast before the next one
 * starts, because the later calls reuse the order number that the pay call stores on the order.
 */
package com.torrora.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.onestore.iap.api.PurchaseData;
import com.torrora.android.sdk.api.ApiEndpoints;
import com.torrora.android.sdk.api.ConnectManager;
import com.torrora.android.sdk.api.RequestParamsBuilder;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.config.SdkConfig;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.SessionManager;
import com.torrora.android.sdk.service.binder.PaymentBinder;
import com.torrora.server.SdkServerStandIn;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the game's part against the SDK server's stand-in: mvn -q test -Dtest=PaymentExample
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentExample {

  /**
   * Count of result broadcasts received so far; await compares against it to know when the next
   * one has arrived.
   */
  private int broadcasts;

  @Test
  public void run() throws Exception {
    // The same 16-byte key goes to the server and to init, so both sides encrypt, decrypt and sign
    // with it.
    String key = "0123456789abcdef";
    SdkServerStandIn server = new SdkServerStandIn(key);
    // Sends every API request to this one local server.
    ConnectManager.accessUrls = new String[] {server.getUrl()};
    Application game = RuntimeEnvironment.getApplication();
    QuickGameSDKImpl.getInstance().init(game, "game01", key, "google");

    HashMap<String, Object> account = new HashMap<>();
    account.put("userName", "alice");
    account.put("password", "secret");
    // RequestParamsBuilder adds the device and SDK fields to the account and encrypts and signs
    // them. The reply's "data" object supplies uid and authToken.
    JSONObject user = ApiEndpoints.loginByName(RequestParamsBuilder.buildRequestParams(game, account))
        .getJSONObject("data");
    System.out.println("logged in: " + user);
    // Payment calls need a user in the session; PaymentBinderTest shows that without one the pay
    // call fails with the default error.
    SessionManager.getInstance().startSession(new QGUserData(user.getString("uid"), user.getString("authToken")));

    IntentFilter filter = new IntentFilter();
    for (String action : new String[] {"PAY_ORDER", "REPAY_ORDER", "VERIFY_GOOGLE_PLAY",
        "VERIFY_GOOGLE_PLAY_ON_START", "VERIFY_GOOGLE_PLAY_ON_NOT_PAYING", "VERIFY_ONESTORE",
        "VERIFY_ONESTORE_ON_START"}) {
      // One receiver listens for all seven result actions, each prefixed with the SDK package
      // name.
      filter.addAction("com.torrora.android.sdk." + action);
    }
    game.registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        broadcasts++;
        // Success broadcasts carry "data" and failures carry "message", so the extra present
        // decides what is printed.
        System.out.println(intent.getAction() + (intent.hasExtra("data")
            ? " success: " + intent.getStringExtra("data") : " failure: " + intent.getStringExtra("message")));
      }
    }, filter, Context.RECEIVER_NOT_EXPORTED);

    // Creates the service under Robolectric and takes the binder straight from onBind, with no
    // real bind.
    PaymentBinder binder = (PaymentBinder) Robolectric.buildService(QuickGameSdkService.class).create().get()
        .onBind(new Intent(game, QuickGameSdkService.class));
    QGOrderInfo order = new QGOrderInfo("1", "100 gems", "game-order-1", "", "gems100", "https://game.example/cb");
    QGRoleInfo role = new QGRoleInfo("s1", "hero", "12");
    PurchaseData onestore = new PurchaseData(
        "{\"purchaseId\":\"OS-1\",\"packageName\":\"com.game\",\"productId\":\"gems100\"}");

    binder.requestPayOrder(order, role);
    await();
    System.out.println("qkOrderNo = " + order.getQkOrderNo());
    binder.requestRepayOrder(order, role, new Purchase(), true);
    await();
    // Every verify call from here on uses the order number that requestPayOrder stored on the
    // order.
    binder.verifyGooglePlayPurchase("{\"orderId\":\"GPA.1\"}", "sig", order.getQkOrderNo());
    await();
    // With onStart true the history check answers on VERIFY_GOOGLE_PLAY_ON_START; after it is
    // reset to false, it answers on VERIFY_GOOGLE_PLAY_ON_NOT_PAYING.
    SdkConfig.onStart = true;
    binder.verifyGooglePlayHistory("{\"orderId\":\"GPA.1\"}", "sig", order.getQkOrderNo());
    await();
    SdkConfig.onStart = false;
    binder.verifyGooglePlayHistory("{\"orderId\":\"GPA.1\"}", "sig", order.getQkOrderNo());
    await();
    binder.verifyOnestorePurchase(onestore, order.getQkOrderNo());
    await();
    binder.verifyOnestoreHistory(onestore, order.getQkOrderNo());
    await();
    // Stops the local server so its port is released.
    server.stop();
  }

  /** Lets the main looper deliver the next broadcast of the service's worker thread. */
  private void await() throws InterruptedException {
    // Waits for exactly one more broadcast, for at most 20 seconds. Idling the main looper is what
    // delivers broadcasts sent from the service's worker thread. On timeout it returns quietly, so
    // a missing result shows only as absent output.
    int expected = broadcasts + 1;
    long deadline = System.currentTimeMillis() + 20000;
    while (broadcasts < expected && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }
}
