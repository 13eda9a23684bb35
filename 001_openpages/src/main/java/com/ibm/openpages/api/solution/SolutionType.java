/*
 * Maps solution type ids 0, 1 and 2 to constants; getValue scans them in turn and returns null for
 * any other id.
 */
package com.ibm.openpages.api.solution;

public enum SolutionType {
	
	legacy(0), full(1), integration(2);		
	
	private int id;
	
	SolutionType(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}

	public static SolutionType getValue(int id) {
		for(SolutionType type : values()) {
			if(type.getId() == id) {
				return type;
			}
		}
		return null;
	}
	
}
