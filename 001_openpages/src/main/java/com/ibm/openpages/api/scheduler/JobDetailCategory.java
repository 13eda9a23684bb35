/*
 * Maps each job category to a fixed integer id, and back again through a linear search.
 */
package com.ibm.openpages.api.scheduler;

public enum JobDetailCategory
{
	workflowStart (1),
	trri (2),
	custom (3),
	wk (4),
	ascent (5),
	workflowDueDateReminders (6),
	regtrack (7),
	securityScorecard (8),
	wkc (9),
	supplywisdom (10),
	risklens(11),
	riskrecon(12),
	rapidratings(13);

	private int id;
	JobDetailCategory(int id) {
		this.id = id;
	}

	public int getId() { return id; }

	/**
	 * Scans the constants in declaration order; an id with no match, such as 0 or 14, returns null
	 * instead of throwing.
	 */
	public static JobDetailCategory getValue(int id) {
		for (JobDetailCategory category : JobDetailCategory.values()) {
			if (category.getId() == id) return category;
		}
		return null;
	}
};
