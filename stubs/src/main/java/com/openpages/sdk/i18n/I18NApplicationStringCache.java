// Stand-in for the platform's application string cache: keys, categories and texts per locale from the strings seed.
package com.openpages.sdk.i18n;

import com.openpages.sdk.cache.AbstractCache;
import com.openpages.sdk.cache.CacheUtil;
import com.openpages.sdk.cache.SeedReader;
import com.openpages.sdk.cache.SetupParams;
import com.openpages.sdk.common.ObjectId;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The seed gives each key its default text under a "[Category]" heading; a locale without its own
 * text for a key starts from that default.
 */
public class I18NApplicationStringCache extends AbstractCache {

    public static final String CACHE_ID = I18NApplicationStringCache.class.getName();

    static final String SEED = "i18n-strings.txt";

    private final Map<String, KeyCategory> categories = new LinkedHashMap<String, KeyCategory>();
    private final Map<String, I18NStringKey> keys = new LinkedHashMap<String, I18NStringKey>();
    private final Map<String, Map<LocaleId, I18NApplicationString>> strings =
            new LinkedHashMap<String, Map<LocaleId, I18NApplicationString>>();

    public I18NApplicationStringCache() {
        super(CACHE_ID);
    }

    public static I18NApplicationStringCache getCache() {
        return (I18NApplicationStringCache) CacheUtil.getCache(CACHE_ID);
    }

    @Override
    protected void initialize(SetupParams params) {
    }

    @Override
    protected synchronized void loadCache() {
        categories.clear();
        keys.clear();
        strings.clear();
        categories.put("Views", new KeyCategory(I18NApplicationStringKeyCache.CATEGORY_VIEWS_ID, "Views"));
        KeyCategory category = null;
        for (String line : SeedReader.lines(SEED)) {
            String trimmed = line.trim();
            if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                category = category(trimmed.substring(1, trimmed.length() - 1).trim());
                continue;
            }
            String[] kv = SeedReader.keyValue(trimmed);
            addKey(new I18NStringKey(kv[0], category == null ? null : category.getKeyCategoryId(), "", kv[1], false));
        }
    }

    private KeyCategory category(String name) {
        KeyCategory category = categories.get(name);
        if (category == null) {
            category = new KeyCategory(new KeyCategoryId(ObjectId.next()), name);
            categories.put(name, category);
        }
        return category;
    }

    private void addKey(I18NStringKey key) {
        I18NStringKey existing = keys.get(key.getName());
        key.setKeyId(existing != null ? existing.getKeyId() : new KeyId(ObjectId.next()));
        keys.put(key.getName(), key);
        OpenpagesLocale defaultLocale = I18NLocaleCache.getDefaultLocale();
        Map<LocaleId, I18NApplicationString> texts = strings.get(key.getName());
        if (texts == null) {
            texts = new LinkedHashMap<LocaleId, I18NApplicationString>();
            strings.put(key.getName(), texts);
        }
        texts.put(defaultLocale.getLocaleId(), new I18NApplicationString(key.getKeyId(), key.getName(),
                key.getCategoryId(), defaultLocale.getLocaleId(), key.getKeyValue()));
    }

    synchronized KeyCategory getCategory(String name) {
        return categories.get(name);
    }

    synchronized KeyCategory getCategory(KeyCategoryId id) {
        for (KeyCategory category : categories.values()) {
            if (category.getKeyCategoryId().equals(id)) {
                return category;
            }
        }
        return null;
    }

    synchronized I18NStringKey getKey(String name) {
        return name == null ? null : keys.get(name);
    }

    synchronized I18NStringKey getKey(KeyId id) {
        for (I18NStringKey key : keys.values()) {
            if (key.getKeyId().equals(id)) {
                return key;
            }
        }
        return null;
    }

    /** The text of a key in a locale; null for an unknown key. */
    synchronized I18NApplicationString getString(String key, LocaleId localeId) {
        Map<LocaleId, I18NApplicationString> texts = key == null ? null : strings.get(key);
        if (texts == null) {
            return null;
        }
        LocaleId wanted = localeId != null ? localeId : I18NLocaleCache.getDefaultLocale().getLocaleId();
        I18NApplicationString text = texts.get(wanted);
        if (text == null) {
            I18NStringKey stringKey = keys.get(key);
            text = new I18NApplicationString(stringKey.getKeyId(), key, stringKey.getCategoryId(), wanted,
                    stringKey.getKeyValue());
            texts.put(wanted, text);
        }
        return text;
    }

    synchronized List<I18NApplicationString> getStrings(I18NOptions options) {
        List<I18NApplicationString> result = new ArrayList<I18NApplicationString>();
        for (I18NStringKey key : new ArrayList<I18NStringKey>(keys.values())) {
            if (options.getCategoryFilters() != null && !options.getCategoryFilters().isEmpty()
                    && !options.getCategoryFilters().contains(key.getCategoryId())) {
                continue;
            }
            if (options.getNameFilters() != null && !options.getNameFilters().isEmpty()
                    && !options.getNameFilters().contains(key.getName())) {
                continue;
            }
            result.add(getString(key.getName(), options.getLocaleId()));
        }
        return result;
    }

    public void putKeys(List<I18NStringKey> newKeys) {
        synchronized (this) {
            for (I18NStringKey key : newKeys) {
                addKey(key);
            }
        }
        touch();
    }

    public void updateStrings(List<I18NApplicationString> changed) {
        synchronized (this) {
            for (I18NApplicationString text : changed) {
                Map<LocaleId, I18NApplicationString> texts = strings.get(text.getKey());
                if (texts != null) {
                    texts.put(text.getLocaleId(), (I18NApplicationString) text.clone());
                }
            }
        }
        touch();
    }
}
