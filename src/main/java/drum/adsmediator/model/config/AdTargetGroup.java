/*
 * Gson model for one config group: countries under "target" and provider keys for each ad type.
 * saveSettings writes a row for every provider and country pair.
 */
package drum.adsmediator.model.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdTargetGroup {

    @Expose
    @SerializedName("target")
    public List<String> targets = null;
    @Expose
    @SerializedName("banner")
    public List<String> bannerTargets = null;
    @Expose
    @SerializedName("interstitial")
    public List<String> interstitialTargets = null;
    @Expose
    @SerializedName("rewarded_video")
    public List<String> rewardedVideoTargets = null;

}
