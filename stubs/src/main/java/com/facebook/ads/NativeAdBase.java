// Stand-in for Meta Audience Network (an ad service, not available here).
package com.facebook.ads;

public abstract class NativeAdBase implements Ad
{
    public enum MediaCacheFlag
    {
        NONE
    }
}
