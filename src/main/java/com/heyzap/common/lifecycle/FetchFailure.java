/*
 * Immutable pair of a fetch failure reason and a readable message explaining it.
 */
package com.heyzap.common.lifecycle;

import com.heyzap.internal.Constants;

public class FetchFailure {
    public final Constants.FetchFailureReason reason;
    public final String message;

    public FetchFailure(Constants.FetchFailureReason reason, String message) {
        this.reason = reason;
        this.message = message;
    }
}
