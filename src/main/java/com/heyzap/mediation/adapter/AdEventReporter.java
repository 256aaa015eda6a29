/*
 * Every typed method funnels into report, which writes one debug line of the form "AdEvent <event>
 * placement=... content=...". The failure variants append the message in parentheses to the event
 * name.
 */
package com.heyzap.mediation.adapter;

import com.heyzap.internal.Logger;

/**
 * Reports the events of exchange ads. No server is named for them, so each event is logged.
 */
public class AdEventReporter {
    public static void report(String event, String content, String placementName) {
        // The event name directly follows "AdEvent ", so splitting the line on spaces puts it
        // second. A failure message containing spaces splits further: "fetch_failure (no fill)"
        // yields "fetch_failure" and then "(no".
        Logger.debug("AdEvent " + event + " placement=" + placementName + " content=" + content);
    }

    public static void reportFetchRequest(String content, String placementName) {
        report("fetch_request", content, placementName);
    }

    public static void reportFetchSuccess(String content, String placementName) {
        report("fetch_success", content, placementName);
    }

    public static void reportFetchFailure(String content, String placementName, String message) {
        report("fetch_failure (" + message + ")", content, placementName);
    }

    public static void reportShowAttempt(String content, String placementName) {
        report("show_attempt", content, placementName);
    }

    public static void reportShowFailure(String content, String placementName, String message) {
        report("show_failure (" + message + ")", content, placementName);
    }

    public static void reportImpression(String content, String placementName) {
        report("impression", content, placementName);
    }
}
