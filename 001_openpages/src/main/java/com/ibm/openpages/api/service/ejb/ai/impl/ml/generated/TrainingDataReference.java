package com.ibm.openpages.api.service.ejb.ai.impl.ml.generated;

/**
 * One entry of a model's training_data_references; none of its properties is read.
 */
public class TrainingDataReference {

}
