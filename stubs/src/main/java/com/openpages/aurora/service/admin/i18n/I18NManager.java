// Stand-in for the platform's I18NManager: application text keys and their texts per locale, kept in the application string cache and as text rows of the store.
package com.openpages.aurora.service.admin.i18n;

import com.openpages.aurora.service.common.sdkhelper.I18NStringTranslator;
import com.openpages.aurora.service.persistence.Criteria;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.PersistentObject;
import com.openpages.aurora.service.persistence.PersistentObjectNotFoundException;
import com.openpages.aurora.service.persistence.store.I18NExternalString_;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.i18n.I18NApplicationString;
import com.openpages.sdk.i18n.I18NApplicationStringCache;
import com.openpages.sdk.i18n.I18NApplicationStringKeyCache;
import com.openpages.sdk.i18n.I18NCache;
import com.openpages.sdk.i18n.I18NOptions;
import com.openpages.sdk.i18n.I18NStringKey;
import com.openpages.sdk.i18n.KeyCategoryId;
import com.openpages.sdk.i18n.LocaleId;
import com.openpages.sdk.i18n.OpenpagesLocale;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class I18NManager {

    static final String TABLE = I18NExternalString_.class.getSimpleName();

    private final AuroraAccessToken token;
    private final PersistenceManager pm = new PersistenceManager(1);

    public I18NManager(AuroraAccessToken token) {
        this.token = token;
    }

    public LocaleId getDefaultLocaleId() {
        return I18NCache.getDefaultLocale().getLocaleId();
    }

    /** The key of the name in the category; PersistentObjectNotFoundException if there is none. */
    public I18NStringKey getKey(KeyCategoryId categoryId, String name) throws PersistentObjectNotFoundException {
        I18NStringKey key = I18NApplicationStringKeyCache.getKey(name);
        if (key == null || (categoryId != null && !categoryId.equals(key.getCategoryId()))) {
            throw new PersistentObjectNotFoundException("No text key " + name);
        }
        return key;
    }

    /** Adds the keys, each with its value as its text in every locale. */
    public void putKeys(List<I18NStringKey> keys) throws Exception {
        I18NApplicationStringCache.getCache().putKeys(keys);
        for (I18NStringKey key : keys) {
            I18NStringKey stored = I18NApplicationStringKeyCache.getKey(key.getName());
            for (OpenpagesLocale locale : I18NCache.getLocales()) {
                HashMap<String, Object> row = new HashMap<String, Object>();
                row.put("keyId", stored.getKeyId());
                row.put("key", stored.getName());
                row.put("categoryId", stored.getCategoryId());
                row.put("localeId", locale.getLocaleId());
                row.put("value", stored.getKeyValue());
                pm.createObject(TABLE, row);
            }
        }
    }

    /** Saves the texts (and pending texts) given, by key and locale. */
    public void updateStrings(List<I18NApplicationString> strings) throws Exception {
        I18NApplicationStringCache.getCache().updateStrings(strings);
        for (I18NApplicationString string : strings) {
            Criteria criteria = new Criteria("keyId", "=", string.getKeyId().toString());
            criteria.addCondition("localeId", "=", string.getLocaleId().toString());
            for (Object found : pm.query(TABLE, criteria)) {
                PersistentObject row = (PersistentObject) found;
                row.setAttribute("value", string.getTranslatedString());
                row.setAttribute("valueAlt", string.getTranslatedStringAlt());
                row.setAttribute("overridenByUser", Boolean.valueOf(string.getIsOverridenByUser()));
                pm.updateObject(row);
            }
        }
    }

    /** The text rows of the keys named in the options (all if none are named), in the options' locale if one is given. */
    public List<I18NApplicationString> getExtStrings(I18NOptions options) throws Exception {
        I18NStringTranslator translator = new I18NStringTranslator();
        List<I18NApplicationString> result = new ArrayList<I18NApplicationString>();
        for (Object found : pm.query(TABLE, new Criteria())) {
            I18NApplicationString string = translator.translate2SDK((I18NExternalString_) found, false);
            if ((options.getNameFilters() == null || options.getNameFilters().isEmpty()
                || options.getNameFilters().contains(string.getKey()))
                && (options.getLocaleId() == null || options.getLocaleId().equals(string.getLocaleId()))) {
                result.add(string);
            }
        }
        return result;
    }
}
