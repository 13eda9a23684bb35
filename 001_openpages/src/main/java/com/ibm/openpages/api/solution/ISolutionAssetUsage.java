package com.ibm.openpages.api.solution;

import com.ibm.openpages.api.metadata.Id;

import java.util.List;

/**
 * Pairs a solution with the names of the asset types it contains.
 */
public interface ISolutionAssetUsage {

	/**
	 * Gets the solution identifier
	 * 
	 * @return The solution identifier
	 */
	Id getSolutionId();
	
	/**
	 * Gets the name of the solution
	 * 
	 * @return The name of the solution
	 */
	String getSolutionName();

	/**
	 * Gets the list of asset type names that are contained within the solution
	 * 
	 * @return The list of asset type names contained in the solution
	 */
	List<String> getAssetTypeNames();
}
