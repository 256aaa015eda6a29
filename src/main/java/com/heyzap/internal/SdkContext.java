/*
 * Keeps the application context plus a replaceable current activity. setActivity stores the new
 * activity first and then hands every registered listener to its executor. Listeners that read the
 * field therefore see the new value.
 */
package com.heyzap.internal;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The app's context, and the activity the SDK shows its ads from, null when it was started with
 * another context. Listeners are told on their executors when the activity changes.
 */
public class SdkContext {
    public final Context context;
    /**
     * The field is volatile, so readers outside the lock see the latest value written by
     * setActivity.
     */
    public volatile Activity activity;
    /**
     * LinkedHashMap runs listeners in registration order. Adding the same Runnable again replaces
     * its executor, so it still runs only once per change.
     */
    private final Map<Runnable, Executor> activityUpdateListeners = new LinkedHashMap<Runnable, Executor>();

    public SdkContext(Context context) {
        // The application context is stored instead of the given one, so this field never
        // references the passed activity.
        this.context = context.getApplicationContext();
        this.activity = context instanceof Activity ? (Activity) context : null;
    }

    public synchronized void addActivityUpdateListener(Runnable listener, Executor executor) {
        activityUpdateListeners.put(listener, executor);
    }

    public synchronized void setActivity(Activity activity) {
        this.activity = activity;
        // This loop holds the same lock as addActivityUpdateListener, so the map cannot change
        // during iteration. Each listener runs wherever its executor runs tasks, not necessarily
        // on this thread.
        for (Map.Entry<Runnable, Executor> entry : activityUpdateListeners.entrySet()) {
            entry.getValue().execute(entry.getKey());
        }
    }
}
