// Stand-in for the platform's cache registry: creates each cache class once by name, initializes and loads it.
package com.openpages.sdk.cache;

import com.openpages.aurora.common.AuroraNaming;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class CacheUtil {

    private static final Map<String, AbstractCache> CACHES = new ConcurrentHashMap<String, AbstractCache>();

    private static final SetupParams PARAMS = new SetupParams();

    private CacheUtil() {
    }

    /** The cache registered under the name of its class, created, initialized and loaded on first use. */
    public static AbstractCache getCache(String cacheId) {
        AbstractCache cache = CACHES.get(cacheId);
        if (cache != null) {
            return cache;
        }
        synchronized (CACHES) {
            cache = CACHES.get(cacheId);
            if (cache == null) {
                try {
                    cache = (AbstractCache) Class.forName(cacheId).getDeclaredConstructor().newInstance();
                    cache.setUp(setupParams());
                }
                catch (RuntimeException e) {
                    throw e;
                }
                catch (Exception e) {
                    throw new CacheException("Cache " + cacheId + " could not be set up", e);
                }
                CACHES.put(cacheId, cache);
            }
            return cache;
        }
    }

    private static SetupParams setupParams() {
        if (PARAMS.getService("com.openpages.lookup.type") == null) {
            // lookup type 1: the services run in this process
            PARAMS.setService("com.openpages.lookup.type", 1);
            PARAMS.setService(AuroraNaming.class.getName(), new Properties());
        }
        return PARAMS;
    }
}
