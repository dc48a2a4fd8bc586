/*
 * Runs NetworkTest's formats against the mintegral network alone.
 */
package com.cybetix.almadaplugin.networks;

public class MintegralTest extends NetworkTest
{
    public MintegralTest()
    {
        super("mintegral");
    }
}
