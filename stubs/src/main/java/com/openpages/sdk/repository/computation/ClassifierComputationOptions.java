// Stand-in for the platform's ClassifierComputationOptions: the text a classifier field classifies, and the kind of classifier.
package com.openpages.sdk.repository.computation;

public class ClassifierComputationOptions extends ComputationOptions {

    private String input;
    private String classifierName;
    private String classifierType;

    public ClassifierComputationOptions() {
    }

    public ClassifierComputationOptions(String input, String classifierName, String classifierType) {
        this.input = input;
        this.classifierName = classifierName;
        this.classifierType = classifierType;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public String getClassifierName() {
        return classifierName;
    }

    public void setClassifierName(String classifierName) {
        this.classifierName = classifierName;
    }

    public String getClassifierType() {
        return classifierType;
    }

    public void setClassifierType(String classifierType) {
        this.classifierType = classifierType;
    }
}
