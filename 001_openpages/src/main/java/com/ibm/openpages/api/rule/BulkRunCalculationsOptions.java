package com.ibm.openpages.api.rule;

import com.ibm.openpages.api.AbstractBulkInputModel;
import com.ibm.openpages.api.metadata.Id;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
* This POJO (Plain Old Java Object) contains the input parameters for a request to run a calculation on multiple resources.
* It extends AbstractBulkInputModel.
*/
public class BulkRunCalculationsOptions extends AbstractBulkInputModel implements Serializable
{
    private static final long serialVersionUID = -4669805535861421805L;

    private Id ruleDefinitionId;
    private List<Id> resourceIds;
    /**
     * Boxed so that it can stay null when no value has been set.
     */
    private Integer resultsPerPage;

    /**
     * Get the Id of the calculation rule that is to be used. Defaults to null;
     * @return Id of the calculation rule
     */
    public Id getRuleDefinitionId()
    {
        return ruleDefinitionId;
    }

    /**
     * Set the Id of the calculation rule that is to be used.
     * @param ruleDefinitionId Id of the calculation rule
     */
    public void setRuleDefinitionId(Id ruleDefinitionId)
    {
        this.ruleDefinitionId = ruleDefinitionId;
    }

    /**
     * Get the list of resource Ids on which the calculation is to be run.
     * @return List of resource Ids
     */
    public List<Id> getResourceIds()
    {
        // Returns the stored copy itself, so changes made through it do change this object; null
        // until setResourceIds is called.
        return resourceIds;
    }

    /**
     * Set the list of resource Ids on which the calculation is to be run.
     * The given list is copied.
     * @param resourceIds List of resource Ids
     */
    public void setResourceIds(List<Id> resourceIds)
    {
        // The list is copied, so later changes to the caller's list do not reach this object; a
        // null argument throws NullPointerException from the ArrayList constructor.
        this.resourceIds = new ArrayList<>(resourceIds);
    }

    /**
     * Get the number of resources to be processed at a time.
     * @return number of resources to be processed.
     */
    public Integer getResultsPerPage()
    {
        return resultsPerPage;
    }

    /**
     * Set the number of resources to be processed at a time.
     * @param resultsPerPage the number of resources to be processed
     */
    public void setResultsPerPage(Integer resultsPerPage)
    {
        this.resultsPerPage = resultsPerPage;
    }

}
