// Stand-in for the Mintegral SDK (an ad service, not available here).
package com.mbridge.msdk.out;

/**
 * A banner size: a size type (4 = 320x50) and, for custom sizes, a width and height in dp.
 */
public class BannerSize {
    private final int sizeType;
    private final int width;
    private final int height;

    public BannerSize(int sizeType, int width, int height) {
        this.sizeType = sizeType;
        this.width = width;
        this.height = height;
    }
}
