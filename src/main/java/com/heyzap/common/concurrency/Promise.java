/*
 * Wraps CompletableFuture with setter-style names; set and setException complete it only once,
 * returning false if it was already complete.
 */
package com.heyzap.common.concurrency;

import java.util.concurrent.CompletableFuture;

public class Promise<T> extends CompletableFuture<T> {
    public static <T> Promise<T> create() {
        return new Promise<T>();
    }

    public boolean set(T value) {
        return complete(value);
    }

    public boolean setException(Throwable throwable) {
        return completeExceptionally(throwable);
    }
}
