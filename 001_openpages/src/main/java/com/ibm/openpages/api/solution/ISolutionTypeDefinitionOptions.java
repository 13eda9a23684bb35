package com.ibm.openpages.api.solution;

/**
 * Both flags default to false, so by default only entries that are enabled and whose type
 * definition still exists are returned. Each flag widens the result on its own.
 */
public interface ISolutionTypeDefinitionOptions {

	/**
	 * Gets the include disabled type definitions flag.  Default is false.  
	 * 
	 * @return The include disabled type definitions flag
	 */
	boolean isIncludeDisabledTypeDefinitions();
	
	/**
	 * Sets the include disabled type definitions flag. True to include disabled type definitions.  
	 * If false, only type definitions that are currently enabled are returned.
	 * 
	 * @param flag The include disabled type definitions flag
	 */
	void setIncludeDisabledTypeDefinitions(boolean flag);

	/**
	 * Gets the include missing type definitions flag.  Default is false.  
	 * 
	 * @return The include missing type definitions flag
	 */
	boolean isIncludeMissingTypeDefinitions();
	
	/**
	 * Sets the include missing type definitions flag. True to include missing type definitions.  
	 * If false, only type definitions that are currently defined in the system are returned.
	 * 
	 * @param flag The include missing type definitions flag
	 */
	void setIncludeMissingTypeDefinitions(boolean flag);	
}
