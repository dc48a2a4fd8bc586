// Stand-in for Amazon Publisher Services (an ad service, not available here).
package com.amazon.device.ads;

import android.content.res.Resources;

public final class DTBAdUtil {

    private DTBAdUtil() {
    }

    public static int sizeToDevicePixels(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
