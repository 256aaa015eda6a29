/*
 * Holds an adapter's settings object in a final field.
 */
package com.heyzap.mediation.config;

import com.heyzap.mediation.AdapterSettings;

public class AdapterInfo {
    public final AdapterSettings settings;

    public AdapterInfo(AdapterSettings settings) {
        this.settings = settings;
    }
}
