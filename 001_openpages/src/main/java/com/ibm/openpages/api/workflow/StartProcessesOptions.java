package com.ibm.openpages.api.workflow;

import com.ibm.openpages.api.AbstractBulkInputModel;
import com.ibm.openpages.api.metadata.Id;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Bulk input for starting one process definition on many resources, with optional paging.
 */
public class StartProcessesOptions extends AbstractBulkInputModel implements Serializable {

    private static final long serialVersionUID = 2985757751080449335L;

    private Id processDefinitionId;

    private List<Id> resourceIds;

    private Integer resultsPerPage;

    /**
     * Get the process definition ID
     * @return Id object
     */
    public Id getProcessDefinitionId() {
        // May be null until setProcessDefinitionId is called.
        return processDefinitionId;
    }

    /**
     * Set the process definition ID
     * @param processDefinitionId
     */
    public void setProcessDefinitionId(Id processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
    }

    /**
     * Get collection of resource IDs
     * @return List of resource IDs
     */
    public List<Id> getResourceIds() {
        // Returns the stored copy itself, so changes made through it affect these options.
        return resourceIds;
    }

    /**
     * Set collection of resource IDs (the list is copied)
     * @param resourceIds
     */
    public void setResourceIds(List<Id> resourceIds) {
        // A null argument throws NullPointerException from the ArrayList constructor, and later
        // changes to the caller's list are not seen here.
        this.resourceIds = new ArrayList<>(resourceIds);
    }

    /**
     * Get the number of Ids to be passed to any query that is used to move from one page to the next
     * 
     * @return Number of Ids to be returned
     */
    public Integer getResultsPerPage() {
        // Boxed, so null means no page size was set.
        return resultsPerPage;
    }

    /**
     * Set the number of Ids to be passed to any query that is used to move from one page to the next.
     * 
     * @param resultsPerPage
     */
    public void setResultsPerPage(Integer resultsPerPage) {
        this.resultsPerPage = resultsPerPage;
    }
}
