/*
 * Runs NetworkTest's formats against the google_ad_manager network alone.
 */
package com.cybetix.almadaplugin.networks;

public class AdManagerTest extends NetworkTest
{
    public AdManagerTest()
    {
        super("google_ad_manager");
    }
}
