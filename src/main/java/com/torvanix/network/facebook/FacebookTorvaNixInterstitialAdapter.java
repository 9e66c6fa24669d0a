/*
 * Adapts an Audience Network interstitial to the TorvaNix mediation interstitial contract.
 * loadInterstitialAd checks the context and server extras, reads the unit id and an optional bid
 * payload, initializes the SDK, replaces any earlier ad object and starts a load. The SDK listener
 * forwards load, failure, click, display and dismiss events to the stored
 * CustomInterstitialListener. isAdReady and show act on the ad object held in the field, so they
 * only do anything after a load, and clean destroys that object.
 */
package com.torvanix.network.facebook;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.torvanix.api.ErrorCode;
import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.torvanix.interstitial.unitgroup.api.CustomInterstitialListener;

import java.util.Map;

public class FacebookTorvaNixInterstitialAdapter extends CustomInterstitialAdapter {

    static final String TAG = FacebookTorvaNixInterstitialAdapter.class.getSimpleName();

    String unitId;
    InterstitialAd interstitialAd;
    /**
     * Assigned at the start of every load and read inside each SDK callback, so events go to the
     * listener passed to the most recent load.
     */
    CustomInterstitialListener listener;
    /**
     * Null or empty means a normal load; any other text is handed to loadAdFromBid as the bid
     * response.
     */
    String bidPayload;

    /**
     * Builds an ad object with the same listener and load choice as loadInterstitialAd, but
     * without destroying an ad object already held in the field.
     */
    private void requestAd(Context context) {
        interstitialAd = new InterstitialAd(context, unitId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                if (listener != null) {
                    // Wraps the SDK's numeric code and message as strings under the adapter code
                    // 4001; the "" concatenation turns a null message into the text "null" instead
                    // of throwing.
                    listener.onInterstitialAdLoadFail(FacebookTorvaNixInterstitialAdapter.this, ErrorCode.getErrorCode("4001", "" + error.getErrorCode(), "" + error.getErrorMessage()));
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (listener != null) {
                    listener.onInterstitialAdLoaded(FacebookTorvaNixInterstitialAdapter.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (listener != null) {
                    listener.onInterstitialAdClicked(FacebookTorvaNixInterstitialAdapter.this);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (listener != null) {
                    listener.onInterstitialAdShow(FacebookTorvaNixInterstitialAdapter.this);
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (listener != null) {
                    listener.onInterstitialAdClose(FacebookTorvaNixInterstitialAdapter.this);
                }
            }
        });


        // TextUtils.isEmpty treats null and "" alike, so both take the plain load path.
        if (TextUtils.isEmpty(bidPayload)) {
            interstitialAd.loadAd();
        }else{
            interstitialAd.loadAdFromBid(bidPayload);
        }

    }


    @Override
    public void clean() {
        // Destroys the ad but keeps the reference, so isAdReady then depends on what isAdLoaded
        // reports for a destroyed ad.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void loadInterstitialAd(Context context, Map<String, Object> serverExtra, TorvaNixMediationSetting torvaNixMediationSetting, CustomInterstitialListener customInterstitialListener) {
        // Stored before any check so that the validation failures below can still be reported.
        listener = customInterstitialListener;
        if (context == null) {
            if (listener != null) {
                listener.onInterstitialAdLoadFail(this, ErrorCode.getErrorCode("4001", "", "activity is null."));
            }
            return;
        }
        if (serverExtra == null) {
            if (listener != null) {
                listener.onInterstitialAdLoadFail(this, ErrorCode.getErrorCode("4001", "", " appid or unitid  is empty."));
            }
            return;
        }

        // A key present with a null value leaves unitId null and the load goes on; a non-String
        // value makes the cast throw ClassCastException.
        if (serverExtra.containsKey("unit_id") ) {
            unitId = (String) serverExtra.get("unit_id");
        }else{
            if (listener != null) {
                listener.onInterstitialAdLoadFail(this, ErrorCode.getErrorCode("4001", "", "  sdkkey is empty."));
            }
            return;
        }

        if(serverExtra.containsKey("payload")){
            // toString throws NullPointerException if the key exists but maps to null; a missing
            // key resets bidPayload so a payload from an earlier load is not reused.
            bidPayload = serverExtra.get("payload").toString();
        }else{
            bidPayload = null;
        }

        try {
            // Any failure here, Error included, is only printed, so the load is attempted even if
            // initialization threw.
            AudienceNetworkAds.initialize(context.getApplicationContext());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Each load destroys the previous ad object and puts a new one in the field, so isAdReady
        // and show refer to the latest request.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(context, unitId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                if (listener != null) {
                    listener.onInterstitialAdLoadFail(FacebookTorvaNixInterstitialAdapter.this, ErrorCode.getErrorCode("4001", "" + error.getErrorCode(), "" + error.getErrorMessage()));
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (listener != null) {
                    listener.onInterstitialAdLoaded(FacebookTorvaNixInterstitialAdapter.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (listener != null) {
                    listener.onInterstitialAdClicked(FacebookTorvaNixInterstitialAdapter.this);
                }

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (listener != null) {
                    listener.onInterstitialAdShow(FacebookTorvaNixInterstitialAdapter.this);
                }

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (listener != null) {
                    listener.onInterstitialAdClose(FacebookTorvaNixInterstitialAdapter.this);
                }
            }
        });

        // For example, serverExtra {"unit_id": "u", "payload": ""} leaves bidPayload as "", so
        // loadAd runs rather than loadAdFromBid.
        if (TextUtils.isEmpty(bidPayload)) {
            interstitialAd.loadAd();
        }else{
            interstitialAd.loadAdFromBid(bidPayload);
        }
    }

    @Override
    public boolean isAdReady() {
        // Reports false before any load and until the SDK confirms the current ad object has
        // loaded.
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    @Override
    public void show() {
        // Does nothing, and reports nothing to the listener, when no ad object exists yet.
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    @Override
    public String getSDKVersion() {
        // Returns the network version from FacebookTorvaNixConst rather than asking the SDK.
        return FacebookTorvaNixConst.getNetworkVersion();
    }
}
