/*
 * A NetworkTest built with "unity_ads"; shown reloads the banner only when the format is "banner".
 */
package com.cybetix.almadaplugin.networks;

public class UnityAdsTest extends NetworkTest
{
    public UnityAdsTest()
    {
        super("unity_ads");
    }

    @Override
    protected void shown(String format)
    {
        if (format.equals("banner"))
            reloadBanner();
    }
}
