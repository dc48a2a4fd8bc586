// Stand-in for the Google Mobile Ads SDK (an ad service, not available here).
package com.google.android.gms.ads.rewarded;

/** The reward a rewarded ad grants once watched. */
public final class RewardItem
{
}
