/*
 * Search options for process definitions that add whether to load versions and a state filter.
 */
package com.ibm.openpages.api.workflow;

public interface IWFProcessDefinitionFindOptions extends IWFBaseFindOptions {
    void setRetrieveVersions(boolean retrieveVersions);

    boolean isRetrieveVersions();

    public WFProcessDefinitionState getProcessDefinitionState();

    public void setProcessDefinitionState(WFProcessDefinitionState processDefinitionState);
}
