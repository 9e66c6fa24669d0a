// Stand-in for the Facebook Audience Network SDK (not served by Maven Central): an ad object.
package com.facebook.ads;

public interface Ad {
}
