// Stand-in for Google Play services' advertising id client (part of Google Play services, not available here).
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient
{
    /** One advertising id for the whole process. */
    private static final String ID = UUID.randomUUID().toString();

    public static Info getAdvertisingIdInfo(Context context)
    {
        return new Info();
    }

    public static class Info
    {
        public String getId()
        {
            return ID;
        }

        public boolean isLimitAdTrackingEnabled()
        {
            return false;
        }
    }
}
