/*
 * Maps layout type ids to constants; getValue scans all values and returns null for an unknown id,
 * so 1 gives standard.
 */
package com.ibm.openpages.api.solution;

public enum SolutionLayoutType {

	standard(1);	
	
	private int id;
	
	SolutionLayoutType(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}

	public static SolutionLayoutType getValue(int id) {
		for(SolutionLayoutType type : values()) {
			if(type.getId() == id) {
				return type;
			}
		}
		return null;
	}	
}
