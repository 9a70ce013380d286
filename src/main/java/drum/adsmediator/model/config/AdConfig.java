/*
 * Gson model for the whole ads config: the "default" object and the "setting" list of target
 * groups.
 */
package drum.adsmediator.model.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdConfig {

    @Expose
    @SerializedName("default")
    public DefaultSettings defaults = null;

    @Expose
    @SerializedName("setting")
    public List<AdTargetGroup> settings = null;
}
