/*
 * Describes one output of an AI result: its label, a JSONata expression, a display type and the
 * target field it fills.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.configuration;

public interface IAIOutputField {
    String getLabel();
    void setLabel(String label);
    String getJsonata();
    void setJsonata(String jsonata);
    String getDisplayType();
    void setDisplayType(String displayType);
    String getTargetField();
    void setTargetField(String targetField);
}
