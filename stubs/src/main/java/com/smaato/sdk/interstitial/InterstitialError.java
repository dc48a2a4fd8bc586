// Stand-in for the Smaato SDK (an ad service, not available here).
package com.smaato.sdk.interstitial;

public enum InterstitialError {
    NO_AD_AVAILABLE,
    AD_NOT_LOADED
}
