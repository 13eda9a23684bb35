// Stand-in for the platform's setting: one registry entry with its value.
package com.openpages.sdk.admin.registry;

public class RegistryEntry extends RegistryEntrySummary {

    public RegistryEntry(String path, String value, boolean encrypted, boolean appEntry) {
        super(path, value, encrypted, appEntry);
    }

    public String name() {
        return getName();
    }

    /** The value, or the given default where the entry has none. */
    public String getValue(String defaultValue) {
        return getValue() == null ? defaultValue : getValue();
    }

    public RegistryEntrySummary getSummary() {
        return new RegistryEntrySummary(getPath(), getValue(), getIsEncrypted(), getIsAppEntry());
    }
}
