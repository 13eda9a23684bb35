// Stand-in for the platform's ResourceModificationOptions: how a create checks the new resource (required fields).
package com.openpages.sdk.repository;

import java.io.Serializable;

public class ResourceModificationOptions implements Serializable {

    private boolean ignoreRequired;

    public void setIgnoreRequired(boolean ignoreRequired) {
        this.ignoreRequired = ignoreRequired;
    }
}
