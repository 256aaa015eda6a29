/*
 * Groups the shared enums for ad units, creative types, fetch failure reasons and auction types.
 */
package com.heyzap.internal;

public class Constants {
    public enum AdUnit { INTERSTITIAL, INCENTIVIZED, NATIVE }

    public enum CreativeType { STATIC, VIDEO, INCENTIVIZED }

    public enum FetchFailureReason { UNKNOWN, NO_FILL, CONFIGURATION_ERROR }

    public enum AuctionType { MONETIZATION }
}
