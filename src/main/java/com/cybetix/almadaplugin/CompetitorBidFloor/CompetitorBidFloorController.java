/*
 * Holds separate interstitial and rewarded bid floor values that are set and read through plain
 * accessors; both stay 0.0 until their setter runs.
 */
package com.cybetix.almadaplugin.CompetitorBidFloor;

public class CompetitorBidFloorController {


    private double interstitialBidFloor;
    private double rewardedAdsBidFloor;

    public void SetInterstitialBidFloor(double bidFloor) {
        interstitialBidFloor = bidFloor;
    }
    public void SetRewardedAdsBidFloor(double bidFloor) {
        rewardedAdsBidFloor = bidFloor;
    }

    public double GetInterstitialAdsBidFloorValue() {
        return interstitialBidFloor;
    }

    public double GetRewardedAdsBidFloorValue() {
        return rewardedAdsBidFloor;
    }

}
