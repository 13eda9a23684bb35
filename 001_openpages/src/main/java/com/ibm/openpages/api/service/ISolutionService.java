package com.ibm.openpages.api.service;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.solution.ISolution;
import com.ibm.openpages.api.solution.ISolutionAssetUsage;
import com.ibm.openpages.api.solution.ISolutionFactory;
import com.ibm.openpages.api.solution.ISolutionLayout;
import com.ibm.openpages.api.solution.ISolutionTypeDefinition;
import com.ibm.openpages.api.solution.ISolutionTypeDefinitionOptions;

import java.util.List;
import java.util.UUID;

/**
 *<code>ISolutionService</code> is SDK interface that allows to create, update, fetch, list and delete Solutions and assets
 */
public interface ISolutionService {

    /**
     * Provides a factory to use for creating and handling solutions
     * @return ISolutionFactory a solution factory
     */
    ISolutionFactory getSolutionFactory();

    /**
     * Creates a solution model out of an instance of ISolution specifying information about the solution asset
     * @param solution
     */
    ISolution createSolution(ISolution solution);

    /**
     * Updates a solution model out of an instance of ISolution specifying information about the solution asset
     * @param solution
     */
    ISolution updateSolution(ISolution solution);

    /**
     * Deletes a solution model given its identifier
     * @param solutionId
     */
    void deleteSolution(Id solutionId);

    /**
     * Returns the list of all available Solutions in the OpenPages instance or empty list if none
     * @return
     */
    List<ISolution> getSolutions();

    /**
     * Returns a solution model if found for a given id or null if not found
     * @param solutionId
     * @return
     */
    ISolution getSolution(Id solutionId);

    /**
     * Returns a solution model if found for a given Name or null if not found
     * @param name
     * @return
     */
    ISolution getSolution(String name);

    /**
     * Returns a solution model if found for a given Solution Package GUID or null if not found
     * @param uuid
     * @return
     */
    ISolution getSolution(UUID uuid);

    /**
     * Retrieve a list of related Type Definitions to a Solution for a given Solution Id.
     * @param solutionId Solution Id
     * @return List of Solution's Type Definitions.
     */
    List<ISolutionTypeDefinition> getSolutionTypeDefinitions(Id solutionId, ISolutionTypeDefinitionOptions queryOptions);

    /**
     * Associates a Type Definition to a Solution.
     * @param solutionId
     * @param typeName
     */
    ISolutionTypeDefinition addTypeDefinitionToSolution(String typeName, Id typeDefinitionId);

    /**
     * Associates a list of Type Definitions to a Solution.
     * @param typeNames
     * @param solutionId
     */
    List<ISolutionTypeDefinition> addTypeDefinitionsToSolution(List<String> typeNames, Id solutionId);

    /**
     * Deletes Type Definitions out of a Solution. Auto generated Type Defintions for a Solution will not generate UL Layouts for Forms. Custom Type Definitions are not affected.
     * @param typeName
     * @param solutionId
     */
    void removeTypeDefinitionToSolution(String typeName, Id typeDefinitionId);

    /**
     * Creates a layout type for an specific GRC Object Type given layout data and Solution Id
     * @param layout Layout data given within a ISolutionLayout implementation
     * @return A persisted layout
     */
    ISolutionLayout createSolutionLayout(ISolutionLayout layout);

    /**
     * Updates a layout type for an specific GRC Object Type given layout data and Solution Id
     * @param layout Layout data given within a ISolutionLayout implementation
     * @return A persisted layout
     */
    ISolutionLayout updateSolutionLayout(ISolutionLayout layout);

    /**
     * Deletes an specific layout model for a Solution and Object Type Id
     * @param layoutId Layout identifier
     */
    void deleteSolutionLayout(Id layoutId);

    /**
     * Returns list of ISolutionLayout models within a Solution
     * @param solutionId a Solution identifier
     * @return a list of ISolutionLayout or empty list if none
     */
    List<ISolutionLayout> getSolutionLayouts(Id solutionId);

    /**
     * Returns layout model within a Solution
     * @param layoutId a Solution identifier
     * @return a list ISolutionLayout instance or null if the layout cannot be found in this solution
     */
    ISolutionLayout getSolutionLayout(Id layoutId);

    /***
     * Returns the list of usages of non provisioned solutions
     * List of Solution Details, also with information of Active Objects
     * @return ISolutionAssetUsage List with non provisioned usages
     */
    List<ISolutionAssetUsage> getNonProvisionedSolutionsAssetUsage();

}
