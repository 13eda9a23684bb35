/*
 * Declares the same tag operations as ITagService, with the same parameters except the leading
 * AuroraAccessToken. Each method mirrors the service method of the same name and also fails with
 * TagServiceException, so the two interfaces must change together.
 */
package com.ibm.openpages.api.service.ejb.tag;

import com.ibm.openpages.api.configuration.IFindOptions;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.ejb.tag.impl.TagServiceException;
import com.ibm.openpages.api.tag.ITag;
import com.ibm.openpages.api.tag.ITagModel;
import com.ibm.openpages.api.tag.TagList;
import com.openpages.sdk.repository.ResourceId;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ITagServiceDelegate {
	ITag getTag(Id key) throws TagServiceException;

	ITag getTag(String name) throws TagServiceException;

	TagList getTags(IFindOptions findOptions) throws TagServiceException;

	void enableTag(Id key) throws TagServiceException;

	void enableTags(Set<Id> ids) throws TagServiceException;

	void disableTag(Id key) throws TagServiceException;

	void disableTags(Set<Id> ids) throws TagServiceException;

	ITag createTag(ITag newTag) throws TagServiceException;

	void updateTag(ITag tag) throws TagServiceException;

	/**
	 * Single-resource form; the overload below applies the same association type and tag ids to a
	 * set of resources.
	 */
	void associateTags(Id resouceId, Id associateTypeId,
			Set<Id> tagIds) throws TagServiceException;

    /**
     * The only operation that takes tag models rather than ids, and it returns a set of models.
     */
    Set<ITagModel> associateTagsAI(Id resouceId, Id associateTypeId,
                                   Set<ITagModel> tags) throws TagServiceException;

	void associateTags(Set<Id> resouceIds, Id associateTypeId,
			Set<Id> tagIds) throws TagServiceException;

	void disassociateTags(Id resourceId, Set<Id> tagIds)
			throws TagServiceException;

	void disassociateTags(Set<Id> resourceIds, Set<Id> tagIds)
			throws TagServiceException;

	List<ITag> getAssociatedTags(Id resourceId, Id labelId)
			throws TagServiceException;

	/**
	 * Returns a map from each requested owner id to its tag list for the label.
	 */
	Map<ResourceId, List<ITag>> getAssociatedTags(List<ResourceId> ownerIds,
			Id labelId) throws TagServiceException;

}
