// Stand-in for the platform web layer's shared string constants.
package com.openpages.apps.common.util;

public class StringConstants {

    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String REGISTRY_KEY_COMPUTATION_TIMEOUT = "/OpenPages/Applications/Common/Computation/Timeout";
}
