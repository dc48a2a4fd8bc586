// Stand-in for the AppLovin SDK (an ad service, not available here).
package com.applovin.sdk;

/**
 * Ad view sizes, in dp.
 */
public class AppLovinAdSize {

    public static final AppLovinAdSize BANNER = new AppLovinAdSize(320, 50);

    private final int width;
    private final int height;

    private AppLovinAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
