/*
 * Static entry point. start marks the SDK as started and wraps the given flags in a new AdsConfig.
 * A process-wide switch records whether third-party SDKs should log verbosely.
 */
package com.heyzap.sdk.ads;

public class HeyzapAds {
    /**
     * Start flag for apps that show native ads only, so no Activity is required.
     */
    public static final int NATIVE_ADS_ONLY = 1;

    /**
     * Both flags are volatile, so reads from any thread see the latest write; started is never
     * reset to false.
     */
    private static volatile boolean started = false;
    private static volatile boolean thirdPartyVerboseLogging = false;

    public static class AdsConfig {
        public final int flags;

        public AdsConfig(int flags) {
            this.flags = flags;
        }
    }

    public interface NetworkCallbackListener {
        void onNetworkCallback(String network, String event);
    }

    public static AdsConfig start(int flags) {
        // Every call returns a fresh config, and calling start again leaves earlier configs
        // unchanged.
        started = true;
        return new AdsConfig(flags);
    }

    public static boolean hasStarted() {
        return started;
    }

    public static boolean isThirdPartyVerboseLogging() {
        return thirdPartyVerboseLogging;
    }

    public static void setThirdPartyVerboseLogging(boolean enabled) {
        thirdPartyVerboseLogging = enabled;
    }
}
