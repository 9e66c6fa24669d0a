// Stand-in for the ad-mediation SDK that loads this adapter (the host program): the mediation
// settings it hands to a load. This adapter reads none of them.
package com.torvanix.api;

public class TorvaNixMediationSetting {
}
