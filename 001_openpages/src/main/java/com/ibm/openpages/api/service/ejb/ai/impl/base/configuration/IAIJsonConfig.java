/*
 * Defines the settings for one AI integration as plain getter and setter pairs: display name and
 * description with translated labels, connection settings, confidence handling, the service type,
 * input and output field lists, and flags for automatic triggering, actions and tagging. There is
 * no behaviour here, so callers and implementations decide how each value is used. The service
 * type uses the same AIServiceType enum that AIFactory.getPlugin switches on to pick a plugin.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.configuration;

import com.ibm.openpages.api.metadata.ILabel;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIConfigurationType;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIAlert;
import com.ibm.openpages.api.service.ejb.ai.impl.base.plugin.AIServiceType;

import java.util.List;

public interface IAIJsonConfig {
    String getName();
    void setName(String name);

    String getNameLabel();
    void setNameLabel(String nameLabel);
    void setNameLabelTranslations(List<ILabel> nameLabelTranslations);
    List<ILabel> getNameLabelTranslations();

    String getDescription();
    void setDescription(String description);
    List<ILabel> getDescriptionTranslations();
    void setDescriptionTranslations(List<ILabel> descriptionTranslations);

    String getBaseRequestUrl();
    void setBaseRequestUrl(String baseRequestUrl);
    String getApiKey();
    void setApiKey(String apiKey);
    String getAuthUrl();
    void setAuthUrl(String authUrl);
    String getApiVersion();
    void setApiVersion(String apiVersion);

    /**
     * Both thresholds are held as Strings, so any numeric parsing and range checking happens in
     * the code that reads them.
     */
    String getConfidenceThreshold();
    void setConfidenceThreshold(String confidenceThreshold);
    String getConfidenceJsonata();
    void setConfidenceJsonata(String confidenceJsonata);

    AIServiceType getServiceType();
    void setServiceType(AIServiceType serviceType);
    AIConfigurationType getConfigurationType();
    void setConfigurationType(AIConfigurationType configurationType);
    List<IAIOutputField> getOutputFields();
    void setOutputFields(List<IAIOutputField> outputFields);

    List<IAIInputField> getInputFields();
    void setInputFields(List<IAIInputField> inputFields);

    /**
     * Boolean accessors use the getIs prefix rather than is, so code that maps properties by
     * accessor name sees these names as written.
     */
    boolean getIsListOutput();
    void setIsListOutput(boolean isListOutput);

    String getOutputsDescription();
    void setOutputsDescription(String outputsDescription);
    List<ILabel> getOutputsDescriptionTranslations();
    void setOutputsDescriptionTranslations(List<ILabel> outputsDescriptionTranslations);

    void setIsAutoTrigger(boolean isAutoTrigger);
    boolean getIsAutoTrigger();

    List<IAIAlert> getAlerts();
    void setAlerts(List<IAIAlert> alerts);

    boolean getIsAutoAction();
    void setIsAutoAction(boolean isAutoAction);

    String getAutoActionThreshold();
    void setAutoActionThreshold(String autoActionThreshold);

    boolean getIsAutoAddTags();
    void setIsAutoAddTags(boolean isAutoAddTags);

    void setTagField(String tagField);
    String getTagField();

    boolean getApplicableToAllObjects();
    void setApplicableToAllObjects(boolean applicableToAllObjects);

    boolean getOverrideFieldSettings();
    void setOverrideFieldSettings(boolean overrideFieldSettings);
}
