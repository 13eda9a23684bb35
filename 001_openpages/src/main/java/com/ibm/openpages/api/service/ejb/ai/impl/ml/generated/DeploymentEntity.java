/*
 * Jackson bean for a deployment's entity: its asset, custom and online blocks, name, space id,
 * status, deployed asset type and hybrid pipeline hardware specs. The snake_case keys are mapped
 * through @JsonProperty.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.ml.generated;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class DeploymentEntity {

	private Asset asset;
	private Custom custom;
	/**
	 * Parsed through MLDeploymentType.forValue, so matching ignores case and an unrecognised
	 * string becomes null, not an error.
	 */
	@JsonProperty("deployed_asset_type")
	private MLDeploymentType deployedAssetType;
	/**
	 * Starts as an empty list, so a response without this key yields an empty list. The setter can
	 * still replace it with null.
	 */
	@JsonProperty("hybrid_pipeline_hardware_specs")
	private List<HybridPipelineHardwareSpec> hybridPipelineHardwareSpecs = new ArrayList<HybridPipelineHardwareSpec>();
	private String name;
	private Online online;
	/**
	 * The space_id key, kept as the raw string.
	 */
	@JsonProperty("space_id")
	private String spaceId;
	/**
	 * Holds the state and URLs, as described in Status.
	 */
	private Status status;

	public Asset getAsset() {
		return asset;
	}

	public void setAsset(Asset asset) {
		this.asset = asset;
	}

	public Custom getCustom() {
		return custom;
	}

	public void setCustom(Custom custom) {
		this.custom = custom;
	}

	public MLDeploymentType getDeployedAssetType() {
		return deployedAssetType;
	}

	public void setDeployedAssetType(MLDeploymentType deployedAssetType) {
		this.deployedAssetType = deployedAssetType;
	}

	public List<HybridPipelineHardwareSpec> getHybridPipelineHardwareSpecs() {
		return hybridPipelineHardwareSpecs;
	}

	public void setHybridPipelineHardwareSpecs(List<HybridPipelineHardwareSpec> hybridPipelineHardwareSpecs) {
		this.hybridPipelineHardwareSpecs = hybridPipelineHardwareSpecs;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Online getOnline() {
		return online;
	}

	public void setOnline(Online online) {
		this.online = online;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

}
