// Stand-in for the Pangle SDK (an ad service, not available here).
package com.bytedance.sdk.openadsdk.api.banner;

/**
 * A banner size in dp.
 */
public class PAGBannerSize {
    public static final PAGBannerSize BANNER_W_320_H_50 = new PAGBannerSize(320, 50);

    private final int width;
    private final int height;

    private PAGBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
