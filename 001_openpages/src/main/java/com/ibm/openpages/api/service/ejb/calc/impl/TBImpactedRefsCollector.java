/*
 * Walks workflow evaluation expressions as a visitor and gathers the object references that could
 * be impacted by an async event on the context resource. Each visit applies an optional field
 * filter, clones the reference and keeps the clone when it targets the context resource's own
 * type, or when one of its reference paths passes through that type. Both checks depend on the
 * event type in the request options. getRefs exposes the gathered list, and the static addRefs and
 * addWFRefs merge such a list into a map from reference to the ids of the definitions that use it.
 */
package com.ibm.openpages.api.service.ejb.calc.impl;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.rule.ITBRuleDefinition;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.local.rule.TBCalcAsyncEventType;
import com.ibm.openpages.api.service.local.rule.TBCalcAsyncRequestOptions;
import com.ibm.openpages.api.service.local.rule.TBCalcUtil;
import com.ibm.openpages.api.service.local.workflow.AbstractWFEvalVisitor;
import com.ibm.openpages.api.service.local.workflow.WFObjectsEvalImpl;
import com.ibm.openpages.api.workflow.IEvaluationContext;
import com.ibm.openpages.api.workflow.IWFObjectFieldEval;
import com.ibm.openpages.api.workflow.IWFObjectsEval;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.WFEvalType;
import com.ibm.openpages.api.workflow.WFObjectReferenceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance collects across all the expressions it visits, so it should be built per context
 * resource and event and read through getRefs only after the visiting is done.
 */
public class TBImpactedRefsCollector extends AbstractWFEvalVisitor {
	/**
	 * Grows with every matching visit and is never cleared; it holds clones rather than the
	 * visited objects, so visiting the same reference twice adds two entries.
	 */
	List<IWFObjectsEval> refs = new ArrayList<IWFObjectsEval>();
	IEvaluationContext context;
	TBCalcAsyncRequestOptions options;
	/**
	 * Null turns field filtering off; otherwise only objectField evaluations whose field resolves
	 * to one of these metadata ids go on to the reference checks.
	 */
	Set<Id> fieldFilter;
	public TBImpactedRefsCollector(IEvaluationContext context, TBCalcAsyncRequestOptions options, Set<Id> fieldFilter) {
		this.context = context;
		this.options = options;
		this.fieldFilter = fieldFilter;
	}
	public List<IWFObjectsEval> getRefs() {
		// The wrapper is a read-only view backed by the live list, so references added by later
		// visits still show through it.
		return Collections.<IWFObjectsEval>unmodifiableList(this.refs);
	}
	public void visit(IWFObjectsEval objectsEval) {
		
		IMetaDataService mdSvc = context.getServiceFactory().createMetaDataService();
		// The filter applies only to objectField evaluations; every other evaluation type skips it
		// and goes straight to the reference checks.
		if (null != fieldFilter && WFEvalType.objectField.equals(objectsEval.getEvalType())) {
			String fieldName = ((IWFObjectFieldEval)objectsEval).getField();
			// A field name without a colon is dropped outright when a filter is set; otherwise the
			// name is normalized and resolved through the metadata service, and the evaluation is
			// dropped unless that field's id is in the filter.
			if (!fieldName.contains(":") || ! fieldFilter.contains(mdSvc.getField(TBCalcUtil.normalizeFieldName(fieldName)).getId())) {
				return;
			}
		}
		
		String contextObjectType = context.getResource().getType().getName();
		// The cast needs the concrete WFObjectsEvalImpl, so another IWFObjectsEval implementation
		// reaching this line throws ClassCastException.
		objectsEval = WFObjectsEvalImpl.cloneObjectsEval((WFObjectsEvalImpl)objectsEval);
		// Preference and self references are never collected, whatever the event type.
		if (WFObjectReferenceType.preference.equals(objectsEval.getReferenceType())
				|| WFObjectReferenceType.self.equals(objectsEval
						.getReferenceType())) {
			//SKIP
		} else if (contextObjectType.equals(objectsEval.getObjectType())) {
			// For a reference to the context's own type, the four association and dissociation
			// events add nothing, while every other event type adds it.
			if (doesEventTypeRequireReverseResolve(options.getEventType())) {
				refs.add(objectsEval);
			}
		} else if (objectsEval.getReferencePaths() != null ) {
			// For child references the first path element is dropped and for all others the last,
			// which the inline comment calls trimming off the resource type.
			boolean topDown = WFObjectReferenceType.child.equals(objectsEval.getReferenceType());
			boolean foundImpact = false;
			for (String path : objectsEval.getReferencePaths()) {
				List<String> ctStrs = Arrays.asList(path.split("/"));
				// For DISSOC_CHILDREN, DISSOC_PARENTS and DELETE the whole path is searched. For
				// example, a path "A/B/C" is searched as B, C for a child reference, as A, B for a
				// parent reference, and as A, B, C on DELETE.
				if (!options.getEventType().equals(TBCalcAsyncEventType.DISSOC_CHILDREN)
						&& !options.getEventType().equals(TBCalcAsyncEventType.DISSOC_PARENTS)
						&& !options.getEventType().equals(TBCalcAsyncEventType.DELETE)
						) {
					//If it is a dissoc event - we need to search for history entries also
					
					//Trim off the resource type from the list to search
					if (topDown) {
						ctStrs = ctStrs.subList(1, ctStrs.size());
					} else {
						ctStrs = ctStrs.subList(0, ctStrs.size() -1 );
					}
				}
				
				for(String typeInPath : ctStrs) {
					if (contextObjectType.equals(typeInPath)) {
						refs.add(objectsEval);
						foundImpact = true;
						break;
					}
				}
				// One matching type anywhere is enough, so the scan of the remaining paths stops
				// and the reference is added at most once per visit.
				if (foundImpact) {
					break;
				}
			}
		}
		return;
	}
	
	/**
	 * Returns false for the four association and dissociation event types and true for any other,
	 * DELETE included; a null event type makes the switch throw NullPointerException.
	 */
	private static boolean doesEventTypeRequireReverseResolve(TBCalcAsyncEventType eventType) {
		boolean requiring = true;
		switch (eventType) {
			case ASSOC_CHILDREN:
			case DISSOC_CHILDREN:
			case ASSOC_PARENTS:
			case DISSOC_PARENTS:
				requiring = false;
		}
		return requiring;
	}
	
	/**
	 * Adds the rule definition's id to the set kept for each reference, creating the set the first
	 * time a reference is seen. A null refs list does nothing, while impacts must not be null.
	 * Grouping depends on the references' equals and hashCode, and the set keeps each id once.
	 */
	public static void addRefs(List<IWFObjectsEval> refs, Map<IWFObjectsEval, Set<Id>> impacts, ITBRuleDefinition item) {
		Set<Id> vIds;
		if (null != refs) {
			for(IWFObjectsEval ref : refs) {
				vIds = impacts.get(ref);
				if (null == vIds) {
					vIds = new HashSet<Id>();
					impacts.put(ref, vIds);
				}
				vIds.add(item.getId());
			}
		}
	}
	/**
	 * Same merge as addRefs, but it records the process definition's version id, so different
	 * versions of one process stay distinct entries.
	 */
	public static void addWFRefs(List<IWFObjectsEval> refs, Map<IWFObjectsEval, Set<Id>> impacts, IWFProcessDefinition item) {
		Set<Id> vIds;
		if (null != refs) {
			for(IWFObjectsEval ref : refs) {
				vIds = impacts.get(ref);
				if (null == vIds) {
					vIds = new HashSet<Id>();
					impacts.put(ref, vIds);
				}
				vIds.add(item.getVersionId());
			}
		}
	}
}
