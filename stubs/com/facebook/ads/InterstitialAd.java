// Stand-in for the Facebook Audience Network SDK (not served by Maven Central): an interstitial
// that "loads" at once, with no network and no ad service, and fails for an empty placement id or
// bid payload. tap() and close() stand for a person's tap and close of the shown ad.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public static final int ERROR_INVALID_REQUEST = 1001;

    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean shown;
    private String bidPayload;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        load(null);
    }

    public void loadAdFromBid(String bidPayload) {
        load(bidPayload == null ? "" : bidPayload);
    }

    private void load(String payload) {
        bidPayload = payload;
        loaded = false;
        if (placementId == null || placementId.isEmpty()) {
            fail("placement id is empty");
        } else if (payload != null && payload.isEmpty()) {
            fail("bid payload is empty");
        } else {
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        }
    }

    private void fail(String message) {
        if (listener != null) {
            listener.onError(this, new AdError(ERROR_INVALID_REQUEST, message));
        }
    }

    /** The bid payload of the last load, or null when it was a plain loadAd. */
    public String getBidPayload() {
        return bidPayload;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        shown = true;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
        }
        return true;
    }

    public void tap() {
        if (shown && listener != null) {
            listener.onAdClicked(this);
        }
    }

    public void close() {
        if (shown) {
            shown = false;
            if (listener != null) {
                listener.onInterstitialDismissed(this);
            }
        }
    }

    public void destroy() {
        loaded = false;
        shown = false;
        listener = null;
    }
}
