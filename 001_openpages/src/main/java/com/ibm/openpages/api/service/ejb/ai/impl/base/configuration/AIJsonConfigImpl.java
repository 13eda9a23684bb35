/*
 * Base form of the JSON body of an AI configuration; AIConfigManager writes it into the configJson
 * column and reads it back into the concrete subclass the plugin names. The class-level
 * annotations make Jackson leave null fields out when writing and skip unknown properties when
 * reading, so stored JSON with extra keys still loads. Each list of interface-typed elements names
 * its concrete element class through contentAs, because Jackson cannot build an interface.
 * Primitive booleans are never null, so they are always written.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.metadata.ILabel;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIAlertImpl;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIConfigurationType;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIAlert;
import com.ibm.openpages.api.service.ejb.ai.impl.base.plugin.AIServiceType;
import com.ibm.openpages.api.service.local.metadata.LabelImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AIJsonConfigImpl implements IAIJsonConfig, Serializable {
	
	/**
	 * Fixed so that Java serialization stays compatible while the class shape is unchanged.
	 */
	private static final long serialVersionUID = -6460063353905778656L;

	private String name;
	
	private String nameLabel;
	/**
	 * Translation lists default to null and are therefore left out of the JSON until set, unlike
	 * the input, output and alert lists.
	 */
	@JsonDeserialize(contentAs = LabelImpl.class)
	@JsonSerialize(contentAs = LabelImpl.class)
	private List<ILabel> nameLabelTranslations;

	private String description;

	@JsonDeserialize(contentAs = LabelImpl.class)
	@JsonSerialize(contentAs = LabelImpl.class)
	private List<ILabel> descriptionTranslations;

	/**
	 * These connection settings, the API key among them, are part of the JSON body and end up in
	 * the stored configJson text.
	 */
	private String baseRequestUrl;
	private String authUrl;
	private String apiKey;
	private String apiVersion;
	private AIServiceType serviceType;
	private boolean isListOutput;
	/**
	 * Thresholds are held as strings, not numbers, so their format is not checked in this class.
	 */
	private String confidenceThreshold;
	private String confidenceJsonata;
	private AIConfigurationType configurationType;

	/**
	 * Starts as an empty list rather than null, so with NON_NULL it is written as an empty array
	 * and readers need no null check.
	 */
	@JsonDeserialize(contentAs = AIInputFieldImpl.class)
	@JsonSerialize(contentAs = AIInputFieldImpl.class)
	private List<IAIInputField> inputFields = new ArrayList<>();

	@JsonDeserialize(contentAs = AIOutputFieldImpl.class)
	@JsonSerialize(contentAs = AIOutputFieldImpl.class)
	private List<IAIOutputField> outputFields = new ArrayList<>();

	@JsonDeserialize(contentAs = AIAlertImpl.class)
	@JsonSerialize(contentAs = AIAlertImpl.class)
	private List<IAIAlert> alerts = new ArrayList<>();

	private String outputsDescription;

	@JsonDeserialize(contentAs = LabelImpl.class)
	@JsonSerialize(contentAs = LabelImpl.class)
	private List<ILabel> outputsDescriptionTranslations;

	/**
	 * The JSON key comes from the accessor names, so getIsAutoTrigger and setIsAutoTrigger map to
	 * isAutoTrigger rather than to this field's name. The same holds for the other boolean flags
	 * with getIs accessors.
	 */
	private boolean autoTrigger;

	private boolean autoAction;
	private String autoActionThreshold;

	private boolean autoAddTags;
	private String tagField;

	/**
	 * Plain boolean accessors without the Is prefix, so the JSON keys here match the field names.
	 */
	private boolean applicableToAllObjects;
	private boolean overrideFieldSettings;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getNameLabel() {
		return nameLabel;
	}

	@Override
	public void setNameLabel(String nameLabel) {
		this.nameLabel = nameLabel;
	}

	@Override
	public void setNameLabelTranslations(List<ILabel> nameLabelTranslations) {
		this.nameLabelTranslations = nameLabelTranslations;
	}

	@Override
	public List<ILabel> getNameLabelTranslations() {
		return nameLabelTranslations;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public List<ILabel> getDescriptionTranslations() {
		return descriptionTranslations;
	}

	@Override
	public void setDescriptionTranslations(List<ILabel> descriptionTranslations) {
		this.descriptionTranslations = descriptionTranslations;
	}

	@Override
	public String getBaseRequestUrl() {
		return baseRequestUrl;
	}

	@Override
	public void setBaseRequestUrl(String baseRequestUrl) {
		this.baseRequestUrl = baseRequestUrl;
	}

	@Override
	public String getApiKey() {
		return apiKey;
	}

	@Override
	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	@Override
	public String getAuthUrl() {
		return authUrl;
	}

	@Override
	public void setAuthUrl(String authUrl) {
		this.authUrl = authUrl;
	}

	@Override
	public String getApiVersion() {
		return apiVersion;
	}

	@Override
	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	@Override
	public String getConfidenceThreshold() {
		return confidenceThreshold;
	}

	@Override
	public void setConfidenceThreshold(String confidenceThreshold) {
		this.confidenceThreshold = confidenceThreshold;
	}

	@Override
	public String getConfidenceJsonata() {
		return confidenceJsonata;
	}

	@Override
	public void setConfidenceJsonata(String confidenceJsonata) {
		this.confidenceJsonata = confidenceJsonata;
	}

	@Override
	public AIServiceType getServiceType() {
		return serviceType;
	}

	@Override
	public void setServiceType(AIServiceType serviceType) {
		this.serviceType = serviceType;
	}

	@Override
	public AIConfigurationType getConfigurationType() {
		return configurationType;
	}

	@Override
	public void setConfigurationType(AIConfigurationType configurationType) {
		this.configurationType = configurationType;
	}

	@Override
	public List<IAIOutputField> getOutputFields() {
		return outputFields;
	}

	@Override
	public void setOutputFields(List<IAIOutputField> outputFields) {
		this.outputFields = outputFields;
	}

	@Override
	public List<IAIInputField> getInputFields() {
		return inputFields;
	}

	@Override
	public void setInputFields(List<IAIInputField> inputFields) {
		this.inputFields = inputFields;
	}

	@Override
	public boolean getIsListOutput() {
		return isListOutput;
	}

	@Override
	public void setIsListOutput(boolean isListOutput) {
		this.isListOutput = isListOutput;
	}

	@Override
	public String getOutputsDescription() {
		return outputsDescription;
	}

	@Override
	public void setOutputsDescription(String outputsDescription) {
		this.outputsDescription = outputsDescription;
	}

	@Override
	public List<ILabel> getOutputsDescriptionTranslations() {
		return outputsDescriptionTranslations;
	}

	@Override
	public void setOutputsDescriptionTranslations(List<ILabel> outputsDescriptionTranslations) {
		this.outputsDescriptionTranslations = outputsDescriptionTranslations;
	}

	@Override
	public void setIsAutoTrigger(boolean autoTrigger) {
		this.autoTrigger = autoTrigger;
	}

	@Override
	public boolean getIsAutoTrigger() {
		return autoTrigger;
	}

	@Override
	public List<IAIAlert> getAlerts() {
		return alerts;
	}

	@Override
	public void setAlerts(List<IAIAlert> alerts) {
		this.alerts = alerts;
	}

	@Override
	public boolean getIsAutoAction() {
		return autoAction;
	}

	@Override
	public void setIsAutoAction(boolean autoAction) {
		this.autoAction = autoAction;
	}

	@Override
	public String getAutoActionThreshold() {
		return autoActionThreshold;
	}

	@Override
	public void setAutoActionThreshold(String autoActionThreshold) {
		this.autoActionThreshold = autoActionThreshold;
	}

	@Override
	public boolean getIsAutoAddTags() {
		return autoAddTags;
	}

	@Override
	public void setIsAutoAddTags(boolean autoAddTags) {
		this.autoAddTags = autoAddTags;
	}

	@Override
	public String getTagField() {
		return tagField;
	}

	@Override
	public void setTagField(String tagField) {
		this.tagField = tagField;
	}

	@Override
	public boolean getApplicableToAllObjects() {
		return applicableToAllObjects;
	}

	@Override
	public void setApplicableToAllObjects(boolean applicableToAllObjects) {
		this.applicableToAllObjects = applicableToAllObjects;
	}

	@Override
	public boolean getOverrideFieldSettings() {
		return overrideFieldSettings;
	}

	@Override
	public void setOverrideFieldSettings(boolean overrideFieldSettings) {
		this.overrideFieldSettings = overrideFieldSettings;
	}
}
