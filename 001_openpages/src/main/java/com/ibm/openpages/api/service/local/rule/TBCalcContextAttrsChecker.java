/*
 * Visitor that records whether a calculation refers to the current user or depends on the date.
 * Callers run it over an expression and then read the flags, chiefly hasContextSensitiveAttrs.
 */
package com.ibm.openpages.api.service.local.rule;

import com.ibm.openpages.api.service.local.workflow.AbstractWFEvalVisitor;

import org.antlr.runtime.tree.Tree;

public class TBCalcContextAttrsChecker extends AbstractWFEvalVisitor {
	/**
	 * Both flags start false and, once set to true, are never reset by the visit methods.
	 */
	boolean hasUserAttrs;
	boolean hasDateAttrs;

	public TBCalcContextAttrsChecker() {
	}

	@Override
	public void visitAttrs(String attr) {
		// The guard stops a later attribute that does not match from turning a true flag back to
		// false.
		if (!hasUserAttrs)
			hasUserAttrs = "END_USER".equals(attr);
		if (!hasDateAttrs)
			hasDateAttrs = "TODAY".equals(attr);
	}
	
	@Override
	public void visitCalcTree(Tree treeItem) {
		// parser token types of date-sensitive calculation nodes
		if (!hasDateAttrs)
			hasDateAttrs = 84 == treeItem.getType() ||
				85 == treeItem.getType() ||
				86 == treeItem.getType();
	}

	public boolean hasUserAttrs() {
		return this.hasUserAttrs;
	}

	public boolean hasDateAttrs() {
		return this.hasDateAttrs;
	}
	
	/**
	 * True when either kind of context attribute was seen during the visit.
	 */
	public boolean hasContextSensitiveAttrs() {
		return this.hasUserAttrs || this.hasDateAttrs;
	}
}
