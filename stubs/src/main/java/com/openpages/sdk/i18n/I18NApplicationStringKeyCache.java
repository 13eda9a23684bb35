// Stand-in for the platform's application string key cache: keys and categories by name.
package com.openpages.sdk.i18n;

import com.openpages.sdk.common.ObjectId;

public class I18NApplicationStringKeyCache {

    /** The category of the keys that name published views. */
    public static final KeyCategoryId CATEGORY_VIEWS_ID = new KeyCategoryId(ObjectId.next());

    private I18NApplicationStringKeyCache() {
    }

    /** The key of that name, or null. */
    public static I18NStringKey getKey(String name) {
        return I18NApplicationStringCache.getCache().getKey(name);
    }

    public static I18NStringKey getKey(KeyId keyId) {
        return I18NApplicationStringCache.getCache().getKey(keyId);
    }

    /** The category of that name, or null. */
    public static KeyCategory getCategory(String name) {
        return I18NApplicationStringCache.getCache().getCategory(name);
    }

    public static KeyCategory getCategory(KeyCategoryId id) {
        return I18NApplicationStringCache.getCache().getCategory(id);
    }
}
