package com.peltabex.mediation.caching;

/**
 * How a reported file came to be in the cache: reused, cached ahead from the priority list, or
 * loaded on demand.
 */
public enum CachingType {
    NO_CACHING,
    PRE_CACHING,
    ON_DEMAND
}
