/*
 * Runs NetworkTest's formats against the bidmachine network alone.
 */
package com.cybetix.almadaplugin.networks;

public class BidMachineTest extends NetworkTest
{
    public BidMachineTest()
    {
        super("bidmachine");
    }
}
