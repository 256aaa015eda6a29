/*
 * Holds an empty listener interface that declares no methods.
 */
package com.heyzap.common.concurrency;

public class InitCallbacks {
    public interface InitListener {
    }
}
