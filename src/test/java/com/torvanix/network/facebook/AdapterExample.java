/*
 * Acts as the mediation SDK for FacebookTorvaNixInterstitialAdapter. It loads an interstitial with
 * a listener that prints every callback, then shows, taps, closes and cleans the ad, printing
 * readiness and the SDK version along the way. The loop repeats these steps twice, first without a
 * payload and then with one. A final load with an empty extras map covers the case where unit_id
 * is absent.
 */
package com.torvanix.network.facebook;

import com.torvanix.api.ErrorCode;
import com.torvanix.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.torvanix.interstitial.unitgroup.api.CustomInterstitialListener;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the mediation SDK's part: mvn -q test -Dtest=AdapterExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterExample {

    @Test
    public void run() {
        CustomInterstitialListener listener = new CustomInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded(CustomInterstitialAdapter adapter) {
                System.out.println("onInterstitialAdLoaded");
            }

            @Override
            public void onInterstitialAdLoadFail(CustomInterstitialAdapter adapter, ErrorCode error) {
                // Prints the mediation error code, then the network's own code in brackets and its
                // message.
                System.out.println("onInterstitialAdLoadFail " + error.getCode() + " [" + error.getPlatformCode()
                        + "] " + error.getPlatformMSG());
            }

            @Override
            public void onInterstitialAdShow(CustomInterstitialAdapter adapter) {
                System.out.println("onInterstitialAdShow");
            }

            @Override
            public void onInterstitialAdClicked(CustomInterstitialAdapter adapter) {
                System.out.println("onInterstitialAdClicked");
            }

            @Override
            public void onInterstitialAdClose(CustomInterstitialAdapter adapter) {
                System.out.println("onInterstitialAdClose");
            }
        };
        // Both passes share this map, so the payload added in the second pass is the only change
        // between them.
        Map<String, Object> extra = new HashMap<>();
        extra.put("unit_id", "placement-1");
        for (String payload : new String[] {null, "bid-42"}) {
            // A null payload leaves the key out of the map instead of storing null.
            if (payload != null) {
                extra.put("payload", payload);
            }
            System.out.println("load unit_id=placement-1 payload=" + payload);
            // A fresh adapter for each pass, so no ad state carries over from the previous pass.
            FacebookTorvaNixInterstitialAdapter adapter = new FacebookTorvaNixInterstitialAdapter();
            adapter.loadInterstitialAd(RuntimeEnvironment.getApplication(), extra, null, listener);
            System.out.println("isAdReady = " + adapter.isAdReady());
            adapter.show();
            adapter.interstitialAd.tap();
            adapter.interstitialAd.close();
            adapter.clean();
            // Printed after clean to show whether readiness was reset.
            System.out.println("isAdReady after clean = " + adapter.isAdReady());
            System.out.println("getSDKVersion = " + adapter.getSDKVersion());
        }
        System.out.println("load without unit_id");
        // The empty map has no unit_id key, so this load runs without a placement.
        new FacebookTorvaNixInterstitialAdapter().loadInterstitialAd(
                RuntimeEnvironment.getApplication(), new HashMap<>(), null, listener);
    }
}
