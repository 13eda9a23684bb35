/*
 * Builds solution-related objects in memory without calling any service. createSolution fills a
 * SolutionImpl with the given name, a random UUID and the full type.
 * createSolutionTypeDefinitionOptions returns an options object left at its defaults.
 * createSolutionLayout checks its three arguments before it fills a SolutionLayoutImpl with a
 * name, a solution id and a version id.
 */
package com.ibm.openpages.api.service.local.solution;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.solution.ISolution;
import com.ibm.openpages.api.solution.ISolutionFactory;
import com.ibm.openpages.api.solution.ISolutionLayout;
import com.ibm.openpages.api.solution.ISolutionTypeDefinitionOptions;
import com.ibm.openpages.api.solution.SolutionType;

import java.util.UUID;

public class SolutionFactoryImpl implements ISolutionFactory {
      
    /**
     * The name, a new UUID and the full type are set here; unlike createSolutionLayout, a null name is not rejected.
     */
    public ISolution createSolution(String name) {
        SolutionImpl solution = new SolutionImpl();
        solution.setName(name);
        solution.setUUID(UUID.randomUUID());
        solution.setType(SolutionType.full);
        return solution;
    }

    /**
     * A new options object is returned on each call, so changing the flags on one never affects
     * another caller's options.
     */
    public ISolutionTypeDefinitionOptions createSolutionTypeDefinitionOptions() {
    	return  new SolutionTypeDefinitionOptionsImpl();
    }
    
    /**
     * The three null checks run before the layout is constructed, so a null name or id stops the
     * call before any layout object exists.
     */
    public ISolutionLayout createSolutionLayout(String name, Id solutionId, Id solutionVerId) {
        Check.checkNotNull(name, "The name cannot be null.");
        Check.checkNotNull(solutionId, "The solutionId cannot be null.");
        Check.checkNotNull(solutionVerId, "The solutionId cannot be null.");

        // The solution and version ids are copied onto the layout exactly as given and are not
        // looked up.
        SolutionLayoutImpl solutionLayout = new SolutionLayoutImpl();
        solutionLayout.setName(name);
        solutionLayout.setSolutionId(solutionId);
        solutionLayout.setSolutionVersionId(solutionVerId);
        return solutionLayout;
    }    
}
