/*
 * Jackson bean for a model's entity: import state, label column, pipeline, schemas, software
 * specs, training data references and a type string. Keys are mapped from snake_case with
 * @JsonProperty. The two list fields start as empty ArrayLists, so a response that omits them
 * leaves empty lists rather than null.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.ml.generated;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class ModelEntity {

	/**
	 * The content_import_state key, kept as an unchecked string.
	 */
	@JsonProperty("content_import_state")
	private String contentImportState;
	@JsonProperty("hybrid_pipeline_software_specs")
	private List<HybridPipelineSoftwareSpec> hybridPipelineSoftwareSpecs = new ArrayList<HybridPipelineSoftwareSpec>();
	@JsonProperty("label_column")
	private String labelColumn;
	private Pipeline pipeline;
	private Schemas schemas;
	@JsonProperty("software_spec")
	private SoftwareSpec softwareSpec;
	@JsonProperty("training_data_references")
	private List<TrainingDataReference> trainingDataReferences = new ArrayList<TrainingDataReference>();
	/**
	 * A free-form string, not the MLDeploymentType enum, so any value is accepted.
	 */
	private String type;

	public String getContentImportState() {
		return contentImportState;
	}

	public void setContentImportState(String contentImportState) {
		this.contentImportState = contentImportState;
	}

	public List<HybridPipelineSoftwareSpec> getHybridPipelineSoftwareSpecs() {
		return hybridPipelineSoftwareSpecs;
	}

	public void setHybridPipelineSoftwareSpecs(List<HybridPipelineSoftwareSpec> hybridPipelineSoftwareSpecs) {
		this.hybridPipelineSoftwareSpecs = hybridPipelineSoftwareSpecs;
	}

	public String getLabelColumn() {
		return labelColumn;
	}

	public void setLabelColumn(String labelColumn) {
		this.labelColumn = labelColumn;
	}

	public Pipeline getPipeline() {
		return pipeline;
	}

	public void setPipeline(Pipeline pipeline) {
		this.pipeline = pipeline;
	}

	public Schemas getSchemas() {
		return schemas;
	}

	public void setSchemas(Schemas schemas) {
		this.schemas = schemas;
	}

	public SoftwareSpec getSoftwareSpec() {
		return softwareSpec;
	}

	public void setSoftwareSpec(SoftwareSpec softwareSpec) {
		this.softwareSpec = softwareSpec;
	}

	public List<TrainingDataReference> getTrainingDataReferences() {
		return trainingDataReferences;
	}

	public void setTrainingDataReferences(List<TrainingDataReference> trainingDataReferences) {
		this.trainingDataReferences = trainingDataReferences;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
