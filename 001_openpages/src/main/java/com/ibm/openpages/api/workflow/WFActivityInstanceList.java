package com.ibm.openpages.api.workflow;

import com.ibm.openpages.api.metadata.Id;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * POJO used to paginate activity instance results.
 * <p/>
 */
public class WFActivityInstanceList implements Serializable {
    /**
     * A page of activity instances plus optional inbox context data.
     */
    private static final long serialVersionUID = -3094662897199113534L;

    /**
     * Total number of activity instances for the applied filters.
     * Defaults to -1 when no count is given.
     */
    private int totalResultCount = -1;

    /**
     * List of IWFActivityInstance objects
     * 
     * @see IWFActivityInstance
     */
    private List<IWFActivityInstance> activityInstances = new ArrayList<>();

    /**
     * List of contextual object type Ids for all inbox activity instances
     */
    private List<Id> contextualObjectTypes = null;

    /**
     * List of contextual process definition Ids for all inbox activity instances
     */
    private List<Id> contextualProcessDefinitions = null;

    /**
     * List of contextual activity labels for all inbox activity instances
     */
    private List<String> contextualActivityLabels = null;

    /**
     * List of contextual activity Ids for all inbox activity instances
     */
    private List<Id> contextualActivityIds = null;
    
    /**
     * List of grouping of all inbox activity instances by due date
     */
    private List<IWFResultDateCount> dueDateCounts = null;

    /**
     * Constructor with only activity instances set to the parameter
     * 
     * @param activities The activity instances
     */
    public WFActivityInstanceList(List<IWFActivityInstance> activities) {
        // The caller's list is kept, so later changes to it show through getActivityInstances.
        activityInstances = activities;
    }

    /**
     * Constructor with total result set and activity instances set to parameters.
     * 
     * @param totalResultCount The total result count for given query
     * @param activities       The activity instances
     */
    public WFActivityInstanceList(int totalResultCount, List<IWFActivityInstance> activities) {
        this.totalResultCount = totalResultCount;
        activityInstances = activities;
    }

    /**
     * Constructor with total result set, activity instances and contextual data set to parameters.
     * 
     * @param totalResultCount          The total result count for given query
     * @param activities                The activity instances
     * @param contextualObjectTypes     The contextual object type Ids for all inbox activity instances
     * @param contextualProcessDefNames The contextual process definition Ids for all inbox activity instances
     * @param contextualActivityIds     The contextual activity Ids for all inbox activity instances
     * @param contextualActivityNames   The contextual activity labels for all inbox activity instances
     * @param dueDateCounts             The grouping of all inbox activity instances by due date
     */
    public WFActivityInstanceList(int totalResultCount, List<IWFActivityInstance> activities,
                                  List<Id> contextualObjectTypes, List<Id> contextualProcessDefNames,
                                  List<Id> contextualActivityIds,
                                  List<String> contextualActivityNames,
                                  List<IWFResultDateCount> dueDateCounts) {
        this.totalResultCount = totalResultCount;
        activityInstances = activities;
        this.contextualObjectTypes = contextualObjectTypes;
        this.contextualProcessDefinitions = contextualProcessDefNames;
        this.contextualActivityIds = contextualActivityIds;
        this.contextualActivityLabels = contextualActivityNames;
        this.dueDateCounts = dueDateCounts;
    }

    /**
     * Returns the total number of activity instances that match the given query
     *
     * @return int The total number of activity instances that match the given query
     */
    public int getTotalResultCount() {
        // Returns -1 when built with the single-argument constructor.
        return totalResultCount;
    }

    /**
     * Returns List of IWFActivityInstance objects, invoking code can iterate over the
     * list of IWFActivityInstance objects, and access them using the interface's
     * getters.
     *
     * @return List of IWFActivityInstance objects
     * @see IWFActivityInstance
     */
    public List<IWFActivityInstance> getActivityInstances() {
        // Can return null if a constructor was given null.
        return activityInstances;
    }

    /**
     * Returns the list of contextual object type Ids for all inbox activity instances
     *
     * @return List of contextual object type Ids
     */
    public List<Id> getContextualObjectTypes() {
        // Null, not empty, when built without contextual data.
        return contextualObjectTypes;
    }

    /**
     * Returns the list of contextual process definition Ids for all inbox activity instances
     *
     * @return List of contextual process definition Ids
     */
    public List<Id> getContextualProcessDefinitions() {
        return contextualProcessDefinitions;
    }

    /**
     * Returns the list of contextual activity Ids for all inbox activity instances
     *
     * @return List of contextual activity Ids
     */
    public List<Id> getContextualActivityIds() {
        return contextualActivityIds;
    }

    /**
     * Returns the list of contextual activity labels for all inbox activity instances
     *
     * @return List of contextual activity labels
     */
    public List<String> getContextualActivityLabels() {
        return contextualActivityLabels;
    }
    
    /**
     * Returns the list of grouping of all inbox activity instances by due date
     * 
     * @return List of IWFResultDateCount
     */
    public List<IWFResultDateCount> getDueDateCounts() {
        // Null, not empty, when built without contextual data.
        return dueDateCounts;
    }
}
