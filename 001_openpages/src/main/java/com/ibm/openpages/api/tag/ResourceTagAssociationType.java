package com.ibm.openpages.api.tag;

import com.ibm.openpages.api.metadata.Id;

/**
 * This enum represents Resource Tag AssociationType.
 * 
 */
public enum ResourceTagAssociationType {

	/** user_assigned. */
	user_assigned(1);

	/**
	 * Not final: setAssociationTypeId replaces it on the single shared enum constant, so every
	 * user in the JVM sees the change.
	 */
	private Id associationTypeId;

	/**
	 * Constructor.
	 * 
	 * @param id
	 *            ResourceTagAssociationType id.
	 */
	ResourceTagAssociationType(int id) {
		// The int becomes its decimal string, so user_assigned carries the Id "1".
		associationTypeId = new Id(Integer.toString(id));
	}

	/**
	 * Gets associationTypeId.
	 * 
	 * @return associationTypeId.
	 */
	public Id getAssociationTypeId() {
		return associationTypeId;
	}

	/**
	 * Sets associationTypeId.
	 * 
	 * @param associationTypeId
	 *            associationTypeId.
	 */
	public void setAssociationTypeId(Id associationTypeId) {
		this.associationTypeId = associationTypeId;
	}

}
