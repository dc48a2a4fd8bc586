/*
 * A NetworkTest built with "pangle"; its shown hook reloads the banner only for format "banner".
 */
package com.cybetix.almadaplugin.networks;

public class PangleTest extends NetworkTest
{
    public PangleTest()
    {
        super("pangle");
    }

    @Override
    protected void shown(String format)
    {
        if (format.equals("banner"))
            reloadBanner();
    }
}
