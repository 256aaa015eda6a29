package com.heyzap.internal;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The activity the SDK shows its ads from. Listeners are told on their executors when it changes.
 */
public class SdkContext {
    public volatile Activity activity;
    private final Map<Runnable, Executor> activityUpdateListeners = new LinkedHashMap<Runnable, Executor>();

    public SdkContext(Activity activity) {
        this.activity = activity;
    }

    public synchronized void addActivityUpdateListener(Runnable listener, Executor executor) {
        activityUpdateListeners.put(listener, executor);
    }

    public synchronized void setActivity(Activity activity) {
        this.activity = activity;
        for (Map.Entry<Runnable, Executor> entry : activityUpdateListeners.entrySet()) {
            entry.getValue().execute(entry.getKey());
        }
    }
}
