package com.ibm.openpages.api.service.ejb.ai.impl.ml.generated;

/**
 * The asset a deployment serves; its id is the model id.
 */
public class Asset {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
