// Stand-in for the platform's application string query options: a locale and category and name filters.
package com.openpages.sdk.i18n;

import java.util.Set;

public class I18NOptions {

    private LocaleId localeId;
    private Set<KeyCategoryId> categoryFilters;
    private Set<String> nameFilters;

    public LocaleId getLocaleId() {
        return localeId;
    }

    public void setLocaleId(LocaleId localeId) {
        this.localeId = localeId;
    }

    public Set<KeyCategoryId> getCategoryFilters() {
        return categoryFilters;
    }

    public void setCategoryFilters(Set<KeyCategoryId> categoryFilters) {
        this.categoryFilters = categoryFilters;
    }

    public Set<String> getNameFilters() {
        return nameFilters;
    }

    public void setNameFilters(Set<String> nameFilters) {
        this.nameFilters = nameFilters;
    }
}
