// Stand-in for the Smaato SDK (an ad service, not available here).
package com.smaato.sdk.rewarded;

/** Why a request for an ad space brought no ad. */
public final class RewardedRequestError {

    private final RewardedError rewardedError;
    private final String adSpaceId;

    RewardedRequestError(RewardedError rewardedError, String adSpaceId) {
        this.rewardedError = rewardedError;
        this.adSpaceId = adSpaceId;
    }

    @Override
    public String toString() {
        return rewardedError + " (ad space '" + adSpaceId + "')";
    }
}
