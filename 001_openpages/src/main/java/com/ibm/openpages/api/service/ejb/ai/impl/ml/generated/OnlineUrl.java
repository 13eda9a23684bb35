package com.ibm.openpages.api.service.ejb.ai.impl.ml.generated;

/**
 * A deployment's online_url; none of its properties is read.
 */
public class OnlineUrl {

}
