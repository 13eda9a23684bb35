package com.ibm.openpages.api.respview;

/**
 * The types of actions needed for creating actions.
 *
 */
public enum RespViewActionType {

	// Used by field action
	associate,
	associatePrimary,
	delete,
	
	// Used by data action
	addNew,
	/**
	 * Copy actions rely on IRespViewAction.getCopyObjectOptions, which must be set when copying.
	 */
	copyRecursive,

	// Used by creation actions
	suggestAssociations;
}
