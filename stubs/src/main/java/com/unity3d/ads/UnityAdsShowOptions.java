// Stand-in for the Unity Ads SDK (an ad service, not available here).
package com.unity3d.ads;

public class UnityAdsShowOptions
{
}
