/*
 * Runs NetworkTest for digital_turbine, and after the banner is shown loads it once more through
 * reloadBanner.
 */
package com.cybetix.almadaplugin.networks;

public class DigitalTurbineTest extends NetworkTest
{
    public DigitalTurbineTest()
    {
        super("digital_turbine");
    }

    @Override
    protected void shown(String format)
    {
        if (format.equals("banner"))
            reloadBanner();
    }
}
