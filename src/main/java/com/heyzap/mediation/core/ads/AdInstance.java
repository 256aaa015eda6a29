/*
 * Defines the contract for a fetched ad. show turns a spec, request and criteria into an AdState
 * that tracks the show, and onEvent receives events of the member-less AdEvent type.
 */
package com.heyzap.mediation.core.ads;

import com.heyzap.common.lifecycle.AdCriteria;
import com.heyzap.common.lifecycle.AdState;
import com.heyzap.mediation.AdRequest;
import com.heyzap.mediation.spec.AdapterSpec;

/**
 * One fetched ad of a network, ready to be shown.
 */
public interface AdInstance {
    AdState show(AdapterSpec adapterSpec, AdRequest adRequest, AdCriteria adCriteria);

    void onEvent(AdEvent event);

    interface AdEvent {
    }
}
