// Stand-in for the platform's classifier configuration: name, description, classifier type and the fields it fills.
package com.openpages.apps.common.classifier;

import java.util.List;
import java.util.Map;

import com.openpages.sdk.admin.configuration.Config;

public class ClassifierConfig extends Config {

    private String name;
    private String description;
    private String classifierType;
    private List<Map<String, String>> fields;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getClassifierType() {
        return classifierType;
    }

    public void setClassifierType(String classifierType) {
        this.classifierType = classifierType;
    }

    public List<Map<String, String>> getFields() {
        return fields;
    }

    public void setFields(List<Map<String, String>> fields) {
        this.fields = fields;
    }
}
