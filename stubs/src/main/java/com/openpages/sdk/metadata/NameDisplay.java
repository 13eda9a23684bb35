// Stand-in for the platform's name display setting of an object type: how an object's name is shown.
package com.openpages.sdk.metadata;

public enum NameDisplay {

    NAME("Name"), TITLE("Title"), NAME_AND_TITLE("Name and Title");

    private final String label;

    NameDisplay(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
