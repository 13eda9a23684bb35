// Stand-in for the platform's classifier field attributes shown on a form: the classifier a field uses and its kind.
package com.openpages.apps.common.classifier;

import java.io.Serializable;

public class ClassifierAttributesBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String classifierName;

    private String classifierType;

    private String description;

    public String getClassifierName() { return classifierName; }

    public void setClassifierName(String classifierName) { this.classifierName = classifierName; }

    /** "Enumeration" or "Association". */
    public String getClassifierType() { return classifierType; }

    public void setClassifierType(String classifierType) { this.classifierType = classifierType; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }
}
