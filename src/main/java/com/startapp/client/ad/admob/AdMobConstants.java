/*
 * Test ad unit ids AdMobNetwork loads when its TEST_ADS flag is true.
 */
package com.startapp.client.ad.admob;

public interface AdMobConstants {

    String TEST_BANNER_AD_UNIT = "ca-app-pub-3940256099942544/9214589741";

    String TEST_INTERSTITIAL_AD_UNIT = "ca-app-pub-3940256099942544/1033173712";
}
