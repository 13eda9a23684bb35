/*
 * Carries two boolean flags that are read through is-getters and changed through setters.
 * SolutionFactoryImpl.createSolutionTypeDefinitionOptions returns a new instance, and
 * SolutionServiceImpl.getSolutionTypeDefinitions passes it to the delegate unchanged.
 */
package com.ibm.openpages.api.service.local.solution;

import com.ibm.openpages.api.solution.ISolutionTypeDefinitionOptions;

import java.io.Serializable;

public class SolutionTypeDefinitionOptionsImpl  implements ISolutionTypeDefinitionOptions, Serializable {

    private static final long serialVersionUID = 5713048484789636422L;
   
    /**
     * Both flags start false, so an options object that nobody has changed sets neither one.
     */
    private boolean includeDisabledTypeDefinitions = false;
    private boolean includeMissingTypeDefinitions = false;


	public boolean isIncludeDisabledTypeDefinitions() {
		return includeDisabledTypeDefinitions;
	}

	public void setIncludeDisabledTypeDefinitions(
			boolean includeDisabledTypeDefinitions) {
		this.includeDisabledTypeDefinitions = includeDisabledTypeDefinitions;
	}

	public boolean isIncludeMissingTypeDefinitions() {
		return includeMissingTypeDefinitions;
	}

	public void setIncludeMissingTypeDefinitions(
			boolean includeMissingTypeDefinitions) {
		this.includeMissingTypeDefinitions = includeMissingTypeDefinitions;
	}

}
