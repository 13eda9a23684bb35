/*
 * Serializable holder for one stage transition's validation flag.
 */
package com.ibm.openpages.components.deck;

import java.io.Serializable;

public class DeckObjectStageTransitionConfig implements Serializable {
	private static final long serialVersionUID = 8911652781173890048L;
	/**
	 * A Boolean, so an unset value stays null and is distinct from false.
	 */
	Boolean requiresValidation;

	public Boolean getRequiresValidation() {
		return requiresValidation;
	}

	public void setRequiresValidation(Boolean requiresValidation) {
		this.requiresValidation = requiresValidation;
	}
}
