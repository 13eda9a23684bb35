/*
 * Enumerates the object reference kinds a workflow can name; these constants carry no id.
 */
package com.ibm.openpages.api.workflow;

public enum WFObjectReferenceType {

        self,
        directParent,
        parent,
        directChild,
        child,
        preference ;
}
