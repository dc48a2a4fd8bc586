// Stand-in for Amazon Publisher Services (an ad service, not available here).
package com.amazon.device.ads;

/** A slot and the size asked for it. */
public class DTBAdSize {

    /** Full-screen slots are described with this size. */
    static final int INTERSTITIAL_WIDTH = 320;
    static final int INTERSTITIAL_HEIGHT = 480;

    /** A full-screen slot. */
    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUUID) {
            super(INTERSTITIAL_WIDTH, INTERSTITIAL_HEIGHT, slotUUID);
        }
    }

    private final int width;
    private final int height;
    private final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getSlotUUID() {
        return slotUUID;
    }
}
