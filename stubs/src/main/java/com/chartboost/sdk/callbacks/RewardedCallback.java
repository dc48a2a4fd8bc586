// Stand-in for the Chartboost SDK (an ad service, not available here).
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.RewardEvent;

public interface RewardedCallback extends DismissibleAdCallback
{
    void onRewardEarned(RewardEvent rewardEvent);
}
