// Stand-in for Meta Audience Network (an ad service, not available here).
package com.facebook.ads;

public final class AdSize
{
    /** A width of -1 fills the parent's width. Sizes are in dp. */
    public static final AdSize BANNER_320_50 = new AdSize(320, 50);
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(-1, 90);
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(-1, 250);

    private final int width;
    private final int height;

    private AdSize(int width, int height)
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
