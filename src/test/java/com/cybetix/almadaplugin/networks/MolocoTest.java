/*
 * Runs NetworkTest's formats against the moloco network alone.
 */
package com.cybetix.almadaplugin.networks;

public class MolocoTest extends NetworkTest
{
    public MolocoTest()
    {
        super("moloco");
    }
}
