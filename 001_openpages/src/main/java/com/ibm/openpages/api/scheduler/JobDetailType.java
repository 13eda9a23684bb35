/*
 * Maps the single job type to integer id 1; getValue returns null for any other id.
 */
package com.ibm.openpages.api.scheduler;

public enum JobDetailType
{
	standard (1);

	private int id;
	JobDetailType(int id) {
		this.id = id;
	}

	public int getId() { return id; }

	public static JobDetailType getValue(int id) {
		for (JobDetailType type : JobDetailType.values()) {
			if (type.getId() == id) return type;
		}
		return null;
	}
};
