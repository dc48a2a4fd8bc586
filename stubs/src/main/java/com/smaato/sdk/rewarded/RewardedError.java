// Stand-in for the Smaato SDK (an ad service, not available here).
package com.smaato.sdk.rewarded;

public enum RewardedError {
    NO_AD_AVAILABLE,
    AD_NOT_LOADED
}
