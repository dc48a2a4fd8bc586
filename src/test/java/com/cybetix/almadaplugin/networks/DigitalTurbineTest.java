package com.cybetix.almadaplugin.networks;

public class DigitalTurbineTest extends NetworkTest
{
    public DigitalTurbineTest()
    {
        super("digital_turbine");
    }
}
