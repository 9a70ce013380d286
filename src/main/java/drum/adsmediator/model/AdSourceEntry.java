/*
 * Holds an ad source name paired with an integer weight, typed as a Reward.
 */
package drum.adsmediator.model;

import drum.adsmediator.iAds.Reward;

public class AdSourceEntry implements Reward {

    private String name = null;
    private int weight = 0;

    public AdSourceEntry(String name, int weight) {
        this.name = name;
        this.weight = weight;
    }

}
