package com.ibm.openpages.api.service.ejb.ai.impl.ml.generated;

/**
 * A model's software_spec; none of its properties is read.
 */
public class SoftwareSpec {

}
