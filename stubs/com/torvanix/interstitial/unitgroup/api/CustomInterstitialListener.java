// Stand-in for the ad-mediation SDK that loads this adapter (the host program): the listener the
// host hands to a load.
package com.torvanix.interstitial.unitgroup.api;

import com.torvanix.api.ErrorCode;

public interface CustomInterstitialListener {

    void onInterstitialAdLoaded(CustomInterstitialAdapter adapter);

    void onInterstitialAdLoadFail(CustomInterstitialAdapter adapter, ErrorCode errorCode);

    void onInterstitialAdShow(CustomInterstitialAdapter adapter);

    void onInterstitialAdClicked(CustomInterstitialAdapter adapter);

    void onInterstitialAdClose(CustomInterstitialAdapter adapter);
}
