/*
 * A one-method callback that receives a Reward; RewardedAd.onRewarded registers one.
 */
package drum.adsmediator.iAds;

public interface RewardListener {
    void handle(Reward reward);
}
