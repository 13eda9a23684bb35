/*
 * Mutable holder for one solution's id, name and asset type names, filled by setters and read
 * through the ISolutionAssetUsage getters. The list is stored and returned as given, without a
 * copy, and every field stays null until set.
 */
package com.ibm.openpages.api.solution;

import com.ibm.openpages.api.metadata.Id;

import java.util.List;

public class SolutionAssetUsage implements ISolutionAssetUsage {

	private Id solutionId;
	private String solutionName;
	private List<String> assetTypeNames;
	
	@Override
	public Id getSolutionId() {
		return solutionId;
	}
	
	public void setSolutionId(Id solutionId) {
		this.solutionId = solutionId;
	}
	
	@Override
	public String getSolutionName() {
		return solutionName;
	}
	
	public void setSolutionName(String solutionName) {
		this.solutionName = solutionName;
	}

	@Override
	public List<String> getAssetTypeNames() {
		return assetTypeNames;
	}
	
	public void setAssetTypeNames(List<String> assetTypeNames) {
		this.assetTypeNames = assetTypeNames;
	}

	@Override
	public String toString() {
		// Prints all three fields, showing "null" for any not set.
		return "SolutionAssetUsage [solutionId=" + solutionId + ", solutionName=" + solutionName + ", assetTypeNames=" + assetTypeNames + "]";
	}

	
}
