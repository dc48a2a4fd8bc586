// Stand-in for the Smaato SDK (an ad service, not available here).
package com.smaato.sdk.banner.widget;

public enum BannerError {
    NO_AD_AVAILABLE
}
