/*
 * Mirrors ISolutionEJBService method for method, with the AuroraAccessToken parameter dropped.
 * Callers that hold no token can reach the same solution, type definition and layout operations.
 * Each method keeps the same return type and the same SolutionServiceException. How the caller is
 * identified without a token is left to the implementing class.
 */
package com.ibm.openpages.api.service.ejb.solution;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.ejb.solution.impl.SolutionServiceException;
import com.ibm.openpages.api.solution.ISolution;
import com.ibm.openpages.api.solution.ISolutionAssetUsage;
import com.ibm.openpages.api.solution.ISolutionLayout;
import com.ibm.openpages.api.solution.ISolutionTypeDefinition;
import com.ibm.openpages.api.solution.ISolutionTypeDefinitionOptions;

import java.util.List;
import java.util.UUID;

/**
 * The ISolutionServiceDelegate interface defines the interface for the SolutionServiceDelegate. The
 * primary function of the delegate is to be an alternative to the SolutionServiceBean which does
 * not use AccessTokens.
 * 
 */
public interface ISolutionServiceDelegate {

	ISolution createSolution(final ISolution solution) throws SolutionServiceException;

	ISolution updateSolution(final ISolution solution) throws SolutionServiceException;

	void deleteSolution(final Id solutionid) throws SolutionServiceException;

	List<ISolution> getSolutions() throws SolutionServiceException;

	ISolution getSolution(final Id id) throws SolutionServiceException;

	/**
	 * As in the EJB contract, a solution can be looked up by Id, by name or by UUID.
	 */
	ISolution getSolution(final String name) throws SolutionServiceException;

	ISolution getSolution(final UUID uid) throws SolutionServiceException;
	
	List<ISolutionTypeDefinition> getSolutionTypeDefinitions(final Id solutionId, final ISolutionTypeDefinitionOptions solutionTypeDefinitionOptions)  throws SolutionServiceException;
	
	ISolutionTypeDefinition addTypeDefinitionToSolution(String typeDefinitionName, Id solutionid) throws SolutionServiceException;
	   
	List<ISolutionTypeDefinition> addTypeDefinitionsToSolution(List<String> typeDefinitionNames, Id solutionid) throws SolutionServiceException;
	   
	/**
	 * suppliedByVendor here matches the isSuppliedByVendor flag of the EJB contract's
	 * three-argument form.
	 */
	ISolutionTypeDefinition addTypeDefinitionToSolution(String typeDefinitionName, Id solutionid, boolean suppliedByVendor) throws SolutionServiceException;
	
	void removeTypeDefinitionToSolution(String typeDefinitionName, Id solutionid) throws SolutionServiceException;
	
	ISolutionLayout createSolutionLayout(final ISolutionLayout solutionLayout) throws SolutionServiceException;
	
	ISolutionLayout updateSolutionLayout(final ISolutionLayout solutionLayout) throws SolutionServiceException;
	
	void deleteSolutionLayout(final Id solutionLayoutid) throws SolutionServiceException;
	
	List<ISolutionLayout> getSolutionLayouts(final Id solutionId) throws SolutionServiceException;
	
	ISolutionLayout getSolutionLayout(final Id solutionLayoutId) throws SolutionServiceException;
	
	/**
	 * Takes no arguments at all, where the matching EJB method takes only the token.
	 */
	List<ISolutionAssetUsage> getNonProvisionedSolutionsAssetUsgae() throws SolutionServiceException;

}
