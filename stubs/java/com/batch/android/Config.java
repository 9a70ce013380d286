// Stand-in for the Batch push SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. 
package com.batch.android;

public class Config {
    final String apiKey;

    public Config(String apiKey) {
        this.apiKey = apiKey;
    }
}
