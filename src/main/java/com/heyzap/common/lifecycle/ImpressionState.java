/*
 * Lists impression outcomes for an ad state's impressionState promise; SHOWN is the only value.
 */
package com.heyzap.common.lifecycle;

public enum ImpressionState {
    SHOWN
}
