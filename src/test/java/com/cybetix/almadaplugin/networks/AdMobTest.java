/*
 * Runs NetworkTest's formats against the google_ad_mob network alone.
 */
package com.cybetix.almadaplugin.networks;

public class AdMobTest extends NetworkTest
{
    public AdMobTest()
    {
        super("google_ad_mob");
    }
}
