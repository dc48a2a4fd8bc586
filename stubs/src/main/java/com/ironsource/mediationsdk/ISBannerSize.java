// Stand-in for the ironSource SDK (an ad service, not available here).
package com.ironsource.mediationsdk;

/**
 * Banner sizes, in dp.
 */
public class ISBannerSize {

    /**
     * The SDK also offers LARGE and RECTANGLE.
     */
    public static final ISBannerSize BANNER = new ISBannerSize(320, 50);

    private final int width;
    private final int height;

    private ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
