package com.ibm.openpages.api.service.ejb.ai.impl.ml.generated;

/**
 * JSON binding for a deployment as the ML service returns it.
 */
public class Deployment {

	private DeploymentEntity entity;

	public DeploymentEntity getEntity() {
		return entity;
	}

	public void setEntity(DeploymentEntity entity) {
		this.entity = entity;
	}

}
