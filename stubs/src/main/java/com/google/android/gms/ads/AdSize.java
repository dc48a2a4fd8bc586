// Stand-in for the Google Mobile Ads SDK (an ad service, not available here).
package com.google.android.gms.ads;

public final class AdSize
{
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    /** Width in dp. */
    int width()
    {
        // Package-private in this stub; the Mobile Ads SDK exposes getWidth and getHeight instead.
        return width;
    }

    /** Height in dp. */
    int height()
    {
        return height;
    }

    @Override
    public String toString()
    {
        return width + "x" + height;
    }
}
