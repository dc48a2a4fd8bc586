package com.cybetix.almadaplugin.networks;

public class PangleTest extends NetworkTest
{
    public PangleTest()
    {
        super("pangle");
    }
}
