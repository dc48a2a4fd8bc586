package com.cybetix.almadaplugin.networks;

public class SmaatoTest extends NetworkTest
{
    public SmaatoTest()
    {
        super("smaato");
    }
}
