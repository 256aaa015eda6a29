/*
 * Immutable holder for an exchange win's content, ad markup and impression data, exposed through
 * plain getters.
 */
package com.heyzap.sdk.ads;

import com.heyzap.common.lifecycle.MediationAdImpressionData;

/**
 * An ad that an exchange won the auction with, to be served through a network's adapter.
 */
public class ExchangeAdResponseProgrammatic {
    private final String content;
    private final String adMarkup;
    private final MediationAdImpressionData adImpressionData;

    public ExchangeAdResponseProgrammatic(String content, String adMarkup, MediationAdImpressionData adImpressionData) {
        this.content = content;
        this.adMarkup = adMarkup;
        this.adImpressionData = adImpressionData;
    }

    public String getContent() {
        return content;
    }

    public String getAdMarkup() {
        return adMarkup;
    }

    public MediationAdImpressionData getAdImpressionData() {
        return adImpressionData;
    }
}
