// Stand-in for Google Play Billing's Purchase (not served by Maven Central). The SDK only hands it
// on and calls none of its members.
package com.android.billingclient.api;

public class Purchase {
}
