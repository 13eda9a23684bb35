package com.ibm.openpages.api.service.ejb.ai.impl.ml.generated;

/**
 * A model's pipeline; none of its properties is read.
 */
public class Pipeline {

}
