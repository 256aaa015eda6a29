/*
 * Base class for ad network adapters. It keeps one instance per adapter class and initializes it
 * once: it stores the shared collaborators, checks that an Activity is available when the network
 * needs one, applies the stored GDPR consent, runs the subclass setUp, and then listens for later
 * consent changes. fetchAd runs the subclass fetch and records the result and a state promise
 * under every ad unit of the requested creative type. getCachedAd, getShowStatus, getFutureFor,
 * isReady and getAdState read those records. startLoad runs doLoad a single time on the executor
 * and completes initFuture. Call initialize first: isReady, canShow, canStartLoad and consent
 * updates all return or do nothing until initialized is true, and startLoad needs the executor
 * that initialize stores.
 */
package com.heyzap.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.CallSuper;

import com.heyzap.mediation.AdapterCallbacks;
import com.heyzap.mediation.AdapterSettings;
import com.heyzap.mediation.AdRequest;
import com.heyzap.mediation.config.AdapterConfig;
import com.heyzap.mediation.config.AdapterInfo;
import com.heyzap.mediation.adapter.AdEventReporter;
import com.heyzap.mediation.adapter.AdRequestSpec;
import com.heyzap.mediation.core.ads.AdInstance;
import com.heyzap.mediation.core.ads.FetchResult;
import com.heyzap.mediation.spec.AdapterSpec;
import com.heyzap.common.concurrency.FutureUtils;
import com.heyzap.common.concurrency.InitCallbacks;
import com.heyzap.common.concurrency.Promise;
import com.heyzap.common.lifecycle.AdCriteria;
import com.heyzap.common.lifecycle.AdState;
import com.heyzap.common.lifecycle.AdapterState;
import com.heyzap.common.lifecycle.FetchFailure;
import com.heyzap.common.lifecycle.FetchRequest;
import com.heyzap.internal.Constants;
import com.heyzap.internal.DevLogger;
import com.heyzap.internal.Logger;
import com.heyzap.internal.SdkContext;
import com.heyzap.internal.Utils;
import com.heyzap.sdk.ads.ExchangeAdResponseProgrammatic;
import com.heyzap.sdk.ads.HeyzapAds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

public abstract class BaseAdapter implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Returns the cached adapter for the class, or builds one through its public no-argument
     * constructor and caches it. If construction throws, the error is logged and null is returned
     * without being cached, so the next call tries again.
     */
    public static <T extends BaseAdapter> T getInstance(Class<T> adapterClass) {
        BaseAdapter adapter = instances.get(adapterClass);
        if (adapter == null) {
            try {
                adapter = adapterClass.getConstructor().newInstance();
                instances.put(adapterClass, adapter);
            } catch (Throwable t) {
                Logger.trace(t);
            }
        }
        return (T) adapter;
    }

    /**
     * Registry behind getInstance, with one adapter instance per concrete adapter class.
     */
    private static Map<Class<?>, BaseAdapter> instances = new HashMap<Class<?>, BaseAdapter>();
    public ScheduledExecutorService scheduledExecutor;
    public ExecutorService executor;
    public SdkContext sdkContext;
    protected HeyzapAds.AdsConfig adsConfig;
    protected AdapterConfig config;
    /**
     * Set to true only after setUp succeeds. It blocks repeated initialize calls and gates
     * isReady, canShow, canStartLoad and consent updates.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Flipped once by startLoad, so doLoad runs at most once.
     */
    protected final AtomicBoolean started = new AtomicBoolean(false);
    protected AdapterCallbacks settings;
    protected InitCallbacks.InitListener initListener;
    AdapterInfo adapterInfo;
    /**
     * The same promise is returned by every startLoad call and is read by isLoaded.
     */
    protected final Promise<AdapterState> initFuture = Promise.create();

    /**
     * Reads the stored consent from the "heyzap.privacy" preferences, using -1 when the key is
     * missing. Only 1 and 0 get their own log labels; any other stored number is logged as unknown
     * but still passed to applyGdprConsent as it is, so a stored 5 logs "-1 (unknown)" and passes
     * 5.
     */
    private void updateGdprConsent() {
        SharedPreferences sharedPreferences = this.sdkContext.context.getSharedPreferences("heyzap.privacy", Context.MODE_PRIVATE);
        int storedValue = sharedPreferences.getInt("gdpr_consent", -1);

        String stringValue = "-1 (unknown)";
        if (storedValue == 1) {
            stringValue = "1 (did consent)";
        } else if (storedValue == 0) {
            stringValue = "0 (did not consent)";
        }

        Logger.debug("Stored GDPR Consent Value = " + stringValue + " - For adapter = " + getNetworkKey());

        applyGdprConsent(storedValue);
    }

    /**
     * Thrown by initialize when an Activity is required but missing, and by subclass setUp.
     */
    public static final class InitException extends Exception {
        private static final long serialVersionUID = 3375689363352764627L;

        public InitException(String message) {
            super(message);
        }
    }

    /**
     * A second call only logs a warning and leaves all fields as they are. Fields are assigned
     * before the Activity check, so if that check or setUp throws, they stay set while initialized
     * stays false, and a later call runs the whole sequence again.
     */
    public final void initialize(SdkContext sdkContext,
                                 AdapterConfig config,
                                 AdapterSettings adapterSettings,
                                 HeyzapAds.AdsConfig adsConfig,
                                 ScheduledExecutorService scheduledExecutor,
                                 ExecutorService executor,
                                 HeyzapAds.NetworkCallbackListener networkCallbackListener,
                                 AdapterCallbacks settings,
                                 InitCallbacks.InitListener initListener) throws InitException {
        if (initialized.get()) {
            Logger.warn(getNetworkName() + " Adapter already initialized, skipping.");
        } else {
            this.sdkContext = sdkContext;
            this.config = config;
            this.adapterInfo = new AdapterInfo(adapterSettings);
            this.adsConfig = adsConfig;
            this.scheduledExecutor = scheduledExecutor;
            this.executor = executor;
            this.networkCallbackListener = networkCallbackListener;
            this.settings = settings;
            this.initListener = initListener;

            boolean hasActivity = sdkContext.activity != null;
            boolean consumerOnlyNative = Utils.isNativeOnly(adsConfig);
            boolean supportsNative = getSupportedAdUnits().contains(Constants.AdUnit.NATIVE);
            // Throws only when all three hold: there is no Activity, the config is not
            // native-only, and the adapter does not list NATIVE among its supported units. For
            // example, a null activity with a native-only config passes.
            if (!hasActivity && !consumerOnlyNative && !supportsNative) {
                throw new InitException(String.format(
                        "Context is not an Activity. An Activity is required to display interstitial ads. " +
                                "Please pass an Activity to HeyzapAds.start to enable %s, or use the " +
                                "NATIVE_ADS_ONLY flag if you only want to show native ads.",
                        getNetworkName()));
            }

            // Update GDPR information based on current preferences
            updateGdprConsent();

            // Runs after consent has been applied. If it throws, initialized stays false and the
            // preference listener is never registered.
            setUp();

            Logger.debug(getNetworkName() + " Adapter has been initialized.");
            // Set before the listener is registered, because onSharedPreferenceChanged ignores
            // changes while initialized is false.
            initialized.set(true);
            // A later consent change is applied through onSharedPreferenceChanged.
            sdkContext.context.getSharedPreferences("heyzap.privacy", Context.MODE_PRIVATE)
                    .registerOnSharedPreferenceChangeListener(this);
        }

    }

    public abstract boolean isEnabled();

    /**
     * Forwards the given event to the network callback listener under this network's key.
     * @param event
     */
    public final void notifyNetworkCallback(String event) {
        // Needs initialize to have stored the listener first; before that the field is null.
        networkCallbackListener.onNetworkCallback(getNetworkKey(), event);
    }

    /**
     * Passes the given tag and creative type, together with this network's key, to every registered listener.
     *
     * @param tag          The tag passed on to the listeners.
     * @param creativeType The creative type passed on to the listeners.
     */
    public final void notifyListeners(String tag, Constants.CreativeType creativeType) {
        for (ImpressionListener listener : listeners) {
            listener.onAd(tag, getNetworkKey(), creativeType);
        }
    }

    /**
     * Checks every permission rather than stopping at the first missing one, so each gap gets its
     * own warning. An empty list returns true.
     */
    public final boolean hasRequiredPermissions(Activity activity) {
        boolean hasPermission = true;

        for (String permission : getRequiredPermissions()) {
            if (!Utils.hasPermission(activity, permission)) {
                DevLogger.warn("Permission " + permission + " is missing from your manifest and is required for " + getNetworkName());
                hasPermission = false;
            }
        }

        return hasPermission;
    }

    /**
     * Same pattern as the permission check: every missing activity is logged, and an empty list
     * returns true.
     */
    public final boolean hasRequiredActivities(Activity activity) {
        boolean hasActivity = true;

        for (String className : getRequiredActivities()) {
            if (!Utils.hasActivity(activity, className)) {
                DevLogger.warn("Activity " + className + " is missing from your manifest and is required for " + getNetworkName());
                hasActivity = false;
            }
        }

        return hasActivity;
    }

    public static interface ImpressionListener {
        public void onAd(String tag, String adapterName, Constants.CreativeType creativeType);
    }

    /**
     * Public and mutable; notifyListeners walks it in insertion order.
     */
    public List<ImpressionListener> listeners = new ArrayList<ImpressionListener>();
    private HeyzapAds.NetworkCallbackListener networkCallbackListener;

    /**
     * Exchange ads that won an auction, by creative type. The caller puts them here; each fetch
     * takes out its own.
     */
    public final Map<Constants.CreativeType, ExchangeAdResponseProgrammatic> programmaticResponses =
            new ConcurrentHashMap<Constants.CreativeType, ExchangeAdResponseProgrammatic>();
    /**
     * The latest fetch result per ad unit. One result object is stored under each unit its
     * creative type maps to.
     */
    private final Map<Constants.AdUnit, FetchResult> fetchResults = new ConcurrentHashMap<Constants.AdUnit, FetchResult>();
    /**
     * The state promise of the latest fetchAd per ad unit. It shares keys with fetchResults, and
     * getAdState removes the two together.
     */
    private final Map<Constants.AdUnit, Promise<AdapterState>> fetchStates = new ConcurrentHashMap<Constants.AdUnit, Promise<AdapterState>>();

    /**
     * Runs fetch and keeps its result for the ad units of the request's creative type. The
     * returned state is ready once an ad came back, and not ready on a failure.
     */
    public final Promise<AdapterState> fetchAd(FetchRequest fetchRequest) {
        // The ad units come from the subclass mapping for the creative type. If that set is empty,
        // nothing is recorded and only the returned promise sees the outcome.
        final EnumSet<Constants.AdUnit> adUnits = getAdUnitsFor(fetchRequest.creativeType);
        final Promise<AdapterState> state = Promise.create();
        for (Constants.AdUnit adUnit : adUnits) {
            // Registered before fetch starts, replacing any earlier promise, so getFutureFor
            // returns this pending promise while the fetch runs.
            fetchStates.put(adUnit, state);
        }
        fetch(fetchRequest).whenComplete(new BiConsumer<FetchResult, Throwable>() {
            @Override
            public void accept(FetchResult result, Throwable error) {
                // A failed fetch arrives with a null result. It is turned into an UNKNOWN failure
                // carrying the error's text, so every unit gets a non-null stored result.
                if (result == null) {
                    result = new FetchResult(new FetchFailure(Constants.FetchFailureReason.UNKNOWN, String.valueOf(error)));
                }
                for (Constants.AdUnit adUnit : adUnits) {
                    fetchResults.put(adUnit, result);
                }
                // The state is LOADED only when an ad instance came back; a result holding only a
                // failure gives NOT_LOADED.
                state.set(result.ad != null ? AdapterState.LOADED : AdapterState.NOT_LOADED);
            }
        });
        return state;
    }

    /**
     * Returns null both when nothing was fetched for the unit and when the stored fetch failed.
     */
    protected AdInstance getCachedAd(AdCriteria adCriteria) {
        FetchResult result = fetchResults.get(adCriteria.adUnit);
        return result == null ? null : result.ad;
    }

    /**
     * Returns an UNKNOWN "No ad fetched" failure when no result is stored; otherwise returns the
     * stored result's failure field.
     */
    public FetchFailure getShowStatus(AdCriteria adCriteria) {
        FetchResult result = fetchResults.get(adCriteria.adUnit);
        return result == null ? new FetchFailure(Constants.FetchFailureReason.UNKNOWN, "No ad fetched") : result.failure;
    }

    /**
     * For a unit with no recorded fetch, returns a fresh promise already set to NOT_LOADED. That
     * promise is not stored.
     */
    public Promise<AdapterState> getFutureFor(AdCriteria adCriteria) {
        Promise<AdapterState> state = fetchStates.get(adCriteria.adUnit);
        if (state == null) {
            state = Promise.create();
            state.set(AdapterState.NOT_LOADED);
        }
        return state;
    }

    /**
     * Shows the kept ad for the criteria's ad unit, or nothing when none is kept. An ad that is not
     * reusable is dropped, so the next show needs a new fetch.
     */
    public AdState getAdState(AdapterSpec adapterSpec, AdRequest adRequest, AdCriteria adCriteria) {
        FetchResult result = fetchResults.get(adCriteria.adUnit);
        if (result == null || result.ad == null) {
            return null;
        }
        // The ad is shown before any removal, so a non-reusable ad is still displayed once.
        AdState adState = result.ad.show(adapterSpec, adRequest, adCriteria);
        if (!isReusable(result.ad)) {
            // Scans every ad unit because one result can sit under several units. remove(key,
            // value) only drops entries that still hold this exact result, so a newer result
            // stored for a unit is kept.
            for (Constants.AdUnit adUnit : Constants.AdUnit.values()) {
                if (fetchResults.remove(adUnit, result)) {
                    fetchStates.remove(adUnit);
                }
            }
        }
        return adState;
    }

    /**
     * By default ads stay cached after showing; subclasses override this to force a refetch.
     */
    protected boolean isReusable(AdInstance ad) {
        return true;
    }

    protected abstract boolean hasExchangeAd(AdCriteria adCriteria);

    public abstract boolean isExchangeAd(AdCriteria adCriteria);

    public abstract AdRequestSpec getAdRequestSpec(Constants.CreativeType creativeType);

    public abstract String getPlacementName(Constants.CreativeType creativeType);

    protected void reportProgrammaticShow(String content, String placementName) {
        AdEventReporter.report("programmatic_show", content, placementName);
    }

    protected void reportProgrammaticImpression(ExchangeAdResponseProgrammatic response) {
        AdEventReporter.report("programmatic_impression", response.getContent(), null);
    }

    public abstract String getNetworkName();

    public abstract String getNetworkKey();

    public abstract String getAdapterVersion();

    public abstract Boolean getPrivacyStatus();
    public abstract void applyGdprConsent(int consentValue);

    protected abstract void setUp() throws InitException;

    public final boolean isStarted() {
        return started.get();
    }

    /**
     * Returns whether the future for the given criteria has completed with a ready result.
     */
    public final boolean isReady(AdCriteria adCriteria) {
        // Returns false before initialization, while the promise is still pending, and when
        // reading it throws.
        if (!initialized.get()) {
            return false;
        }
        Promise<AdapterState> future = getFutureFor(adCriteria);
        if (future.isDone()) {
            try {
                return future.get().ready;
            } catch (Exception e) {
                Logger.trace(e);
                return false;
            }
        }
        return false;
    }

    /**
     * Every check must pass: initialized, the network filter, the allowed units, and the auction
     * type. After that, the requested unit must appear among the units of at least one creative
     * type the filter keeps. For example, if only VIDEO passes and VIDEO maps to {INTERSTITIAL}, a
     * BANNER request returns false.
     */
    public final boolean canShow(AdCriteria adCriteria) {
        if (initialized.get()
                && adCriteria.networkFilter.allows(getNetworkKey())
                && getAllowedAdUnits().contains(adCriteria.adUnit)
                && adCriteria.auctionTypeFilter.allows(getAuctionType())) {
            Collection<Constants.CreativeType> creativeTypes = adCriteria.creativeTypeFilter.filter(
                    EnumSet.allOf(Constants.CreativeType.class));
            EnumSet<Constants.AdUnit> adUnits = EnumSet.noneOf(Constants.AdUnit.class);
            for (Constants.CreativeType creativeType : creativeTypes) {
                adUnits.addAll(getAdUnitsFor(creativeType));
            }
            if (adUnits.contains(adCriteria.adUnit)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Default bid of 0.0 for adapters that do not bid.
     */
    public Double getBidPrice(AdCriteria adCriteria) {
        return 0.0;
    }

    /**
     * Whether this adapter is initialized and serves an allowed ad unit for the request's creative type.
     */
    public boolean canStartLoad(FetchRequest fetchRequest) {
        // True only when the creative type's units and the allowed units share at least one
        // member. For example, {BANNER} against {INTERSTITIAL} gives false.
        return initialized.get() && !Collections.disjoint(getAdUnitsFor(fetchRequest.creativeType), getAllowedAdUnits());
    }

    protected abstract Promise<FetchResult> fetch(FetchRequest fetchRequest);

    @CallSuper
    public Promise<AdapterState> startLoad(FetchRequest fetchRequest) {
        // compareAndSet lets only the first caller, on any thread, submit the load; later calls
        // just get the same initFuture. When shouldSkipLoad returns true, or doLoad throws, this
        // task leaves initFuture uncompleted.
        if (started.compareAndSet(false, true)) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    doLoad();
                    if (!shouldSkipLoad()) {
                        initFuture.set(AdapterState.LOADED);
                    }
                }
            });
        }
        return initFuture;
    }

    protected abstract void doLoad();

    protected boolean shouldSkipLoad() {
        return false;
    }

    public final boolean isLoaded() {
        // Reads initFuture with NOT_LOADED as the fallback value.
        return FutureUtils.getOrDefault(initFuture, AdapterState.NOT_LOADED).ready;
    }

    public abstract EnumSet<Constants.AdUnit> getAdUnitsFor(Constants.CreativeType creativeType);

    public abstract EnumSet<Constants.AdUnit> getAllowedAdUnits();

    public abstract EnumSet<Constants.AdUnit> getSupportedAdUnits();

    public abstract List<String> getRequiredPermissions();

    public abstract List<String> getRequiredActivities();

    /**
     * Default auction type, which canShow checks against the criteria's auctionTypeFilter.
     */
    public Constants.AuctionType getAuctionType() {
        return Constants.AuctionType.MONETIZATION;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reacts only to the gdpr_consent key, and only once the SDK has started and this adapter
        // is initialized; all other preference changes are ignored.
        if (HeyzapAds.hasStarted() && "gdpr_consent".equals(key) && initialized.get()) {
            updateGdprConsent();
        }
    }

}
