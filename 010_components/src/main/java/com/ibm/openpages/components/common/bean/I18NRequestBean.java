package com.ibm.openpages.components.common.bean;

import java.util.List;

/**
 * Request body asking for the application texts of several keys in one locale
 */
public class I18NRequestBean {

    private List<String> keys;
    /**
     * Locale code such as en_US; none means the user's locale
     */
    private String localeCode;

    public List<String> getKeys() {
        return keys;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    public String getLocaleCode() {
        return localeCode;
    }

    public void setLocaleCode(String localeCode) {
        this.localeCode = localeCode;
    }
}
