package com.ibm.openpages.api.service.ejb.ai.impl.ml.generated;

/**
 * JSON binding for a model as the ML service returns it.
 */
public class Model {

	private ModelEntity entity;

	public ModelEntity getEntity() {
		return entity;
	}

	public void setEntity(ModelEntity entity) {
		this.entity = entity;
	}

}
