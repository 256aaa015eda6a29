/*
 * Immutable value holding network, creative type, key, placement and token. The constructor stores
 * them as given, with no null checks.
 */
package com.heyzap.mediation.adapter;

import com.heyzap.internal.Constants;

/**
 * What an exchange needs to bid for one of a network's placements.
 */
public class AdRequestSpec {
    public final String network;
    public final Constants.CreativeType creativeType;
    public final String key;
    public final String placement;
    public final String token;

    public AdRequestSpec(String network, Constants.CreativeType creativeType, String key, String placement, String token) {
        this.network = network;
        this.creativeType = creativeType;
        this.key = key;
        this.placement = placement;
        this.token = token;
    }
}
