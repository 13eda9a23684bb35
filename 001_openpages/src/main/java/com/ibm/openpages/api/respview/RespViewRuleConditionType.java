package com.ibm.openpages.api.respview;

/**
 * Represents the types of rule condition.
 */
public enum RespViewRuleConditionType {

	/** Condition consists of multiple condition values */
	conditions(false),
	/** Condition consists of a set of user names */
	users(true),
	/** Condition consists of a set of group names */
	groups(true),
	/** Condition consists of object that the user is associated to */
	inGroups(true),
	/** Condition consists of only current user */
	currentUser(true),
	/** Condition consists of enumerated values */
	enumerated(true),
	/**Condition consists of a set of profiles **/
	profiles(false),
	/**
	 * Condition consists of a set of object type names. A pseudo-field called
	 * "Object Type" is used in order to conditionalize which fields, header, sections, or
	 * actions appear on the UI.
	 */
	parentTypes(false);

	/**
	 * True if this object rule condition is used for a field restriction (as used in Creation UI views, for example).
	 * False if this is used in some other view (like custom actions and conditional field rules in regular card views)
	 */
	private boolean fieldCondition;

	/**
	 * The flag is fixed per constant: users, groups, inGroups, currentUser and enumerated are
	 * field conditions, while conditions, profiles and parentTypes are not.
	 */
	private RespViewRuleConditionType(boolean fieldCondition) {
		this.fieldCondition = fieldCondition;
	}

	/**
	 * @return True if this condition is used in a field restriction view (as opposed to a view for actions or field
	 *         rules in card views).
	 */
	public boolean isFieldCondition() {
		return fieldCondition;
	}
}
