// Stand-in for the Google Mobile Ads SDK (an ad service, not available here).
package com.google.android.gms.ads;

/** Video settings of native ads; the defaults are all there is. */
public final class VideoOptions
{
    private VideoOptions()
    {
    }

    public static final class Builder
    {
        public VideoOptions build()
        {
            return new VideoOptions();
        }
    }
}
