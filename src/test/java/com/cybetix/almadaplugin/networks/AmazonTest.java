/*
 * Runs NetworkTest against the amazon network alone, in the interstitial and banner formats only.
 */
package com.cybetix.almadaplugin.networks;

/** Amazon's adapter has no rewarded format (loadRewardedAd is empty), nor has the data a rewarded line. */
public class AmazonTest extends NetworkTest
{
    public AmazonTest()
    {
        super("amazon", "interstitial", "banner");
    }
}
