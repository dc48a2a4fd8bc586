/*
 * A NetworkTest built with "yso" that keeps every inherited hook unchanged.
 */
package com.cybetix.almadaplugin.networks;

public class YsoTest extends NetworkTest
{
    public YsoTest()
    {
        super("yso");
    }
}
