package com.torvanix.network.facebook;

import com.facebook.ads.AudienceNetworkAds;

public class FacebookTorvaNixConst {

    /**
     * The version of the Audience Network SDK this adapter runs with.
     */
    public static String getNetworkVersion() {
        return AudienceNetworkAds.SDK_VERSION;
    }
}
