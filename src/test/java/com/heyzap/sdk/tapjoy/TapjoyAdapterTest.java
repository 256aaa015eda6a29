/*
 * Exercises the Tapjoy adapter under Robolectric. setUp builds a real activity with INTERNET
 * granted. initialize passes the adapter a settings map, and connected adds the first startLoad
 * that the fetch and show tests need. Network callbacks are recorded in events, and Log output
 * read back through ShadowLog shows what reached Tapjoy and what was reported. One single-thread
 * executor serves as both of the adapter's executors, so submitting an empty task and waiting on
 * it lets all earlier queued work finish first.
 */
package com.heyzap.sdk.tapjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.heyzap.adapter.BaseAdapter;
import com.heyzap.adapter.BaseAdapter.InitException;
import com.heyzap.common.lifecycle.AdCriteria;
import com.heyzap.common.lifecycle.AdCriteria.Filter;
import com.heyzap.common.lifecycle.AdState;
import com.heyzap.common.lifecycle.AdapterState;
import com.heyzap.common.lifecycle.FetchRequest;
import com.heyzap.common.lifecycle.ImpressionState;
import com.heyzap.common.lifecycle.MediationAdImpressionData;
import com.heyzap.internal.Constants.AdUnit;
import com.heyzap.internal.Constants.AuctionType;
import com.heyzap.internal.Constants.CreativeType;
import com.heyzap.internal.Constants.FetchFailureReason;
import com.heyzap.internal.SdkContext;
import com.heyzap.internal.Utils;
import com.heyzap.mediation.AdRequest;
import com.heyzap.mediation.AdapterCallbacks;
import com.heyzap.mediation.AdapterSettings;
import com.heyzap.mediation.adapter.AdRequestSpec;
import com.heyzap.mediation.config.AdapterConfig;
import com.heyzap.mediation.spec.AdapterSpec;
import com.heyzap.sdk.ads.ExchangeAdResponseProgrammatic;
import com.heyzap.sdk.ads.HeyzapAds;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TapjoyAdapterTest {
    /**
     * A single thread runs tasks in submission order, which lets the tests flush queued work by
     * waiting on an empty task.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Copy-on-write, because callbacks may arrive on the executor thread while the test thread
     * reads the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private Activity activity;
    private SdkContext sdkContext;
    /**
     * Stays zero unless a test sets it. It is read on every initialize call, so a change only
     * affects later initializations.
     */
    private int startFlags;

    @Before
    public void setUp() {
        // Robolectric's setup() takes the activity through create, start and resume before it is
        // used.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An SdkContext built from an Activity keeps that activity as current; one test later
        // replaces this with an application context to make init fail.
        sdkContext = new SdkContext(activity);
        // INTERNET is granted here by default; one test denies it to make the connect fail.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Static Tapjoy state survives between tests, so fills are switched back on before each
        // test.
        Tapjoy.fillRequests = true;
        // Verbose logging is a static switch as well, so it is reset here for the same reason.
        HeyzapAds.setThirdPartyVerboseLogging(false);
    }

    /**
     * Builds the config from the three keys the adapter reads. Null and empty values are passed
     * through unchanged, which the failure tests depend on.
     */
    private void initialize(TapjoyAdapter adapter, String sdkKey, String interstitial, String incentivized) throws InitException {
        Map<String, String> values = new HashMap<String, String>();
        values.put("sdk_key", sdkKey);
        values.put("interstitial_placement_name", interstitial);
        values.put("incentivized_placement_name", incentivized);
        // The same executor is passed twice, and the callback records each network event as
        // "network:event".
        adapter.initialize(sdkContext, new AdapterConfig(values), new AdapterSettings(), HeyzapAds.start(startFlags),
                executor, executor, (network, event) -> events.add(network + ":" + event), new AdapterCallbacks(), null);
    }

    private TapjoyAdapter connected() throws Exception {
        TapjoyAdapter adapter = new TapjoyAdapter();
        initialize(adapter, "key", "inter", "incent");
        // Waits at most five seconds for the connect; a timeout or failed connect throws from get
        // and fails the calling test.
        adapter.startLoad(new FetchRequest(CreativeType.STATIC)).get(5, TimeUnit.SECONDS);
        return adapter;
    }

    /**
     * Collects the message text logged under one tag, in the order it was logged.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static AdCriteria criteria(AdUnit adUnit) {
        return new AdCriteria(adUnit);
    }

    /**
     * A null from getAdState, as before any fetch, throws NullPointerException here. Otherwise
     * this blocks up to five seconds for finished and throws TimeoutException if the show never
     * ends.
     */
    private AdState show(TapjoyAdapter adapter, AdUnit adUnit) throws Exception {
        AdState adState = adapter.getAdState(new AdapterSpec(), new AdRequest(), criteria(adUnit));
        adState.finished.get(5, TimeUnit.SECONDS);
        return adState;
    }

    @Test
    public void getsInitializesAndConnectsOneAdapterPerClass() throws Exception {
        // getInstance must hand back the same object on every call for a given class.
        TapjoyAdapter adapter = BaseAdapter.getInstance(TapjoyAdapter.class);
        assertSame(adapter, BaseAdapter.getInstance(TapjoyAdapter.class));
        initialize(adapter, "key", "inter", "incent");
        // The second initialize, with other values, must be skipped with a log line, so the first
        // placement names remain in effect.
        initialize(adapter, "other", "other", "other");

        assertTrue(logs("Heyzap").contains("Tapjoy Adapter already initialized, skipping."));
        assertEquals("inter", adapter.getPlacementName(CreativeType.STATIC));
        // Only one initialized event is expected, despite the two initialize calls.
        assertEquals(Collections.singletonList("tapjoy:initialized"), events);
        // The first startLoad yields STARTED, whose ready flag is true; afterwards isStarted and
        // isLoaded both hold.
        assertSame(AdapterState.STARTED, adapter.startLoad(new FetchRequest(CreativeType.STATIC)).get(5, TimeUnit.SECONDS));
        assertTrue(adapter.isStarted());
        assertTrue(adapter.isLoaded());
        assertEquals(Tapjoy.getVersion(), adapter.getAdapterVersion());
        assertTrue(adapter.getPrivacyStatus());

        List<String> impressions = new ArrayList<String>();
        // Reaches the listeners field directly. notifyListeners must pass the tag, the network
        // name and the creative type to each listener.
        adapter.listeners.add((tag, network, creativeType) -> impressions.add(tag + " " + network + " " + creativeType));
        adapter.notifyListeners("tag", CreativeType.STATIC);
        assertEquals(Collections.singletonList("tag tapjoy STATIC"), impressions);
    }

    @Test
    public void setUpRefusesMissingSettingsAndARefusedConnectFailsInit() throws Exception {
        try {
            // An empty SDK key must fail init with exactly this message.
            initialize(new TapjoyAdapter(), "", "inter", "incent");
            fail();
        } catch (InitException e) {
            assertEquals("No SDK Key for Tapjoy", e.getMessage());
        }
        TapjoyAdapter unconfigured = new TapjoyAdapter();
        try {
            // With a null interstitial and an empty incentivized placement, init must fail, and
            // the adapter then refuses to start a load.
            initialize(unconfigured, "key", null, "");
            fail();
        } catch (InitException e) {
            assertEquals("No Tapjoy Ad Units Configured!", e.getMessage());
        }
        assertFalse(unconfigured.canStartLoad(new FetchRequest(CreativeType.STATIC)));

        // Denying INTERNET after setUp must make the connect fail. startLoad's future completes
        // exceptionally, which get surfaces as ExecutionException.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        TapjoyAdapter adapter = new TapjoyAdapter();
        initialize(adapter, "key", "inter", "incent");
        try {
            adapter.startLoad(new FetchRequest(CreativeType.STATIC)).get(5, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException expected) {
        }
        // After the failed connect, nothing is loaded and no request spec is offered. Fetches
        // report NOT_LOADED, and the show status reports the missing connection.
        assertFalse(adapter.isLoaded());
        assertNull(adapter.getAdRequestSpec(CreativeType.STATIC));
        assertSame(AdapterState.NOT_LOADED, adapter.fetchAd(new FetchRequest(CreativeType.STATIC)).get());
        assertEquals("Not connected to Tapjoy", adapter.getShowStatus(criteria(AdUnit.INTERSTITIAL)).message);

        // An application context leaves the current activity null. Even with the native-only flag,
        // init must refuse with this message.
        sdkContext = new SdkContext(activity.getApplication());
        startFlags = HeyzapAds.NATIVE_ADS_ONLY;
        try {
            initialize(new TapjoyAdapter(), "key", "inter", "incent");
            fail();
        } catch (InitException e) {
            assertEquals("Context is not an Activity. Please pass an Activity to HeyzapAds.start to enable Tapjoy.", e.getMessage());
        }
    }

    @Test
    public void fetchesEachCreativeTypeOrSaysWhyNot() throws Exception {
        TapjoyAdapter adapter = connected();
        // Each successful fetch emits one available event, so after two fetches the list holds
        // initialized followed by two available.
        assertSame(AdapterState.LOADED, adapter.fetchAd(new FetchRequest(CreativeType.STATIC)).get());
        assertSame(AdapterState.LOADED, adapter.fetchAd(new FetchRequest(CreativeType.INCENTIVIZED)).get());
        assertTrue(adapter.isReady(criteria(AdUnit.INTERSTITIAL)));
        assertTrue(adapter.isReady(criteria(AdUnit.INCENTIVIZED)));
        assertNull(adapter.getShowStatus(criteria(AdUnit.INTERSTITIAL)));
        assertEquals(Arrays.asList("tapjoy:initialized", "tapjoy:available", "tapjoy:available"), events);

        // VIDEO has no fetch path: fetch must return a failure carrying this message, and fetchAd
        // must report NOT_LOADED.
        assertEquals("Unsupported Creative Type", adapter.fetch(new FetchRequest(CreativeType.VIDEO)).get().failure.message);
        assertSame(AdapterState.NOT_LOADED, adapter.fetchAd(new FetchRequest(CreativeType.VIDEO)).get());

        // With fills off, a failed STATIC fetch must leave the interstitial not ready, even though
        // an earlier fetch loaded it, and the show status must give NO_FILL.
        Tapjoy.fillRequests = false;
        assertSame(AdapterState.NOT_LOADED, adapter.fetchAd(new FetchRequest(CreativeType.STATIC)).get());
        assertFalse(adapter.isReady(criteria(AdUnit.INTERSTITIAL)));
        assertSame(FetchFailureReason.NO_FILL, adapter.getShowStatus(criteria(AdUnit.INTERSTITIAL)).reason);
        // The NATIVE unit must not be ready here.
        assertFalse(adapter.isReady(criteria(AdUnit.NATIVE)));
    }

    @Test
    public void canShowOnlyWhatTheFiltersAndPlacementsAllow() throws Exception {
        TapjoyAdapter adapter = new TapjoyAdapter();
        // Only the interstitial placement is set, so STATIC can load and show while INCENTIVIZED
        // can do neither.
        initialize(adapter, "key", "inter", null);
        assertTrue(adapter.canStartLoad(new FetchRequest(CreativeType.STATIC)));
        assertFalse(adapter.canStartLoad(new FetchRequest(CreativeType.INCENTIVIZED)));
        assertTrue(adapter.canShow(criteria(AdUnit.INTERSTITIAL)));
        assertFalse(adapter.canShow(criteria(AdUnit.INCENTIVIZED)));

        // Filters backed by null allow everything; each case below narrows exactly one of the
        // three filters.
        Filter<AuctionType> anyAuction = new Filter<AuctionType>(null);
        Filter<String> anyNetwork = new Filter<String>(null);
        Filter<CreativeType> anyCreative = new Filter<CreativeType>(null);
        // A network filter that omits this adapter's network blocks the show.
        assertFalse(adapter.canShow(new AdCriteria(AdUnit.INTERSTITIAL, new Filter<String>(Arrays.asList("other")), anyAuction, anyCreative)));
        // An empty auction filter allows no auction type, so the show is blocked.
        assertFalse(adapter.canShow(new AdCriteria(AdUnit.INTERSTITIAL, anyNetwork, new Filter<AuctionType>(Collections.<AuctionType>emptyList()), anyCreative)));
        // Allowing only VIDEO blocks the interstitial, while allowing only STATIC on the next line
        // lets it through.
        assertFalse(adapter.canShow(new AdCriteria(AdUnit.INTERSTITIAL, anyNetwork, anyAuction, new Filter<CreativeType>(Arrays.asList(CreativeType.VIDEO)))));
        assertTrue(adapter.canShow(new AdCriteria(AdUnit.INTERSTITIAL, anyNetwork, anyAuction, new Filter<CreativeType>(Arrays.asList(CreativeType.STATIC)))));
    }

    @Test
    public void showsInterstitialAndIncentivizedAdsToTheirEnd() throws Exception {
        TapjoyAdapter adapter = connected();
        // Before any fetch there is no ad, so getAdState returns null instead of a state.
        assertNull(adapter.getAdState(new AdapterSpec(), new AdRequest(), criteria(AdUnit.INTERSTITIAL)));
        adapter.fetchAd(new FetchRequest(CreativeType.STATIC)).get();
        adapter.fetchAd(new FetchRequest(CreativeType.INCENTIVIZED)).get();
        // A non-exchange ad must bid exactly 0.0, since the allowed delta is zero.
        assertEquals(0.0, adapter.getBidPrice(criteria(AdUnit.INTERSTITIAL)), 0.0);
        assertFalse(adapter.isExchangeAd(criteria(AdUnit.INTERSTITIAL)));

        // Events are cleared so that only the show's own events are compared.
        events.clear();
        AdState interstitial = show(adapter, AdUnit.INTERSTITIAL);
        assertSame(ImpressionState.SHOWN, interstitial.impressionState.get());
        assertTrue(interstitial.dismissed.get());
        // An interstitial show emits show and then dismiss, and the interstitial stays ready
        // afterwards.
        assertEquals(Arrays.asList("tapjoy:show", "tapjoy:dismiss"), events);
        assertTrue(adapter.isReady(criteria(AdUnit.INTERSTITIAL)));

        events.clear();
        AdState incentivized = show(adapter, AdUnit.INCENTIVIZED);
        assertTrue(incentivized.incentiveComplete.get());
        // An incentivized show reports the incentive result between show and dismiss.
        assertEquals(Arrays.asList("tapjoy:show", "tapjoy:incentivized_result_complete", "tapjoy:dismiss"), events);
    }

    @Test
    public void exchangeAdIsTakenOnceReportedAndDroppedAfterItsShow() throws Exception {
        TapjoyAdapter adapter = connected();
        MediationAdImpressionData data = new MediationAdImpressionData(AdUnit.INTERSTITIAL);
        // programmaticResponses is filled directly, with JSON markup whose fields the fetch is
        // expected to log as auction data.
        adapter.programmaticResponses.put(CreativeType.STATIC, new ExchangeAdResponseProgrammatic("c1", "{\"id\":\"a1\",\"ext_data\":\"x\"}", data));
        adapter.fetchAd(new FetchRequest(CreativeType.STATIC)).get();
        // The fetch must take the response out of the map, so each exchange response is used once.
        assertTrue(adapter.programmaticResponses.isEmpty());
        // The expected text lists ext_data before id, so this check depends on the order in which
        // the adapter prints the parsed fields.
        assertTrue(logs("Tapjoy").contains("inter auction data {ext_data=x, id=a1}"));
        assertTrue(adapter.isExchangeAd(criteria(AdUnit.INTERSTITIAL)));
        // An exchange ad must bid Double.MAX_VALUE, the largest double value.
        assertEquals(Double.MAX_VALUE, adapter.getBidPrice(criteria(AdUnit.INTERSTITIAL)), 0.0);

        show(adapter, AdUnit.INTERSTITIAL);
        // Waits for tasks already queued on the single-thread executor, so reports posted there
        // after the show are in the log.
        executor.submit(() -> { }).get();
        List<String> reported = new ArrayList<String>();
        for (String message : logs("Heyzap")) {
            if (message.startsWith("AdEvent ")) {
                // The event name is the second space-separated word of each "AdEvent <event>
                // placement=..." line.
                reported.add(message.split(" ")[1]);
            }
        }
        // programmatic_impression and programmatic_show are expected after the ordinary
        // impression; neither name has a typed method in AdEventReporter.
        assertEquals(Arrays.asList("fetch_request", "fetch_success", "show_attempt", "impression",
                "programmatic_impression", "programmatic_show"), reported);
        // After its show the exchange ad is dropped: the unit is no longer ready and no longer
        // counts as an exchange ad.
        assertFalse(adapter.isReady(criteria(AdUnit.INTERSTITIAL)));
        assertFalse(adapter.isExchangeAd(criteria(AdUnit.INTERSTITIAL)));

        // Logs are cleared so that the next check only sees the second fetch.
        ShadowLog.clear();
        // Markup that isn't JSON must still load, and no auction data may be logged for it.
        adapter.programmaticResponses.put(CreativeType.STATIC, new ExchangeAdResponseProgrammatic("c2", "not json", data));
        assertSame(AdapterState.LOADED, adapter.fetchAd(new FetchRequest(CreativeType.STATIC)).get());
        for (String message : logs("Tapjoy")) {
            assertFalse(message, message.contains("auction data"));
        }
    }

    @Test
    public void requestSpecsAndPlacementNamesFollowTheCreativeType() throws Exception {
        TapjoyAdapter adapter = connected();
        // The incentivized spec must carry the incentivized placement and Tapjoy's user token.
        AdRequestSpec incentivized = adapter.getAdRequestSpec(CreativeType.INCENTIVIZED);
        assertEquals("incent", incentivized.placement);
        assertEquals(Tapjoy.getUserToken(), incentivized.token);
        // VIDEO, like STATIC, maps to the interstitial placement.
        assertEquals("inter", adapter.getAdRequestSpec(CreativeType.VIDEO).placement);
        assertEquals("inter", adapter.getPlacementName(CreativeType.STATIC));
        assertEquals("incent", adapter.getPlacementName(CreativeType.INCENTIVIZED));
    }

    @Test
    public void consentIsAppliedAtInitializeAndOnEachChange() throws Exception {
        // Consent is stored in this named preferences file. It is written before connected so the
        // value is applied at initialize.
        SharedPreferences privacy = activity.getSharedPreferences("heyzap.privacy", Context.MODE_PRIVATE);
        privacy.edit().putInt("gdpr_consent", 1).commit();
        connected();
        // The change to 0 must be passed on, while -1 must log nothing, so the list ends at "user
        // consent 0".
        privacy.edit().putInt("gdpr_consent", 0).commit();
        privacy.edit().putInt("gdpr_consent", -1).commit();
        List<String> consents = new ArrayList<String>();
        for (String message : logs("Tapjoy")) {
            if (message.startsWith("user consent")) {
                consents.add(message);
            }
        }
        assertEquals(Arrays.asList("user consent 1", "user consent 0"), consents);
    }

    @Test
    public void manifestChecksWarnOfEachMissingEntry() throws Exception {
        TapjoyAdapter adapter = new TapjoyAdapter();
        // A fresh Robolectric app declares none of the adapter's entries, so both checks fail and
        // six warnings are expected under the developer tag.
        assertFalse(adapter.hasRequiredPermissions(activity));
        assertFalse(adapter.hasRequiredActivities(activity));
        assertEquals(6, ShadowLog.getLogsForTag("HeyzapDev").size());

        PackageManager packageManager = activity.getPackageManager();
        PackageInfo info = shadowOf(packageManager).getInternalMutablePackageInfo(activity.getPackageName());
        // Declares and grants exactly the adapter's required permissions. The flags array must
        // match requestedPermissions in length, and two entries are given here.
        info.requestedPermissions = adapter.getRequiredPermissions().toArray(new String[0]);
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED, PackageInfo.REQUESTED_PERMISSION_GRANTED};
        // Registers every required activity with the package manager, so the manifest lookup finds
        // each one.
        for (String className : adapter.getRequiredActivities()) {
            ActivityInfo activityInfo = new ActivityInfo();
            activityInfo.packageName = activity.getPackageName();
            activityInfo.name = className;
            shadowOf(packageManager).addOrUpdateActivity(activityInfo);
        }
        assertTrue(adapter.hasRequiredPermissions(activity));
        assertTrue(adapter.hasRequiredActivities(activity));
    }

    @Test
    public void activityUpdatesAndVerboseLoggingReachTapjoy() throws Exception {
        // Verbose logging is enabled before connecting, so the connect call must carry the logging
        // option and debug mode must be switched on.
        HeyzapAds.setThirdPartyVerboseLogging(true);
        connected();
        assertTrue(logs("Tapjoy").contains("connect key flags={TJC_OPTION_ENABLE_LOGGING=true}"));
        assertTrue(logs("Tapjoy").contains("debug true"));

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // setActivity hands the adapter's listener to the executor; waiting on an empty task lets
        // it run before the log is read.
        sdkContext.setActivity(next);
        executor.submit(() -> { }).get();
        assertTrue(logs("Tapjoy").contains("activity " + next));
    }

    @Test
    public void versionsCompareNumericallyPartByPart() {
        // Cases: equal versions pass; 10 beats 2 numerically; a larger first part wins even though
        // it is shorter; a lower middle part loses; and a missing third part counts as 0, which
        // falls short of 2.
        assertTrue(Utils.isVersionAtLeast("11.12.2", "11.12.2"));
        assertTrue(Utils.isVersionAtLeast("11.12.10", "11.12.2"));
        assertTrue(Utils.isVersionAtLeast("12", "11.12.2"));
        assertFalse(Utils.isVersionAtLeast("11.9.9", "11.12.2"));
        assertFalse(Utils.isVersionAtLeast("11.12", "11.12.2"));
    }
}
