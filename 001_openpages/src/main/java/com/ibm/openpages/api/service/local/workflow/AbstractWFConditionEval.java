package com.ibm.openpages.api.service.local.workflow;

import com.ibm.openpages.api.workflow.IWFConditionEval;

/**
 * 
 * Abstract base class for the evaluation units that fill a condition slot: condition groups,
 * relational and advanced logic conditions. JSON reads them through the evalType names of
 * AbstractWFEvalUnit.
 *
 */
public abstract class AbstractWFConditionEval extends AbstractWFEvalUnit implements IWFConditionEval {

	private static final long serialVersionUID = -1406353278640119271L;

	public AbstractWFConditionEval() {
		super();
	}

	// Subclasses call this from their copy constructors so that the base state is copied too.
	protected AbstractWFConditionEval(AbstractWFConditionEval from) {
		super(from);
	}

	// The narrowed return type lets callers hold a copy as a condition without a cast.
	@Override
	public abstract AbstractWFConditionEval clone();
}
