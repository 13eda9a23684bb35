package com.ibm.openpages.api.workflow;

import com.ibm.openpages.api.AbstractBulkInputModel;
import com.ibm.openpages.api.metadata.Id;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Bulk input for running one workflow action on the processes of one process definition on many
 * resources, with optional paging.
 */
public class BulkWorkflowActionOptions extends AbstractBulkInputModel implements Serializable {

    private static final long serialVersionUID = 1165504319107289917L;

    private Id processDefinitionId;

    private String bulkAction;

    private String comment;

    private List<Id> resourceIds;

    private Integer resultsPerPage;

    /**
     * Get the process definition ID
     * @return Id object
     */
    public Id getProcessDefinitionId() {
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
     * Get the name of the workflow action (transition) to run
     * @return name of the action
     */
    public String getBulkAction() {
        return bulkAction;
    }

    /**
     * Set the name of the workflow action (transition) to run
     * @param bulkAction
     */
    public void setBulkAction(String bulkAction) {
        this.bulkAction = bulkAction;
    }

    /**
     * Get the comment given to each action
     * @return comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * Set the comment given to each action
     * @param comment
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Get collection of resource IDs
     * @return List of resource IDs
     */
    public List<Id> getResourceIds() {
        return resourceIds;
    }

    /**
     * Set collection of resource IDs (the list is copied)
     * @param resourceIds
     */
    public void setResourceIds(List<Id> resourceIds) {
        this.resourceIds = new ArrayList<>(resourceIds);
    }

    /**
     * Get the number of Ids to be passed to any query that is used to move from one page to the next
     * 
     * @return Number of Ids to be returned
     */
    public Integer getResultsPerPage() {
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
