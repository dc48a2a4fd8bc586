package com.cybetix.almadaplugin.networks;

public class ChartboostTest extends NetworkTest
{
    public ChartboostTest()
    {
        super("chartboost");
    }
}
