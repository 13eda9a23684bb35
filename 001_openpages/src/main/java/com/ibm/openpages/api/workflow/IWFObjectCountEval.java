/*
 * A count of matching objects, configured with exactly the settings of the objects eval it
 * extends.
 */
package com.ibm.openpages.api.workflow;

public interface IWFObjectCountEval extends IWFObjectsEval {
// inherit members
}
