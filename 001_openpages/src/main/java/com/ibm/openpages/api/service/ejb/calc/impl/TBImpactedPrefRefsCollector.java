/*
 * A workflow expression visitor that collects preference references a calculation event may
 * affect, split into references typed like the resource itself and references typed like a parent.
 * The constructor chooses the type to match from the event type: the resource's own type for
 * create, update, copy and move, or the secondary object type for associate, dissociate and delete
 * on SOXBusEntity resources. Because those cases are disjoint, at most one of the two types is
 * set, so each visited reference lands in at most one list. For any other event type, or a
 * non-SOXBusEntity resource on the parent-side events, both types stay null and nothing is
 * collected.
 */
package com.ibm.openpages.api.service.ejb.calc.impl;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.ejb.workflow.impl.EvaluationContext;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.resource.actions.StringUtil;
import com.ibm.openpages.api.service.local.rule.TBCalcAsyncRequestOptions;
import com.ibm.openpages.api.service.local.rule.TBCalcUtil;
import com.ibm.openpages.api.service.local.workflow.AbstractWFEvalVisitor;
import com.ibm.openpages.api.service.local.workflow.WFObjectsEvalImpl;
import com.ibm.openpages.api.workflow.IEvaluationContext;
import com.ibm.openpages.api.workflow.IWFObjectFieldEval;
import com.ibm.openpages.api.workflow.IWFObjectsEval;
import com.ibm.openpages.api.workflow.WFEvalType;
import com.ibm.openpages.api.workflow.WFObjectReferenceType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Service class collection all preference reference that may be impacted by
 * resource calculation event. The collected references are stored are returned
 * by {@link #getParentRefs()} (preferences that may be impacted on parent
 * resource) and {@link #getSelfRefs()} (preferences from the resource itself).
 */
public class TBImpactedPrefRefsCollector extends AbstractWFEvalVisitor {

	/**
	 * Only visit adds to this list and the one below; the getters expose them as read-only views.
	 */
	List<IWFObjectsEval> selfRefs = new ArrayList<>();

	List<IWFObjectsEval> parentRefs = new ArrayList<>();

	IEvaluationContext context;

	TBCalcAsyncRequestOptions options;

	Set<Id> fieldFilter;

	String selfType;

	String parentType;

	/**
	 * Create collector for preference references
	 * 
	 * @param context     resource evaluation context
	 * @param options     asynchronous calculation event parameters
	 * @param fieldFilter if not null, only references from these fields will be
	 *                    collected.
	 */
	public TBImpactedPrefRefsCollector(IEvaluationContext context, TBCalcAsyncRequestOptions options,
			Set<Id> fieldFilter) {
		this.context = context;
		this.options = options;
		this.fieldFilter = fieldFilter;

		// Event types not listed here leave both selfType and parentType null.
		switch (options.getEventType()) {
		case CREATE_W_RELATION:
		case UPDATE:
		case COPY:
		case MOVE:
			selfType = context.getResource().getType().getName();
			break;
		case ASSOC_CHILDREN:
		case DISSOC_CHILDREN:
		case DELETE:
			// Only SOXBusEntity resources get a parent type; the secondary object type id is
			// converted to a content type id and its name is looked up in MetadataCache.
			if (context.getResource().getType().getName().equals("SOXBusEntity")) {
				parentType = MetadataCache
						.getContentType(
								Helper.convert(ContentTypeId.class, options.getSecondaryObjectTypeId()))
						.getName();
			}
			break;
		}
	}

	/**
	 * The returned views reflect references added by later visits.
	 */
	public List<IWFObjectsEval> getSelfRefs() {
		return Collections.unmodifiableList(selfRefs);
	}

	public List<IWFObjectsEval> getParentRefs() {
		return Collections.unmodifiableList(parentRefs);
	}

	@Override
	public void visit(IWFObjectsEval objectsEval) {
		IMetaDataService mdSvc = context.getServiceFactory().createMetaDataService();

		// The field filter applies only to object-field evaluations; a field name without ':' is
		// rejected, otherwise its normalized name is resolved through the metadata service and
		// that field's id must be in the filter.
		if (fieldFilter != null && WFEvalType.objectField.equals(objectsEval.getEvalType())) {
			String fieldName = ((IWFObjectFieldEval) objectsEval).getField();
			if (!fieldName.contains(":")
					|| !fieldFilter.contains(mdSvc.getField(TBCalcUtil.normalizeFieldName(fieldName)).getId())) {
				return;
			}
		}

		// A copy is taken so that defaulting the object type below does not change the expression
		// being visited.
		objectsEval = WFObjectsEvalImpl.cloneObjectsEval((WFObjectsEvalImpl) objectsEval);

		if (WFObjectReferenceType.preference.equals(objectsEval.getReferenceType())) {
			if (!StringUtil.isGood(objectsEval.getObjectType())) {
				// A reference with no object type defaults to TYPE_PREFS, so it is collected only
				// when selfType or parentType equals that name.
				objectsEval.setObjectType(EvaluationContext.TYPE_PREFS);
			}
			if (selfType != null && selfType.equals(objectsEval.getObjectType())) {
				selfRefs.add(objectsEval);
			}
			if (parentType != null && parentType.equals(objectsEval.getObjectType())) {
				parentRefs.add(objectsEval);
			}
		}
	}
}
