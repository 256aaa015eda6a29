/*
 * Lists adapter load states, where ready is true for STARTED and LOADED but false for NOT_LOADED.
 */
package com.heyzap.common.lifecycle;

public enum AdapterState {
    NOT_LOADED(false), STARTED(true), LOADED(true);

    public final boolean ready;

    AdapterState(boolean ready) {
        this.ready = ready;
    }
}
