// Stand-in for the platform's ClassifierResponseDef: the JSON kept in a classifier field: the classified text, when, and the classes found.
package com.openpages.sdk.repository.classifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClassifierResponseDef implements Serializable {

    private String input;
    private String timestamp;
    private List<Object> classes = new ArrayList<Object>();

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public List<Object> getClasses() {
        return classes;
    }
}
