package com.ibm.openpages.api.service.ejb.ai.impl.base.api;

/**
 * Fields that drive what the end UI sees as configurable feature For example to
 * display in a Display Field Group or to populate the contents of a multi
 * select type field
 */
public enum AIConfigurationType {
	/**
	 * Output can be displayed only in the UI
	 */
	DISPLAY,

	/**
	 * Output is used to set a field or several fields in the current record
	 */
	SET_FIELDS,

	/**
	 * Add tags to the tags field on the current record
	 */
	SET_TAGS,

	/**
	 * Create a relationship with the results of the prediction
	 */
	SET_RELATIONSHIPS;

	/**
	 * Enum constructors are always private. The constants carry no data, so it takes no arguments.
	 */
	private AIConfigurationType() {
	}
}
