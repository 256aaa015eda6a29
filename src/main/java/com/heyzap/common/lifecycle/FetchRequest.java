/*
 * Immutable request naming the one creative type to load or fetch.
 */
package com.heyzap.common.lifecycle;

import com.heyzap.internal.Constants;

public class FetchRequest {
    public final Constants.CreativeType creativeType;

    public FetchRequest(Constants.CreativeType creativeType) {
        this.creativeType = creativeType;
    }
}
