/*
 * Imports documents, obligations and controls from the RCA REST service and creates or updates
 * matching OpenPages GRC objects. execute checks access and builds one RCAImportProcessContext
 * that every step shares. It then resolves or creates the parent business entity path and loads
 * documents, obligations and controls in that order. Each step fills context maps that the next
 * step reads: documents fill doc2Mandate, and obligations fill obl2Req and the set of control ids.
 * The opRcaBE field is set by the parent-entity step and read by the document step. Progress is
 * reported as a percentage that moves from 2 through 6–10, 15–70 and 75–99.
 */
package com.ibm.openpages.integration.rca.process;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.GRCObjectFilter;
import com.ibm.openpages.api.resource.IFolder;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IncludeAssociations;
import com.ibm.openpages.api.security.IGroup;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.LocalServiceFactory;
import com.ibm.openpages.api.service.local.resource.actions.StringUtil;
import com.ibm.openpages.integration.rca.config.RCAImportConfig;
import com.ibm.openpages.integration.rca.config.RCAImportConfigService;
import com.ibm.openpages.integration.rca.process.RCAImportProcessContext.OPObjectParents;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.service.framework.process.ProcessUtil;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.process.AbstractExternalProcess;
import com.openpages.sdk.admin.process.ExternalProcessException;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.i18n.I18NService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.wink.client.Resource;

/**
 * Runs as a queued external process; one instance holds the session, the configuration and
 * auto-naming flags that are fixed when it is constructed.
 */
public class RCAImportProcess extends AbstractExternalProcess implements RCAImportAppStrings, RCAApiConstants {

	private static final long serialVersionUID = -2031195643900130617L;
	/**
	 * MessageFormat template where {0} is replaced by an object type name, so type X reads the
	 * boolean at ".../Auto Naming/X/Auto-Named/New Object", defaulting to false.
	 */
	private static final String REGKEY_AUTONAMING = "/OpenPages/Applications/GRCM/Auto Naming/{0}/Auto-Named/New Object"; //$NON-NLS-1$
	private static final String QUEUE_NAME = "importFromRCA.queue"; //$NON-NLS-1$
	/**
	 * Fallback concurrency used when the registry value is absent or cannot be parsed as a number.
	 */
	private static final int DEFAULT_CONCURRENCY = 1;

	/**
	 * Registry path that ProcessUtil reads the transaction timeout from.
	 */
	private static final String REGISTRY_ASSOCIATE_RESOURCES = "/OpenPages/Platform/Processes/Import from RCA"; //$NON-NLS-1$
	private static final String REGISTRY_CONCURRENT_JOBS = "/OpenPages/Platform/Processes/Import from RCA/Concurrent Import Job"; //$NON-NLS-1$

	private final OpenpagesSession _session;
	private final RCAImportConfig _config;
	/**
	 * When a flag is true, new objects of that type are auto-named; otherwise they are named from
	 * the normalized RCA id.
	 */
	private final boolean isMandateAutoNamed;
	private final boolean isRequirementAutoNamed;
	private final boolean isControlAutoNamed;
	/**
	 * Set by setupParentEntities and used as the primary parent of newly created documents, so it
	 * is null until step 1 has finished.
	 */
	private IGRCObject opRcaBE = null;

	public RCAImportProcess (OpenpagesSession session, RCAImportConfig config) throws Exception {
		super(260, null, true);
		setName("Import from RCA"); //$NON-NLS-1$
		setDescription(" "); //$NON-NLS-1$

		this._config = config;
		// The three flags are read once here, so registry changes made later are not seen by this
		// instance.
		this.isMandateAutoNamed = Registry.getBooleanValue(MessageFormat.format(REGKEY_AUTONAMING, _config.getDocumentObjectType()), false);
		this.isRequirementAutoNamed = Registry.getBooleanValue(MessageFormat.format(REGKEY_AUTONAMING, _config.getObligationObjectType()), false);
		this.isControlAutoNamed = Registry.getBooleanValue(MessageFormat.format(REGKEY_AUTONAMING, _config.getControlObjectType()), false);
		this._session = session;
	}

	@Override
	public void execute() throws Exception {

		Context context = new Context();
		// The session is placed in the Context under this key so services from LocalServiceFactory
		// run for this session's user.
		context.put("com.ibm.openpages.sdk.service.session", _session); //$NON-NLS-1$
		IServiceFactory factory = new LocalServiceFactory(context);
		// Runs before any REST call or write; a user without access gets an exception and nothing
		// is imported.
		validateAccess(factory);

		RCAImportProcessContext pContext = null;
		// The context bundles the service factory, a REST client built from the configured URL,
		// key and organization id, the config and a logger wrapper, and carries the lookup maps
		// between steps.
		pContext = new RCAImportProcessContext(factory, new RCARestClient(_config.getRcaUrl(), _config.getRcaApiKey(), _config.getRcaOrganizationId()), _config, new ProcessStatusLogWrapper(_session, _logger));

		//Initial Setup
		this.logStartMessage(pContext);

		//Step 1: Setup parent entities
		try {
			// Any failure here is rethrown as a localized ExternalProcessException that names the
			// configured parent path and keeps the original cause.
			this.setupParentEntities(pContext);
		} catch (Exception e) {
			I18NService i18nSvc = _session.getI18NService();
			String message = MessageFormat.format(getKeyValue("com.rca.process.error.create.parent.entities", i18nSvc), _config.getParentBusinessEntityPath());
			LoggerFactory.getLogger().error(message, e);
			throw new ExternalProcessException(message, getKeyId("com.rca.process.error.create.parent.entities", i18nSvc), Collections.singletonList(_config.getParentBusinessEntityPath()), e, null);
		}

		//Step 2: Import documents, requirements and controls
		this.loadAndMapDocuments(pContext);
		// Must run after documents and before controls: obligations are queried by the document
		// ids in doc2Mandate, and controls are queried by the ids gathered here and parented
		// through obl2Req.
		this.loadAndMapObligations(pContext);
		this.loadAndMapControls(pContext);


	}

	private void logStartMessage(RCAImportProcessContext pContext) throws Exception {
		// Start Message
        pContext.getLogger().log(8, "com.rca.process.info.start", 2, Collections.singletonList(_config.getRcaUrl())); //$NON-NLS-1$

	}
	/**
	 * Re-initializes the session with the process access token and the local-service flag so the
	 * session used by execute acts for the process.
	 */
	@Override
	public void initialize() throws Exception {
        Map params = new HashMap();
        params.put("access.token", this.getAccessToken()); //$NON-NLS-1$
        params.put("use.local.service", new Boolean(true)); //$NON-NLS-1$
        this._session.reInit(params);
	}

	@Override
    protected OpenpagesSession getSession() {
        return _session;
    }

    @Override
    public int getTransactionTimeout() {
        return ProcessUtil.getTransactionTimeout(REGISTRY_ASSOCIATE_RESOURCES);
    }

    /**
     * Reads the concurrent job limit from the registry; a malformed value throws
     * NumberFormatException, which is caught so the default of 1 is used.
     */
    @Override
    public int getMaxConcurrency() {
        int max = DEFAULT_CONCURRENCY;
        try {
            max = Registry.getIntValue(REGISTRY_CONCURRENT_JOBS, DEFAULT_CONCURRENCY);
        }
        catch (NumberFormatException e) {
            //  suppress exception and use default
        }
        return max;
    }

    @Override
    public String getQueueName() {
        return QUEUE_NAME;
    }

    /**
     * Members of the OPAdministrators group pass without further checks; every other user needs
     * the RCA integration application permission, or the failure is logged and an exception naming
     * the user is thrown.
     */
    private void validateAccess(IServiceFactory factory) throws Exception {
    	 ISecurityService security = factory.createSecurityService();
    	 
    	IUser user = security.getCurrentUser();
	        IGroup opAdminGroup = security.getGroup("OPAdministrators"); //$NON-NLS-1$
	        if(opAdminGroup.hasMember(user)) {
	        	return;
	        }
		if (!security.hasPermission(security.getApplicationPermission(RCAImportConfigService.RCA_INTG_PERMISSION))) {
			I18NService i18nSvc = _session.getI18NService();
			String message = MessageFormat.format(getKeyValue("com.rca.process.error.invalid.access", i18nSvc), security.getCurrentUser().getName());
			LoggerFactory.getLogger().error(message);
		    throw new ExternalProcessException(message, getKeyId("com.rca.process.error.invalid.access", i18nSvc), Collections.singletonList(security.getCurrentUser().getName()), null, null);
		}
	}

	/**
	 * Fetches only the controls whose ids were collected while obligations were processed. Each
	 * one is created or updated under its first linked obligation and its obligation links are
	 * synced. Controls already in OpenPages that were not matched in this run are then unlinked
	 * from their obligations.
	 */
	@SuppressWarnings("unchecked")
	private void loadAndMapControls(RCAImportProcessContext pContext) throws Exception {
		IResourceService rs = pContext.getServiceFactory().createResourceService();
		IMetaDataService ms = pContext.getServiceFactory().createMetaDataService();
		ITypeDefinition typeSOXControl = ms.getType(_config.getControlObjectType());

		//Get JSON from RCA
		StringBuilder controlIds = new StringBuilder();
		// Ids are joined with commas, so collected ids 5 and 9 give "5,9".
		for(Long controlId: pContext.getControls()) {
			if (controlIds.length() > 0) {
				controlIds.append(",");
			}
			controlIds.append(controlId.toString());
		}

		List<JSONObject> controls = Collections.emptyList();
		// With no collected ids no request is sent and the loop below does nothing, so every
		// existing control in controlsMap reaches the unlink pass.
		if (controlIds.length() > 0) {
			JSONArray filterArray = new JSONArray();
			JSONObject docIdFilter = new JSONObject();
			docIdFilter.put(RCA_PROPERTY, RCA_ID);
			docIdFilter.put(RCA_OPERATOR, RCA_IN);
			docIdFilter.put(RCA_VALUE, controlIds.toString());
	        filterArray.add(docIdFilter);
			// The filter is one JSON object with property RCA_ID, operator RCA_IN and the comma
			// list as value, serialized as an array into the filter query parameter.
			Resource res = pContext.getRestClient().createResource(new StringBuilder("/api/controls").append("?").append("filter=").append(filterArray.serialize()).toString()); //$NON-NLS-1$    //$NON-NLS-2$
			controls = pContext.getRestClient().processResponseJSONList(res.accept(new String[]{"application/json"}).get(), RCA_CONTROL);
		}

		//Iterate JSON and persist OP objects
		int creationCount=0,updateCount=0, processedCount=0;
		pContext.getLogger().log(8, "com.rca.process.info.count.rcacontrol", 75, Collections.singletonList(String.valueOf(controls.size())));
		// Keyed by the organization-prefixed RCA id; entries are removed as they are matched, so
		// what is left after the loop are controls this run did not touch.
		Map<String, OPObjectParents> controlsMap = pContext.getControlByRCAId();


		for (JSONObject controlJson: controls) {
			processedCount++;

			//Map RCA JSON control object properties to OP properties.
			String name = RCAImportUtil.getJsonSafeString(controlJson, RCA_NAME);
			Long id = RCAImportUtil.getJsonSafeLong(controlJson, RCA_ID);
			String externalId = RCAImportUtil.getJsonSafeString(controlJson, RCA_EXTERNALID);
			String externalSystemId = RCAImportUtil.getJsonSafeString(controlJson, RCA_EXTERNALSYSTEMID);
			String description = RCAImportUtil.getJsonSafeString(controlJson, RCA_DESCRIPTION);
			String policyId = RCAImportUtil.getJsonSafeString(controlJson, RCA_POLICYID);
			Long ownerId = RCAImportUtil.getJsonSafeLong(controlJson, RCA_OWNERID);
			// When the control has no top-level owner id, the id is read from the nested
			// owner.user object instead.
			if (ownerId == null) {
				JSONObject ownerJson = RCAImportUtil.getJsonSafeObject(controlJson, RCA_OWNER);
				JSONObject userJson = RCAImportUtil.getJsonSafeObject(ownerJson, RCA_USER);
				ownerId = RCAImportUtil.getJsonSafeLong(userJson, RCA_ID);
			}

			List<JSONObject> contacts = RCAImportUtil.getJsonSafeArray(controlJson, RCA_ASSIGNEES, RCA_CONTROLASSIGNEE);
			// The assignee string is formatted according to whether the configured assignee field
			// on the control type is a multi-user selector.
			String assignees = RCAImportUtil.formatAssignees(contacts, pContext, RCAImportUtil.isMultiUserSelector(typeSOXControl, _config.getControlAssignees(), _session.getAdminService()));

			Long nextReviewDate = RCAImportUtil.getJsonSafeLong(controlJson, RCA_NEXTREVIEWDATE);
			Long lastReviewDate = RCAImportUtil.getJsonSafeLong(controlJson, RCA_LASTREVIEWDATE);
			Long lastUpdatedDate = RCAImportUtil.getJsonSafeLong(controlJson, RCA_LASTUPDATEDDATE);
			String status = RCAImportUtil.getJsonSafeString(controlJson, RCA_STATUS);

			// Find obligations to associate to
			List<String> obligationIDs = new ArrayList<String>();
			List<JSONObject> obligations = RCAImportUtil.getJsonSafeArray(controlJson, RCA_OBLIGATIONS, RCA_OBLIGATIONCONTROLRELATIONSHIP);
			for (JSONObject oblRelationshipJson : obligations) {
				String obligationId = RCAImportUtil.getJsonSafeString(oblRelationshipJson, RCA_OBLIGATIONID);
				if (!obligationIDs.contains(obligationId)) {
					obligationIDs.add(obligationId);
				}
			}

			// Skip if no linked obligations (and therefore documents)
			if (obligationIDs.size() == 0) {
				continue;
			}

			//Figure out tags
			List<JSONObject> categories = RCAImportUtil.getJsonSafeArray(controlJson, RCA_CATEGORIES, RCA_HIERARCHYCONTROLRELATIONSHIP);
			List<Long> tags = new ArrayList<Long>();
			if (categories != null && categories.size() > 0) {
				for (JSONObject categoryJson: categories) {
					Long hierarchyId = RCAImportUtil.getJsonSafeLong(categoryJson, RCA_HIERARCHYID);
					tags.add(hierarchyId);
				}
			}
			// The hierarchy ids are resolved by the context into a map from category to tag names,
			// which loadObjectTags writes to the configured fields.
			Map<String, List<String>> tagsByCategory = pContext.getTagsByCategory(tags);


			//Create/update object
			IGRCObject opObject = null;
			// Organization id 7 and RCA id 42 give "7-42", which serves as the map key, the stored
			// control id and the object name when auto-naming is off.
			String rcaId = _config.getRcaOrganizationId() + "-" + id;
			OPObjectParents objectParents = controlsMap.remove(rcaId);
			Id opObjectId = (objectParents != null) ? objectParents.getObjectId() : null;

			String progress_msg = null;
			int progress = 0;
			if (opObjectId != null) {
				// An existing object is loaded and counted as an update in advance; the count is
				// taken back below if nothing changes.
				opObject = rs.getGRCObject(opObjectId);
				progress = ++updateCount;
				progress_msg = "com.rca.process.info.count.opcontrol.updated";
			} else {
				//Create new controls as children of its first parent
				if (isControlAutoNamed == true) {
					opObject = rs.getResourceFactory().createAutoNamedGRCObject(typeSOXControl);
				} else {
					String opName = RCAImportUtil.normalizeGRCObjectName(rcaId);
					opObject = rs.getResourceFactory().createGRCObject(opName, typeSOXControl);
				}
				// obl2Req maps RCA obligation ids to OpenPages ids and was filled by
				// loadAndMapObligations.
				opObject.setPrimaryParent(pContext.getObl2Req().get(obligationIDs.get(0)));
				progress = ++creationCount;
				progress_msg = "com.rca.process.info.count.opcontrol.created";
			}

			boolean changed = false;

			// Each loader returns a boolean, and |= (not ||) makes sure every field is loaded even
			// after an earlier one reports a change.
			changed |= RCAImportUtil.loadObjectStringField(opObject, _config.getControlName(), name);
			changed |= RCAImportUtil.loadObjectStringField(opObject, _config.getControlDescription(), description);
			changed |= RCAImportUtil.loadObjectStringField(opObject, _config.getControlId(), rcaId);
			// With externalId "A" and externalSystemId "B" this gives "A, B"; with only one of
			// them it is that value alone, and with neither it is an empty string.
			String libraryId = ((externalId != null && !externalId.isEmpty()) ? externalId : "") + ((externalSystemId != null && !externalSystemId.isEmpty()) ? ((externalId != null && !externalId.isEmpty()) ? (", " + externalSystemId) : externalSystemId) : "");
			changed |= RCAImportUtil.loadObjectStringField(opObject, _config.getControlExternalIds(), libraryId);
			// The owner id is turned into a user name through the context's user map.
			changed |= RCAImportUtil.loadObjectStringField(opObject, _config.getControlOwner(), (ownerId != null) ? pContext.getUsers().get(ownerId)._userName : null);
			changed |= RCAImportUtil.loadObjectStringField(opObject, _config.getControlAssignees(), assignees);
			changed |= RCAImportUtil.loadObjectStringField(opObject, _config.getControlPolicyId(), policyId);
			changed |= RCAImportUtil.loadObjectDateField(opObject, _config.getControlNextReviewDate(), (nextReviewDate != null) ? new Date(nextReviewDate.longValue()) : null);
			changed |= RCAImportUtil.loadObjectDateField(opObject, _config.getControlLastReviewDate(), (lastReviewDate != null) ? new Date(lastReviewDate.longValue()) : null);
			changed |= RCAImportUtil.loadObjectDateField(opObject, _config.getControlLastUpdatedDate(), (lastUpdatedDate != null) ? new Date(lastUpdatedDate.longValue()) : null);
			changed |= RCAImportUtil.loadObjectEnumOrStringField(opObject, _config.getControlStatus(), status, pContext);
			changed |= RCAImportUtil.loadObjectStringField(opObject, _config.getControlComments(), RCAImportUtil.formatControlComments(pContext.getControlComments(id)));
			changed |= RCAImportUtil.loadObjectTags(opObject, tagsByCategory, RCAImportUtil.tagConfigToFieldMapping(_config.getControlTags()));

			// New objects are always saved. An existing object is saved only when a field changed;
			// otherwise the early increment is undone so updateCount counts real saves.
			if (opObjectId == null || changed) {
				opObject = rs.saveResource(opObject);
			} else {
				updateCount--;
				progress--;
			}

			// Associations are synced after saving so a new object already has an id;
			// objectParents holds the current parents of an existing object and is null for a new
			// one.
			RCAImportUtil.syncAssociations(pContext.getServiceFactory(), opObject.getId(), obligationIDs, objectParents, pContext.getObl2Req());

			// Update Progress
			 if (progress > 0 && progress % 10 == 0) {
				 pContext.getLogger().log(8, progress_msg, 75 + (25 * processedCount)/controls.size(), Collections.singletonList(String.valueOf(progress)));
			 }
		}


		// Unlink any remaining controls that were not included in latest copy of obligations
		for(String rcaId: controlsMap.keySet()) {
			// Leftover controls are given an empty obligation list, so syncAssociations is asked
			// to keep none of their obligation parents.
			OPObjectParents objectParents = controlsMap.get(rcaId);
			RCAImportUtil.syncAssociations(pContext.getServiceFactory(), objectParents.getObjectId(), Collections.<String>emptyList(), objectParents, pContext.getObl2Req());
		}




		// Completion Message
        pContext.getLogger().log(8, "com.rca.process.info.count.opcontrol", 99, Arrays.asList(new String[]{String.valueOf(creationCount), String.valueOf(updateCount)})); //$NON-NLS-1$

	}

	/**
	 * Holds a cited sentence's text and its citation group id; obligation citations are stored in
	 * TreeMaps keyed by sentence index so they are joined in document order.
	 */
	static class Sentence {
		private String sentence;
		private Long groupId;
		public Sentence(String sentence, Long groupId) {
			this.sentence = sentence;
			this.groupId = groupId;
		}
	}

	/**
	 * Queries obligations for every document id gathered by loadAndMapDocuments. Each one builds
	 * citation text per sentence type, records its linked control ids for the control step, and is
	 * created or updated under its document's object. Its OpenPages id is stored in obl2Req, and
	 * requirements that were not matched are unlinked from their documents.
	 */
	@SuppressWarnings("unchecked")
	private void loadAndMapObligations(RCAImportProcessContext pContext) throws Exception {
		IResourceService rs = pContext.getServiceFactory().createResourceService();
		IMetaDataService ms = pContext.getServiceFactory().createMetaDataService();
		ITypeDefinition typeRequirement = ms.getType(_config.getObligationObjectType());

		//Get JSON from RCA
		StringBuilder documentIds = new StringBuilder();
		// The keys are plain RCA document ids as strings, written by loadAndMapDocuments, not the
		// organization-prefixed ids.
		for(String docId: pContext.getDoc2Mandate().keySet()) {
			if (documentIds.length() > 0) {
				documentIds.append(",");
			}
			documentIds.append(docId.toString());
		}

		JSONArray filterArray = new JSONArray();
		JSONObject docIdFilter = new JSONObject();
        docIdFilter.put(RCA_PROPERTY, RCA_DOCUMENTID);
        docIdFilter.put(RCA_VALUE, documentIds.toString());
        filterArray.add(docIdFilter);
		Resource res = pContext.getRestClient().createResource(new StringBuilder("/api/obligations/search").append("?").append("filter=").append(filterArray.serialize()).toString()); //$NON-NLS-1$    //$NON-NLS-2$
		List<JSONObject> obligations = pContext.getRestClient().processResponseJSONList(res.accept(new String[]{"application/json"}).get(), RCA_OBLIGATION);

		//Iterate JSON and persist OP objects
		int creationCount=0,updateCount=0, processedCount=0;
		pContext.getLogger().log(8, "com.rca.process.info.count.rcaobligation", 15, Collections.singletonList(String.valueOf(obligations.size())));
		// Keyed by the plain RCA obligation id (see the remove below); matched entries are
		// removed, so the remainder is unlinked after the loop.
		Map<String, OPObjectParents> obligationsMap = pContext.getRequirementByRCAId();


		for (JSONObject oblJson: obligations) {
			processedCount++;

			//Map RCA JSON obligation object properties to OP properties.
			String approvalState = RCAImportUtil.getJsonSafeString(oblJson, RCA_APPROVALSTATE);
			String id = RCAImportUtil.getJsonSafeString(oblJson, RCA_ID);
			Long documentId = RCAImportUtil.getJsonSafeLong(oblJson, RCA_DOCUMENTID);
			String description = RCAImportUtil.getJsonSafeString(oblJson, RCA_DESCRIPTION);
			String externalId = RCAImportUtil.getJsonSafeString(oblJson, RCA_EXTERNALID);
			String externalSystemId = RCAImportUtil.getJsonSafeString(oblJson, RCA_EXTERNALSYSTEMID);
			String interpretation = RCAImportUtil.getJsonSafeString(oblJson, RCA_INTERPRETATION);
			Long ownerId = RCAImportUtil.getJsonSafeLong(oblJson, RCA_OWNERID);
			List<JSONObject> contacts = RCAImportUtil.getJsonSafeArray(oblJson, RCA_ASSIGNEES, RCA_OBLIGATIONASSIGNEE);
			// When there is no assignees array the contacts array is used instead.
			if (contacts == null) {
				contacts = RCAImportUtil.getJsonSafeArray(oblJson, RCA_CONTACTS, RCA_OBLIGATIONCONTACT);
			}
			String assignees = RCAImportUtil.formatAssignees(contacts, pContext, RCAImportUtil.isMultiUserSelector(typeRequirement, _config.getObligationAssignees(), _session.getAdminService()));

			@SuppressWarnings("rawtypes")
			Map<String, TreeMap<Long, Sentence>> citationMap = new HashMap<String, TreeMap<Long, Sentence>>();
			List<JSONObject> citations = RCAImportUtil.getJsonSafeArray(oblJson, RCA_CITATIONS, RCA_CITATION);
			if (citations != null && citations.size() > 0) {
				@SuppressWarnings("rawtypes")
				Map<String, JSONObject> sentences = pContext.getSentences(documentId);

				for (JSONObject citationJson: citations) {
					String sentenceId = RCAImportUtil.getJsonSafeString(citationJson, RCA_SENTENCEID);
					JSONObject sentenceObj = sentences.get(sentenceId);
					JSONObject sentenceType = RCAImportUtil.getJsonSafeObject(citationJson, RCA_SENTENCETYPE);
					JSONObject subSentenceType = RCAImportUtil.getJsonSafeObject(sentenceType, RCA_SENTENCETYPE);
					String sentenceTypeId = RCAImportUtil.getJsonSafeString(subSentenceType, RCA_ID);
					@SuppressWarnings("rawtypes")
					TreeMap<Long, Sentence> contentMap = citationMap.get(sentenceTypeId);
					if (contentMap == null) {
						contentMap = new TreeMap<Long, Sentence>();
						citationMap.put(sentenceTypeId, contentMap);
					}
					// Keying by sentence index means two citations of the same sentence under one
					// type keep only the last one.
					contentMap.put(RCAImportUtil.getJsonSafeLong(sentenceObj, RCA_SENTENCEINDEX), new Sentence(RCAImportUtil.getJsonSafeString(sentenceObj, RCA_SENTENCE), RCAImportUtil.getJsonSafeLong(citationJson, RCA_GROUPID)));
				}
			}

			//Figure out tags
			List<JSONObject> categories = RCAImportUtil.getJsonSafeArray(oblJson, RCA_CATEGORIES, RCA_HIERARCHYOBLIGATIONRELATIONSHIP);
			List<Long> tags = new ArrayList<Long>();
			if (categories != null && categories.size() > 0) {
				for (JSONObject categoryJson: categories) {
					Long hierarchyId = RCAImportUtil.getJsonSafeLong(categoryJson, RCA_HIERARCHYID);
					tags.add(hierarchyId);
				}
			}
			Map<String, List<String>> tagsByCategory = pContext.getTagsByCategory(tags);

			// These ids are the only source of what loadAndMapControls fetches, so controls not
			// linked to any obligation imported here are never requested.
			List<JSONObject> controls = RCAImportUtil.getJsonSafeArray(oblJson, RCA_CONTROLS, RCA_OBLIGATIONCONTROLRELATIONSHIP);
			if (controls != null && controls.size() > 0) {
				for (JSONObject controlJson: controls) {
					pContext.getControls().add(RCAImportUtil.getJsonSafeLong(controlJson, RCA_CONTROLID));
				}
			}

			//Create/update object
			IGRCObject opObject = null;
			OPObjectParents objectParents = obligationsMap.remove(id);
			Id opObjectId = (objectParents != null) ? objectParents.getObjectId() : null;

			String progress_msg = null;
			int progress = 0;
			if (opObjectId != null) {
				opObject = rs.getGRCObject(opObjectId);
				progress = ++updateCount;
				progress_msg = "com.rca.process.info.count.oprequirement.updated";
			} else {
				//Create new entities as children of its first parent (Mandate)
				if (isRequirementAutoNamed == true) {
					opObject = rs.getResourceFactory().createAutoNamedGRCObject(typeRequirement);
				} else {
					String opName = RCAImportUtil.normalizeGRCObjectName(id);
					opObject = rs.getResourceFactory().createGRCObject(opName, typeRequirement);
				}
				// A new requirement's primary parent is the OpenPages object mapped from its RCA
				// document id.
				opObject.setPrimaryParent(pContext.getDoc2Mandate().get(String.valueOf(documentId)));
				progress = ++creationCount;
				progress_msg = "com.rca.process.info.count.oprequirement.created";
			}

			boolean changed = false;

			changed |= RCAImportUtil.loadObjectStringField(opObject, _config.getObligationDescription(), description);
			changed |= RCAImportUtil.loadObjectStringField(opObject, _config.getObligationId(), id);
			changed |= RCAImportUtil.loadObjectEnumField(opObject, _config.getObligationContentSource(), "RCA", pContext);
			String libraryId = ((externalId != null && !externalId.isEmpty()) ? externalId : "") + ((externalSystemId != null && !externalSystemId.isEmpty()) ? ((externalId != null && !externalId.isEmpty()) ? (", " + externalSystemId) : externalSystemId) : "");
			changed |= RCAImportUtil.loadObjectStringField(opObject, _config.getObligationExternalIds(), libraryId);
			changed |= RCAImportUtil.loadObjectStringField(opObject, _config.getObligationOwner(), (ownerId != null) ? pContext.getUsers().get(ownerId)._userName : null);
			changed |= RCAImportUtil.loadObjectStringField(opObject, _config.getObligationAssignees(), assignees);
			changed |= RCAImportUtil.loadObjectEnumOrStringField(opObject, _config.getObligationApprovalState(), approvalState, pContext);
			changed |= RCAImportUtil.loadObjectStringField(opObject, _config.getObligationInterpretation(), interpretation);

			// The configured citations are turned into a map from sentence type to field, and each
			// configured field is written even when there are no citations of that type, in which
			// case it gets an empty string.
			Map<String, String> sentenceTypeMap = RCAImportUtil.tagConfigToFieldMapping(_config.getObligationCitations());

			for(String sentenceType: sentenceTypeMap.keySet()) {
				@SuppressWarnings("rawtypes")
				TreeMap<Long, Sentence> sentences = citationMap.get(sentenceType);

				StringBuilder content = new StringBuilder("");
				if (sentences != null) {
					Long groupId = null;
					// Consecutive sentences with the same group id are joined with a space,
					// otherwise with a blank line: A(group 5), B(group 5), C(group 6) give "A
					// B\n\nC".
					for(Sentence sentence: sentences.values()) {
						if (content.length() > 0) {
							if (groupId != null && groupId.equals(sentence.groupId)) {
								content.append(" ");
							} else {
								content.append("\n\n");
							}
						}
						content.append(sentence.sentence);
						groupId = sentence.groupId;
					}
				}

				changed |= RCAImportUtil.loadObjectStringField(opObject, sentenceTypeMap.get(sentenceType), content.toString());
			}

			changed |= RCAImportUtil.loadObjectTags(opObject, tagsByCategory, RCAImportUtil.tagConfigToFieldMapping(_config.getObligationTags()));

			if (opObjectId == null || changed) {
				opObject = rs.saveResource(opObject);
			} else {
				updateCount--;
				progress--;
			}

			// Update link to parent document if necessary
			RCAImportUtil.syncAssociations(pContext.getServiceFactory(), opObject.getId(), Collections.singletonList(String.valueOf(documentId)), objectParents, pContext.getDoc2Mandate());
			// Stored after saving so the id is the persisted one; loadAndMapControls uses this map
			// to parent and link controls.
			pContext.getObl2Req().put(id, opObject.getId());

			// Only newly created requirements are put in the requirement cache; the message key
			// shows which branch ran.
			if ("com.rca.process.info.count.oprequirement.created".equals(progress_msg)) {
				pContext._requirementCache.put(opObject.getId(), opObject);
			}

			 // Update Progress
			 if (progress > 0 && progress % 10 == 0 ) {
				 // 20 of 100 obligations processed gives 15 + (55*20)/100 = 26 percent.
				 pContext.getLogger().log(8, progress_msg, 15 + (55 * processedCount)/obligations.size(), Collections.singletonList(String.valueOf(progress)));
			 }
		}

		// Unlink any remaining requirements that were not included in latest copy of document
		for(String rcaId: obligationsMap.keySet()) {
			OPObjectParents objectParents = obligationsMap.get(rcaId);
			// Requirements left in the map are given an empty document list, so syncAssociations
			// is asked to keep none of their document parents.
			RCAImportUtil.syncAssociations(pContext.getServiceFactory(), objectParents.getObjectId(), Collections.<String>emptyList(), objectParents, pContext.getDoc2Mandate());
		}

		// Completion Message
        pContext.getLogger().log(8, "com.rca.process.info.count.oprequirement", 70, Arrays.asList(new String[]{String.valueOf(creationCount), String.valueOf(updateCount)})); //$NON-NLS-1$
	}


	/**
	 * Fetches every RCA document without a filter and creates or updates one object for each
	 * directly under opRcaBE. Every document, changed or not, goes into doc2Mandate so its
	 * obligations are queried in the next step.
	 */
	@SuppressWarnings("unchecked")
	private void loadAndMapDocuments(RCAImportProcessContext pContext) throws Exception {
		IResourceService rs = pContext.getServiceFactory().createResourceService();
		IMetaDataService ms = pContext.getServiceFactory().createMetaDataService();
		ITypeDefinition typeMandate = ms.getType(_config.getDocumentObjectType());

		//Get JSON from RCA
		Resource res = pContext.getRestClient().createResource("/api/documents"); //$NON-NLS-1$
		List<JSONObject> documents = pContext.getRestClient().processResponseJSONList(res.accept(new String[]{"application/json"}).get(), RCA_DOCUMENT);

		//Iterate JSON and persist OP objects
		int creationCount=0,updateCount=0, processedCount = 0;
		pContext.getLogger().log(8, "com.rca.process.info.count.rcadocument", 6, Collections.singletonList(String.valueOf(documents.size())));

		for (JSONObject docJson: documents) {
			processedCount++;

			//Map RCA JSON document object properties to OP properties.
			String title = RCAImportUtil.getJsonSafeString(docJson, RCA_TITLE);
			String description = RCAImportUtil.getJsonSafeString(docJson, RCA_DESCRIPTION);
			Long id = RCAImportUtil.getJsonSafeLong(docJson, RCA_ID);
			Long publicationDate = RCAImportUtil.getJsonSafeLong(docJson, RCA_PUBLICATIONDATE);
			String identifier = RCAImportUtil.getJsonSafeString(docJson, RCA_IDENTIFIER);
			Long regulatorId = RCAImportUtil.getJsonSafeLong(docJson, RCA_REGULATORID);
			Long inforcePublicationDate = RCAImportUtil.getJsonSafeLong(docJson, RCA_INFORCEPUBLICATIONDATE);

			// Owner, assignees and categories are read from the documentVersionGroup object nested
			// inside a field of the same name.
			JSONObject documentVersionGroup = RCAImportUtil.getJsonSafeObject(docJson, RCA_DOCUMENTVERSIONGROUP);
			JSONObject subDocumentVersionGroup = RCAImportUtil.getJsonSafeObject(documentVersionGroup, RCA_DOCUMENTVERSIONGROUP);

			Long ownerId = RCAImportUtil.getJsonSafeLong(subDocumentVersionGroup, RCA_OWNERID);
			List<JSONObject> contacts = RCAImportUtil.getJsonSafeArray(subDocumentVersionGroup, RCA_ASSIGNEES, RCA_DOCUMENTASSIGNEE);
			if (contacts == null) {
				contacts = RCAImportUtil.getJsonSafeArray(subDocumentVersionGroup, RCA_CONTACTS, RCA_DOCUMENTCONTACT);
			}
			String assignees = RCAImportUtil.formatAssignees(contacts, pContext, RCAImportUtil.isMultiUserSelector(typeMandate, _config.getDocumentAssignees(), _session.getAdminService()));

			//Figure out tags
			List<JSONObject> categories = RCAImportUtil.getJsonSafeArray(subDocumentVersionGroup, RCA_CATEGORIES, RCA_DOCUMENTHIERARCHYRELATIONSHIP);
			List<Long> tags = new ArrayList<Long>();
			if (categories != null && categories.size() > 0) {
				for (JSONObject categoryJson: categories) {
					Long hierarchyId = RCAImportUtil.getJsonSafeLong(categoryJson, RCA_HIERARCHYID);
					tags.add(hierarchyId);
				}
			}
			Map<String, List<String>> tagsByCategory = pContext.getTagsByCategory(tags);
			Long documentTypeId = RCAImportUtil.getJsonSafeLong(docJson, RCA_DOCUMENTTYPEID);
			// The RCA document type id is turned into a type name through the context map; the
			// regulator name below is resolved the same way.
			String docType = pContext.getDocTypes().get(documentTypeId);

			//Create/update object
			IGRCObject opObject = null;
			String rcaId = _config.getRcaOrganizationId() + "-" + id;
			// Existing documents are looked up by the organization-prefixed id, the same value
			// stored in the document id field.
			Id opObjectId = pContext.getDocumentByRCAId(rcaId);

			String progress_msg = null;
			int progress = 0;
			if (opObjectId != null) {
				opObject = rs.getGRCObject(opObjectId);
				progress = ++updateCount;
				progress_msg = "com.rca.process.info.count.opmandate.updated";
			} else {
				//Create new documents directly under the OP BE
				if (isMandateAutoNamed == true) {
					opObject = rs.getResourceFactory().createAutoNamedGRCObject(typeMandate);
				} else {
					String opName = RCAImportUtil.normalizeGRCObjectName(rcaId);
					opObject = rs.getResourceFactory().createGRCObject(opName, typeMandate);
				}
				// opRcaBE is the last entity of the configured path, resolved in step 1.
				opObject.setPrimaryParent(opRcaBE.getId());
				progress = ++creationCount;
				progress_msg = "com.rca.process.info.count.opmandate.created";
			}

			boolean changed = false;

			changed |= RCAImportUtil.loadObjectStringField(opObject, _config.getDocumentTitle(), title);
			changed |= RCAImportUtil.loadObjectStringField(opObject, _config.getDocumentDescription(), description);
			changed |= RCAImportUtil.loadObjectStringField(opObject, _config.getDocumentId(), rcaId);
			changed |= RCAImportUtil.loadObjectStringField(opObject, _config.getDocumentIdentifier(), identifier);
			changed |= RCAImportUtil.loadObjectEnumField(opObject, _config.getDocumentContentSource(), "RCA", pContext);
			changed |= RCAImportUtil.loadObjectStringField(opObject, _config.getDocumentOwner(), (ownerId != null) ? pContext.getUsers().get(ownerId)._userName : null);
			changed |= RCAImportUtil.loadObjectStringField(opObject, _config.getDocumentAssignees(), assignees);
			changed |= RCAImportUtil.loadObjectDateField(opObject, _config.getDocumentPublicationDate(), (publicationDate != null) ? new Date(publicationDate.longValue()) : null);
			changed |= RCAImportUtil.loadObjectDateField(opObject, _config.getDocumentInforcePublicationDate(), (inforcePublicationDate != null) ? new Date(inforcePublicationDate.longValue()) : null);
			changed |= RCAImportUtil.loadObjectStringField(opObject, _config.getDocumentRegulator(), pContext.getRegulators().get(regulatorId));
			changed |= RCAImportUtil.loadObjectEnumOrStringField(opObject, _config.getDocumentType(), docType, pContext);
			changed |= RCAImportUtil.loadObjectTags(opObject, tagsByCategory, RCAImportUtil.tagConfigToFieldMapping(_config.getDocumentTags()));

			if (opObjectId == null || changed) {
				opObject = rs.saveResource(opObject);
			} else {
				updateCount--;
				progress--;
			}
			// Recorded by plain RCA id as a string, which is the form loadAndMapObligations uses
			// in its filter and parent lookup.
			pContext.getDoc2Mandate().put(String.valueOf(id), opObject.getId());

			// Update progress
			if (progress > 0 && progress % 10 == 0 ) {
				 // 5 of 10 documents processed gives 6 + (4*5)/10 = 8 percent.
				 pContext.getLogger().log(8, progress_msg, 6 + (4 * processedCount)/documents.size(), Collections.singletonList(String.valueOf(progress)));
		    }

		}

		// Completion message
        pContext.getLogger().log(8, "com.rca.process.info.count.opmandate", 10, Arrays.asList(new String[] { String.valueOf(creationCount), String.valueOf(updateCount)})); //$NON-NLS-1$

	}

	/**
	 * Walks the configured path one segment at a time and finds or creates a business entity for
	 * each. The first segment is looked up through a folder under the entity type's root folder;
	 * later segments are looked up among the children of the previous entity. The last entity
	 * becomes opRcaBE.
	 */
	private void setupParentEntities(RCAImportProcessContext pContext) throws Exception {
		//Create BE Structure based on default or admin-defined path in Config, or get pre-existing structure (based on name).
		IMetaDataService ms = pContext.getServiceFactory().createMetaDataService();
		IResourceService rs = pContext.getServiceFactory().createResourceService();
		IReportingPeriod currentRP = pContext.getServiceFactory().createConfigurationService().getCurrentReportingPeriod();
		ITypeDefinition typeBE = ms.getType("SOXBusEntity"); //$NON-NLS-1$
		IFolder root = rs.getFolder(typeBE.getRootFolderId());
		// "Group/Region" splits into "Group" and "Region"; segments that fail StringUtil.isGood
		// are ignored and add no level.
		String[] segments = _config.getParentBusinessEntityPath().split("/"); //$NON-NLS-1$

		IGRCObject targetResource = null;
		for (String segment : segments) {
			// Refetch the TargetResource to ensure its state is at or beyond this transaction
			if (StringUtil.isGood(segment) ) {
				Id childId = null;
				if (targetResource != null) {
					// Below the first level, a child is matched by name among the current entity's
					// children and created under it when missing.
					childId =  RCAImportUtil.getChild(targetResource.getChildren(), segment);
					if (childId == null) {
						// Didn't find it, so must need to create it
						pContext.getLogger().log(8, "com.rca.process.info.create.parent", 2, Arrays.asList(new String[] {typeBE.getLocalizedLabel(), segment}));
						IGRCObject newResource = rs.getResourceFactory().createGRCObject(segment, typeBE);
						newResource.setPrimaryParent(targetResource.getId());
						childId = rs.saveResource(newResource).getId();
					}
				} else {
					// At the top level a folder matching the segment is searched under the root;
					// when there is none, the entity is created with no primary parent.
					IFolder targetFolder = (IFolder) RCAImportUtil.getChild(root.getContainees(), segment, true);

					if (targetFolder == null) {
						// Didn't find it, so must need to create it
						pContext.getLogger().log(8, "com.rca.process.info.create.parent", 2, Arrays.asList(new String[] {typeBE.getLocalizedLabel(), segment}));
						IGRCObject newResource = rs.getResourceFactory().createGRCObject(segment, typeBE);
						childId = rs.saveResource(newResource).getId();
					} else {
						// Found it
						childId = RCAImportUtil.getChild(targetFolder.getContainees(), segment, false).getId();
					}
				}

				// Each level is re-fetched for the current reporting period with child
				// associations included, so the next segment's getChildren call can see its
				// children.
				GRCObjectFilter filter = new GRCObjectFilter(currentRP);
				filter.getAssociationFilter().setIncludeAssociations(IncludeAssociations.CHILD);
				targetResource = rs.getGRCObject(childId, filter);
			}
		}
		// If no segment passes the check, targetResource stays null and so does opRcaBE.
		opRcaBE = targetResource;

		pContext.getLogger().log(6);
	}

}
