/*
 * Declares the tag service contract. It reads tags by id, name or find options, enables and
 * disables one or many tags, creates and updates tags, and associates or disassociates tags with
 * one or many resources. It also reads the tags attached to resources for a label. Every operation
 * takes an AuroraAccessToken first and reports failure as TagServiceException. The interface
 * extends the framework Service, and ITagServiceLocal and ITagServiceRemote extend it as the EJB
 * views that TagServiceBean implements.
 */
package com.ibm.openpages.api.service.ejb.tag;

import com.ibm.openpages.api.configuration.IFindOptions;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.ejb.tag.impl.TagServiceException;
import com.ibm.openpages.api.tag.ITag;
import com.ibm.openpages.api.tag.ITagModel;
import com.ibm.openpages.api.tag.TagList;
import com.openpages.aurora.service.framework.Service;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.repository.ResourceId;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ITagService extends Service {

	ITag getTag(AuroraAccessToken token, Id key) throws TagServiceException;

	ITag getTag(AuroraAccessToken token, String name)
			throws TagServiceException;

	TagList getTags(AuroraAccessToken token, IFindOptions findOptions)
			throws TagServiceException;

	void enableTag(AuroraAccessToken nullToken, Id key) throws TagServiceException;

	void enableTags(AuroraAccessToken nullToken, Set<Id> ids) throws TagServiceException;

	void disableTag(AuroraAccessToken nullToken, Id key) throws TagServiceException;

	void disableTags(AuroraAccessToken nullToken, Set<Id> ids) throws TagServiceException;

	ITag createTag(AuroraAccessToken nullToken, ITag newTag) throws TagServiceException;

	void updateTag(AuroraAccessToken nullToken, ITag tag) throws TagServiceException;

	/**
	 * Attaches existing tags, given by id, to one resource under the given association type.
	 */
	void associateTags(AuroraAccessToken nullToken, Id resouceId,
                       Id associateTypeId, Set<Id> tagIds) throws TagServiceException;

    /**
     * Unlike associateTags, takes tag models instead of ids and returns a set of tag models.
     */
    Set<ITagModel> associateTagsAI(AuroraAccessToken token, Id resouceId,
                                   Id associateTypeId, Set<ITagModel> newTagModels) throws TagServiceException;

	void disassociateTags(AuroraAccessToken nullToken, Id resourceId,
			Set<Id> tagIds) throws TagServiceException;

	/**
	 * Bulk form: removes the given tags from each of the given resources.
	 */
	void disassociateTags(AuroraAccessToken nullToken, Set<Id> resourceIds,
			Set<Id> tagIds) throws TagServiceException;

	void associateTags(AuroraAccessToken nullToken, Set<Id> resourceIds,
			Id associateTypeId, Set<Id> tags) throws TagServiceException;

	List<ITag> getAssociatedTags(AuroraAccessToken nullToken, Id resourceId, Id labelId)
			throws TagServiceException;

	/**
	 * Bulk read: returns each owner's tag list in a map keyed by its ResourceId.
	 */
	Map<ResourceId,List<ITag>> getAssociatedTags(AuroraAccessToken nullToken,
			List<ResourceId> ownerIds, Id labelId) throws TagServiceException;
	
	
}
