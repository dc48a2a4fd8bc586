/*
 * Runs NetworkTest's formats against the nefta network alone.
 */
package com.cybetix.almadaplugin.networks;

public class NeftaTest extends NetworkTest
{
    public NeftaTest()
    {
        super("nefta");
    }
}
