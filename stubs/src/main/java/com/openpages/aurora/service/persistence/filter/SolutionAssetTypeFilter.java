// Stand-in for the platform's solution object type query: types of solutions not provisioned, leaving out the excluded type names.
package com.openpages.aurora.service.persistence.filter;

import com.openpages.aurora.service.persistence.PersistentObject;

import java.util.List;

public class SolutionAssetTypeFilter extends PersistentObjectFilter {

    private final List<String> provisionedSolutionNames;
    private final List<String> excludedAssetTypeNames;

    public SolutionAssetTypeFilter(List<String> provisionedSolutionNames, List<String> excludedAssetTypeNames) {
        super("findSolutionAssetTypes");
        this.provisionedSolutionNames = provisionedSolutionNames;
        this.excludedAssetTypeNames = excludedAssetTypeNames;
    }

    @Override
    public boolean accept(PersistentObject row) {
        return (provisionedSolutionNames == null || !provisionedSolutionNames.contains(row.getAttribute("solutionName")))
                && (excludedAssetTypeNames == null || !excludedAssetTypeNames.contains(row.getAttribute("assetTypeName")))
                && super.accept(row);
    }
}
