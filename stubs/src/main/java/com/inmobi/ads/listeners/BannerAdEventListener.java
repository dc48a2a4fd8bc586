// Stand-in for the InMobi SDK (an ad service, not available here).
package com.inmobi.ads.listeners;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import java.util.Map;

/** Events of a banner. */
public abstract class BannerAdEventListener {

    public abstract void onAdLoadSucceeded(InMobiBanner banner, AdMetaInfo info);

    public abstract void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);

    public abstract void onAdDisplayed(InMobiBanner banner);

    public abstract void onAdClicked(InMobiBanner banner, Map<Object, Object> params);

    public abstract void onAdImpression(InMobiBanner banner);
}
