/*
 * Runs NetworkTest's formats against the facebook network alone.
 */
package com.cybetix.almadaplugin.networks;

public class FacebookTest extends NetworkTest
{
    public FacebookTest()
    {
        super("facebook");
    }
}
