/*
 * Wraps a string map of settings; getValue returns null for a key that isn't present.
 */
package com.heyzap.mediation.config;

import java.util.Map;

/**
 * One network's settings from the mediation config, such as its key and placement names.
 */
public class AdapterConfig {
    private final Map<String, String> values;

    public AdapterConfig(Map<String, String> values) {
        this.values = values;
    }

    public String getValue(String key) {
        return values.get(key);
    }

    /**
     * A placement is enabled when the settings name it.
     */
    public boolean isPlacementEnabled(String placementName) {
        // A null or empty name is never enabled. Otherwise any value in the map counts, whatever
        // key holds it, so {interstitial_placement_name=inter} enables "inter".
        return placementName != null && !placementName.isEmpty() && values.containsValue(placementName);
    }
}
