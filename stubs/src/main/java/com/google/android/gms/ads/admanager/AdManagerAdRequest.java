// Stand-in for the Google Mobile Ads SDK (an ad service, not available here).
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

import java.util.Collections;

public final class AdManagerAdRequest extends AdRequest
{
    private AdManagerAdRequest()
    {
        super(null, Collections.emptyMap());
    }

    public static final class Builder
    {
        public AdManagerAdRequest build()
        {
            return new AdManagerAdRequest();
        }
    }
}
