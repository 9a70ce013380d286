package drum.adsmediator.iAds;

/**
 * What a completed rewarded ad hands to its RewardListener.
 */
public interface Reward {
}
