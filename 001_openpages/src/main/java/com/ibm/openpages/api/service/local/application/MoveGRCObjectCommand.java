package com.ibm.openpages.api.service.local.application;

import com.ibm.openpages.api.InvalidArgumentException;
import com.ibm.openpages.api.application.MoveConflictBehavior;
import com.ibm.openpages.api.application.MoveObjectOptions;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.resource.actions.ObjectTypeUtil;
import com.openpages.aurora.util.StringUtil;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.common.TransactionWrapper;
import com.openpages.sdk.i18n.I18NContentTypeString;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.metadata.ContentTypeAssociationMap;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.ContentTypeNotFoundException;
import com.openpages.sdk.metadata.ContentTypeSummary;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.MoveOptions;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceNotFoundException;
import com.openpages.sdk.repository.ResourceSet;
import com.openpages.sdk.repository.SetId;
import com.openpages.sdk.security.Group;
import com.openpages.sdk.security.SecurityService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs inside TransactionWrapper. Both validations cover every child before any move starts, so a
 * rejected request moves nothing.
 */
final class MoveGRCObjectCommand implements TransactionWrapper.Command {

	/**
	 * MessageFormat turns the doubled single quotes into literal quotes. {0} gets the
	 * comma-separated labels of the rejected child types and {1} gets the parent type label.
	 */
	private static final String INVALID_TYPE_MESSAGE =
			"Objects you have requested to move of types ''{0}'' cannot be associated with the parent of type ''{1}''.";

	private final Id _parentObjectId;
	private final List<Id> _childrenToMove;
	private final MoveObjectOptions _moveOptions;
	private final OpenpagesSession _session;
	private static Logger logger = LogManager.getLogger(MoveGRCObjectCommand.class.getName());
	/**
	 * Same separator that execute puts between an entity's name and its id to form the entity's
	 * group name.
	 */
	public static final String HIER_GROUP_NAME_SEPARATOR="^";
	public static final String HIER_ROOT_GROUP = "Security Domains";

	/**
	 * Default constructor.
	 *
	 * @param parentObject The parent form object.
	 * @param childrenToMove The objects to associate with parent.
	 * @param moveOptions options for the move.
	 * @param session a valid Session
	 */
	protected MoveGRCObjectCommand(final Id parentObject, final List<Id> childrenToMove, final MoveObjectOptions moveOptions, final OpenpagesSession session) {
		_parentObjectId = parentObject;
		_childrenToMove = childrenToMove;
		_moveOptions = moveOptions;
		_session = session;
	}

	/* (non-Javadoc)
	 * @see com.openpages.sdk.common.TransactionWrapper.Command#execute()
	 */
	@Override
	public void execute() throws Exception {
		RepositoryService rs = _session.getRepositoryService();
		SecurityService ss = _session.getSecurityService();
		MetaDataService ms = _session.getMetaDataService();
		I18NService i18s = _session.getI18NService();

		//Get the default resource set
		ResourceSet defaultSet = ApplicationUtils.getDefaultResourceSet(rs);
		SetId defaultSetId = defaultSet.getSetId();

		ResourceId parentObjectResourceId = Helper.convert(ResourceId.class, _parentObjectId);
		List<ResourceId> childResourceIds = new ArrayList<ResourceId>();

		//Create list of sdk child resource Ids from the API Id
		for (Id childObject : _childrenToMove) {
			ResourceId newSDKResourceId = Helper.convert(ResourceId.class, childObject);
			childResourceIds.add(newSDKResourceId);
		}

		//Begin validation
		//Pre-Validate for parent/child relationship for any folders being moved
		preValidateMoveForFolders(rs, parentObjectResourceId, childResourceIds);

		preValidateMoveForAssociationTypes(rs, ms, i18s, parentObjectResourceId, childResourceIds);
		//End validation

		//Create SDK Move Options
		MoveOptions sdkMoveOptions = convertToSDKMoveOptions();
		ResourceId resourceId = null;

		// Each child is converted from the original Id list again; the earlier converted list is
		// used only for validation.
		for (Id childObject : _childrenToMove){
			//Move Resource
			resourceId = Helper.convert(ResourceId.class, childObject);
			logger.debug("Moving source: "+resourceId+" to parent: "+parentObjectResourceId);
			//check for an entity
		    ContentTypeId contentTypeId = rs.getContentType(resourceId).getContentTypeId();
		    // Only business entities get the group lookup and the cache refresh below.
		    boolean isEntity=ObjectTypeUtil.isBusinessEntity(contentTypeId, _session);
		    ResourceId originalParentEntityId=null;
		    if (isEntity==true)	{
		    	//find the original parent of the entity
			    Resource resource = rs.getResource(resourceId);
			    // The entity's group name is its resource name without extension, then "^", then
			    // its id. For example, "North.txt" with id 1234 gives "North^1234".
			    String parentName = StringUtil.removeExtension(resource.getName()) + "^" + resource.getResourceId().getId();
			    Group entityGroup = ss.getGroupWithoutMembers(parentName);
			    List groups = entityGroup.getGroups();
			    // The first parent group is read before the move, so it still names the entity's
			    // old parent. If the group has no parent groups, get(0) throws and the loop stops,
			    // leaving earlier children already moved.
			    Group parentGroup = (Group)groups.get(0);
			    originalParentEntityId=parentGroup.getContextResourceId();
		    }
			rs.moveAssociatedResource(defaultSetId, resourceId, parentObjectResourceId, sdkMoveOptions);

			//If the entity was changed refresh cached user for the old and new managed entities
			if (isEntity){
				// Cached actors are refreshed for both the new and the old parent contexts,
				// because membership under both has changed.
				ss.refreshCachedActorsWithContext(parentObjectResourceId);
				ss.refreshCachedActorsWithContext(originalParentEntityId);
			}
		}
	}

	/**
	 * Maps the API conflict behavior to the SDK's numeric code. ERROR, a null behavior and any
	 * unlisted behavior all get the same code.
	 */
	private MoveOptions convertToSDKMoveOptions() {
		MoveOptions sdkMoveOptions = new MoveOptions();

		int sdkConflictResolution;
		if(MoveConflictBehavior.ERROR.equals(_moveOptions.getConflictBehavior())){
			sdkConflictResolution = 4;
		}
		else if(MoveConflictBehavior.OVERWRITE.equals(_moveOptions.getConflictBehavior())){
			sdkConflictResolution = 1;
		}
		else if(MoveConflictBehavior.USEEXISTING.equals(_moveOptions.getConflictBehavior())){
			sdkConflictResolution = 2;
		}
		else{
			sdkConflictResolution = 4;
		}
		sdkMoveOptions.setConflictResolution(sdkConflictResolution);

		//Include the requested child content types in the move
		if(_moveOptions.isChildrenTypesDefined()){
			for(ITypeDefinition objectType : _moveOptions.getChildrenTypesToMove()){
				ContentTypeId sdkContentTypeId = Helper.convert(ContentTypeId.class, objectType.getId());
				sdkMoveOptions.includeContentType(sdkContentTypeId);
			}
		}

		return sdkMoveOptions;
	}

	/**
	 *
	 * @param parentObjectId sdk resourceId of parent the resources are being moved to
	 * @param childResourceIds sdk resourceId of child resources being moved to parent
	 *
	 *
	 * @throws OpenpagesSessionException
	 * @throws OpenpagesServiceException
	 * @throws AccessDeniedException
	 * @throws ContentTypeNotFoundException
	 * @throws ResourceNotFoundException
	 *
	 * @throws InvalidArgumentException
	 *
	 */
	private void preValidateMoveForAssociationTypes(RepositoryService rs, MetaDataService ms, I18NService i18s,
			ResourceId parentObjectId, List<ResourceId> childResourceIds) throws OpenpagesSessionException,
			OpenpagesServiceException, AccessDeniedException, ContentTypeNotFoundException, ResourceNotFoundException,
			Exception, InvalidArgumentException {
		//Pre=validate resources being moved are valid association types of the target parent
		//Get parent content type
		ContentTypeSummary parentContentType = rs.getContentType(parentObjectId);
		// A child is accepted only if its content type is in the parent type's allowed child list.
		ContentTypeAssociationMap contentTypeAssociations = ms.getContentTypeAssociations();

		//Get child content types allowed
		List<ContentTypeId> validChildTypes = contentTypeAssociations
						.getChildContentTypes(parentContentType.getContentTypeId());

		//Find which ids are not allowed and get the content type
		Map<ResourceId, ContentTypeId> invalidChildResources = new HashMap<ResourceId, ContentTypeId>();
		ContentTypeSummary childContentType;
		ContentTypeId childContentTypeId;
		for (ResourceId resourceId : childResourceIds) {
			childContentType = rs.getContentType(resourceId);
			childContentTypeId = childContentType.getContentTypeId();
			if (!validChildTypes.contains(childContentType.getContentTypeId())) {
				// Keyed by resource id, so a child listed twice is reported once.
				invalidChildResources.put(resourceId, childContentTypeId);
			}
		}

		//If there are invalid types throw the exception
		if (invalidChildResources.size() > 0) {
			String parentName = getContentTypeLabel(i18s, parentContentType.getContentTypeId());
			String childIds = getContentTypeIdsAsList(invalidChildResources, i18s);

			String errorMessage = MessageFormat.format(INVALID_TYPE_MESSAGE, childIds, parentName);
			InvalidArgumentException error = new InvalidArgumentException(errorMessage);
			throw error;
		}
	}

	/**
	 * @param rs
	 * @param parentObjectId
	 * @param childResourceIds
	 * @throws OpenpagesSessionException
	 * @throws OpenpagesServiceException
	 * @throws AccessDeniedException
	 * @throws ResourceNotFoundException
	 * @throws InvalidArgumentException
	 */
	private void preValidateMoveForFolders(RepositoryService rs, ResourceId parentObjectId,
			List<ResourceId> childResourceIds) throws OpenpagesSessionException,
			OpenpagesServiceException, AccessDeniedException, ResourceNotFoundException,
			InvalidArgumentException {
		//Pre-Validate for parent/child relationship for any folders being moved
		//Parent object cannot be a folder
		if (rs.isFolder(parentObjectId)) {
			// The parent is checked before any child. A folder parent throws
			// IllegalArgumentException, not the InvalidArgumentException used for folder children.
			throw new IllegalArgumentException("parentObjectId must be an IGRCObject not a Folder");
		}

		//Get the GRC Objects and not the folders ids
		List<ResourceId> invalidResourceIds = new ArrayList<ResourceId>();
		// Every folder is collected so that the message lists all of them, not only the first.
		for (ResourceId resourceId : childResourceIds) {
			if (rs.isFolder(resourceId)) {
				invalidResourceIds.add(resourceId);
			}
		}

		//If there are any folders input throw an error with the folder ids
		if (invalidResourceIds.size() > 0) {
			throw new InvalidArgumentException("childrenToMove must be IGRCObjects not Folders. Folder Ids: "
					+ invalidResourceIds);
		}
	}

	/**
	 * @param i18s
	 * @param contentTypeId
	 * @return the localized singular label of the content type, or null
	 * @throws OpenpagesSessionException
	 * @throws OpenpagesServiceException
	 */
	private String getContentTypeLabel(I18NService i18s, ContentTypeId contentTypeId)
			throws OpenpagesSessionException, OpenpagesServiceException {
		//Get the localized label, the service returns a generic object so we must cast
		I18NContentTypeString contentTypeString = (I18NContentTypeString) i18s.getObjectString(contentTypeId,
				_session.getLocaleId());
		// Returns null when the service has no string for the type. The error message then shows
		// the text "null".
		String parentName = contentTypeString == null ? null : contentTypeString.getSingularLabel();
		return parentName;
	}

	/**
	 * @param invalidChildResources
	 * @param i18s
	 * @return comma separated labels of the distinct content types
	 * @throws Exception
	 */
	private String getContentTypeIdsAsList(Map<ResourceId, ContentTypeId> invalidChildResources, I18NService i18s)
			throws Exception {
		Collection<ContentTypeId> cTypeIds = invalidChildResources.values();
		//Filter the content id values so there are only the unquie content type ids in the collection
		HashSet<ContentTypeId> setOfInvalidIds = new HashSet<ContentTypeId>(cTypeIds);

		StringBuffer sb = new StringBuffer();
		boolean firstEntry = true;

		//Go through each entry and get the content type string and append with commas seperating
		for (ContentTypeId contentTypeId : setOfInvalidIds) {
			String contentTypeLabel = getContentTypeLabel(i18s, contentTypeId);

			if (firstEntry) {
				firstEntry = false;
			}
			else {
				// Labels are joined with a bare comma and no space, for example "Risk,Control".
				sb.append(",");
			}
			sb.append(contentTypeLabel);
		}

		return sb.toString();
	}

}
