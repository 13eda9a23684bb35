package com.ibm.openpages.api.service.ejb.tag.impl;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.configuration.IFindCondition;
import com.ibm.openpages.api.configuration.IFindGroupCondition;
import com.ibm.openpages.api.configuration.IFindInCondition;
import com.ibm.openpages.api.configuration.IFindOptions;
import com.ibm.openpages.api.configuration.IFindSimpleCondition;
import com.ibm.openpages.api.configuration.SortField;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.resource.actions.StringUtil;
import com.ibm.openpages.api.service.local.tag.TagImpl;
import com.ibm.openpages.api.tag.ITag;
import com.ibm.openpages.api.tag.ITagModel;
import com.ibm.openpages.api.tag.TagException;
import com.ibm.openpages.api.tag.TagList;
import com.openpages.aurora.cache.UserGroupCache;
import com.openpages.aurora.common.objectid.TagAssociationTypeId;
import com.openpages.aurora.common.objectid.TagId;
import com.openpages.aurora.service.common.AuroraException;
import com.openpages.aurora.service.common.IllegalOperationException;
import com.openpages.aurora.service.framework.AbstractServiceManager;
import com.openpages.aurora.service.framework.ServiceContext;
import com.openpages.aurora.service.persistence.Criteria;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.PersistenceUtil;
import com.openpages.aurora.service.persistence.PersistentObjectNotFoundException;
import com.openpages.aurora.service.persistence.TaskFailedException;
import com.openpages.aurora.service.persistence.filter.PersistentObjectTask;
import com.openpages.aurora.service.persistence.filter.ResourceTagFilter;
import com.openpages.aurora.service.persistence.store.Tag_;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.aurora.service.security.SecurityUtil;
import com.openpages.sdk.common.IOpenpagesException;
import com.openpages.sdk.repository.ResourceId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads and writes tags and links them to resources, acting under the access token of the service
 * context. Every failure leaves as a TagServiceException, and write methods first mark the
 * transaction rollback-only.
 */
public class TagManager extends AbstractServiceManager {
	
	static final String TAGGING_ADMIN_PERMISSION = "All/SOX/Administration/Tagging";
	
	PersistenceManager _pm = new PersistenceManager(1);
	AuroraAccessToken _token; // the token for the service context
	
	public TagManager(ServiceContext ctx) {
		super(ctx);
		// The token is taken once here, so every later call in this manager acts as this actor.
		_token = ctx.getAccessToken();
	}

	/**
	 * Enable, disable, create and update call this check. Association and read methods do not, so
	 * they need no tagging admin permission.
	 */
	void checkPermission() throws IllegalOperationException {
		if (!SecurityUtil.hasPermission(_token.getActorId(), TAGGING_ADMIN_PERMISSION) )
			throw new IllegalOperationException();
	}
	
	/**
	 * Convert the given exception to a TagServiceException, taking the error code
	 * and parameters from known exception types. A TagServiceException is returned as is.
	 * 
	 * @param e the exception to convert
	 * @return the resulting TagServiceException
	 */
	private TagServiceException wrapException(Exception e) {
		TagServiceException tagException = null;
		
		if (e instanceof OpenPagesException) {
			OpenPagesException ope = (OpenPagesException)e;
			// The error code is narrowed to int to fit the TagServiceException constructor.
			tagException = new TagServiceException((int)ope.getCode().getCode(), ope.getParameters(), ope);
		} 
		else if (e instanceof TagServiceException) {
			tagException = (TagServiceException)e;
		} 
		else if (e instanceof AuroraException) {
			AuroraException ae = (AuroraException)e;
			tagException = new TagServiceException(ae.getErrorCode(), ae.getParameters(), e);
		} 
		else if (e instanceof IOpenpagesException) {
			IOpenpagesException ope = (IOpenpagesException)e;
			tagException = new TagServiceException(ope.getErrorMessage().getErrorCode(), ope.getParameters(), e);
		}  		
		else if (e instanceof TaskFailedException) {
			TaskFailedException ope = (TaskFailedException)e;
			// The task exception itself is dropped; its SQL error code and parameters are kept,
			// with the original cause as the cause.
			tagException = new TagServiceException(ope.getSqlErrorInfo().getExceptionCode(), 
					ope.getSqlErrorInfo().getParameters(), ope.getOriginalCause());
		}  		
		else {
			// Any other exception is wrapped without taking an error code or parameters from it.
			tagException = new TagServiceException(e);
		}
		
		return tagException;
	}

	/**
	 * Get the tag for the given tag ID.
	 * 
	 * @param tagId the Id of the tag
	 * @return the ITag object
	 * @throws TagServiceException
	 */
	public ITag getTag(Id tagId) throws TagServiceException {		
		try {
			Tag_ tag = getTagPO(tagId);
			return buildTagFromPO(tag);
		}
		catch (Exception e) {
			throw wrapException(e);
		}
	}
	
	private Tag_ getTagPO(Id tagId) throws Exception {
		// A missing row becomes error -1701 with the id text as its only parameter. Other errors
		// pass through unchanged.
		try {
			return (Tag_)_pm.getObject("Tag_", Helper.convert(TagId.class, tagId));
		} 
		catch (PersistentObjectNotFoundException e) {
			// tag not found with the given tag id
			throw new TagServiceException(TagException.TAG_NOT_FOUND, 
					Arrays.asList(new Object[]{tagId.toString()}), null);
		}
	}
	
	/**
	 * Get the tag for the given tag name.
	 * 
	 * @param name the name of the tag
	 * @return the ITag object
	 * @throws TagServiceException
	 */
	public ITag getTag(String name) throws TagServiceException {
		try {
			// direct lookup by given name
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The lookup key is upper-cased, so "Audit" and "audit" give the same key. The name
			// must not be null.
			params.put("name", name.toUpperCase());
			Tag_ tag = (Tag_) _pm.getObject("Tag_", params);
			return buildTagFromPO(tag);
		}
		catch (PersistentObjectNotFoundException e) {
			// tag not found with the given name
			throw new TagServiceException(TagException.TAG_NOT_FOUND, 
					Arrays.asList(new Object[]{name}), null);
		}
		catch (Exception e) {
			throw wrapException(e);
		}
	}
	
	/**
	 * Get all tags matching the given find options.
	 * 
	 * @param options   filter options
	 * @return the list of ITag objects
	 * @throws TagServiceException
	 */
	public TagList getTags(IFindOptions options) throws TagServiceException {
		try {
			List<ITag> tags = new ArrayList<ITag>();
			int totalResultCount = 0;
			
			ResourceTagFilter filterObj = new ResourceTagFilter();
			// A page size of Integer.MAX_VALUE turns paging off, and every row up to
			// Integer.MAX_VALUE is requested.
			filterObj.setIsPagingEnabled(options.getResultsPerPage() == Integer.MAX_VALUE ? false : true);
			filterObj.setRetrieveCount(options.getIncludeTotalCount());
	
			if (filterObj.getIsPagingEnabled()) {
				// Rows are numbered from 1 and both ends are included: page 3 with 20 per page
				// asks for rows 41 through 60.
				filterObj.setStartRow((options.getPageNum() - 1) * options.getResultsPerPage() + 1);
				filterObj.setLastRow(options.getPageNum() * options.getResultsPerPage());
			} else {
				filterObj.setLastRow(Integer.MAX_VALUE);
			}
			
			Criteria sortOrder = new Criteria();
			// With no sort fields, tags come oldest first by creation date. Given sort fields are
			// applied in list order.
			if (options.getSortFields() == null) {
				sortOrder.setOrderBy("createdDate", "asc");
			} else {
				for (SortField sortField : options.getSortFields()) {
					sortOrder.setOrderBy(sortField.getName(), sortField.getDirection().toString());
				}
			}			
			
			filterObj.setSortOrder(sortOrder);
			
			Criteria filter = new Criteria();
			if (options.getCondition() != null) {
				// The whole condition is wrapped in its own block so it stays one unit inside the
				// filter.
				filter.openBlock();
				convertCondition(options.getCondition(), filter);
				filter.closeBlock();
			}
			
			filterObj.setFilter(filter);
						
			List<Tag_> poTags = _pm.queryFiltered("Tag_", filterObj);
			if (poTags != null && !poTags.isEmpty()) {
				for (Tag_ poTag : poTags) {
					tags.add(buildTagFromPO(poTag));
				}		

				// Each returned row carries the total match count, so the count on the first row
				// is used. With no rows the total stays 0.
				totalResultCount = poTags.get(0).getCount();
			}
			
			return new TagList(totalResultCount, tags);
		}
		catch (Exception e) {
			throw wrapException(e);
		}
	}

	private ITag buildTagFromPO(Tag_ poTag) throws Exception {
		TagImpl tag = new TagImpl();
		tag.setTagId(new Id(poTag.getTagId().toString()));
		tag.setName(poTag.getName());
		tag.setNormalizedName(poTag.getNormalizedName());
		tag.setDescription(poTag.getDescription());
		tag.setColor(poTag.getColor());
		tag.setIsEnabled(poTag.isEnabled());
		// The creator and modifier ids are resolved to actor names through the user-group cache.
		tag.setCreatedBy(UserGroupCache.getActor(poTag.getCreatedBy()).getName());
		tag.setCreatedDate(poTag.getCreatedDate());
		tag.setModifiedBy(UserGroupCache.getActor(poTag.getModifiedBy()).getName());
		tag.setModifiedDate(poTag.getModifiedDate());					
		return tag;
	}
	
	/**
	 * Enable a tag. A TagServiceException is thrown in the case of failure.
	 * 
	 * @param tagId  the id of the tag object to be enabled
	 * @throws TagServiceException
	 */
	@SuppressWarnings("deprecation")
	public void enableTag(Id tagId) throws TagServiceException {
		try {
			checkPermission();

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("actorId", _token.getActorId());
			// The id text must parse as a long. Otherwise the NumberFormatException is wrapped as
			// a TagServiceException after rollback is set.
			params.put("tagId", new TagId(Long.valueOf(tagId.toString())));
			params.put("isEnabled", true);

			PersistentObjectTask task = new PersistentObjectTask("modifyTag", _token, "Tag_", params);
			_pm.executeTask("Tag_", task, false);
		}
		catch (Exception e) {
			// set rollback
			setRollbackOnly();
			throw wrapException(e);
		}
	}

	/**
	 * Enable multiple tags. A TagServiceException is thrown in the case of failure.
	 * 
	 * @param tagIds	the set of tag Ids
	 * @throws TagServiceException
	 */
	@SuppressWarnings("deprecation")
	public void enableTags(Set<Id> tagIds) throws TagServiceException {
		try {
			checkPermission();

			// One modify task runs per tag. The first failure stops the loop and marks the
			// transaction rollback-only, which also covers tags already handled. An empty set
			// still checks permission but changes nothing.
			for (Id id : tagIds) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("actorId", _token.getActorId());
				params.put("tagId", new TagId(Long.valueOf(id.toString())));
				params.put("isEnabled", true);

				PersistentObjectTask task = new PersistentObjectTask("modifyTag", _token, "Tag_", params);
				_pm.executeTask("Tag_", task, false);
			}
		}
		catch (Exception e) {
			// set rollback
			setRollbackOnly();
			throw wrapException(e);
		}
	}

	/**
	 * Disable a tag. A TagServiceException is thrown in the case of failure.
	 * 
	 * @param tagId  the id of the tag object to be disabled
	 * @throws TagServiceException
	 */
	@SuppressWarnings("deprecation")
	public void disableTag(Id tagId) throws TagServiceException {
		try {
			checkPermission();

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("actorId", _token.getActorId());
			params.put("tagId", new TagId(Long.valueOf(tagId.toString())));
			params.put("isEnabled", false);

			PersistentObjectTask task = new PersistentObjectTask("modifyTag", _token, "Tag_", params);
			_pm.executeTask("Tag_", task, false);
		}
		catch (Exception e) {
			// set rollback
			setRollbackOnly();
			throw wrapException(e);
		}
	}

	/**
	 * Disable multiple tags. A TagServiceException is thrown in the case of failure.
	 * 
	 * @param tagIds	the set of tag Ids
	 * @throws TagServiceException
	 */
	@SuppressWarnings("deprecation")
	public void disableTags(Set<Id> tagIds) throws TagServiceException {
		try {
			checkPermission();

			// Same per-tag loop as enableTags: the first failure stops it and marks the
			// transaction rollback-only.
			for (Id id : tagIds) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("actorId", _token.getActorId());
				params.put("tagId", new TagId(Long.valueOf(id.toString())));
				params.put("isEnabled", false);

				PersistentObjectTask task = new PersistentObjectTask("modifyTag", _token, "Tag_", params);
				_pm.executeTask("Tag_", task, false);
			}
		}
		catch (Exception e) {
			// set rollback
			setRollbackOnly();
			throw wrapException(e);
		}
	}

	/**
	 * Create a tag.
	 * 
	 * @param newTag The new tag object to create
	 * @return the result as an Tag object
	 * @throws TagServiceException
	 */
	public ITag createTag(ITag newTag) throws TagServiceException {
		return createTag(newTag, true);
	}
	
	@SuppressWarnings("deprecation")
	private ITag createTag(ITag newTag, boolean checkPermission) throws TagServiceException {
		try {
			if (checkPermission)
				checkPermission();
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("actorId", _token.getActorId());
			params.put("name", newTag.getName());
			params.put("description", newTag.getDescription());
			params.put("color", newTag.getColor());
			params.put("isEnabled", newTag.isEnabled());

			PersistentObjectTask task = new PersistentObjectTask("addTag", _token, "Tag_", params);
			Tag_ tag = (Tag_)_pm.executeTask("Tag_", task);
			return buildTagFromPO(tag);
		}
		catch (Exception e) {
			// set rollback; without the permission check the caller decides on rollback
			if (checkPermission)
				setRollbackOnly();
			throw wrapException(e);
		}
	}
	
	/**
	 * Update a tag.
	 * 
	 * @param tag The tag object to update
	 * @throws TagServiceException
	 */
	@SuppressWarnings("deprecation")
	public void updateTag(ITag tag) throws TagServiceException {
		try {
			checkPermission();
			
			// The stored tag is read first, so a missing id fails with -1701 before any change. It
			// also supplies the values to compare against.
			Tag_ tagPO = getTagPO(tag.getTagId());

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("actorId", _token.getActorId());
			params.put("tagId", new TagId(Long.valueOf(tag.getTagId().toString())));
			// Only fields that differ from the stored tag are sent. If nothing changed, the task
			// gets just the actor and the tag id.
			if (!StringUtil.equals(tagPO.getName(), tag.getName()))
				params.put("name", tag.getName());
			if (!StringUtil.equals(tagPO.getDescription(), tag.getDescription()))
				params.put("description", tag.getDescription());
			if (!StringUtil.equals(tagPO.getColor(), tag.getColor()))
				params.put("color", tag.getColor());
			if (tagPO.isEnabled() != tag.isEnabled()) {
				params.put("isEnabled", tag.isEnabled());
			}
			
			PersistentObjectTask task = new PersistentObjectTask("modifyTag", _token, "Tag_", params);
			_pm.executeTask("Tag_", task);
		}
		catch (Exception e) {
			// set rollback
			setRollbackOnly();
			throw wrapException(e);
		}
	}

	/**
	 * Associate tags with an object under one tag association type.
	 * 
	 * @param resourceId The source resource Id
	 * @param tagAssociateTypeId The tag association type Id
	 * @param tagIds the set of specified tags to associate
	 */
	@SuppressWarnings("deprecation")
	public void associateTags(Id resourceId, Id tagAssociateTypeId, Set<Id> tagIds) throws TagServiceException {
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("actorId", _token.getActorId());

			// A single resource id is sent as the whole resourceIds list.
			params.put("resourceIds", resourceId.toString());
			params.put("associateTypeId", new TagAssociationTypeId(Long.valueOf(tagAssociateTypeId.toString())));
			
			List<String> associateTagIds = new ArrayList<String>();
			for (Id tagId : tagIds) {
				associateTagIds.add(tagId.toString());
			}
			
			// Ids are joined with "," and no spaces, e.g. "101,102". An empty set gives an empty
			// string.
			params.put("associateTagIds", String.join(",", associateTagIds));

			PersistentObjectTask task = new PersistentObjectTask("tagsAssociateDisassociate", _token, "Tag_", 
						params);

			_pm.executeTask("Tag_", task);
		}
		catch (Exception e) {
			// set rollback
			setRollbackOnly();
			throw wrapException(e);
		}
	}

	/**
	 * Associate tags with an object under one tag association type. Tag models without
	 * an id are created first; if a tag with that name already exists, it is used instead.
	 * 
	 * @param resourceId The source resource Id
	 * @param tagAssociateTypeId The tag association type Id
	 * @param tagModels the set of tag models to associate
	 * @return the tag models, each with its tag id set
	 */
	@SuppressWarnings("deprecation")
	public java.util.Set<ITagModel> associateTagsAI(Id resourceId, Id tagAssociateTypeId, 
			java.util.Set<ITagModel> tagModels) throws TagServiceException {
		try {
			// The returned set holds every input model, each with its id filled in.
			Set<ITagModel> tagModelSet = new HashSet<ITagModel>(tagModels.size());
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("actorId", _token.getActorId());

			params.put("resourceIds", resourceId.toString());
			params.put("associateTypeId", new TagAssociationTypeId(Long.valueOf(tagAssociateTypeId.toString())));
			
			List<String> associateTagIds = new ArrayList<String>();
			for (ITagModel tagModel : tagModels) {			
				// Models that already have an id are associated as given, with no check that the
				// tag exists.
				if (tagModel.getId() != null) {
					associateTagIds.add(tagModel.getId().toString());
					tagModelSet.add(tagModel);
					continue;
				}
				
				try {
					// create tag
					ITag tag = new TagImpl();
					tag.setName(tagModel.getName());
					tag.setIsEnabled(true); // default to enabled
					// The new tag is created without the permission check and is always enabled.
					tag = createTag(tag, false); 

					// add to the associate set
					associateTagIds.add(tag.getTagId().toString());
					tagModel.setId(tag.getTagId());
				} catch (TagServiceException e) {
					// Error -1700 is taken to mean the name is already in use, so the existing tag
					// found by name is associated instead. Any other error aborts the whole call.
					if (e.getErrorMessage().getErrorCode() == TagException.TAG_ALREADY_EXIST) {
						ITag tag = getTag(tagModel.getName());
						tagModel.setId(tag.getTagId());
						associateTagIds.add(tag.getTagId().toString());					
					} else {
						// something happened, exit the method altogether
						throw e;
					}
				}
			
				tagModelSet.add(tagModel);				
			}
			
			// All tags, whether given or newly created, go out in one association task.
			params.put("associateTagIds", String.join(",", associateTagIds));

			PersistentObjectTask task = new PersistentObjectTask("tagsAssociateDisassociate", _token, "Tag_", 
						params);

			_pm.executeTask("Tag_", task);

			return tagModelSet;
			
		}
		catch (Exception e) {
			// set rollback
			setRollbackOnly();
			throw wrapException(e);
		}
	}

	/**
	 * Associate multiple resources with tags under one tag association type.
	 * 
	 * @param resourceIds the set of source resources
	 * @param tagAssociateTypeId The tag association type Id
	 * @param tagIds the set of specified tags to associate
	 */
	@SuppressWarnings("deprecation")
	public void associateTags(java.util.Set<Id> resourceIds, Id tagAssociateTypeId, Set<Id> tagIds) 
			throws TagServiceException {
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("actorId", _token.getActorId());

			List<String> associateResourceIds = new ArrayList<String>();
			for (Id resourceId : resourceIds) {
				associateResourceIds.add(resourceId.toString());
			}
			// Every listed resource gets every listed tag in a single task.
			params.put("resourceIds", String.join(",", associateResourceIds));
			params.put("associateTypeId", new TagAssociationTypeId(Long.valueOf(tagAssociateTypeId.toString())));
			
			List<String> associateTagIds = new ArrayList<String>();
			for (Id tagId : tagIds) {
				associateTagIds.add(tagId.toString());
			}
			params.put("associateTagIds", String.join(",", associateTagIds));

			PersistentObjectTask task = new PersistentObjectTask("tagsAssociateDisassociate", _token, "Tag_", 
						params);

			_pm.executeTask("Tag_", task);
		}
		catch (Exception e) {
			// set rollback
			setRollbackOnly();
			throw wrapException(e);
		}
	}

	/**
	 * Disassociate tags from an object.
	 * 
	 * @param resourceId The source resource Id
	 * @param tagIds the set of specified tags to disassociate
	 */
	@SuppressWarnings("deprecation")
	public void disassociateTags(Id resourceId, Set<Id> tagIds) throws TagServiceException {
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("actorId", _token.getActorId());

			// This uses the same task as association, told apart by the disassociateTagIds key and
			// by having no associateTypeId.
			params.put("resourceIds", resourceId.toString());
			
			List<String> disassociateTagIds = new ArrayList<String>();
			for (Id tagId : tagIds) {
				disassociateTagIds.add(tagId.toString());
			}
			
			params.put("disassociateTagIds", String.join(",", disassociateTagIds));

			PersistentObjectTask task = new PersistentObjectTask("tagsAssociateDisassociate", _token, "Tag_", 
						params);

			_pm.executeTask("Tag_", task);
		}
		catch (Exception e) {
			// set rollback
			setRollbackOnly();
			throw wrapException(e);
		}
	}

	/**
	 * Disassociate tags from multiple objects.
	 * 
	 * @param resourceIds the set of source resources
	 * @param tagIds the set of specified tags to disassociate
	 */
	@SuppressWarnings("deprecation")
	public void disassociateTags(Set<Id> resourceIds, Set<Id> tagIds) throws TagServiceException {
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("actorId", _token.getActorId());

			List<String> disassociateResourceIds = new ArrayList<String>();
			for (Id resourceId : resourceIds) {
				disassociateResourceIds.add(resourceId.toString());
			}
			params.put("resourceIds", String.join(",", disassociateResourceIds));
			
			List<String> disassociateTagIds = new ArrayList<String>();
			for (Id tagId : tagIds) {
				disassociateTagIds.add(tagId.toString());
			}
			
			params.put("disassociateTagIds", String.join(",", disassociateTagIds));

			PersistentObjectTask task = new PersistentObjectTask("tagsAssociateDisassociate", _token, "Tag_", 
						params);

			_pm.executeTask("Tag_", task);
		}
		catch (Exception e) {
			// set rollback
			setRollbackOnly();
			throw wrapException(e);
		}
	}

	/**
	 * Get the tags associated to an object.
	 * 
	 * @param resourceId The source resource Id
	 * @param labelId The tag label Id
	 */
	public List<ITag> getAssociatedTags(Id resourceId, Id labelId) throws TagServiceException {
		try {
			Criteria c = new Criteria();
			c.addCondition("resourceId", "=", resourceId.toString());
			c.addCondition("labelId", "=", labelId.toString());
			c.setOrderBy("name");
			
			List<Tag_> tagPOs = _pm.query("Tag_", c);
			List<ITag> tags = new ArrayList<ITag>();
			for (Tag_ tagPO : tagPOs) {
				tags.add(buildTagFromPO(tagPO));
			}
				
			return tags;
		}
		catch (Exception e) {
			// set rollback
			setRollbackOnly();
			throw wrapException(e);
		}
	}

	/**
	 * Get the tags associated to the specified objects.
	 * 
	 * @param resourceIds the list of source resources
	 * @param labelId The tag label Id
	 */
	public java.util.Map<ResourceId, List<ITag>> getAssociatedTags(List<ResourceId> resourceIds, Id labelId) 
			throws TagServiceException {
		try {
			Map<ResourceId, List<ITag>> tagMap = new HashMap<ResourceId, List<ITag>>();
			// An empty list returns an empty map without running a query.
			if (resourceIds.size() > 0) {
				StringBuilder idStr = new StringBuilder();
				for (ResourceId resourceId : resourceIds) {
					if (idStr.length() > 0) {
						idStr.append(", ");
					}
					idStr.append(resourceId.toString());
				}
				// The ids become an in-list such as "(11, 12)".
				idStr.insert(0, "(");
				idStr.append(")");
				
				Criteria c = new Criteria();
				c.addCondition("resourceId", "in", idStr.toString());
				c.addCondition("labelId", "=", labelId.toString());
				c.setOrderBy("name");
				
				List<Tag_> tagPOs = _pm.query("Tag_", null, c, true);
				for (Tag_ tagPO : tagPOs) {
					// Results are grouped by resource. Resources with no tags get no entry, and
					// each list keeps the name order from the query.
					ResourceId resourceId = tagPO.getResourceId();
					if (!tagMap.containsKey(resourceId)) {
						tagMap.put(resourceId, new ArrayList<ITag>());
					}
					List<ITag> tags = tagMap.get(resourceId);
					tags.add(buildTagFromPO(tagPO));
				}
			}
				
			return tagMap;
		}
		catch (Exception e) {
			// set rollback
			setRollbackOnly();
			throw wrapException(e);
		}
	}
	
	/**
	 * Convert an IFindCondition object to a corresponding filter criteria object
	 * 
	 * @param condition  the filter condition
	 * @param criteria   the criteria object to add filters to
	 */
	static void convertCondition(IFindCondition condition, Criteria criteria) {
		switch (condition.getType()) {
		// The children of a group are all joined by the group's one operator, "and" or "or",
		// inside their own block. Nested groups recurse.
		case Group: {
			IFindGroupCondition gCond = (IFindGroupCondition) condition;
			criteria.openBlock();
			boolean first = true;
			for (IFindCondition childCondition : gCond.getConditions()) {
				if (first) {
					first = false;
				} else {
					criteria.addAndOrFlag(
							gCond.getLogicalOperator().equals(IFindGroupCondition.LogicalOp.And)? "and" : "or");
				}
				convertCondition(childCondition, criteria);
			}
			criteria.closeBlock();
			break;
		}
		case In: {
			IFindInCondition inCond = (IFindInCondition) condition;
			String attributeName = inCond.getAttribute();
			boolean invert = inCond.isInvertMatch();
			StringBuilder valueStr = new StringBuilder();
			// Each value is rendered by the data type util. An empty value list gives "()".
			for (Object v : inCond.getValues()) {
				if (valueStr.length() > 0) {
					valueStr.append(", ");
				}
				valueStr.append(PersistenceUtil.getDataTypeUtil().objectToWhereClauseValue(v));
			}
			valueStr.insert(0, "(");
			valueStr.append(")");
			criteria.addCondition(attributeName, (invert ? "not in" : "in"), valueStr.toString());
			break;
		}
		case Simple: {
			IFindSimpleCondition sCond = (IFindSimpleCondition) condition;
			String attributeName = sCond.getAttribute();
			boolean invert = sCond.isInvertMatch();
			String value = sCond.getValue();
			
			String op = null;
			// booleans are stored as 'Y'/'N'; name and description are compared case-insensitively
			switch (sCond.getAttribute()) {
				case "isEnabled":
					// Any value other than "true", ignoring case, counts as false and matches 'N'.
					value = Boolean.valueOf(value)?"'Y'":"'N'";
					break;
				case "name":
				case "description":
					// Like is a substring match: "risk" becomes UPPER('%risk%'). Equals compares
					// against the whole upper-cased, escaped value.
					value = sCond.getRelationalOperator().equals(IFindSimpleCondition.RelationalOp.Like) ?
						"UPPER('%" + PersistenceUtil.getDataTypeUtil().getEscapedString(value) + "%')" : 
						"UPPER('" + PersistenceUtil.getDataTypeUtil().getEscapedString(value) + "')" ;
					break;
				default:
					// A null value is passed on as null, without quotes.
					if (value != null) {
						value = "'" + PersistenceUtil.getDataTypeUtil().getEscapedString(value) + "'";
					}
					break;
			}
			if (op == null) {
				// Equals maps to "=" or "<>". Every other operator maps to "like" or "not like".
				op = (invert ? 
					(sCond.getRelationalOperator().equals(IFindSimpleCondition.RelationalOp.Equals) ? "<>" : "not like" ) :
					(sCond.getRelationalOperator().equals(IFindSimpleCondition.RelationalOp.Equals) ? "=" : "like" )	 );
			}

			criteria.addCondition(attributeName, op, value, true);
			break;
		}
		}
	}
}
