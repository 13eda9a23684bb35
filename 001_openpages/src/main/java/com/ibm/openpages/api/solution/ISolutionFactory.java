package com.ibm.openpages.api.solution;

import com.ibm.openpages.api.metadata.Id;

/**
 * Objects made here exist only in memory, and their identifiers stay null until they are stored in
 * the repository. A layout must name both the solution and the solution version it belongs to.
 */
public interface ISolutionFactory {

	/**
	 * Creates a new solution in memory for this repository.
	 * 
	 * @param name The name of the solution
	 * 
	 * @return a new solution in memory for this repository. 
	 */
	ISolution createSolution(String name);

	/**
	 * Creates solution type definition options used for retrieving the types contained within a solution. 
	 * 
	 * @return solution type definition options
	 */
	ISolutionTypeDefinitionOptions createSolutionTypeDefinitionOptions();	
	
	/**
	 * Creates a new solution layout in memory for this repository.
	 * 
	 * @param name The name of the solution layout
	 * @param solutionId The identifier of the solution
	 * @param solutionVersionId The identifier of the solution version
	 * 
	 * @return a new solution layout in memory for this repository. 
	 */
	ISolutionLayout createSolutionLayout(String name, Id solutionId, Id solutionVersionId);
}
