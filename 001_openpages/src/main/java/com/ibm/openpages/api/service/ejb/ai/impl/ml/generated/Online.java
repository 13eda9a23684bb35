package com.ibm.openpages.api.service.ejb.ai.impl.ml.generated;

// No actual properties
public class Online {

}
