// Stand-in for the Unity Ads SDK (an ad service, not available here).
package com.unity3d.services.banners;

public class UnityBannerSize
{
    private final int width;
    private final int height;

    public UnityBannerSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    int getWidth()
    {
        return width;
    }

    int getHeight()
    {
        return height;
    }
}
