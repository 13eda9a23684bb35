/*
 * Builds and caches the lookup data one RCA import run needs. Reference data comes from the RCA
 * REST service: regulators, users, document types, tag categories, tags, sentences and control
 * comments. Records that earlier runs already imported come from OpenPages queries. Each getter
 * loads its data on first use and keeps it in an instance field, so later calls hit the network or
 * repository no more than once. The doc-to-mandate, obligation-to-requirement and control-id
 * collections are returned live, so callers fill them as they import. Control comments are fetched
 * only for the control ids in that set when comments are first requested, so all controls must be
 * registered before then.
 */
package com.ibm.openpages.integration.rca.process;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.query.IQuery;
import com.ibm.openpages.api.query.IResultSetRow;
import com.ibm.openpages.api.query.ITabularResultSet;
import com.ibm.openpages.api.resource.GRCObjectFilter;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IIdField;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.resource.IncludeAssociations;
import com.ibm.openpages.api.service.IQueryService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.integration.rca.config.RCAImportConfig;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.wink.client.Resource;

/**
 * Holds lookup caches and a set of convenience methods used during an RCA import.
 *
 */
public class RCAImportProcessContext implements RCAApiConstants {

    /**
     * Collaborators fixed at construction; every loader below reaches RCA through the REST client
     * and OpenPages through the service factory.
     */
    final IServiceFactory _serviceFactory;
    final RCARestClient _restClient;
    final RCAImportConfig _config;
    final ProcessStatusLogWrapper _logger;
    /**
     * Stays null until getRegulators runs. If the load throws, it stays null and the next call
     * tries again; the same holds for users, doc types and categories.
     */
    Map<Long, String> _regulators;
    Map<Long, RCAImportUtil.RCAUser> _users;
    Map<Long, String> _docTypes;
    /**
     * Starts empty and is returned without copying, so entries that callers add are seen by every
     * later caller.
     */
    Map<String, Id> _doc2Mandate = new HashMap<String, Id>();
    Map<String, Id> _obl2Req = new HashMap<String, Id>();
    /**
     * One sentence map per RCA document id, filled the first time that document is asked for.
     */
    Map<Long, Map<String, JSONObject>> _sentenceCache = new HashMap<Long, Map<String, JSONObject>>();
    /**
     * getControlComments reads this set once, on its first call, to build a single bulk request.
     * Control ids added after that are never fetched.
     */
    Set<Long> _controls = new HashSet<Long>();
    /**
     * Requirements fetched with their child associations, keyed by the id of the returned object.
     * A cached object is not refreshed within the run.
     */
    Map<Id, IGRCObject> _requirementCache = new HashMap<Id, IGRCObject>();
    /**
     * Null means comments have not been loaded yet; once loaded the map is reused for the rest of
     * the run.
     */
    Map<Long, List<RCAImportUtil.ControlComment>> _controlComments = null;
    Map<Long, String> _categories;
    /**
     * Grows step by step: getTagsByCategory adds only the tag ids it has not already fetched.
     */
    Map<Long, RCAImportUtil.RCATag> _categoryTags;
    /**
     * These three maps are built from OpenPages queries on first use, so they describe the
     * repository as it stood at that moment.
     */
    Map<String, Id> _mandatesByRcaId;
    Map<String, OPObjectParents> _requirementsByRcaId;
    Map<String, OPObjectParents> _controlsByRcaId;
    /**
     * MessageFormat pattern in which the doubled single quotes yield literal quotes. {0} is the
     * parent business entity path, {1} the object type and {2} the field holding the RCA id. For
     * example, a path "/Lib" produces LIKE '/Lib/%'.
     */
    static final String MANDATE_RCA_ID_QUERY = "SELECT [{1}].[Resource ID],[{1}].[{2}] FROM [{1}] WHERE [Location] LIKE ''{0}/%''";
    /**
     * Same as the mandate query except that Location is qualified with the object type.
     */
    static final String RCAID_QUERY = "SELECT [{1}].[Resource ID],[{1}].[{2}] FROM [{1}] WHERE [{1}].[Location] LIKE ''{0}/%''";
    /**
     * Joins the child type {2} to its parent type {1}. Each row holds the parent id, the child id
     * and the child's RCA id, in that order, which is how the loader reads the fields.
     */
    static final String PARENTS_AND_RCAID_QUERY = "SELECT [{1}].[Resource ID],[{2}].[Resource ID],[{2}].[{3}] FROM [{1}] JOIN [{2}] on PARENT ([{1}]) WHERE [{2}].[Location] LIKE ''{0}/%''";

    /**
     * Pairs an OpenPages object id with the ids of its parents. The loader adds to parents
     * directly, while getParents gives callers a read-only view.
     */
    static class OPObjectParents {
        private final Id id;
        private Set<Id> parents;

        OPObjectParents(Id objectId) {
            id = objectId;
            parents = new HashSet<Id>();
        }

        public Id getObjectId() {
            return id;
        }

        public Set<Id> getParents() {
            // The view is read-only but still reflects parents the loader adds later.
            return Collections.unmodifiableSet(parents);
        }
    }

    /**
     * Only the collaborators are set here; every cache is either empty or null until its getter
     * first runs.
     */
    RCAImportProcessContext(IServiceFactory serviceFactory, RCARestClient restClient, RCAImportConfig config, ProcessStatusLogWrapper logger) {
        _restClient = restClient;
        _serviceFactory = serviceFactory;
        _config = config;
        _logger = logger;
    }

    /*
     * Gets the service factory instance
     */
    IServiceFactory getServiceFactory() {
        return _serviceFactory;
    }
    
    /*
     * Gets the rest client instance
     */
    RCARestClient getRestClient() {
        return _restClient;
    }
    
    /*
     * Gets the logger instance
     */
    ProcessStatusLogWrapper getLogger() {
        return _logger;
    }

    /*
     * Gets a map of all Regulators where the key is the Regulator's RCA identifier. The value is the regulator name.
     */
    Map<Long, String> getRegulators() throws Exception {
        // The result is kept only if the load returns normally.
        if ( _regulators == null )
            _regulators = loadRegulators(_restClient);
        return _regulators;
    }

    /*
     * Gets a map of all Users where the key is the User's RCA identifier. The value is an RCAUser
     */
    Map<Long, RCAImportUtil.RCAUser> getUsers() throws Exception {
        if ( _users == null )
            _users = loadUsers(_restClient);
        return _users;
    }
    
    /*
     * Gets a map of all Doc Types where the key is the Doc Type's RCA identifier. The value is the doc type name.
     */
    Map<Long, String> getDocTypes() throws Exception {
        if ( _docTypes == null )
            _docTypes = loadDocTypes(_restClient);
        return _docTypes;
    }
    
    /*
     * Gets a map of all Tag types (aka categories) 
     */
    Map<Long, String> getCategories() throws Exception {
        if ( _categories == null )
            _categories = loadCategories(_restClient);
        return _categories;
    }
    
    /*
     * Gets the map of Doc import ID's to their Mandate object Ids.
     */
    Map<String, Id> getDoc2Mandate() {
        return _doc2Mandate;
    }
    
    /*
     * Gets the map of Obligation import ID's to their Requirement object Ids.
     */
    Map<String, Id> getObl2Req() {
        return _obl2Req;
    }
    
    /*
     * Gets a map of all Sentences within the specified document, by document id.
     * The key is the sentence id.
     */
    Map<String, JSONObject> getSentences(Long documentId) throws Exception {
        // A null lookup means the document has not been loaded yet. If the load throws, nothing is
        // cached and a later call retries.
        Map<String, JSONObject> sentences = _sentenceCache.get(documentId);
        if ( sentences == null ) {
            sentences = loadSentences(_restClient, documentId);
            _sentenceCache.put(documentId, sentences);
        }
        return sentences;
    }
    
    /*
     * Gets a requirement, including its child associations, caching it by Id.
     */
    IGRCObject getRequirement(Id id) {
        IGRCObject parentRequirement = _requirementCache.get(id);
        if ( parentRequirement == null ) {
            // The object is read in the current reporting period, with child associations included
            // so that callers can walk its children.
            IReportingPeriod currentRP = _serviceFactory.createConfigurationService().getCurrentReportingPeriod();
            GRCObjectFilter filter = new GRCObjectFilter(currentRP);
            filter.getAssociationFilter().setIncludeAssociations(IncludeAssociations.CHILD);
            
            parentRequirement = _serviceFactory.createResourceService().getGRCObject(id, filter);
            // Keyed by the id the service returned, which is the id later lookups must match to
            // hit the cache.
            _requirementCache.put(parentRequirement.getId(), parentRequirement);
        }
        return parentRequirement;
    }
    
    /*
     * Gets a set of control identifiers. This is used to fetch all comments associated with these controls
     */
    Set<Long> getControls() {
        return _controls;
    }
    
    /*
     * Gets a list of ControlComments which were made by users on the given control identifier.
     */
    List<RCAImportUtil.ControlComment> getControlComments(Long controlId) throws Exception {
        // Built once from whatever ids the controls set holds now. Returns null for a control that
        // has no comments, or that was added after the first call.
        if ( _controlComments == null ) {
            _controlComments = loadControlComments(_restClient, getControls());
        }
        return _controlComments.get(controlId);
    }

    /*
     * Gets a map of all tags associated with the given tag ID's. The key to the map is
     * the category (aka Tag Type) name. The value is a list of all associated tag names.
     */
    Map<String, List<String>> getTagsByCategory(List<Long> tagIds) throws Exception {
        
        // The tag cache is created on first use and kept across calls.
        if ( _categoryTags == null ) {
            _categoryTags = new HashMap<Long, RCAImportUtil.RCATag>();
        }
        
        // Only unseen tag ids go to the service. A tag id the service does not return stays
        // missing and is requested again on every later call.
        Set<Long> missingTags = new HashSet<Long>();
        for ( Long tagId : tagIds ) {
            if ( _categoryTags.get(tagId) == null )
                missingTags.add(tagId);
        }
        if ( missingTags.size() > 0 ) {
            _categoryTags.putAll(loadCategoryTags(_restClient, missingTags));
        }
        
        Map<String, List<String>> tagsByCategory = new HashMap<String, List<String>>();
        // The result follows the order of tagIds. For example, ids [5,7,5], where 5 and 7 both
        // have type 2 named "Topic", give {"Topic": [name of 5, name of 7]}, and the repeated 5 is
        // dropped by the contains check.
        for ( Long tagId : tagIds ) {
            RCAImportUtil.RCATag tag = _categoryTags.get(tagId);
            if ( tag == null )
                continue;
            // If the tag's type id is not among the loaded categories, the name is null and the
            // tags are grouped under a null key.
            List<String> tags = tagsByCategory.get(getCategories().get(tag._typeId));
            if ( tags == null ) {
                tags = new ArrayList<String>();
                tagsByCategory.put(getCategories().get(tag._typeId), tags);
            }
            
            if ( !tags.contains(tag._name) )
                tags.add(tag._name);
        }
        return tagsByCategory;
    }

    /*
     * Gets the imported mandate "Id" from the IRCA "mandateId"
     */
    Id getDocumentByRCAId(String rcaId) {
        // The mandate map is loaded once from the repository. A mandate created later in the run
        // is found here only if a caller records it some other way.
        if ( _mandatesByRcaId == null ) {
            _mandatesByRcaId = loadMandatesWithRcaId(getServiceFactory(), _config);
        }
        return _mandatesByRcaId.get(rcaId);
    }

    /*
     * Loads a map of the imported document Ids with the IRCA mandate Id as the key.
     */
    static Map<String, Id> loadMandatesWithRcaId(IServiceFactory serviceFactory,  RCAImportConfig config) {
        Map<String, Id> mandatesByRcaId = new HashMap<>();
        IQueryService qs = serviceFactory.createQueryService();
        // Fills the pattern with the parent entity path, the document object type and the
        // normalized name of the field holding the RCA document id.
        IQuery query = qs.buildQuery(MessageFormat.format(MANDATE_RCA_ID_QUERY, config.getParentBusinessEntityPath(), config.getDocumentObjectType(), RCAImportUtil.normalizeSystemName(config.getDocumentId())));
        query.setMaxRows(0);
        query.setPageSize(0);
        ITabularResultSet results = query.fetchRows(0);
        for ( IResultSetRow row : results ) {
            IIdField mandateId = (IIdField) row.getField(0);
            IStringField mandateRcaId = (IStringField) row.getField(1);

            // If two mandates share an RCA id, the later row overwrites the earlier one. A null
            // RCA id is stored under a null key.
            mandatesByRcaId.put(mandateRcaId.getValue(), mandateId.getValue());
        }
        return mandatesByRcaId;
    }
    
    /*
     * Gets the Requirements and their parents, keyed on their RCA obligation ID
     */
    Map<String, OPObjectParents> getRequirementByRCAId() {
        if ( _requirementsByRcaId == null ) {
            _requirementsByRcaId = loadObjectAndParentsByRcaId(getServiceFactory(), _config, _config.getDocumentObjectType(), _config.getObligationObjectType(), RCAImportUtil.normalizeSystemName(_config.getObligationId()));
        }
        // Returns a shallow copy, so callers can remove entries without changing the cache; the
        // OPObjectParents values themselves are shared.
        return new HashMap<>(_requirementsByRcaId);
    }

    /*
     * Gets the Controls, keyed on their RCA Control ID
     */
    Map<String, OPObjectParents> getControlByRCAId() {
        if ( _controlsByRcaId == null ) {
            // Controls are looked up under obligation-type parents, just as requirements are
            // looked up under document-type parents.
            _controlsByRcaId = loadObjectAndParentsByRcaId(getServiceFactory(), _config, _config.getObligationObjectType(), _config.getControlObjectType(), RCAImportUtil.normalizeSystemName(_config.getControlId()));
        }
        return new HashMap<>(_controlsByRcaId);
    }

    /*
     * Gets the imported id's, keyed with their IRCA id. This is used to fetch all objects that were
     * already imported.
     */
    static Map<String, OPObjectParents> loadObjectAndParentsByRcaId(IServiceFactory serviceFactory, RCAImportConfig config,
            String parentObjectType, String childObjectType, String childFieldForRcaId) {
        // Runs two queries. The first registers every child that has a non-blank RCA id, including
        // children with no parent. The second attaches parents. When two children share an RCA id,
        // the first one seen keeps the entry. For example, children A (parent P1) and B (parent
        // P2) both with id "X" give an entry holding A's id with parents {P1, P2}.
        HashMap<String, OPObjectParents> objectAndParentsByRcaId = new HashMap<>();
        IQueryService qs = serviceFactory.createQueryService();
        IQuery query;
        // get all objects and their RCA ids
        query = qs.buildQuery(MessageFormat.format(
                RCAID_QUERY,
                config.getParentBusinessEntityPath(), childObjectType, childFieldForRcaId));
        query.setMaxRows(0);
        query.setPageSize(0);
        ITabularResultSet results = query.fetchRows(0);
        for ( IResultSetRow row : results ) {
            IIdField childId = (IIdField) row.getField(0);
            IStringField childRcaId = (IStringField) row.getField(1);
            // A child with a null or empty RCA id is never added to the map.
            if (childRcaId.getValue() != null && !childRcaId.getValue().isEmpty()) {
                OPObjectParents objectParents = objectAndParentsByRcaId.get(childRcaId.getValue());
                if (objectParents == null) {
                    objectParents = new OPObjectParents(childId.getValue());
                    objectAndParentsByRcaId.put(childRcaId.getValue(), objectParents);
                }
            }
        }


        query = qs.buildQuery(MessageFormat.format(
                PARENTS_AND_RCAID_QUERY,
                config.getParentBusinessEntityPath(), parentObjectType, childObjectType, childFieldForRcaId));
        query.setMaxRows(0);
        query.setPageSize(0);
        results = query.fetchRows(0);
        for ( IResultSetRow row : results ) {
            IIdField parentId = (IIdField) row.getField(0);
            IIdField childId = (IIdField) row.getField(1);
            IStringField childRcaId = (IStringField) row.getField(2);

            if (childRcaId.getValue() != null && !childRcaId.getValue().isEmpty()) {
                OPObjectParents objectParents = objectAndParentsByRcaId.get(childRcaId.getValue());
                // Guards against a child that the join returns but the first query did not.
                if (objectParents == null) {
                    objectParents = new OPObjectParents(childId.getValue());
                    objectAndParentsByRcaId.put(childRcaId.getValue(), objectParents);
                }
                // The field is written directly because the public getter returns a read-only
                // view. Because parents is a set, a parent repeated across rows is stored once.
                objectParents.parents.add(parentId.getValue());
            }
        }
        return objectAndParentsByRcaId;
    }

    /*
     * Loads a specific set of category tags, by the tags IDs
     */
    static Map<Long, RCAImportUtil.RCATag> loadCategoryTags( RCARestClient restClient, Set<Long> tagIds ) throws Exception {
        Map<Long, RCAImportUtil.RCATag> categoryTags = new HashMap<Long, RCAImportUtil.RCATag>();
        
        // Builds a comma-separated id list; for example, the set {3,9} becomes "3,9", in the set's
        // iteration order.
        StringBuilder missingTags = new StringBuilder();
        for( Long tagId : tagIds ) {
            if ( missingTags.length() > 0 )
                missingTags.append(",");
            missingTags.append(tagId);
        }
        
        // A one-element filter array asks for nodes whose id is in the list. It is serialized as
        // JSON and appended to the URL as the filter parameter.
        JSONArray filterArray = new JSONArray();
        JSONObject docIdFilter = new JSONObject();
        docIdFilter.put(RCA_PROPERTY, RCA_ID);
        docIdFilter.put(RCA_OPERATOR, RCA_IN);
        docIdFilter.put(RCA_VALUE, missingTags.toString());
        filterArray.add(docIdFilter);
        
        Resource res = restClient.createResource(new StringBuilder("/api/hierarchies/nodes?filter=").append(filterArray.serialize()).toString());
        List<JSONObject> hierarchyNodes = restClient.processResponseJSONList(res.accept("application/json").get(), RCA_HIERARCHYNODE);
        
        for ( JSONObject hierarchyNodeJson : hierarchyNodes ) {
            // Unlike the other loaders, this one does not skip entries that lack an id or name.
            Long id = RCAImportUtil.getJsonSafeLong(hierarchyNodeJson,RCA_ID);
            Long hierarchyTypeId = RCAImportUtil.getJsonSafeLong(hierarchyNodeJson, RCA_HIERARCHYTYPEID);
            String name = RCAImportUtil.getJsonSafeString(hierarchyNodeJson, RCA_NAME);
            categoryTags.put(id, new RCAImportUtil.RCATag(name, hierarchyTypeId, id));
        }
        return categoryTags;
    }
    
    /*
     * Loads all category types
     */
    static Map<Long, String> loadCategories( RCARestClient restClient ) throws Exception {
        Map<Long, String> categoryMap = new HashMap<Long, String>();
        
        // Fetches every hierarchy type in a single request; the map keys are the type ids that
        // tags refer to.
        Resource res = restClient.createResource("/api/hierarchies/types");
        List<JSONObject> hierarchyTypes = restClient.processResponseJSONList(res.accept("application/json").get(), RCA_HIERARCHYTYPE);
        
        for ( JSONObject hierarchyTypeJson : hierarchyTypes ) {
            Long id = RCAImportUtil.getJsonSafeLong(hierarchyTypeJson,RCA_ID);
            String name = RCAImportUtil.getJsonSafeString(hierarchyTypeJson, RCA_NAME);
            // Entries missing an id or a name are dropped, so lookups by such ids return null.
            if ( id != null && name != null )
                categoryMap.put(id, name);
        }
        return categoryMap;
    }


    /*
     * loads ALL users into the user map
     */
    static Map<Long, RCAImportUtil.RCAUser> loadUsers( RCARestClient restClient ) throws Exception {
        Map<Long, RCAImportUtil.RCAUser> usersMap = new HashMap<Long, RCAImportUtil.RCAUser>();
        Resource res = restClient.createResource("/api/profiles");
        
        List<JSONObject> users = restClient.processResponseJSONList(res.accept("application/json").get(), RCA_USER);
        for ( JSONObject userJson: users ) {
            Long id = RCAImportUtil.getJsonSafeLong(userJson,RCA_ID);
            String name = RCAImportUtil.getJsonSafeString(userJson, RCA_NAME);
            // A missing email is allowed, and the user is still added with a null email.
            String email = RCAImportUtil.getJsonSafeString(userJson, RCA_EMAIL);
            if ( id != null && name != null )
                usersMap.put(id, new RCAImportUtil.RCAUser(name, email, id));
        }
        return usersMap;
    }
    
    /*
     * Loads all regulators into the map 
     */
    static Map<Long, String> loadRegulators( RCARestClient restClient ) throws Exception {
        Map<Long, String> regulatorMap = new HashMap<Long, String>();
        Resource res = restClient.createResource("/api/regulators");
        
        List<JSONObject> regulators = restClient.processResponseJSONList(res.accept("application/json").get(), RCA_REGULATOR);
        for ( JSONObject regJson : regulators ) {
            Long id = RCAImportUtil.getJsonSafeLong(regJson, RCA_ID);
            String name = RCAImportUtil.getJsonSafeString(regJson, RCA_NAME);
            if ( id != null && name != null )
                regulatorMap.put(id, name);
        }
        return regulatorMap;
    }
    
    /*
     * Loads all document types into the map
     */
    static Map<Long, String> loadDocTypes( RCARestClient restClient ) throws Exception {
        Map<Long, String> docTypeMap = new HashMap<Long, String>();
        Resource res = restClient.createResource("/api/hierarchies/hierarchy/documentTypes");
        
        // Document types are read as hierarchy nodes of the documentTypes hierarchy, using the
        // same JSON key as the tag loader.
        List<JSONObject> docTypes = restClient.processResponseJSONList(res.accept("application/json").get(), RCA_HIERARCHYNODE);
        for ( JSONObject docTypeJson : docTypes ) {
            Long id = RCAImportUtil.getJsonSafeLong(docTypeJson,RCA_ID);
            String name = RCAImportUtil.getJsonSafeString(docTypeJson, RCA_NAME);
            if ( id != null && name != null )
                docTypeMap.put(id, name);
        }
        return docTypeMap;
    }

    /*
     * Loads all sentences within a given document
     */
    static Map<String, JSONObject> loadSentences(RCARestClient restClient, Long documentId) throws Exception{
        Map<String, JSONObject> sentencesMap = new HashMap<String, JSONObject>();
        Resource res = restClient.createResource(new StringBuilder("/api/documents/").append(documentId).append("/sentences").toString());
        
        List<JSONObject> sentences = restClient.processResponseJSONList(res.accept("application/json").get(), RCA_SENTENCE);
        for ( JSONObject sentenceJson : sentences ) {
            // Sentences are keyed by the id read as a string, unlike the Long keys used by the
            // other maps.
            String id = RCAImportUtil.getJsonSafeString(sentenceJson,RCA_ID);
            sentencesMap.put(id, sentenceJson);
        }
        return sentencesMap;
    }
    
    /*
     * Loads all control comments for all identifiers in the set.
     */
    static Map<Long, List<RCAImportUtil.ControlComment>> loadControlComments( RCARestClient restClient, Set<Long> controls ) throws Exception{
        Map<Long, List<RCAImportUtil.ControlComment>> controlCommentMap = new HashMap<Long, List<RCAImportUtil.ControlComment>>();
        
        // Joined the same way as the tag ids; an empty controls set sends an empty value in the
        // filter.
        StringBuilder controlIds = new StringBuilder();
        for( Long controlId : controls  ) {
            if ( controlIds.length() > 0 )
                controlIds.append(",");
            controlIds.append(controlId.toString());
        }
        
        JSONArray filterArray = new JSONArray();
        JSONObject docIdFilter = new JSONObject();
        docIdFilter.put(RCA_PROPERTY, RCA_CONTROLID);
        docIdFilter.put(RCA_OPERATOR, RCA_IN);
        docIdFilter.put(RCA_VALUE, controlIds.toString());
        filterArray.add(docIdFilter);
        
        Resource res = restClient.createResource(new StringBuilder("/api/controlcomments?filter=").append(filterArray.serialize()).toString());
        
        List<JSONObject> comments = restClient.processResponseJSONList(res.accept("application/json").get(), RCA_CONTROLCOMMENT);
        for ( JSONObject commentJson: comments ) {
            Long controlId = RCAImportUtil.getJsonSafeLong(commentJson, RCA_CONTROLID);
            String commentValue = RCAImportUtil.getJsonSafeString(commentJson, RCA_COMMENT);
            Long updated = RCAImportUtil.getJsonSafeLong(commentJson, RCA_UPDATED);
            Long id = RCAImportUtil.getJsonSafeLong(commentJson, RCA_ID);
            // The author's name and email sit two levels down, under user and then user again.
            JSONObject userJson = RCAImportUtil.getJsonSafeObject(commentJson, RCA_USER);
            JSONObject subUserJson = RCAImportUtil.getJsonSafeObject(userJson, RCA_USER);
            String userName = RCAImportUtil.getJsonSafeString(subUserJson, RCA_NAME);
            String email = RCAImportUtil.getJsonSafeString(subUserJson, RCA_EMAIL);
            
            // The updated value is read as epoch milliseconds and becomes a Date; a missing value
            // stays null.
            RCAImportUtil.ControlComment controlComment = new RCAImportUtil.ControlComment(commentValue,userName, email, updated != null ? new Date(updated) : null, id);

            // Comments are grouped by control id in the order the service returned them, and are
            // sorted only afterwards.
            List<RCAImportUtil.ControlComment> controlComments = controlCommentMap.get(controlId);
            if ( controlComments == null ) {
                controlComments = new ArrayList<RCAImportUtil.ControlComment>();
                controlCommentMap.put(controlId, controlComments);
            }
            controlComments.add(controlComment);
        }

        // newest comments first
        for ( Long controlId : controlCommentMap.keySet() ) {
            List<RCAImportUtil.ControlComment> commentList = controlCommentMap.get(controlId);
            
            // Sorts newest first and puts undated comments after all dated ones. For example,
            // times 100, null and 300 sort as 300, 100, null. Two nulls compare equal because both
            // references are null.
            Collections.sort(commentList, new Comparator<RCAImportUtil.ControlComment>() {
                @Override
                public int compare(RCAImportUtil.ControlComment o1, RCAImportUtil.ControlComment o2) {
                    if ( o1._updated == null || o2._updated == null )
                        return o1._updated == o2._updated ? 0 : (o1._updated == null ? 1 : -1);
                    return Long.compare(o2._updated.getTime(), o1._updated.getTime());
                }
            });
        }
        
        return controlCommentMap;
    }
}
