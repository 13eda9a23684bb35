// Stand-in for the platform's I18NStringTranslator: an application text row of the store as the SDK's application string.
package com.openpages.aurora.service.common.sdkhelper;

import com.openpages.aurora.service.persistence.PersistentObject;
import com.openpages.aurora.service.persistence.store.I18NExternalString_;
import com.openpages.sdk.i18n.I18NApplicationString;
import com.openpages.sdk.i18n.KeyCategoryId;
import com.openpages.sdk.i18n.LocaleId;

public class I18NStringTranslator {

    /** The row's key, category, locale, text and pending text; the flag asks for no more than these. */
    public I18NApplicationString translate2SDK(I18NExternalString_ row, boolean withDetails) {
        I18NApplicationString string = new I18NApplicationString(row.getKeyId(), row.getKey(),
            PersistentObject.toId(row.getAttribute("categoryId"), KeyCategoryId.class),
            row.getLocaleId() == null ? null : new LocaleId(row.getLocaleId().getId()), row.getValue());
        string.setTranslatedStringAlt((String) row.getAttribute("valueAlt"));
        string.setIsOverridenByUser(Boolean.TRUE.equals(PersistentObject.toBoolean(row.getAttribute("overridenByUser"))));
        return string;
    }
}
