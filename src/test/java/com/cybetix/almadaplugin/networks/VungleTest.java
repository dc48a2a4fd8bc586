/*
 * A NetworkTest built with "vungle" that keeps every inherited hook unchanged.
 */
package com.cybetix.almadaplugin.networks;

public class VungleTest extends NetworkTest
{
    public VungleTest()
    {
        super("vungle");
    }
}
