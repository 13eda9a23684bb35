/*
 * Wraps one translated application string as an IApplicationText, copying its key, category name
 * and translated text into final fields when it is constructed, so later reads make no service
 * calls.
 */
package com.ibm.openpages.api.service.local.configuration;

import com.ibm.openpages.api.configuration.IApplicationText;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.i18n.I18NApplicationString;
import com.openpages.sdk.i18n.I18NService;

public class ApplicationTextImpl implements IApplicationText {

    private final String name;
    private final String category;
    private final String value;
    
    public ApplicationTextImpl(I18NApplicationString appString, I18NService i18nService)
        throws OpenpagesSessionException,
               OpenpagesServiceException {
        this.name = appString.getKey();
        // The string carries only a category id, and the i18n service lookup turns it into a name;
        // that lookup may throw the declared session or service exceptions.
        this.category = i18nService.getKeyCategory(appString.getCategoryId()).getName();
        this.value = appString.getTranslatedString();
    }
    
    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getCategory() {
        return this.category;
    }

    @Override
    public String getValue() {
        return this.value;
    }
}
