/*
 * Describes a show request as an ad unit plus three independent filters over networks, auction
 * types and creative types. Callers test one candidate with allows or narrow a whole collection
 * with filter. The fields are final, but each filter keeps a reference to the collection it was
 * given.
 */
package com.heyzap.common.lifecycle;

import com.heyzap.internal.Constants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * What a caller asks to show: an ad unit, and which networks, auction types and creative types may
 * serve it.
 */
public class AdCriteria {
    public final Constants.AdUnit adUnit;
    public final Filter<String> networkFilter;
    public final Filter<Constants.AuctionType> auctionTypeFilter;
    public final Filter<Constants.CreativeType> creativeTypeFilter;

    public AdCriteria(Constants.AdUnit adUnit) {
        // A null collection in each filter means every network, auction type and creative type is
        // allowed.
        this(adUnit, new Filter<String>(null), new Filter<Constants.AuctionType>(null), new Filter<Constants.CreativeType>(null));
    }

    public AdCriteria(Constants.AdUnit adUnit, Filter<String> networkFilter,
                      Filter<Constants.AuctionType> auctionTypeFilter, Filter<Constants.CreativeType> creativeTypeFilter) {
        this.adUnit = adUnit;
        this.networkFilter = networkFilter;
        this.auctionTypeFilter = auctionTypeFilter;
        this.creativeTypeFilter = creativeTypeFilter;
    }

    /**
     * Lets through the allowed values, or every value when allowed is null.
     */
    public static class Filter<T> {
        /**
         * Null means no restriction, while an empty collection allows nothing, because contains is
         * false for every value.
         */
        private final Collection<T> allowed;

        public Filter(Collection<T> allowed) {
            this.allowed = allowed;
        }

        public boolean allows(T value) {
            return allowed == null || allowed.contains(value);
        }

        /**
         * Keeps input order and duplicates. For example, allowed {STATIC} over [VIDEO, STATIC,
         * STATIC] gives [STATIC, STATIC]. A null input throws NullPointerException when the loop
         * starts.
         */
        public Collection<T> filter(Collection<T> values) {
            List<T> result = new ArrayList<T>();
            for (T value : values) {
                if (allows(value)) {
                    result.add(value);
                }
            }
            return result;
        }
    }
}
