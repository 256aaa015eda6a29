/*
 * Each constructor sets exactly one of ad and failure and leaves the other null, so callers tell
 * the outcomes apart by which field is non-null.
 */
package com.heyzap.mediation.core.ads;

import com.heyzap.common.lifecycle.FetchFailure;

/**
 * The outcome of a fetch: an ad, or why there is none.
 */
public class FetchResult {
    public final AdInstance ad;
    public final FetchFailure failure;

    public FetchResult(AdInstance ad) {
        this.ad = ad;
        this.failure = null;
    }

    public FetchResult(FetchFailure failure) {
        this.ad = null;
        this.failure = failure;
    }
}
