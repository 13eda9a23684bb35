// Stand-in for the platform's setting summary: the path, name and value of one setting.
package com.openpages.sdk.admin.registry;

import java.io.Serializable;

public class RegistryEntrySummary implements Serializable {

    private final String path;
    private String value;
    private final boolean encrypted;
    private final boolean appEntry;

    public RegistryEntrySummary(String path, String value, boolean encrypted, boolean appEntry) {
        this.path = path;
        this.value = value;
        this.encrypted = encrypted;
        this.appEntry = appEntry;
    }

    public String getPath() {
        return path;
    }

    /** The last part of the path. */
    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean getIsEncrypted() {
        return encrypted;
    }

    public boolean getIsAppEntry() {
        return appEntry;
    }
}
