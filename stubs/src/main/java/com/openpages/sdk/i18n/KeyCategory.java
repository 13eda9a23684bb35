// Stand-in for the platform's application string category (e.g. Workflow, Views).
package com.openpages.sdk.i18n;

import java.io.Serializable;

public class KeyCategory implements Serializable {

    private final KeyCategoryId keyCategoryId;
    private final String name;

    public KeyCategory(KeyCategoryId keyCategoryId, String name) {
        this.keyCategoryId = keyCategoryId;
        this.name = name;
    }

    public KeyCategoryId getKeyCategoryId() {
        return keyCategoryId;
    }

    public String getName() {
        return name;
    }
}
