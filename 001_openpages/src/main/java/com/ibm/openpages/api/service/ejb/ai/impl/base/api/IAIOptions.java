/*
 * Contract for the settings of one AI model run, read and written in get/set pairs. It covers the
 * name, the service and configuration type, the prediction inputs, the output fields, the
 * confidence threshold and expression, the alerts, the tagging options, and the session, resource
 * id and service factory the run uses. AIOptions supplies the base implementation.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.api;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ejb.ai.impl.base.configuration.IAIInputField;
import com.ibm.openpages.api.service.ejb.ai.impl.base.plugin.AIServiceType;
import com.openpages.sdk.OpenpagesSession;

import java.util.List;

public interface IAIOptions {

    public String getName();

    public void setName(String name);

    /**
     * The interface sets no range, so any double can be passed to the setter.
     */
    public double getConfidenceThreshold();

    public void setConfidenceThreshold(double confidenceThreshold);

    public List<IAIPredictionInput> getInputMap();

    public void setInputMap(List<IAIPredictionInput> inputMap);

    public AIServiceType getServiceType();

    public void setServiceType(AIServiceType serviceType);

    public boolean getIsReady();

    public void setIsReady(boolean isReady);

    public boolean getIsListOutput();

    public void setIsListOutput(boolean isListOutput);

    public String getObjectType();

    public void setObjectType(String objectType);

    /**
     * Only a setter is declared for the input-field list; the interface has no getter for it.
     */
    public void setModelInputToFieldGroups(List<IAIInputField> modelToFieldGroupMap);

    public List<IAIOutputField> getOutputFields();

    public void setOutputFields(List<IAIOutputField> outputFields);

    public String getConfidenceJsonata();

    public void setConfidenceJsonata(String confidenceJsonata);

    public List<IAIAlert> getAlerts();

    public void setAlerts(List<IAIAlert> alerts);

    public boolean getIsAutoAddTags();

    /**
     * The parameter here is named addTags, while the matching getter is getIsAutoAddTags.
     */
    public void setAutoAddTags(boolean addTags);

    public OpenpagesSession getOpenPagesSession();

    public void setOpenPagesSession(OpenpagesSession openPagesSession);

    public AIConfigurationType getConfigurationType();

    public void setConfigurationType(AIConfigurationType configurationType);

	/**
	 * The tag field setter is declared before its getter, and its parameter is called name.
	 */
	public void setTagField(String name);

	public String getTagField();

	public Id getResourceId();

	public void setResourceId(Id resourceId);

	public IServiceFactory getServiceFactory();

	public void setServiceFactory(IServiceFactory serviceFactory);
}
