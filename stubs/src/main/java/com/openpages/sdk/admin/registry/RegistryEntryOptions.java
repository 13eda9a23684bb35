// Stand-in for the platform's setting query options: filters and a 1-based item range.
package com.openpages.sdk.admin.registry;

public class RegistryEntryOptions {

    private boolean excludeNullValue;
    private boolean includeAppEntries;
    private boolean onlyEncrypted;
    private int startItem = 1;
    private int endItem = Integer.MAX_VALUE;

    public boolean getExcludeNullValue() {
        return excludeNullValue;
    }

    public void setExcludeNullValue(boolean excludeNullValue) {
        this.excludeNullValue = excludeNullValue;
    }

    public boolean getIncludeAppEntries() {
        return includeAppEntries;
    }

    public void setIncludeAppEntries(boolean includeAppEntries) {
        this.includeAppEntries = includeAppEntries;
    }

    public boolean getOnlyEncrypted() {
        return onlyEncrypted;
    }

    public void setOnlyEncrypted(boolean onlyEncrypted) {
        this.onlyEncrypted = onlyEncrypted;
    }

    public int getStartItem() {
        return startItem;
    }

    public void setStartItem(int startItem) {
        this.startItem = startItem;
    }

    public int getEndItem() {
        return endItem;
    }

    public void setEndItem(int endItem) {
        this.endItem = endItem;
    }
}
