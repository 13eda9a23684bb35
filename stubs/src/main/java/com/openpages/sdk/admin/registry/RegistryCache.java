// Stand-in for the platform's settings cache: the registry entries from the settings seed, by path.
package com.openpages.sdk.admin.registry;

import com.openpages.sdk.cache.AbstractCache;
import com.openpages.sdk.cache.CacheUtil;
import com.openpages.sdk.cache.SeedReader;
import com.openpages.sdk.cache.SetupParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RegistryCache extends AbstractCache {

    public static final String CACHE_ID = RegistryCache.class.getName();

    /** Seed lines "path = value"; "encrypted " before the path marks an encrypted value, "app " an application entry. */
    static final String SEED = "admin-registry.txt";

    private final Map<String, RegistryEntry> entries = new TreeMap<String, RegistryEntry>();

    /** The values written since start; a reload reads the seed and these, as the store holds both. */
    private final Map<String, RegistryEntry> written = new TreeMap<String, RegistryEntry>();

    public RegistryCache() {
        super(CACHE_ID);
    }

    public static RegistryCache getCache() {
        return (RegistryCache) CacheUtil.getCache(CACHE_ID);
    }

    @Override
    protected void initialize(SetupParams params) {
    }

    @Override
    protected synchronized void loadCache() {
        entries.clear();
        for (String line : SeedReader.lines(SEED)) {
            String[] kv = SeedReader.keyValue(line);
            String path = kv[0];
            boolean encrypted = false;
            boolean app = false;
            if (path.startsWith("encrypted ")) {
                encrypted = true;
                path = path.substring(10).trim();
            }
            if (path.startsWith("app ")) {
                app = true;
                path = path.substring(4).trim();
            }
            entries.put(path, new RegistryEntry(path, kv[1], encrypted, app));
        }
        entries.putAll(written);
    }

    synchronized RegistryEntry getEntry(String path) {
        return entries.get(path);
    }

    /** A path names an entry or a folder holding entries. */
    synchronized boolean exists(String path) {
        if (entries.containsKey(path)) {
            return true;
        }
        String folder = path.endsWith("/") ? path : path + "/";
        for (String key : entries.keySet()) {
            if (key.startsWith(folder)) {
                return true;
            }
        }
        return false;
    }

    /** The entries directly in a folder, in path order. */
    synchronized List<RegistryEntry> getChildEntries(String folderPath) {
        String folder = folderPath.endsWith("/") ? folderPath : folderPath + "/";
        List<RegistryEntry> children = new ArrayList<RegistryEntry>();
        for (Map.Entry<String, RegistryEntry> e : entries.entrySet()) {
            String key = e.getKey();
            if (key.startsWith(folder) && key.indexOf('/', folder.length()) < 0) {
                children.add(e.getValue());
            }
        }
        return children;
    }

    public synchronized List<RegistryEntry> getEntries(RegistryEntryOptions options) {
        List<RegistryEntry> matches = new ArrayList<RegistryEntry>();
        for (RegistryEntry entry : entries.values()) {
            if (options.getExcludeNullValue() && entry.getValue() == null) {
                continue;
            }
            if (!options.getIncludeAppEntries() && entry.getIsAppEntry()) {
                continue;
            }
            if (options.getOnlyEncrypted() && !entry.getIsEncrypted()) {
                continue;
            }
            matches.add(entry);
        }
        int from = Math.max(options.getStartItem(), 1) - 1;
        int to = Math.min(options.getEndItem(), matches.size());
        return from >= to ? new ArrayList<RegistryEntry>() : new ArrayList<RegistryEntry>(matches.subList(from, to));
    }

    /** Writes a value; a new path becomes a new entry. */
    public void setRegistryEntry(RegistryEntrySummary summary) {
        synchronized (this) {
            RegistryEntry old = entries.get(summary.getPath());
            boolean encrypted = old != null ? old.getIsEncrypted() : summary.getIsEncrypted();
            boolean app = old != null ? old.getIsAppEntry() : summary.getIsAppEntry();
            RegistryEntry entry = new RegistryEntry(summary.getPath(), summary.getValue(), encrypted, app);
            entries.put(summary.getPath(), entry);
            written.put(summary.getPath(), entry);
        }
        touch();
    }
}
