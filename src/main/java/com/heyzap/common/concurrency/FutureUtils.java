/*
 * Reads a future's value without blocking: get is only called once isDone is true, and any
 * exception from get, such as an exceptional or cancelled completion, yields the default.
 */
package com.heyzap.common.concurrency;

import java.util.concurrent.Future;

public class FutureUtils {
    /**
     * The future's value when it completed with one, else the default.
     */
    public static <T> T getOrDefault(Future<T> future, T defaultValue) {
        if (future.isDone()) {
            try {
                return future.get();
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
