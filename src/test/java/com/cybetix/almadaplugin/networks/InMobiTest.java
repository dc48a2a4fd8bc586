/*
 * Runs NetworkTest's formats against the inmobi network alone.
 */
package com.cybetix.almadaplugin.networks;

public class InMobiTest extends NetworkTest
{
    public InMobiTest()
    {
        super("inmobi");
    }
}
