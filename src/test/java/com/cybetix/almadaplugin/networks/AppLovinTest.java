/*
 * Runs NetworkTest's formats against the applovin network alone.
 */
package com.cybetix.almadaplugin.networks;

public class AppLovinTest extends NetworkTest
{
    public AppLovinTest()
    {
        super("applovin");
    }
}
