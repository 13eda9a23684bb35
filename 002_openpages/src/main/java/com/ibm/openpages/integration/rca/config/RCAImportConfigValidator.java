/*
 * Checks an RCA import configuration from the admin page and returns each problem it finds as a
 * fatal ConfigIssue, without stopping at the first one. validate first checks the connection
 * settings: URL, API key, organization id and parent business entity path. Then, for Document,
 * Obligation and Control in turn, it resolves the configured OpenPages object type. Only when that
 * type resolves does it check each mapped field and each tag or citation mapping against it. A
 * ValidationContext carries the service factory, the collected issues and the state for the
 * current object. validateMapping reuses validateFieldType, so both share the set of fields
 * already used on the current type.
 */
package com.ibm.openpages.integration.rca.config;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.LocalServiceFactory;
import com.ibm.openpages.integration.rca.process.RCAApiConstants;
import com.ibm.openpages.integration.rca.process.RCAImportUtil;
import com.openpages.apps.common.IConfigValidator;
import com.openpages.apps.common.IServiceHelper;
import com.openpages.apps.common.util.BundlePropertyUtil;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.StringUtil;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.configuration.ConfigIssue;
import com.openpages.sdk.admin.configuration.IConfig;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Validates RCA Import Configuration.
 */
public class RCAImportConfigValidator implements IConfigValidator {

	/**
	 * Accepted types for plain text fields; validateMapping also falls back to this list for tag
	 * mappings that pass no list of their own.
	 */
	static final List<DataType> STRING_DATA_TYPES = Arrays.asList(
			DataType.STRING_TYPE, DataType.MEDIUM_STRING_TYPE, DataType.LARGE_STRING_TYPE, DataType.UNLIMITED_STRING_TYPE);
	
	/**
	 * Adds the single-value enum type for attributes that may map to either a picklist field or a
	 * text field.
	 */
	static final List<DataType> ENUM_OR_STRING_DATA_TYPES = Arrays.asList(DataType.ENUM_TYPE,
			DataType.STRING_TYPE, DataType.MEDIUM_STRING_TYPE, DataType.LARGE_STRING_TYPE, DataType.UNLIMITED_STRING_TYPE);
	
	/**
	 * Key under which each tag or citation entry map holds its "category=field" text.
	 */
	static final String MAP_KEY = "value";
	
	// Labels //
	
	// Label for Document
	public static final String LABEL_DOC_TITLE = "label.admin.rcaimport.configUI.document.title";
	public static final String LABEL_DOC_DESCRIPTION = "label.admin.rcaimport.configUI.document.description";
	public static final String LABEL_DOC_ID = "label.admin.rcaimport.configUI.document.id";
	public static final String LABEL_DOC_IDENTIFIER = "label.admin.rcaimport.configUI.document.identifier";
	public static final String LABEL_DOC_CONTENT_SOURCE = "label.admin.rcaimport.configUI.document.contentSource"; 
	public static final String LABEL_DOC_OWNER = "label.admin.rcaimport.configUI.document.owner"; 
	public static final String LABEL_DOC_ASSIGNEES = "label.admin.rcaimport.configUI.document.assignees"; 
	public static final String LABEL_DOC_INFORCE_PUB_DATE = "label.admin.rcaimport.configUI.document.inforcePublicationDate"; 
	public static final String LABEL_DOC_PUB_DATE = "label.admin.rcaimport.configUI.document.publicationDate"; 
	public static final String LABEL_DOC_REGULATOR = "label.admin.rcaimport.configUI.document.regulator"; 
	public static final String LABEL_DOC_TYPE = "label.admin.rcaimport.configUI.document.type"; 
	public static final String LABEL_DOC_TAGS = "label.admin.rcaimport.configUI.document.tags"; 
	
	// Label for Obligation
	public static final String LABEL_OBL_DESCRIPTION = "label.admin.rcaimport.configUI.obligation.description"; 
	public static final String LABEL_OBL_ID = "label.admin.rcaimport.configUI.obligation.id";
	public static final String LABEL_OBL_CONTENT_SOURCE = "label.admin.rcaimport.configUI.obligation.contentSource"; 
	public static final String LABEL_OBL_EXTERNAL_IDS  = "label.admin.rcaimport.configUI.obligation.externalIds"; 
	public static final String LABEL_OBL_OWNER  = "label.admin.rcaimport.configUI.obligation.owner"; 
	public static final String LABEL_OBL_ASSIGNEES  = "label.admin.rcaimport.configUI.obligation.assignees"; 
	public static final String LABEL_OBL_APPROVAL_STATE  = "label.admin.rcaimport.configUI.obligation.approvalState"; 
	public static final String LABEL_OBL_INTERPRETATION  = "label.admin.rcaimport.configUI.obligation.interpretation"; 
	public static final String LABEL_OBL_CITATIONS  = "label.admin.rcaimport.configUI.obligation.citations"; 
	public static final String LABEL_OBL_TAGS  = "label.admin.rcaimport.configUI.obligation.tags"; 
	
	// Label for Control
	public static final String LABEL_CTL_NAME = "label.admin.rcaimport.configUI.control.name"; 
	public static final String LABEL_CTL_DESCRIPTION = "label.admin.rcaimport.configUI.control.description";
	public static final String LABEL_CTL_ID = "label.admin.rcaimport.configUI.control.id"; 
	public static final String LABEL_CTL_EXTERNALIDS  = "label.admin.rcaimport.configUI.control.externalIds";  
	public static final String LABEL_CTL_OWNER  = "label.admin.rcaimport.configUI.control.owner"; 
	public static final String LABEL_CTL_ASSIGNEES  = "label.admin.rcaimport.configUI.control.assignees"; 
	public static final String LABEL_CTL_POLICYID  = "label.admin.rcaimport.configUI.control.policyId"; 
	public static final String LABEL_CTL_NEXTREVIEWDATE  = "label.admin.rcaimport.configUI.control.nextReviewDate"; 
	public static final String LABEL_CTL_LASTREVIEWDATE  = "label.admin.rcaimport.configUI.control.lastReviewDate"; 
	public static final String LABEL_CTL_LASTUPDATEDDATE  = "label.admin.rcaimport.configUI.control.lastUpdatedDate"; 
	public static final String LABEL_CTL_STATUS  = "label.admin.rcaimport.configUI.control.status"; 
	public static final String LABEL_CTL_COMMENTS  = "label.admin.rcaimport.configUI.control.comments"; 
	public static final String LABEL_CTL_TAGS  = "label.admin.rcaimport.configUI.control.tags";
	
	// RCA Object Names
	public static final String LABEL_DOCUMENT = "label.admin.rcaimport.configUI.rca.document";
	public static final String LABEL_OBLIGATION = "label.admin.rcaimport.configUI.rca.obligation";
	public static final String LABEL_CONTROL = "label.admin.rcaimport.configUI.rca.control";
	
	// Errors //
	
	public static final String ERROR_RCA_URL_MISSING = "admin.rcaimport.configUI.validation.rcaurl.missing";
	public static final String ERROR_RCA_URL_INVALID = "admin.rcaimport.configUI.validation.rcaurl.invalid";
	
	public static final String ERROR_RCA_APIKEY_MISSING = "admin.rcaimport.configUI.validation.rcaapikey.missing";
	
	public static final String ERROR_RCA_ORGID_MISSING= "admin.rcaimport.configUI.validation.rcaorgid.missing";
	public static final String ERROR_RCA_ORGID_INVALID= "admin.rcaimport.configUI.validation.rcaorgid.invalid";
	
	public static final String ERROR_PARENT_BEPATH_MISSING = "admin.rcaimport.configUI.validation.parentBEPath.missing"; 
	public static final String ERROR_PARENT_BEPATH_INVALID = "admin.rcaimport.configUI.validation.parentBEPath.invalid"; 
	
	public static final String ERROR_OBJECTTYPE_MISSING = "admin.rcaimport.configUI.validation.objecttype.missing"; 
	public static final String ERROR_OBJECTTYPE_INVALID = "admin.rcaimport.configUI.validation.objecttype.invalid"; 
	
	/**
	 * Used when one raw field name is mapped twice on the same object type, whether directly or
	 * through a tag mapping.
	 */
	public static final String ERROR_FIELDTYPE_OVERRIDEN = "admin.rcaimport.configUI.validation.fieldtype.overriden"; 
	public static final String ERROR_DATATYPE_UNMATCH = "admin.rcaimport.configUI.validation.datatype.unmatch";
	public static final String ERROR_FIELDTYPE_INVALID = "admin.rcaimport.configUI.validation.fieldtype.invalid";
	public static final String ERROR_FIELDTYPE_REQUIRED = "admin.rcaimport.configUI.validation.fieldtype.required";
	public static final String ERROR_FIELDMAP_INVALID = "admin.rcaimport.configUI.validation.fieldmap.invalid";
	
	/**
	 * Used when one category appears twice within a single tag or citation list.
	 */
	public static final String ERROR_RCAFIELD_OVERRIDEN = "admin.rcaimport.configUI.validation.rcafield.overriden";

	/**
	 * Servlet entry point: takes the OpenPages session from the request and delegates, so the
	 * session-based overload can also be called without a request.
	 */
	@Override
	public List<ConfigIssue> validate(final HttpServletRequest request, IServiceHelper serviceHelper, IConfig config ) throws Exception {
		OpenpagesSession session = HttpContext.getOpenpagesSession(request);
		return validate(session, serviceHelper, config);
	}

    /**
     * Issues are appended in a fixed order: connection settings, then Document, Obligation and
     * Control. The returned list is the context's own list and is empty when every check passed.
     * Object type lookups that fail with ObjectNotFoundException become issues; any other
     * exception from the services propagates out of this method.
     */
    public List<ConfigIssue> validate(OpenpagesSession session, IServiceHelper serviceHelper, IConfig config) throws Exception {
    	ValidationContext vc = new ValidationContext(session, serviceHelper);
 
    	// The cast expects the caller to pass an RCAImportConfig; any other IConfig raises
    	// ClassCastException here.
    	RCAImportConfig rcaConf = (RCAImportConfig) config;
 
    	// Validate the configuration for RCA Instance//
		
		// Validate RCA URL //
		if (!StringUtil.isGood(rcaConf.getRcaUrl())) {
			vc.addIssue(true, vc.getLocalizedAppText(ERROR_RCA_URL_MISSING));
		} else {
			try {
				URL url= new URL(rcaConf.getRcaUrl());
				url.toURI();
			} catch (MalformedURLException | URISyntaxException mue) {
				vc.addIssue(true, vc.getLocalizedAppText(ERROR_RCA_URL_INVALID));
			}
		}
		// Validate RCA API Key //
		if (!StringUtil.isGood(rcaConf.getRcaApiKey())) {
			vc.addIssue(true, vc.getLocalizedAppText(ERROR_RCA_APIKEY_MISSING));
		}
		
		// Validate RCA Organization ID //
		if (!StringUtil.isGood(rcaConf.getRcaOrganizationId())) {
			vc.addIssue(true, vc.getLocalizedAppText(ERROR_RCA_ORGID_MISSING));
		} else if(!StringUtil.isLong(rcaConf.getRcaOrganizationId()))
			vc.addIssue(true, vc.getLocalizedAppText(ERROR_RCA_ORGID_INVALID));
		
		// Validate parent business entity path is provided, absolute and ends with a named segment
		if (!StringUtil.isGood(rcaConf.getParentBusinessEntityPath())) {
			vc.addIssue(true, vc.getLocalizedAppText(ERROR_PARENT_BEPATH_MISSING));
		} else if(!rcaConf.getParentBusinessEntityPath().startsWith("/")) {
			vc.addIssue(true, vc.getLocalizedAppText(ERROR_PARENT_BEPATH_INVALID));
		} else {
			// split drops trailing empty strings. "/Global/Finance" gives ["", "Global",
			// "Finance"] and passes, and "/Global/" gives ["", "Global"] and also passes. "/"
			// gives an empty array and is reported as missing by the check below.
			String[] segments = rcaConf.getParentBusinessEntityPath().split("/");
			if(segments.length < 1 || !StringUtil.isGood(segments[segments.length - 1])) {
				vc.addIssue(true, vc.getLocalizedAppText(ERROR_PARENT_BEPATH_MISSING));
			}
		}
		
		// Validate the configuration for Document object //
		
        vc.setRcaObjNameTextKey(LABEL_DOCUMENT);
		// The Document checks start with an empty targetFields list because nothing has filled it
		// yet. The Obligation and Control blocks clear it themselves, so the same OpenPages field
		// name may be used again on a different object type.
		ITypeDefinition typeForDoc = validateObjectType(vc, rcaConf.getDocumentObjectType());
		
		// When the type is blank or unknown, validateObjectType has already recorded an issue and
		// returns null. All field checks for this object are then skipped, so none of them runs
		// against a null type definition.
		if (typeForDoc != null) {
			// setTypeDef must come before the field checks because validateFieldType looks fields
			// up on vc.getTypeDef().
			vc.setTypeDef(typeForDoc);

			validateFieldType(vc, false, rcaConf.getDocumentTitle(), LABEL_DOC_TITLE, STRING_DATA_TYPES);
			validateFieldType(vc, false, rcaConf.getDocumentDescription(), LABEL_DOC_DESCRIPTION, STRING_DATA_TYPES);
			// The id mapping is the only required field in each object block. A blank id gives
			// ERROR_FIELDTYPE_REQUIRED, while blank optional fields add no issue.
			validateFieldType(vc, true, rcaConf.getDocumentId(), LABEL_DOC_ID, STRING_DATA_TYPES);
			validateFieldType(vc, false, rcaConf.getDocumentIdentifier(), LABEL_DOC_IDENTIFIER, STRING_DATA_TYPES);
			validateFieldType(vc, false, rcaConf.getDocumentContentSource(), LABEL_DOC_CONTENT_SOURCE, Collections.singletonList(DataType.ENUM_TYPE));
			validateFieldType(vc, false, rcaConf.getDocumentOwner(), LABEL_DOC_OWNER, STRING_DATA_TYPES);
			validateFieldType(vc, false, rcaConf.getDocumentAssignees(), LABEL_DOC_ASSIGNEES, Collections.singletonList(DataType.STRING_TYPE));
			validateFieldType(vc, false, rcaConf.getDocumentInforcePublicationDate(), LABEL_DOC_INFORCE_PUB_DATE, Collections.singletonList(DataType.DATE_TYPE));
			validateFieldType(vc, false, rcaConf.getDocumentPublicationDate(), LABEL_DOC_PUB_DATE, Collections.singletonList(DataType.DATE_TYPE));
			validateFieldType(vc, false, rcaConf.getDocumentRegulator(), LABEL_DOC_REGULATOR, STRING_DATA_TYPES);
			validateFieldType(vc, false, rcaConf.getDocumentType(), LABEL_DOC_TYPE, ENUM_OR_STRING_DATA_TYPES);
			// Categories are cleared before each tag or citation list, so a repeated category is
			// reported only within one list. targetFields is not cleared here, so a tag mapped
			// onto a field already used above is reported as overridden.
			vc.getRcaCategories().clear();
			for(Map<String, String> tag: rcaConf.getDocumentTags()) {				
				// Passing null for the data types lets validateMapping choose them per entry:
				// string types normally, or multi-value enum for the Materiality category.
				validateMapping(vc, tag.get(MAP_KEY), LABEL_DOC_TAGS, null);
			}
		}
		
		// Validate the configuration for Obligation object //
        vc.setRcaObjNameTextKey(LABEL_OBLIGATION);
		ITypeDefinition typeForObl = validateObjectType(vc, rcaConf.getObligationObjectType());
		
		if (typeForObl != null) {
			vc.getTargetFields().clear();
			vc.setTypeDef(typeForObl);

			validateFieldType(vc, false, rcaConf.getObligationDescription(), LABEL_OBL_DESCRIPTION, STRING_DATA_TYPES);
			validateFieldType(vc, true, rcaConf.getObligationId(), LABEL_OBL_ID, STRING_DATA_TYPES);
			validateFieldType(vc, false, rcaConf.getObligationContentSource(), LABEL_OBL_CONTENT_SOURCE, Collections.singletonList(DataType.ENUM_TYPE));
			validateFieldType(vc, false, rcaConf.getObligationExternalIds(), LABEL_OBL_EXTERNAL_IDS, STRING_DATA_TYPES);
			validateFieldType(vc, false, rcaConf.getObligationOwner(), LABEL_OBL_OWNER, STRING_DATA_TYPES);
			validateFieldType(vc, false, rcaConf.getObligationAssignees(), LABEL_OBL_ASSIGNEES, Collections.singletonList(DataType.STRING_TYPE));
			validateFieldType(vc, false, rcaConf.getObligationApprovalState(), LABEL_OBL_APPROVAL_STATE, ENUM_OR_STRING_DATA_TYPES);
			validateFieldType(vc, false, rcaConf.getObligationInterpretation(), LABEL_OBL_INTERPRETATION, STRING_DATA_TYPES);

			vc.getRcaCategories().clear();
			for(Map<String, String> tag: rcaConf.getObligationCitations()) {				
				// Citations pass an explicit list, so the Materiality rule in validateMapping does
				// not apply and each citation field must be a medium, large or unlimited string.
				validateMapping(vc, tag.get(MAP_KEY), LABEL_OBL_CITATIONS, Arrays.asList(DataType.MEDIUM_STRING_TYPE,
						DataType.LARGE_STRING_TYPE, DataType.UNLIMITED_STRING_TYPE));
			}
			vc.getRcaCategories().clear();
			for(Map<String, String> tag: rcaConf.getObligationTags()) {				
				validateMapping(vc, tag.get(MAP_KEY), LABEL_OBL_TAGS, null);
			}
		}
		
		// Validate the configuration for Control object //
        vc.setRcaObjNameTextKey(LABEL_CONTROL);
		ITypeDefinition typeForCtrl = validateObjectType(vc, rcaConf.getControlObjectType());
		
		if (typeForCtrl != null) {
			vc.getTargetFields().clear();
			vc.setTypeDef(typeForCtrl);

			validateFieldType(vc, false, rcaConf.getControlName(), LABEL_CTL_NAME, STRING_DATA_TYPES);
			validateFieldType(vc, false, rcaConf.getControlDescription(), LABEL_CTL_DESCRIPTION, STRING_DATA_TYPES);
			validateFieldType(vc, true, rcaConf.getControlId(), LABEL_CTL_ID, STRING_DATA_TYPES);
			validateFieldType(vc, false, rcaConf.getControlExternalIds(), LABEL_CTL_EXTERNALIDS, STRING_DATA_TYPES);
			validateFieldType(vc, false, rcaConf.getControlOwner(), LABEL_CTL_OWNER, STRING_DATA_TYPES);
			validateFieldType(vc, false, rcaConf.getControlAssignees(), LABEL_CTL_ASSIGNEES, Collections.singletonList(DataType.STRING_TYPE));
			validateFieldType(vc, false, rcaConf.getControlPolicyId(), LABEL_CTL_POLICYID, STRING_DATA_TYPES);
			validateFieldType(vc, false, rcaConf.getControlNextReviewDate(), LABEL_CTL_NEXTREVIEWDATE, Collections.singletonList(DataType.DATE_TYPE));
			validateFieldType(vc, false, rcaConf.getControlLastReviewDate(), LABEL_CTL_LASTREVIEWDATE, Collections.singletonList(DataType.DATE_TYPE));
			validateFieldType(vc, false, rcaConf.getControlLastUpdatedDate(), LABEL_CTL_LASTUPDATEDDATE, Collections.singletonList(DataType.DATE_TYPE));
			validateFieldType(vc, false, rcaConf.getControlStatus(), LABEL_CTL_STATUS, ENUM_OR_STRING_DATA_TYPES);
			// Comments exclude the plain string type. Mapping them to System Fields.Description,
			// which validateFieldType treats as STRING_TYPE, is therefore reported as a data type
			// mismatch.
			validateFieldType(vc, false, rcaConf.getControlComments(), LABEL_CTL_COMMENTS, Arrays.asList(DataType.MEDIUM_STRING_TYPE,
					DataType.LARGE_STRING_TYPE, DataType.UNLIMITED_STRING_TYPE));

			vc.getRcaCategories().clear();
			for(Map<String, String> tag: rcaConf.getControlTags()) {				
				validateMapping(vc, tag.get(MAP_KEY), LABEL_CTL_TAGS, null);
			}
		}

		return vc.getResult();
    }
    
    /**
     * Returns the resolved type definition, or null after adding one issue when the value is blank
     * or names no existing type. The missing-type message includes the current object's label, so
     * setRcaObjNameTextKey must be called first.
     */
    ITypeDefinition validateObjectType(ValidationContext vc, String value) {

    	ITypeDefinition objectType = null;

		if (!StringUtil.isGood(value)) { 
			vc.addIssue(true, MessageFormat.format(vc.getLocalizedAppText( ERROR_OBJECTTYPE_MISSING), vc.getRcaObjLabel()) );
		} else { 

		  	/*
	    	 * ObjectType is configured for each OpenPages object assigned with RCA data. This verifies:
	    	 * 
	    	 * 1. the OpenPages object type is provided for each assigned RCA data object
	    	 * 2. the value of OpenPages object type is valid corresponding to an existing OpenPages object type
	    	 */

			IMetaDataService ms = vc.getServiceFactory().createMetaDataService();
			
			try {
				objectType = ms.getType(value);
				
			} 
			// Unknown object type is reported as invalid
			catch (ObjectNotFoundException e) {
				vc.addIssue(true, 
						MessageFormat.format(vc.getLocalizedAppText(ERROR_OBJECTTYPE_INVALID), value), e);
			}
		}
		
		return objectType;
	}

	/**
	 * Checks one mapping of an RCA attribute onto a field of vc's current type and adds at most
	 * one issue. In order: a blank required value gives a required issue, and a name not found on
	 * the type gives an invalid-field issue. A data type outside expectedDataTypes gives a
	 * mismatch issue, and a name already in targetFields gives an overridden issue. Otherwise the
	 * name is recorded in targetFields.
	 */
	void validateFieldType(ValidationContext vc, boolean required, String value, String fieldLabel, List<DataType> expectedDataTypes) {
		IFieldDefinition fieldType = null;
		boolean descriptionField = false;
		if(StringUtil.isGood(value)) {
			// Handle special System Fields.Description field that does not have nls label and cannot be treated like a regular field
			if(value.trim().equals("System Fields.Description")) {
				descriptionField = true;
			} else {
				// normalizeSystemName converts the configured name for the lookup only. The
				// duplicate check below stores and compares the exact configured string.
				fieldType = vc.getTypeDef().getField(RCAImportUtil.normalizeSystemName(value));
			} 
			if (fieldType == null && !descriptionField) {
				// Field is not defined on the object type
				vc.addIssue(true, MessageFormat.format(vc.getLocalizedAppText(ERROR_FIELDTYPE_INVALID), value, vc.getTypeDef().getLocalizedLabel()));
			} else {
				DataType fieldDataType = fieldType != null ?  fieldType.getDataType() : DataType.STRING_TYPE;
				if(!expectedDataTypes.contains(fieldDataType)) {
					// The expected types become display ids in a HashSet, so types sharing an id
					// appear once. STRING_DATA_TYPES maps to ids 3 and 11, giving two quoted names
					// joined by ", " in HashSet iteration order.
					Set<Integer> dataTypeIds = new HashSet<>();
					for(DataType dataType: expectedDataTypes) {
						dataTypeIds.add(dataTypeToId(dataType));
					}
					StringBuilder dataTypesMsg = new StringBuilder();
					for(Integer dataTypeId: dataTypeIds) {
						if(dataTypesMsg.length() > 0) {
							dataTypesMsg.append(", ");
						}
						dataTypesMsg.append("\"").append(BundlePropertyUtil.getDataTypeString(dataTypeId)).append("\"");
					}
					vc.addIssue(true, MessageFormat.format(vc.getLocalizedAppText(ERROR_DATATYPE_UNMATCH), vc.getRcaObjLabel(),
							vc.getLocalizedAppText(fieldLabel), dataTypesMsg.toString()));
				} else {
					if(vc.getTargetFields().contains(value)) {
						vc.addIssue(true, MessageFormat.format(vc.getLocalizedAppText(ERROR_FIELDTYPE_OVERRIDEN), value, vc.getTypeDef().getLocalizedLabel()));
					} else {
						vc.getTargetFields().add(value);
					}
				}
			}
		} else if (required) {
			vc.addIssue(true, MessageFormat.format(vc.getLocalizedAppText(ERROR_FIELDTYPE_REQUIRED),  vc.getRcaObjLabel(), 
					vc.getLocalizedAppText(fieldLabel)));
		}
	}
	
	/**
	 * Parses a "category=field" entry, validates the field part with validateFieldType, then
	 * records the category in vc's rcaCategories. A blank value, or one that does not split into
	 * exactly two non-blank parts, gives one invalid-mapping issue. "Risk=" splits to ["Risk"] and
	 * "a=b=c" to three parts, so both are invalid.
	 */
	void validateMapping(ValidationContext vc, String value, String fieldLabel, List<DataType> expectedDataTypes) {
		if(StringUtil.isGood(value)) {
		   	String mapTokens[] = value.split("=");
		   	if(mapTokens.length == 2 && StringUtil.isGood(mapTokens[0]) && StringUtil.isGood(mapTokens[1])) {
		   		// Default to string data types if no specific type is provided
		   		if(expectedDataTypes == null) {
		   			// Reassigning the parameter affects only this call. The caller's null is
		   			// unchanged for the next entry, so the Materiality choice is made separately
		   			// for each entry.
		   			expectedDataTypes = STRING_DATA_TYPES;
		   			// Enforce special case for "Materiality" category
		   			if(RCAApiConstants.RCA_MATERIALITY.equals(mapTokens[0])) {
		   				expectedDataTypes = Collections.<DataType>singletonList(DataType.MULTI_VALUE_ENUM);
		   			}
		   		}
		   		validateFieldType(vc, false, mapTokens[1], fieldLabel, expectedDataTypes);
		   		// A repeated category is reported, but its field has already been validated above
		   		// and the caller's loop continues. One entry can therefore yield both a field
		   		// issue and an overridden-category issue.
		   		if(vc.getRcaCategories().contains(mapTokens[0])) {
		   			vc.addIssue(true, MessageFormat.format(vc.getLocalizedAppText(ERROR_RCAFIELD_OVERRIDEN), mapTokens[0],
		   					vc.getLocalizedAppText(fieldLabel), vc.getRcaObjLabel()));
		   		} 
		   		vc.getRcaCategories().add(mapTokens[0]);
		   	} else {
				vc.addIssue(true, MessageFormat.format(vc.getLocalizedAppText(ERROR_FIELDMAP_INVALID), value,
						vc.getLocalizedAppText(fieldLabel), vc.getRcaObjLabel()));
		   	}
		} else {
			// value is blank here and may be null; a null is replaced by an empty string before
			// formatting.
			vc.addIssue(true, MessageFormat.format(vc.getLocalizedAppText(ERROR_FIELDMAP_INVALID), value != null ? value : "",
					vc.getLocalizedAppText(fieldLabel), vc.getRcaObjLabel()));
		}
	}	
	
	/**
	 * Helper to convert a data type to its corresponding bundle property internal ID
	 * 
	 * @param dataType data type 
	 * 
	 * @return id for the data type
	 */
	int dataTypeToId(DataType dataType) {
		// Types with no case below fall to default and return 0. Several types share an id, such
		// as the three long string types, which all give 11; that is why validateFieldType
		// collects ids into a set.
		int dataTypeId = 0;
		switch(dataType) {
			case REFERENCE_TYPE:
			case ENUM_ANSWERS_TYPE:
				dataTypeId = 8;
				break;
			case CLASSIFIER_TYPE:
				dataTypeId = 12;
				break;
			case CURRENCY_TYPE:
				dataTypeId = 5;
				break;
			case REPORT_TYPE:
				dataTypeId = 10;
				break;
			case INTEGER_TYPE:
			case ID_TYPE:
				dataTypeId = 1;
				break;
			case FLOAT_TYPE:
				dataTypeId = 2;
				break;
			case STRING_TYPE:
				dataTypeId = 3;
				break;
			case DATE_TYPE:
				dataTypeId = 4;
				break;
			case COMPUTED_FIELD_TYPE:
				dataTypeId = 3;
				break;
			case ENUM_TYPE:
			case MULTI_VALUE_ENUM:
				dataTypeId = 7;
				break;
			case BOOLEAN_TYPE:
				dataTypeId = 6;
				break;
			case MEDIUM_STRING_TYPE:
			case LARGE_STRING_TYPE:
			case UNLIMITED_STRING_TYPE:
				dataTypeId = 11;
				break;
			default:
				break;
		}
		return dataTypeId;
	}
	
	/**
	 * Class used for passing vc across different fields to be validated in the config page
	 * Contains the service factory, service helper, results and rca object names.
	 */

	class ValidationContext {
		/**
		 * Built once from the session in the constructor and used both for metadata lookups and
		 * for every localized text lookup.
		 */
		IServiceFactory serviceFactory;
		IServiceHelper serviceHelper;
		/**
		 * Accumulated issues; getResult returns this list itself, not a copy.
		 */
		List<ConfigIssue> results = new ArrayList<ConfigIssue>();
		/**
		 * Exact configured field names already mapped on the current object type; validate clears
		 * the list between object types.
		 */
		List<String> targetFields = new ArrayList<String>();
		/**
		 * The current object type; it is null until validate sets it, so validateFieldType must
		 * not run before then.
		 */
		ITypeDefinition typeDef;
		/**
		 * Bundle key of the current RCA object's label. It is resolved to text on each
		 * getRcaObjLabel call, so messages use whichever key was set last.
		 */
		String rcaObjNameTextKey;
		/**
		 * Categories seen in the current tag or citation list; validate clears the set before each
		 * list.
		 */
		Set<String> rcaCategories = new HashSet<>();

		ValidationContext(OpenpagesSession session, IServiceHelper serviceHelper) {
			this.serviceHelper = serviceHelper;
			
			Context context = new Context(); 
			context.put("com.ibm.openpages.sdk.service.session", session);
			serviceFactory = new LocalServiceFactory(context);
		}

		IServiceFactory getServiceFactory() {
			return serviceFactory;
		}
		
		String getLocalizedAppText(String key) {
			// A configuration service is created on every call, so each localized message costs a
			// service creation plus a lookup.
			IConfigurationService cs = serviceFactory.createConfigurationService();
			return serviceHelper.getLocalizedApplicationText(cs, key);		
		}

		void addIssue(boolean isFatal, String message) {
			results.add(new ConfigIssue(isFatal, message));
		}

		void addIssue(boolean isFatal, String message, Throwable originalCause) {
			results.add(new ConfigIssue(isFatal, message, originalCause));
		}

		List<ConfigIssue> getResult() {
			return results;
		}

		List<String> getTargetFields() {
			return targetFields;
		}

		public ITypeDefinition getTypeDef() {
			return typeDef;
		}

		public void setTypeDef(ITypeDefinition typeDef) {
			this.typeDef = typeDef;
		}
		
		public String getRcaObjLabel() {
			return getLocalizedAppText(rcaObjNameTextKey);
		}
		
		public void setRcaObjNameTextKey(String rcaObjNameTextKey) {
			this.rcaObjNameTextKey = rcaObjNameTextKey;
		}

		public Set<String> getRcaCategories() {
			return rcaCategories;
		}

		/**
		 * Replaces the set outright; validate never calls this and clears the existing set
		 * instead.
		 */
		public void setRcaCategories(Set<String> rcaCategories) {
			this.rcaCategories = rcaCategories;
		}
	}

}
