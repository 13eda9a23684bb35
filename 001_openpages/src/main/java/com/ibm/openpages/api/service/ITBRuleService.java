package com.ibm.openpages.api.service;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.rule.BulkRunCalculationsOptions;
import com.ibm.openpages.api.rule.ITBRuleDefinition;
import com.ibm.openpages.api.rule.ITBRuleDefinitionFindOptions;
import com.ibm.openpages.api.rule.ITBRuleFactory;
import com.ibm.openpages.api.rule.TBCalcCounts;
import com.ibm.openpages.api.rule.TBRuleDefinitionList;
import com.ibm.openpages.api.rule.TBRuleDefinitionType;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ITBRuleService {

    /**
     * Searches for TB Rule Definition objects based on the context user's permissions.
     * This method returns all the TB rule definitions for a given GRC Object Type.
     * A GRC Type Id must be provided to search on rules associated to a particular type.
     *
     * @return List of all the ITBRuleDefinition objects matching with the GRC Type. Empty if none matches.
     */
    List<ITBRuleDefinition> getRuleDefinitions(Id typeId);

    /**
     * Searches for TB Rule Definition objects based on the context user's permissions.
     * This method returns all the TB rule definitions for all published GRC Object Types.
     *
     * @return List of all the ITBRuleDefinition objects matching with the GRC Type. Empty if none matches.
     */
    List<ITBRuleDefinition> getRuleDefinitions();

    /**
     * Searches for TB Rule Definition objects based on the context user's permissions.
     * This method returns all the TB rule definitions by type
     *
     * @param typeId Type of the TB rule definition(object, attribute or relationship)
     * @return List of all the ITBRuleDefinition objects matching with the object type. Empty if none matches.
     */
    List<ITBRuleDefinition> getRuleDefinitionsByType(Id typeId);

    /**
     * Searches for TB Rule Definition objects based on the context user's permissions.
     * This method returns all the TB rule definitions by type(object, attribute, relationship)
     *
     * @param ruleType Type of the TB rule definition(CALC_OBJ, CALC_REL or CALC_ATTR)
     * @return List of all the ITBRuleDefinition objects matching with the object type. Empty if none matches.
     */
    List<ITBRuleDefinition> getRuleDefinitionsByRuleType(TBRuleDefinitionType ruleType);

    /**
     * Searches for TB Rule Definition objects based on the context user's permissions.
     * This method returns all the TB rule definitions which will match criteria
     *
     * @param findOptions Find Rule Definitions Parameters specified within an instance of ITBRuleDefinitionFindOptions
     * @return List of all the ITBRuleDefinition objects matching with the object type. Empty if none matches.
     */
    TBRuleDefinitionList getRuleDefinitions(ITBRuleDefinitionFindOptions findOptions);

    /**
     * Returns the TB Rule Definition corresponding to the given version ID
     */
    ITBRuleDefinition getRuleDefinitionByVersionId(Id versionId);

    /**
     * Returns the published <tt>TBRuleDefinition</tt> with the given <tt>name</tt>.
     * If you want to get a draft TB Rule definition set the draft parameter to <b>true</b>.
     *
     * @param name the name of the TB rule definition to return
     * @param typeId id of the Type the rule is applicable to. To match any type, use 0
     * @param draft if <b>true</b> the draft of the TB rule definition is returned
     * @return The TB Rule definition object.
     */
    ITBRuleDefinition getRuleDefinition(String name, Id typeId, boolean draft);

    /**
     * Returns the published <tt>TBRuleDefinition</tt> with the given <tt>id</tt>.
     * If you want to obtain a draft of the TB Rule definition set the draft parameter to <b>true</b>.
     *
     * @param id the id of the TB rule definition to return.
     * @param draft whether this is a draft or not
     * @return the required TBRuleDefinition.
     */
    ITBRuleDefinition getRuleDefinition(Id id, boolean draft);

    /**
     * Returns the published TB calculations that can run against a particular object.
     * The list of calculations are runs in order of rule types:
     * CALC OBJ calculations will return first, then CALC REL calculations and finally CALC ATTR calculations.
     * Object-level calculations will return first because we must populate the values in a particular object
     * before we do the relationship calculations.
     */
    List<ITBRuleDefinition> getRunnableRules(Id typeId, TBRuleDefinitionType ruleType);

    /**
     * Creates a TB Rule definition on the OpenPages system
     */
    ITBRuleDefinition createRuleDefinition(ITBRuleDefinition ruleDefinitionObject);

    /**
     * Updates the draft of an existing TB Rule definition
     */
    ITBRuleDefinition updateRuleDefinition(ITBRuleDefinition rule);

    /**
     * Soft delete of TB Calculation for a provided rule IDs list
     */
    void deleteRuleDefinitions(Set<Id> definitionIds);

    /**
     * Hard deletes TB Calculations for a provided rule IDs list
     */
    void hardDeleteRuleDefinitions(Set<Id> ruleToDeleteIDsSet);

    /**
     * Publish TB Calculation for a provided rule ID
     */
    ITBRuleDefinition publishRuleDefinition(Id ruleId);

    /**
     * Discards TB Calculation draft for a provided rule ID
     */
    ITBRuleDefinition discardDraftRuleDefinition(Id ruleId);

    /**
     * This method enables or disables a "published" calculation, which means it will be picked up or not when calculation processing.
     */
    void enableRuleDefinitions(Set<Id> enableTBCalculationObjIds, boolean enabled);

    /**
     * Executes column rule definitions.
     * <p>Execute column calculations against the target object ID and then save them on the database.</p>
     * <p>The column calculations will be executed in the same thread.</p>
     * <p>Column with custom calculations must return false for the isSupported method in order to be executed by this method.</p>
     *
     * @param colRules a list of column rule definitions
     * @param objId ID for the target object
     */
    void executeRules(List<ITBRuleDefinition> colRules, Id objId);

    /**
     * Preview column rule definitions.
     * <p>Execute column calculations against the current value of the object's attribute(potentially unchanged), and then return it.</p>
     * <p>Column with custom calculations must return false for the isSupported method in order to be executed by this method.</p>
     *
     * @param colDefns a list of column rule definitions
     * @param objId ID for the target object
     * @return results list of ITBRuleDefinition objects representing the calculations preview results
     */
    List<ITBRuleDefinition> evaluateRules(List<ITBRuleDefinition> colDefns, Id objId);

    /**
     * Will do an on-demand calculation of some column definitions against a GRCObject.
     * <p>The column definitions that support are executed by the server and the results are set in the object instance i.e. grcObj.getXYZ will get the calculation result of the column with XYZ column definition id.
     * <p>The column definition must return true for the isSupported method in order to be executed by this method.</p>
     *
     * @param grcObj object to process
     * @return grcObj with timestamp
     */
    IGRCObject processCalculationsOnDemand(IGRCObject grcObj);

    /**
     * Provides a factory to use for creating and handling Rules
     * @return ITBRuleFactory a rule factory
     */
    ITBRuleFactory getRuleFactory();

    /***
     * Return the async calculation requests from the queue.
     * Requests for Objects excluded from processing will also be excluded.
     * @param requestIds List of request IDs.
     * @return Map of request IDs and object/req ID pairs.
     */
    Map<Id, Set<Id>> getAsyncCalculationRequests(Set<Id> requestIds);

    /**
     * Enable/disable the processing of async calcs globally. If disabled all objAddTime's will be set to null in the async queue.
     * If re-enabled they will all be set to the time at which they are re-enabled.
     * Note: changing this setting will affect running locks to process the async queue. If true the processAsyncCalculations locks will continue to run.
     * @param newVal True to enable, False to disable.
     */
    void enableAsyncCalculations(boolean newVal);

    /**
     * Process asynchronous requests.
     * @param requestIds List of request IDs.
     * @param syncInd If True the calculation will run synchronously, if False asynchronously.
     */
    void processAsyncCalculations(Set<Id> requestIds, boolean syncInd);

    /***
     * Returns Map of Object / TBCalcCounts
     * @param objIds
     * @return
     */
    Map<Id, TBCalcCounts> getCalcStats(Set<Id> objIds);

    /** Validates the scripts and queries in the rule calculation
     *
     * @param rule
     */
    void validateRuleDefinition(ITBRuleDefinition rule);
    
     /**
     * Starts TB calculations in bulk for type specified in the bulk calculation options
     *  Upon calling this method an async job is created to calculate all calculations for objects of the given type
     *
     * @param options BulkRunCalc options
     * @return ID of the created job
     */
     Id startCalculationsInBulk(BulkRunCalculationsOptions options);

    /**
     *
     * This method estimates the number of objects for which calculations will be executed
     * if startCalculationInBulk method is called with the same value for parameters.
     * The typeId cannot be null.
     *
     * @param typeId The type Id of the object for which calculations will be run.
     * @return int    The estimated number of objects for which calculations will be executed
     */

     public int estimateStartingCalculationsInBulk(Id typeId);


    /**
     * Returns the supported content type names as plain strings rather than Ids. Callers compare
     * by name and cannot resolve a type definition from this list alone.
     */
    public List<String> getSupportedContentTypeNames();
}
