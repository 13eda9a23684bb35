/*
 * Abstract, serializable base that holds every setting for one AI model run. These cover which
 * service handles the run, how its output is used, the inputs to send, the output fields and
 * alerts, the confidence settings, the tagging options, and the session, resource id and service
 * factory the run works with. Every IAIOptions method is implemented here, but the class is
 * abstract, so only a subclass can be created. The accessors read and write fields with no checks.
 * The list setters store the caller's list itself, so later changes to that list show through.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.api;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ejb.ai.impl.base.configuration.IAIInputField;
import com.ibm.openpages.api.service.ejb.ai.impl.base.plugin.AIServiceType;
import com.openpages.sdk.OpenpagesSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AIOptions implements Serializable, IAIOptions {
    private static final long serialVersionUID = -908998343537675267L;

    private String                     name;
    private AIServiceType              serviceType;
    private AIConfigurationType		   configurationType;
    /**
     * Defaults to 0.0 if it is never set.
     */
    private double                     confidenceThreshold = 0.0;
    /**
     * Kept as a string. This class only stores it and prints it in toString; it does not evaluate
     * it.
     */
    private String                     confidenceJsonata;
    /**
     * Both flags default to false.
     */
    private boolean                    isReady;
    private boolean                    isListOutput;
    
    /**
     * Package-private rather than private, so classes in this package can reach it directly. It is
     * null until setInputMap is called, unlike the lists below, which start out empty.
     */
    List<IAIPredictionInput>           inputMap;
    private String                     objectType;

    /**
     * These three lists start empty, so a new instance returns an empty list rather than null. A
     * setter given null does store null, which replaces that default.
     */
    private List<IAIInputField>    modelToFieldGroupMap = new ArrayList<>();
    private List<IAIOutputField>   outputFields         = new ArrayList<>();
    private List<IAIAlert>             alerts 			= new ArrayList<>();
    private boolean					   autoAddTags;
    private OpenpagesSession openPagesSession;
    private String 						tagField;
    private Id resourceId;
    private IServiceFactory serviceFactory;
    
    public AIOptions() {
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public double getConfidenceThreshold() {
        return confidenceThreshold;
    }

    @Override
    public void setConfidenceThreshold(final double confidenceThreshold) {
        // No range check is made, so a negative value or one above 1 is stored as it is.
        this.confidenceThreshold = confidenceThreshold;
    }

    @Override
    public List<IAIPredictionInput> getInputMap() {
        return inputMap;
    }

    @Override
    public void setInputMap(List<IAIPredictionInput> inputMap) {
        this.inputMap = inputMap;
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
    public boolean getIsReady() {
        return isReady;
    }

    @Override
    public void setIsReady(boolean isReady) {
        this.isReady = isReady;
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
    public String getObjectType() {
        return objectType;
    }

    @Override
    public void setObjectType(final String objectType) {
        this.objectType = objectType;
    }

    /**
     * Replaces the whole input-field list with the caller's list; it does not merge or copy.
     */
    @Override
    public void setModelInputToFieldGroups(final List<IAIInputField> modelToFieldGroupMap) {
        this.modelToFieldGroupMap = modelToFieldGroupMap;
    }

    @Override
    public List<IAIOutputField> getOutputFields() {
        return outputFields;
    }

    @Override
    public void setOutputFields(final List<IAIOutputField> outputFields) {
        this.outputFields = outputFields;
    }

    /**
     * Builds a debug string of the settings. It leaves out configurationType, autoAddTags,
     * tagField, resourceId, serviceFactory and the session, so none of these appear in logs that
     * use it.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AIOptions{");
        sb.append("name='").append(name).append('\'');
        sb.append(", serviceType=").append(serviceType);
        sb.append(", confidenceThreshold=").append(confidenceThreshold);
        sb.append(", confidenceJsonata='").append(confidenceJsonata).append('\'');
        sb.append(", isReady=").append(isReady);
        sb.append(", isListOutput=").append(isListOutput);
        sb.append(", inputMap=").append(inputMap);
        sb.append(", objectType='").append(objectType).append('\'');
        sb.append(", modelToFieldGroupMap=").append(modelToFieldGroupMap);
        sb.append(", outputFields=").append(outputFields);
        sb.append(", alerts=").append(alerts);
        sb.append('}');
        return sb.toString();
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
	public List<IAIAlert> getAlerts() {
		return alerts;
	}

	@Override
	public void setAlerts(List<IAIAlert> alerts) {
		this.alerts = alerts;
	}

	@Override
	public boolean getIsAutoAddTags() {
		return autoAddTags;
	}

	@Override
	public void setAutoAddTags(boolean autoAddTags) {
		this.autoAddTags = autoAddTags;
	}

	@Override
	public OpenpagesSession getOpenPagesSession() {
		return openPagesSession;
	}

	@Override
	public void setOpenPagesSession(OpenpagesSession openPagesSession) {
		this.openPagesSession = openPagesSession;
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
	public String getTagField() {
		return tagField;
	}

	@Override
	public void setTagField(String tagField) {
		this.tagField = tagField;
	}

	@Override
	public Id getResourceId() {
		return resourceId;
	}

	@Override
	public void setResourceId(Id resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public IServiceFactory getServiceFactory() {
		return serviceFactory;
	}

	@Override
	public void setServiceFactory(IServiceFactory serviceFactory) {
		this.serviceFactory = serviceFactory;
	}
    
    
}
