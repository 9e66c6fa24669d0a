/*
 * Robolectric tests that drive the Facebook interstitial adapter through the stubbed Audience
 * Network SDK. Each test calls loadInterstitialAd with a listener that records every callback as a
 * word in events, and each load error in errors. The test then checks the order of those words and
 * the adapter's state. JUnit builds a new instance for each test, so every test starts with a
 * fresh adapter and empty lists.
 */
package com.torvanix.network.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.torvanix.api.ErrorCode;
import com.torvanix.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.torvanix.interstitial.unitgroup.api.CustomInterstitialListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FacebookTorvaNixInterstitialAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final FacebookTorvaNixInterstitialAdapter adapter = new FacebookTorvaNixInterstitialAdapter();
    /**
     * Callbacks are appended in the order they fire, so one assertEquals on the list checks both
     * which callbacks ran and their order.
     */
    private final List<String> events = new ArrayList<>();
    private final List<ErrorCode> errors = new ArrayList<>();

    private final CustomInterstitialListener listener = new CustomInterstitialListener() {
        @Override
        public void onInterstitialAdLoaded(CustomInterstitialAdapter ad) {
            events.add("loaded");
        }

        @Override
        public void onInterstitialAdLoadFail(CustomInterstitialAdapter ad, ErrorCode errorCode) {
            events.add("fail");
            errors.add(errorCode);
        }

        @Override
        public void onInterstitialAdShow(CustomInterstitialAdapter ad) {
            events.add("show");
        }

        @Override
        public void onInterstitialAdClicked(CustomInterstitialAdapter ad) {
            events.add("click");
        }

        @Override
        public void onInterstitialAdClose(CustomInterstitialAdapter ad) {
            events.add("close");
        }
    };

    /**
     * Returns a mutable one-entry map so a test can add further keys, as payloadLoadsFromTheBid
     * does with "payload".
     */
    private static Map<String, Object> extra(String key, String value) {
        Map<String, Object> extra = new HashMap<>();
        extra.put(key, value);
        return extra;
    }

    @Test
    public void loadedAdShowsAndReportsClickAndClose() {
        adapter.loadInterstitialAd(context, extra("unit_id", "placement-1"), null, listener);
        assertTrue(adapter.isAdReady());
        // With no "payload" key the ad is loaded plainly, and the stub then keeps a null bid
        // payload, which tells this path apart from a bid load.
        assertNull(adapter.interstitialAd.getBidPayload());

        adapter.show();
        // tap and close exist only on the stub and stand for the user's actions; the expected
        // "click" and "close" show that the adapter forwards these SDK callbacks.
        adapter.interstitialAd.tap();
        adapter.interstitialAd.close();
        adapter.clean();

        assertEquals(List.of("loaded", "show", "click", "close"), events);
        // After show and clean the adapter must no longer report a ready ad.
        assertFalse(adapter.isAdReady());
        assertEquals(AudienceNetworkAds.SDK_VERSION, adapter.getSDKVersion());
    }

    @Test
    public void payloadLoadsFromTheBid() {
        Map<String, Object> extra = extra("unit_id", "placement-1");
        // A "payload" entry should make the adapter load from the bid, and the stub records the
        // exact string it received.
        extra.put("payload", "bid-42");

        adapter.loadInterstitialAd(context, extra, null, listener);

        assertEquals(List.of("loaded"), events);
        assertEquals("bid-42", adapter.interstitialAd.getBidPayload());
    }

    @Test
    public void failuresReachTheListenerWithTheirCodeAndMessage() {
        // Four loads, each expected to fail once: null context, null extras, extras without
        // unit_id, and an empty unit_id.
        adapter.loadInterstitialAd(null, extra("unit_id", "placement-1"), null, listener);
        adapter.loadInterstitialAd(context, null, null, listener);
        adapter.loadInterstitialAd(context, extra("app_id", "1"), null, listener);
        adapter.loadInterstitialAd(context, extra("unit_id", ""), null, listener);

        assertEquals(List.of("fail", "fail", "fail", "fail"), events);
        // assertEquals compares the messages exactly, so their leading and doubled spaces must
        // match.
        assertEquals("activity is null.", errors.get(0).getPlatformMSG());
        assertEquals(" appid or unitid  is empty.", errors.get(1).getPlatformMSG());
        assertEquals("  sdkkey is empty.", errors.get(2).getPlatformMSG());
        // The empty unit_id passes the adapter's own checks and fails inside the SDK stub, so its
        // platform code is the stub's ERROR_INVALID_REQUEST (1001) and its message is the stub's
        // text, under the mediation code "4001".
        ErrorCode sdkError = errors.get(3);
        assertEquals("4001", sdkError.getCode());
        assertEquals("1001", sdkError.getPlatformCode());
        assertEquals("placement id is empty", sdkError.getPlatformMSG());
        assertFalse(adapter.isAdReady());
    }
}
