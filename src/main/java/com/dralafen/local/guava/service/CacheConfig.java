/*
 * Immutable pair of strings naming one cache; notifyOtherNodesAfterDel takes it, and its two
 * values line up with the parameters of LocalCacheService.getCache.
 */
package com.dralafen.local.guava.service;

/**
 * Names one local cache: its nameSpace and table.
 */
public class CacheConfig {

    private final String nameSpace;

    private final String table;

    public CacheConfig(String nameSpace, String table) {
        this.nameSpace = nameSpace;
        this.table = table;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public String getTable() {
        return table;
    }
}
