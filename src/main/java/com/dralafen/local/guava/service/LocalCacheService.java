package com.dralafen.local.guava.service;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds this node's local Guava caches, one for each nameSpace and table.
 */
public class LocalCacheService {

    /**
     * Keyed by the list [nameSpace, table]. Lists compare by their values, so equal names always
     * find the same entry.
     */
    private static final Map<List<String>, Cache<String, Object>> caches = new ConcurrentHashMap<>();

    private LocalCacheService() {
    }

    /**
     * The same cache on every call with the same nameSpace and table.
     */
    public static Cache<String, Object> getCache(String nameSpace, String table) {
        // computeIfAbsent builds at most one cache per pair, even when first calls race. The cache
        // has no size limit or expiry.
        return caches.computeIfAbsent(Arrays.asList(nameSpace, table), k -> CacheBuilder.newBuilder().build());
    }
}
