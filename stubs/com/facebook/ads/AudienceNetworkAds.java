// Stand-in for the Facebook Audience Network SDK (not served by Maven Central): SDK start-up and
// version. It contacts no ad service.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static final String SDK_VERSION = "stand-in-1.0";

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
    }
}
