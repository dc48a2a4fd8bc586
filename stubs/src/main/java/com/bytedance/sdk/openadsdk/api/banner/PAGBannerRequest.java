// Stand-in for the Pangle SDK (an ad service, not available here).
package com.bytedance.sdk.openadsdk.api.banner;

/**
 * Options for a banner load: the banner size.
 */
public class PAGBannerRequest {
    private final PAGBannerSize size;

    public PAGBannerRequest(PAGBannerSize size) {
        this.size = size;
    }

    PAGBannerSize getSize() {
        return size;
    }
}
