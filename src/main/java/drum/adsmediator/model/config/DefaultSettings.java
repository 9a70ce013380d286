/*
 * Gson model for the config's "default" object: a default provider key per ad type and the update
 * interval text, each saved as a settingsDefault row.
 */
package drum.adsmediator.model.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DefaultSettings {

    @Expose
    @SerializedName("banner")
    public String banner;
    @Expose
    @SerializedName("interstitial")
    public String interstitial;
    @Expose
    @SerializedName("rewardedVideo")
    public String rewardedVideo;
    @Expose
    @SerializedName("checkForUpdatesIn")
    public String checkForUpdatesIn;
}
