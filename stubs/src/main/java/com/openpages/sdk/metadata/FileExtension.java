// Stand-in for the platform's file extension allowed for an object type.
package com.openpages.sdk.metadata;

import java.io.Serializable;

public class FileExtension implements Serializable {

    private final String name;

    public FileExtension(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
