/*
 * Declares the solution operations offered as a container service, each taking an
 * AuroraAccessToken that identifies the caller for that one call. These methods create, change,
 * remove and read solutions, the type definitions attached to them and their layouts. Every method
 * declares SolutionServiceException for its failures. The local and remote EJB views extend this
 * contract unchanged. SolutionServiceBean implements it by passing each call to a SolutionManager
 * built from the token.
 */
package com.ibm.openpages.api.service.ejb.solution;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.ejb.solution.impl.SolutionServiceException;
import com.ibm.openpages.api.solution.ISolution;
import com.ibm.openpages.api.solution.ISolutionAssetUsage;
import com.ibm.openpages.api.solution.ISolutionLayout;
import com.ibm.openpages.api.solution.ISolutionTypeDefinition;
import com.ibm.openpages.api.solution.ISolutionTypeDefinitionOptions;
import com.openpages.aurora.service.framework.Service;
import com.openpages.aurora.service.security.AuroraAccessToken;

import java.util.List;
import java.util.UUID;

/**
 * Extends the framework Service type. SolutionServiceBean implements this contract through both
 * ISolutionServiceLocal and ISolutionServiceRemote.
 */
public interface ISolutionEJBService extends Service {

    ISolution createSolution(AuroraAccessToken token, ISolution solution) throws SolutionServiceException;

    ISolution updateSolution(AuroraAccessToken token, ISolution solution) throws SolutionServiceException;

    void deleteSolution(AuroraAccessToken token, Id solutionId) throws SolutionServiceException;

    List<ISolution> getSolutions(AuroraAccessToken token) throws SolutionServiceException;

    ISolution getSolution(AuroraAccessToken token, Id id) throws SolutionServiceException;

    /**
     * The three getSolution overloads differ only in the lookup key: an Id, a name string or a
     * UUID.
     */
    ISolution getSolution(AuroraAccessToken token, String name) throws SolutionServiceException;

    ISolution getSolution(AuroraAccessToken token, UUID uuid) throws SolutionServiceException;

    List<ISolutionTypeDefinition> getSolutionTypeDefinitions(AuroraAccessToken token, Id solutionId, ISolutionTypeDefinitionOptions options) throws SolutionServiceException;

    /**
     * Attaches one type definition, named by a string, to the solution with the given Id and
     * returns an ISolutionTypeDefinition.
     */
    ISolutionTypeDefinition addTypeDefinitionToSolution(AuroraAccessToken token, String typeDefinitionName, Id solutionId) throws SolutionServiceException;

    /**
     * List form of the call above: it takes many names for one solution Id and returns a list of
     * ISolutionTypeDefinition.
     */
    List<ISolutionTypeDefinition> addTypeDefinitionsToSolution(AuroraAccessToken token, List<String> typeDefinitionNames, Id solutionId) throws SolutionServiceException;

    /**
     * Same as the two-argument form, with an extra flag passed through as isSuppliedByVendor.
     */
    ISolutionTypeDefinition addTypeDefinitionToSolution(AuroraAccessToken token, String typeDefinitionName, Id solutionId, boolean isSuppliedByVendor) throws SolutionServiceException;

    void removeTypeDefinitionToSolution(AuroraAccessToken token, String typeDefinitionName, Id solutionId) throws SolutionServiceException;

    ISolutionLayout createSolutionLayout(AuroraAccessToken token, ISolutionLayout solutionLayout) throws SolutionServiceException;

    ISolutionLayout updateSolutionLayout(AuroraAccessToken token, ISolutionLayout solutionLayout) throws SolutionServiceException;

    void deleteSolutionLayout(AuroraAccessToken token, Id solutionLayoutId) throws SolutionServiceException;

    List<ISolutionLayout> getSolutionLayouts(AuroraAccessToken token, Id solutionId) throws SolutionServiceException;

    ISolutionLayout getSolutionLayout(AuroraAccessToken token, Id solutionLayoutId) throws SolutionServiceException;
    
    List<ISolutionAssetUsage> getNonProvisionedSolutionsAssetUsgae(AuroraAccessToken token) throws SolutionServiceException;
}
