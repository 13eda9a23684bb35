/*
 * Jackson bean for a hardware spec: a name and a node count read from num_nodes.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.ml.generated;

import com.fasterxml.jackson.annotation.JsonProperty;

public class HardwareSpec {

	private String name;
	/**
	 * Boxed Integer, so it stays null when num_nodes is absent instead of defaulting to zero.
	 */
	@JsonProperty("num_nodes")
	private Integer numNodes;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getNumNodes() {
		return numNodes;
	}

	public void setNumNodes(Integer numNodes) {
		this.numNodes = numNodes;
	}

}
