// Stand-in for the platform's cache base: set up once, loaded, then kept current by add/update/remove events.
package com.openpages.sdk.cache;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractCache {

    private final String cacheId;
    private volatile Date lastModified = new Date();
    private volatile boolean loadInProgress;

    protected AbstractCache(String cacheId) {
        this.cacheId = cacheId;
    }

    public Date getLastModified() {
        return lastModified;
    }

    protected abstract void initialize(SetupParams params) throws Exception;

    protected abstract void loadCache() throws Exception;

    /** True while the whole cache is being (re)loaded, when its contents may be partial. */
    public boolean isLoadInProgress() {
        return loadInProgress;
    }

    private void load() throws Exception {
        loadInProgress = true;
        try {
            loadCache();
        }
        finally {
            loadInProgress = false;
        }
    }

    protected void doAdd(Object eventDetails) throws Exception {
        loadCache();
    }

    protected void doUpdate(Object eventDetails) throws Exception {
        loadCache();
    }

    protected void doRemove(Object eventDetails) throws Exception {
        loadCache();
    }

    /** Events beyond add, update and remove reload the whole cache unless a cache handles them. */
    protected void doCustomUpdate(int eventCategory, Object eventDetails) throws Exception {
        loadCache();
    }

    protected <K, V> Map<K, V> getDefaultMap() {
        return new ConcurrentHashMap<K, V>();
    }

    /** Event categories: 0 reload, 1 add, 2 remove, 3 update, any other a custom update. */
    public void doRefresh(int eventCategory, Object eventDetails) {
        try {
            synchronized (this) {
                switch (eventCategory) {
                case 0:
                    load();
                    break;
                case 1:
                    doAdd(eventDetails);
                    break;
                case 2:
                    doRemove(eventDetails);
                    break;
                case 3:
                    doUpdate(eventDetails);
                    break;
                default:
                    doCustomUpdate(eventCategory, eventDetails);
                    break;
                }
            }
            touch();
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception e) {
            throw new CacheException("Refresh of cache " + cacheId + " failed", e);
        }
    }

    protected void touch() {
        lastModified = new Date();
    }

    void setUp(SetupParams params) throws Exception {
        initialize(params);
        load();
        touch();
    }
}
