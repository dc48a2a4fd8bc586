/*
 * Runs NetworkTest's formats against the ironsource network alone.
 */
package com.cybetix.almadaplugin.networks;

public class IronSourceTest extends NetworkTest
{
    public IronSourceTest()
    {
        super("ironsource");
    }
}
