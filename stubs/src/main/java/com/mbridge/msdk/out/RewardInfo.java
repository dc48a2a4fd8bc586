// Stand-in for the Mintegral SDK (an ad service, not available here).
package com.mbridge.msdk.out;

/**
 * Passed when a full-screen ad closes: whether the video was watched to the end.
 */
public class RewardInfo {
    private final boolean completeView;

    public RewardInfo(boolean completeView) {
        this.completeView = completeView;
    }

    public boolean isCompleteView() {
        return completeView;
    }
}
