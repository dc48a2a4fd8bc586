/*
 * Runs NetworkTest's formats against the appicad network alone.
 */
package com.cybetix.almadaplugin.networks;

public class AppicAdTest extends NetworkTest
{
    public AppicAdTest()
    {
        super("appicad");
    }
}
