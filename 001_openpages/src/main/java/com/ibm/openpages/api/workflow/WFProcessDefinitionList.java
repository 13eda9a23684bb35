/*
 * Wraps a list of process definitions together with a total result count. The count stays -1 when
 * the one-argument constructor is used, so -1 means no total was given.
 */
package com.ibm.openpages.api.workflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WFProcessDefinitionList implements Serializable {

    private static final long serialVersionUID = -3094662897199113534L;
    private int totalResultCount = -1;
    /**
     * Each constructor replaces this empty initial list with its argument, so passing null leaves
     * the field null.
     */
    private List<IWFProcessDefinition> processDefinitions = new ArrayList<IWFProcessDefinition>();

    public WFProcessDefinitionList (List<IWFProcessDefinition> map) {
        super ();
        this.processDefinitions = map;
    }
    public WFProcessDefinitionList (int totalResultCount, List<IWFProcessDefinition> map) {
        super ();
        this.totalResultCount = totalResultCount;
        this.processDefinitions = map;
    }
    
    public int getTotalResultCount () {
        return totalResultCount;
    }
    
    /**
     * Returns the list passed to the constructor, not a copy.
     */
    public List<IWFProcessDefinition> getProcessDefinitions () {
        return processDefinitions;
    }

}
