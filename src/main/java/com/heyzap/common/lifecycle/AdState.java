/*
 * Splits one show's outcome into separate promises, so each step can complete on its own. A caller
 * can block on the one it needs, such as finished, and then read the others.
 */
package com.heyzap.common.lifecycle;

import com.heyzap.common.concurrency.Promise;

/**
 * The progress of one show. The ad's listeners set each part; a caller waits on them.
 */
public class AdState {
    public final boolean fromCache;
    public final MediationAdImpressionData impressionData;
    /**
     * Every promise starts incomplete, and once set it keeps its first value.
     */
    public final Promise<ImpressionState> impressionState = Promise.create();
    public final Promise<Boolean> dismissed = Promise.create();
    public final Promise<Boolean> finished = Promise.create();
    public final Promise<Boolean> incentiveComplete = Promise.create();

    public AdState(boolean fromCache, MediationAdImpressionData impressionData) {
        this.fromCache = fromCache;
        this.impressionData = impressionData;
    }
}
