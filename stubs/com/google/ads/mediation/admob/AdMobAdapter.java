// Stand-in for Google Mobile Ads (play-services-ads, com.google.android.gms.ads), an ad service not served here: no ad ever loads.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
