package com.ibm.openpages.api.service.ejb.ai.impl.ml.generated;

/**
 * A model's input and output schemas; none of their properties is read.
 */
public class Schemas {

}
