/* Stand-in for Google Analytics v4 (see GoogleAnalytics): a tracker that keeps the hits sent through it. */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        // Only kept here; the real Tracker sends it.
        hits.add(hit);
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
