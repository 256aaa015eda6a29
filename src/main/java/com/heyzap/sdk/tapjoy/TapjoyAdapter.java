/*
 * Connects the Tapjoy SDK to the mediation adapter lifecycle for interstitial and incentivized
 * ads. setUp reads the SDK key and placement names from config, trims the allowed ad units and
 * calls Tapjoy.connect, whose ConnectListener completes initFuture, binds Tapjoy to the current
 * activity and caches the user token. fetch takes any pending programmatic exchange response for
 * the creative type, requests a TJPlacement with a per-fetch listener, and that listener resolves
 * the fetch promise with a PlacementAd or a FetchFailure. PlacementAd.show runs showContent on the
 * executor, and the listener then moves the shared AdState through shown, reward and dismissed.
 * Whether a PlacementAd carries an exchange response decides reuse, the exchange checks and the
 * bid price.
 */
package com.heyzap.sdk.tapjoy;

import android.text.TextUtils;

import com.heyzap.common.concurrency.Promise;
import com.heyzap.common.lifecycle.AdCriteria;
import com.heyzap.common.lifecycle.AdState;
import com.heyzap.common.lifecycle.AdapterState;
import com.heyzap.common.lifecycle.FetchFailure;
import com.heyzap.common.lifecycle.FetchRequest;
import com.heyzap.common.lifecycle.ImpressionState;
import com.heyzap.common.lifecycle.MediationAdImpressionData;
import com.heyzap.internal.Constants;
import com.heyzap.internal.Constants.AdUnit;
import com.heyzap.internal.Constants.CreativeType;
import com.heyzap.internal.Constants.FetchFailureReason;
import com.heyzap.internal.Logger;
import com.heyzap.internal.Utils;
import com.heyzap.mediation.AdRequest;
import com.heyzap.mediation.adapter.AdEventReporter;
import com.heyzap.mediation.adapter.AdRequestSpec;
import com.heyzap.adapter.BaseAdapter;
import com.heyzap.mediation.core.ads.AdInstance;
import com.heyzap.mediation.core.ads.FetchResult;
import com.heyzap.adapter.BaseAdapter.InitException;
import com.heyzap.mediation.spec.AdapterSpec;
import com.heyzap.sdk.ads.ExchangeAdResponseProgrammatic;
import com.heyzap.sdk.ads.HeyzapAds;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class TapjoyAdapter extends BaseAdapter {

	/**
	 * Required by setUp, where a null or empty value aborts initialization; it is passed both to
	 * connect and to each AdRequestSpec built by getAdRequestSpec.
	 */
	private String sdkKey;

	/**
	 * Placement names from config; a null or empty one removes its ad unit in setUp, and
	 * getPlacementName maps creative types onto these two values.
	 */
	private String incentivizedPlacement;
	private String interstitialPlacement;
	/**
	 * Created lazily on the first applyGdprConsent call, then holds the cached result of the SDK
	 * version check for later calls.
	 */
	private AtomicBoolean gdprSupported;

	/**
	 * Starts with both units, and setUp removes those without a placement name; getAllowedAdUnits
	 * returns this same set.
	 */
	private final EnumSet<AdUnit> adUnits = EnumSet.of(AdUnit.INCENTIVIZED, AdUnit.INTERSTITIAL);

	/**
	 * Cached ad wrapping a requested Tapjoy placement; response is non-null only when the fetch
	 * consumed a programmatic exchange response, and that field drives isReusable, hasExchangeAd,
	 * isExchangeAd and getBidPrice.
	 */
	private final class PlacementAd implements AdInstance {
		final String placementName;
		final TJPlacement placement;
		private final AdState impression;
		final ExchangeAdResponseProgrammatic response;

		PlacementAd(final TJPlacement tjPlacement, final AdState impression,
		            final ExchangeAdResponseProgrammatic response, final String placementName) {
			this.placement = tjPlacement;
			this.impression = impression;
			this.placementName = placementName;
			this.response = response;
		}

		/**
		 * Returns the shared AdState at once; showContent runs later on the executor, and the
		 * shown, reward and dismissed states are filled in by the placement listener callbacks,
		 * not here. Show attempts, shows and failures are reported only when an exchange response
		 * exists.
		 */
		@Override
		public AdState show(final AdapterSpec adapterSpec, final AdRequest adRequest,
		                    final AdCriteria adCriteria) {

			if (null != response) {
				AdEventReporter.reportShowAttempt(response.getContent(), placementName);
			}

			executor.submit(new Runnable() {
				@Override
				public void run() {
					// Content availability is checked again at show time because it can lapse
					// after the fetch; when it is gone and there is no exchange response, nothing
					// is reported.
					if (null != placement && placement.isContentAvailable()) {
						placement.showContent();
						if (null != response) {
							reportProgrammaticShow(response.getContent(), placementName);
						}
					} else if (null != response) {
						if (null == placement) {
							AdEventReporter.reportShowFailure(response.getContent(), placementName, "Null placement object");
						} else if(!placement.isContentAvailable()) {
							AdEventReporter.reportShowFailure(response.getContent(), placementName, "Content isn't avaliable");
						}
					}
				}
			});
			return impression;

		}

		@Override
		public void onEvent(final AdInstance.AdEvent event) {

		}
	}

	/**
	 * Completes initFuture once the SDK connect finishes; on success it also binds Tapjoy to the
	 * current activity, registers to rebind whenever the activity changes, and looks up the user
	 * token that getAdRequestSpec needs.
	 */
	private final class ConnectListener implements TJConnectListener {
		@Override
		public void onConnectSuccess() {
			notifyNetworkCallback("initialized");
			Tapjoy.setActivity( sdkContext.activity);

			initFuture.set(AdapterState.STARTED);

			// keep Tapjoy pointed at the current activity
			sdkContext.addActivityUpdateListener(new Runnable() {
				@Override
				public void run() {
					Tapjoy.setActivity( sdkContext.activity);
				}
			}, executor);

			// If the token is still null here, fetchUserToken keeps retrying on later
			// getAdRequestSpec calls.
			fetchUserToken();
		}

		@Override
		public void onConnectFailure() {
			initFuture.setException(new Exception("Tapjoy SDK connection failed."));
		}
	}

	/**
	 * Attaches auction data only when the markup yields both fields; otherwise the placement is
	 * requested without any auction data.
	 */
	private static void setAuctionData(final TJPlacement placement, final ExchangeAdResponseProgrammatic exchangeAdResponse) {
		final HashMap<String,String> auctionData = buildAuctionData(exchangeAdResponse);
		if (null != auctionData) {
			placement.setAuctionData(auctionData);
		}
	}

	/**
	 * Parses the exchange ad markup as JSON and returns a map with id and ext_data, or null when
	 * the response is null, the markup doesn't parse, or either field is missing or empty. For
	 * example, markup {"id":"7","ext_data":"abc"} gives {id=7, ext_data=abc}, while {"id":"7"}
	 * gives null because optString returns an empty string for the missing key.
	 */
	private static HashMap<String,String> buildAuctionData(final ExchangeAdResponseProgrammatic exchangeAdResponse) {
		HashMap<String,String> auctionData = null;
		if (null != exchangeAdResponse) {
			final String adMarkup = exchangeAdResponse.getAdMarkup();

			JSONObject jsonObject = null;
			// Any parse failure, including null markup, leaves jsonObject null, so the method
			// returns null instead of throwing.
			try {
				jsonObject = new JSONObject(adMarkup);
			} catch (Throwable t) {
				// do nothing.
			}


			if (null != jsonObject) {
				final String id = jsonObject.optString("id");
				final String extData = jsonObject.optString("ext_data");

				if (!TextUtils.isEmpty(extData) && !TextUtils.isEmpty(id)) {
					auctionData = new HashMap<>();
					auctionData.put("id", id);
					auctionData.put("ext_data", extData);
				}
			}
		}
		return auctionData;
	}


	/**
	 * Per-fetch listener for the static interstitial placement; it resolves the fetch promise with
	 * a PlacementAd on onContentReady or with a failure, and later updates the shared AdState as
	 * the ad is shown and dismissed. Placement names come from getPlacementName(VIDEO), which
	 * resolves to the interstitial placement.
	 */
	private final class InterstitialListener implements TJPlacementListener {
		private final Promise<FetchResult> callback;
		private final AdState impression;
		private final ExchangeAdResponseProgrammatic response;

		private InterstitialListener(final Promise<FetchResult> fetchCallback, final ExchangeAdResponseProgrammatic response) {
			this.callback = fetchCallback;
			this.response = response;

			// get the ad impression data from the response, or use a default set of data
			this.impression = new AdState(false, (response == null ?
					new MediationAdImpressionData(AdUnit.INTERSTITIAL) :
					response.getAdImpressionData().forAdUnit(AdUnit.INTERSTITIAL)
			));
		}

		@Override
		public void onContentReady(TJPlacement placement) {
			notifyNetworkCallback("available");

			// The PlacementAd shares this listener's AdState, so show hands the caller the same
			// object that this listener later marks shown and dismissed.
			callback.set(new FetchResult(new PlacementAd(placement, impression, response, getPlacementName(CreativeType.VIDEO))));

			if (null != response) {
				AdEventReporter.reportFetchSuccess(response.getContent(), getPlacementName(CreativeType.VIDEO));
			}
		}

		@Override
		public void onRequestFailure(TJPlacement placement, TJError error) {
			callback.set(new FetchResult(new FetchFailure(Constants.FetchFailureReason.UNKNOWN, error.message)));
			if (null != response) {
				AdEventReporter.reportFetchFailure(response.getContent(), getPlacementName(CreativeType.VIDEO), error.message);
			}
		}

		@Override
		public void onRequestSuccess(TJPlacement placement) {
			// A successful request without content counts as no fill; when content is available
			// nothing happens here, and the promise waits for onContentReady.
			if (!placement.isContentAvailable()) {
				callback.set(new FetchResult(new FetchFailure(Constants.FetchFailureReason.NO_FILL, "No content available")));
				if (null != response) {
					AdEventReporter.reportFetchFailure(response.getContent(), getPlacementName(CreativeType.VIDEO), "No content available");
				}
			}
		}

		@Override
		public void onContentShow(TJPlacement placement) {
			notifyNetworkCallback("show");
			impression.impressionState.set(ImpressionState.SHOWN);

			if (null != response) {
				AdEventReporter.reportImpression(response.getContent(), getPlacementName(CreativeType.VIDEO));
				Logger.debug("TapjoyAdapter: reporting PMN impression");
				reportProgrammaticImpression(response);
			}
		}

		@Override
		public void onContentDismiss(TJPlacement placement) {
			notifyNetworkCallback("dismiss");
			// Both flags are set on dismiss; interstitials have no reward step, so
			// incentiveComplete is left untouched.
			impression.dismissed.set(true);
			impression.finished.set(true);
		}

		@Override
		public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
			/* Stub method */
		}

		@Override
		public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
			/* Stub method */
		}
	}

	/**
	 * Listener for incentivized placements that also receives video events; onVideoComplete sets
	 * rewarded, which onContentDismiss turns into the incentive result. It registers itself as the
	 * video listener on show and clears that on dismiss, so video callbacks reach the listener of
	 * the ad on screen.
	 */
	private final class IncentivizedListener implements TJPlacementListener,
			TJVideoListener {
		private final Promise<FetchResult> callback;
		/**
		 * Set only by onVideoComplete and reset after each dismiss, so a reward never carries over
		 * to a later show through the same listener.
		 */
		private boolean rewarded = false;
		private final AdState impression;
		private final ExchangeAdResponseProgrammatic response;

		private IncentivizedListener(final Promise<FetchResult> fetchCallback, final ExchangeAdResponseProgrammatic response) {
			this.callback = fetchCallback;
			this.response = response;

			// get the ad impression data from the response, or use a default set of data
			this.impression = new AdState(false, (response == null ?
					new MediationAdImpressionData(AdUnit.INCENTIVIZED) :
					response.getAdImpressionData().forAdUnit(AdUnit.INCENTIVIZED)
			));
		}

		public void onContentDismiss(final TJPlacement placement) {
			// Cleared first so that video callbacks from ads shown later don't reach this
			// listener.
			Tapjoy.setVideoListener(null);
			// Example: a video that finished before dismiss reports incentivized_result_complete
			// and sets incentiveComplete to true; closing early reports
			// incentivized_result_incomplete and false.
			notifyNetworkCallback(rewarded ? "incentivized_result_complete"
					: "incentivized_result_incomplete");
			impression.incentiveComplete.set(rewarded);
			rewarded = false;
			notifyNetworkCallback("dismiss");
			impression.dismissed.set(true);
			impression.finished.set(true);
		}

		public void onContentReady(final TJPlacement placement) {
			notifyNetworkCallback("available");

			if (null != response) {
				AdEventReporter.reportFetchSuccess(response.getContent(), getPlacementName(CreativeType.INCENTIVIZED));
			}

			callback.set(new FetchResult(new PlacementAd(placement, impression,
					response, getPlacementName(CreativeType.INCENTIVIZED))));

			Logger.debug("TapjoyAdapter: onContentReady called. PMN = " + response);
		}

		public void onContentShow(final TJPlacement placement) {
			// Tapjoy.setVideoListener is a static setter, so registering at show time ties the
			// video callbacks to the ad on screen rather than to the most recent fetch.
			Tapjoy.setVideoListener(this);
			notifyNetworkCallback("show");
			impression.impressionState.set(ImpressionState.SHOWN);

			if (null != response) {
				AdEventReporter.reportImpression(response.getContent(), getPlacementName(CreativeType.INCENTIVIZED));
				Logger.debug("TapjoyAdapter: reporting PMN impression");
				reportProgrammaticImpression(response);
			}

		}

		public void onPurchaseRequest(TJPlacement placement, TJActionRequest request,
				String productId) {
			/* Stub method */

		}

		@Override
		public void onRequestFailure(TJPlacement placement, final TJError error) {
			callback.set(new FetchResult(new FetchFailure(
					FetchFailureReason.UNKNOWN, error.message)));

			Logger.debug("TapjoyAdapter: onRequestFailure called. PMN = " + response);

			if (null != response) {
				AdEventReporter.reportFetchFailure(response.getContent(), getPlacementName(CreativeType.INCENTIVIZED), error.message);
			}
		}

		@Override
		public void onRequestSuccess(TJPlacement placement) {
			if (!placement.isContentAvailable()) {
				callback.set(new FetchResult(new FetchFailure(FetchFailureReason.NO_FILL, "No content available")));

				if (null != response) {
					AdEventReporter.reportFetchFailure(response.getContent(), getPlacementName(CreativeType.INCENTIVIZED), "No content available");
				}
			}

		}

		public void onRewardRequest(TJPlacement placement, TJActionRequest request,
				String itemId, int quantity) {
			/* Stub method */
		}

		@Override
		public void onVideoComplete() {
			rewarded = true;
		}

		@Override
		public void onVideoError(int statusCode) {
			callback.set(new FetchResult(new FetchFailure(FetchFailureReason.UNKNOWN, "Video error")));
		}

		@Override
		public void onVideoStart() {
			/* Stub method */

		}
	}

	/**
	 * Only a plain Tapjoy ad with no exchange response is reusable; an exchange-backed ad used up
	 * its response in fetch, so it is not. Other ad types fall back to the base rule.
	 */
	@Override
	protected boolean isReusable(final AdInstance ad) {
		if (ad instanceof PlacementAd) {
			return ((PlacementAd) ad).response == null;
		} else {
			return super.isReusable(ad);
		}
	}

	/**
	 * Paired with the empty doLoad: all SDK start-up happens in setUp through Tapjoy.connect.
	 */
	@Override
	protected boolean shouldSkipLoad() {
		return true;
	}

	@Override
	protected void doLoad() {
		// No-op
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	/**
	 * Validates config and starts the connection, whose result arrives asynchronously in
	 * ConnectListener. An Activity is required because its application context goes to connect.
	 * Example: an incentivized name with an empty interstitial name leaves adUnits as
	 * {INCENTIVIZED}; if both are empty, the set is empty and setUp throws.
	 */
	@Override
	protected void setUp() throws InitException {
		if (sdkContext.activity == null) {
			throw new InitException(
					"Context is not an Activity. Please pass an Activity to HeyzapAds.start to enable Tapjoy.");
		}
		sdkKey = config.getValue("sdk_key");

		if (sdkKey == null || sdkKey.equals("")) {
			throw new InitException("No SDK Key for Tapjoy");
		}

		incentivizedPlacement = config.getValue("incentivized_placement_name");
		interstitialPlacement = config.getValue("interstitial_placement_name");

		if (incentivizedPlacement == null || incentivizedPlacement.equals("")) {
			adUnits.remove(AdUnit.INCENTIVIZED);
		}

		if (interstitialPlacement == null || interstitialPlacement.equals("")) {
			adUnits.remove(AdUnit.INTERSTITIAL);
		}

		if (adUnits.size() == 0) {
			throw new InitException("No Tapjoy Ad Units Configured!");
		}

		// Connect flags stay empty unless third-party verbose logging is on; in that case SDK
		// logging is enabled both through the flag and through setDebugEnabled.
		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();

		if (HeyzapAds.isThirdPartyVerboseLogging()) {
			connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
			Tapjoy.setDebugEnabled(true);
		}

		Tapjoy.connect( sdkContext.activity.getApplicationContext(), sdkKey, connectFlags, new ConnectListener());
	}


	@Override
	public String getNetworkKey() {
		return "tapjoy";
	}

	@Override
	public String getNetworkName() {
		return "Tapjoy";
	}

	@Override
	public Boolean getPrivacyStatus() {
		// Reports true only when the Tapjoy SDK class can be found.
		return Utils.classExists("com.tapjoy.Tapjoy");
	}

	@Override
	public EnumSet<AdUnit> getAllowedAdUnits() {
		return adUnits;
	}

	@Override
	public EnumSet<AdUnit> getSupportedAdUnits() {
		// A fixed set, unlike getAllowedAdUnits, which reflects the placements configured in
		// setUp.
		return EnumSet.of(AdUnit.INCENTIVIZED, AdUnit.INTERSTITIAL);
	}

	/**
	 * Only STATIC and INCENTIVIZED map to an ad unit; VIDEO and any other type get an empty set.
	 */
	@Override
	public EnumSet<AdUnit> getAdUnitsFor(final CreativeType creativeType) {
		switch (creativeType) {
			case STATIC:
				return EnumSet.of(AdUnit.INTERSTITIAL);
			case INCENTIVIZED:
				return EnumSet.of(AdUnit.INCENTIVIZED);
			default:
				return EnumSet.noneOf(AdUnit.class);
		}
	}

	@Override
	public String getAdapterVersion() {
		return Tapjoy.getVersion();
	}

	/**
	 * Returns null unless a user token is available and the matching placement is enabled in
	 * config. Example: INCENTIVIZED with a token and an enabled incentivized placement gives a
	 * spec naming that placement; VIDEO and STATIC share the interstitial placement; any other
	 * type returns null.
	 */
	@Override
	public AdRequestSpec getAdRequestSpec(final CreativeType creativeType) {
		// Retries the token lookup on every call while the token is still null.
		fetchUserToken();
		if (!TextUtils.isEmpty(userToken)) {
			if (creativeType.equals(CreativeType.INCENTIVIZED) && config.isPlacementEnabled(incentivizedPlacement)) {
				return new AdRequestSpec("tapjoy", creativeType,
						sdkKey, incentivizedPlacement, userToken);
			} else if ((creativeType.equals(CreativeType.VIDEO) || creativeType
					.equals(CreativeType.STATIC)) &&
					config.isPlacementEnabled(interstitialPlacement)
					) {
				return new AdRequestSpec("tapjoy", creativeType,
						sdkKey, interstitialPlacement, userToken);
			}
		}
		return null;
	}

	@Override
	public String getPlacementName(CreativeType creativeType) {
		if (creativeType.equals(CreativeType.VIDEO) || creativeType.equals(CreativeType.STATIC)) {
			return interstitialPlacement;
		} else if (creativeType.equals(CreativeType.INCENTIVIZED)) {
			return incentivizedPlacement;
		} else {
			return null;
		}
	}

	@Override
	public List<String> getRequiredPermissions() {
		return Arrays.asList("android.permission.ACCESS_NETWORK_STATE",
				"android.permission.INTERNET");
	}

	@Override
	public List<String> getRequiredActivities() {
		return Arrays.asList("com.tapjoy.TJAdUnitActivity",
		                     "com.tapjoy.mraid.view.ActionHandler",
		                     "com.tapjoy.mraid.view.Browser",
		                     "com.tapjoy.TJContentActivity"
		                    );
	}

	/**
	 * Cached Tapjoy user token; it stays null until a lookup returns a value, and once set it is
	 * not looked up again.
	 */
	private String userToken;

	private void fetchUserToken() {
		if (userToken == null) {
			try {
				// Any Throwable from the SDK is swallowed and leaves the token null, so a later
				// call can retry.
				userToken = Tapjoy.getUserToken();
			} catch (Throwable ignored) {
			}
		}
	}

	/**
	 * Resolves the returned promise either at once with a failure or later through the placement
	 * listener. The pending exchange response for this creative type is removed before the
	 * connection check, so it is consumed even when the fetch fails early. Only STATIC and
	 * INCENTIVIZED are requested; VIDEO and every other type fail with CONFIGURATION_ERROR.
	 */
	@Override
	protected Promise<FetchResult> fetch(FetchRequest request) {
		final Promise<FetchResult> fetchCallback = Promise.create();
		final CreativeType creativeType = request.creativeType;
		final ExchangeAdResponseProgrammatic response = programmaticResponses.get(creativeType);
		programmaticResponses.remove(creativeType);

		if (!Tapjoy.isConnected()) {
			fetchCallback.set(new FetchResult(new FetchFailure(FetchFailureReason.CONFIGURATION_ERROR, "Not connected to Tapjoy")));
			return fetchCallback;
		}

		switch (creativeType) {
			case STATIC: {
				InterstitialListener interstitialListener = new InterstitialListener(fetchCallback, response);
				TJPlacement tjPlacement = Tapjoy.getPlacement(interstitialPlacement, interstitialListener);
				// Mediation name, adapter version and auction data are set before requestContent
				// so they go out with the request.
				tjPlacement.setMediationName("heyzap");
				tjPlacement.setAdapterVersion("1.0");
				setAuctionData(tjPlacement, response);

				if (null != response) {
					AdEventReporter.reportFetchRequest(response.getContent(), interstitialPlacement);
				}

				tjPlacement.requestContent();
				break;
			}
			case INCENTIVIZED: {
				IncentivizedListener incentivizedListener = new IncentivizedListener(fetchCallback, response);
				TJPlacement tjPlacement = Tapjoy.getPlacement(incentivizedPlacement, incentivizedListener);
				tjPlacement.setMediationName("heyzap");
				tjPlacement.setAdapterVersion("1.0");
				setAuctionData(tjPlacement, response);

				if (null != response) {
					AdEventReporter.reportFetchRequest(response.getContent(), incentivizedPlacement);
				}

				tjPlacement.requestContent();
				break;
			}
			default:
				fetchCallback.set(new FetchResult(new FetchFailure(FetchFailureReason.CONFIGURATION_ERROR, "Unsupported Creative Type")));
		}

		return fetchCallback;
	}

	/**
	 * True only when the cached ad for these criteria is a PlacementAd carrying an exchange
	 * response; isExchangeAd applies the same test.
	 */
	@Override
	protected boolean hasExchangeAd(final AdCriteria adCriteria) {
		AdInstance placementAd = getCachedAd(adCriteria);

		if (placementAd instanceof PlacementAd) {
			return ((PlacementAd) placementAd).response != null;
		} else {
			return false;
		}
	}

	@Override
	public boolean isExchangeAd(final AdCriteria adCriteria) {
		final AdInstance placementAd = getCachedAd(adCriteria);
		if (placementAd instanceof PlacementAd) {
			return ((PlacementAd) placementAd).response != null;
		}
		return false;
	}

	@Override
	public Double getBidPrice(AdCriteria adCriteria) {
		final AdInstance placementAd = getCachedAd(adCriteria);
		if (placementAd instanceof PlacementAd) {
			// An exchange-backed cached ad reports Double.MAX_VALUE, so it compares above any
			// finite bid; a plain Tapjoy ad reports 0.0, and other ad types use the base price.
			return ((PlacementAd) placementAd).response != null ? Double.MAX_VALUE : 0.0;
		}
		return super.getBidPrice(adCriteria);
	}

	/**
	 * Checks the SDK version once and caches the result in gdprSupported, then forwards the
	 * consent value to the SDK as a string. A consent of -1 is not forwarded, so no setUserConsent
	 * call is made; on older SDK versions only a warning is logged.
	 */
	@Override
	public void applyGdprConsent(final int consent) {
		Logger.debug(String.format(Locale.ENGLISH,
		                           "Tapjoy SDK v%s called with gdprConsent = %s",
		                           Tapjoy.getVersion(),
		                           consent));

		if (gdprSupported == null) {
			gdprSupported = new AtomicBoolean(false);
			gdprSupported.set(Utils.isVersionAtLeast(Tapjoy.getVersion(), "11.12.2"));
		}

		if (gdprSupported.get()) {
			if (consent != -1) {
				Tapjoy.setUserConsent(Integer.toString(consent));
			}
		} else {
			Logger.warn(String.format(Locale.ENGLISH,
			                          "This version of TapJoy SDK - v%s - is not supporting GDPR yet.\nPlease update to 11.12.2+",
			                          Tapjoy.getVersion()));
		}
	}

}
