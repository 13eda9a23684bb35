/*
 * One entry of a deployment's hybrid_pipeline_hardware_specs list, pairing a node runtime id with
 * its hardware spec. Both come from snake_case JSON keys.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.ml.generated;

import com.fasterxml.jackson.annotation.JsonProperty;

public class HybridPipelineHardwareSpec {

	@JsonProperty("hardware_spec")
	private HardwareSpec hardwareSpec;
	@JsonProperty("node_runtime_id")
	private String nodeRuntimeId;

	public HardwareSpec getHardwareSpec() {
		return hardwareSpec;
	}

	public void setHardwareSpec(HardwareSpec hardwareSpec) {
		this.hardwareSpec = hardwareSpec;
	}

	public String getNodeRuntimeId() {
		return nodeRuntimeId;
	}

	public void setNodeRuntimeId(String nodeRuntimeId) {
		this.nodeRuntimeId = nodeRuntimeId;
	}

}
