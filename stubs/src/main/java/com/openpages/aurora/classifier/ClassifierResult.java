// Stand-in for the platform's ClassifierResult: what a classification of a text gave (a message, the input, the mapped result, associations, labels).
package com.openpages.aurora.classifier;

import java.io.Serializable;
import java.util.List;

public class ClassifierResult implements Serializable {

    private final String message;
    private final String input;
    private final Object mappedResult;
    private final List<?> associations;
    private final List<?> labels;

    public ClassifierResult(String message, String input, Object mappedResult, List<?> associations, List<?> labels) {
        this.message = message;
        this.input = input;
        this.mappedResult = mappedResult;
        this.associations = associations;
        this.labels = labels;
    }

    public String getMessage() {
        return message;
    }

    public String getInput() {
        return input;
    }

    public Object getMappedResult() {
        return mappedResult;
    }

    public List<?> getAssociations() {
        return associations;
    }

    public List<?> getLabels() {
        return labels;
    }
}
