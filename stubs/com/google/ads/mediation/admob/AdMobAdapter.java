// Stand-in for the Google Mobile Ads SDK (the old form that the player calls is not served): the
// AdMob adapter class, which names whose network extras a request carries.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
