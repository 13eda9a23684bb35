package com.ibm.openpages.api.service.ejb.ai.impl.ml.generated;

/**
 * One entry of a model's hybrid_pipeline_software_specs; none of its properties is read.
 */
public class HybridPipelineSoftwareSpec {

}
