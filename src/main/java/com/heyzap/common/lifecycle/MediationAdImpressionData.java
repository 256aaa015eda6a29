/*
 * Holds impression data tied to one ad unit.
 */
package com.heyzap.common.lifecycle;

import com.heyzap.internal.Constants;

public class MediationAdImpressionData {
    public final Constants.AdUnit adUnit;

    public MediationAdImpressionData(Constants.AdUnit adUnit) {
        this.adUnit = adUnit;
    }

    /**
     * Returns a new instance and leaves this one unchanged, since adUnit is final.
     */
    public MediationAdImpressionData forAdUnit(Constants.AdUnit adUnit) {
        return new MediationAdImpressionData(adUnit);
    }
}
