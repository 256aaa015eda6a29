/*
 * Initializes the shared adapter from system properties and connects it. It then fetches and shows
 * a STATIC interstitial and an INCENTIVIZED ad in turn, printing each step. A failed init prints
 * its message and ends the run.
 */
package com.heyzap.sdk.tapjoy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.heyzap.adapter.BaseAdapter;
import com.heyzap.common.lifecycle.AdCriteria;
import com.heyzap.common.lifecycle.AdState;
import com.heyzap.common.lifecycle.FetchRequest;
import com.heyzap.internal.Constants.AdUnit;
import com.heyzap.internal.Constants.CreativeType;
import com.heyzap.internal.SdkContext;
import com.heyzap.mediation.AdRequest;
import com.heyzap.mediation.AdapterCallbacks;
import com.heyzap.mediation.AdapterSettings;
import com.heyzap.mediation.config.AdapterConfig;
import com.heyzap.mediation.spec.AdapterSpec;
import com.heyzap.sdk.ads.HeyzapAds;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the mediation core's part for the Tapjoy adapter, under Robolectric.
 * mvn -q test -Dtest=TapjoyExample -Dsdk_key=KEY -Dinterstitial_placement_name=NAME -Dincentivized_placement_name=NAME
 */
@RunWith(RobolectricTestRunner.class)
public class TapjoyExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        HeyzapAds.AdsConfig adsConfig = HeyzapAds.start(0);
        Map<String, String> values = new HashMap<String, String>();
        // A property not given on the command line becomes a null value in the map.
        for (String key : new String[] {"sdk_key", "interstitial_placement_name", "incentivized_placement_name"}) {
            values.put(key, System.getProperty(key));
        }
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

        // Uses the single per-class instance, so a second initialize on it is skipped rather than
        // applied.
        TapjoyAdapter adapter = BaseAdapter.getInstance(TapjoyAdapter.class);
        try {
            adapter.initialize(new SdkContext(activity), new AdapterConfig(values), new AdapterSettings(), adsConfig,
                    executor, executor, (network, event) -> System.out.println(network + ": " + event),
                    new AdapterCallbacks(), null);
        } catch (BaseAdapter.InitException e) {
            System.out.println(e.getMessage());
            return;
        }
        // Blocks up to five seconds for the connect; a failed connect throws out of run.
        System.out.println("start: " + adapter.startLoad(new FetchRequest(CreativeType.STATIC)).get(5, TimeUnit.SECONDS));

        for (CreativeType creativeType : new CreativeType[] {CreativeType.STATIC, CreativeType.INCENTIVIZED}) {
            AdCriteria criteria = new AdCriteria(creativeType == CreativeType.STATIC ? AdUnit.INTERSTITIAL : AdUnit.INCENTIVIZED);
            // canShow checks the unit's placement and filters before any fetch is attempted.
            if (!adapter.canShow(criteria)) {
                System.out.println(criteria.adUnit + ": cannot show, not fetched");
                continue;
            }
            System.out.println(criteria.adUnit + " fetch: " + adapter.fetchAd(new FetchRequest(creativeType)).get(5, TimeUnit.SECONDS)
                    + ", ready: " + adapter.isReady(criteria));
            // The show starts here, and finished is awaited before the other promises are read.
            AdState adState = adapter.getAdState(new AdapterSpec(), new AdRequest(), criteria);
            adState.finished.get(5, TimeUnit.SECONDS);
            // getNow(false) reads incentiveComplete without blocking, so it prints false when the
            // promise was never set, as for the interstitial.
            System.out.println(criteria.adUnit + " shown: " + adState.impressionState.get()
                    + ", incentive complete: " + adState.incentiveComplete.getNow(false));
        }
        // Shuts the executor down so its non-daemon thread does not outlive the run.
        executor.shutdown();
    }
}
