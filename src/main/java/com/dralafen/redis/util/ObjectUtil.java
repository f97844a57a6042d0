package com.dralafen.redis.util;

import java.util.Map;

/**
 * Static helpers only; the private constructor blocks instances.
 */
public class ObjectUtil {

    private ObjectUtil() {
    }

    /**
     * True for a null or empty map.
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
