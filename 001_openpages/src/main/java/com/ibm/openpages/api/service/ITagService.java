package com.ibm.openpages.api.service;

import com.ibm.openpages.api.configuration.IFindOptions;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.ejb.tag.impl.TagServiceException;
import com.ibm.openpages.api.tag.ITag;
import com.ibm.openpages.api.tag.ITagFactory;
import com.ibm.openpages.api.tag.ITagModel;
import com.ibm.openpages.api.tag.TagList;
import com.openpages.sdk.repository.ResourceId;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *<p> *<code>ITagService</code> is SDK interface that allows for creating, updating and fetching Tag Models in OpenPages
 */

public interface ITagService {
    /**
     * Provides the factory for building tag objects to pass to createTag and updateTag. Lookups by
     * Id or name return null for a tag that is missing or deleted rather than throwing, so callers
     * must check for null. Every method in this service declares the checked TagServiceException.
     * getTags with no filter set returns every tag. Association comes in several overloads. The
     * plain Set-to-Set form expects the caller to enforce the limit of 50 for async processing.
     * The overloads that take an object type put no cap on how many tags are linked.
     * associateTagsAI creates the passed tag models unconditionally and returns them with their
     * ids filled in.
     */
    public ITagFactory getTagFactory();

    /**
     * Returns a tag model with the desired Id. Returns null if the tag for the given ID is not found or deleted.
     *
     * @param tagId
     * @return
     * @throws TagServiceException
     */
    public ITag getTag(Id tagId) throws TagServiceException;

    /**
     * Returns a tag model with the desired name. Returns null if the tag for the given name is not found or deleted.
     *
     * @param name
     * @return
     * @throws TagServiceException
     */
    public ITag getTag(String name) throws TagServiceException;

    /**
     * Returns a list of tag models according to a filter
     * If the parameters are null, all tags will be returned.
     *
     * @param findOptions A find options object that defines sort and other filter options and sorting.
     * @return
     * @throws TagServiceException
     */
    public TagList getTags(IFindOptions findOptions) throws TagServiceException;

    /**
     * Enables a tag for the given tag Id
     *
     * @param tagId
     * @throws TagServiceException
     */
    public void enableTag(Id tagId) throws TagServiceException;

    /**
     * Enables tags for a given list of tag Id's
     *
     * @param tagIds
     * @throws TagServiceException
     */
    public void enableTags(Set<Id> tagIds) throws TagServiceException;

    /**
     * Disables a tag for the given tag Id
     *
     * @param tagId
     * @throws TagServiceException
     */
    public void disableTag(Id tagId) throws TagServiceException;

    /**
     * Disables tags for a given list of tag Id's
     *
     * @param tagIds
     * @throws TagServiceException
     */
    public void disableTags(Set<Id> tagIds) throws TagServiceException;

    /**
     * Creates a new tag in OpenPages and returns the newly created tag.
     *
     * @param tag
     * @return
     * @throws TagServiceException
     */
    public ITag createTag(ITag tag) throws TagServiceException;

    /**
     * This will update the tag in OpenPages including the enabled/disabled state.
     *
     * @param tag The tag to be saved.
     * @throws TagServiceException
     */
    public void updateTag(ITag tag) throws TagServiceException;

    /**
     * Associates tags to a single object. This method accepts a set of tag ids.
     *
     * @param objectId Object Id to add the tag association for
     * @param tagIds   List of tags to associate
     * @throws TagServiceException
     */
    public void associateTags(Id objectId, Set<Id> tagIds) throws TagServiceException;

    /**
     * AI Specific method that accepts Tag Models and returns Tag models with ids populated
     * This method assumes that the AI Tag Models objects are definitively needed to be created in the system
     *
     * @param objectId         GRCObject Id to perform tag update operation
     * @param tagModelToUpdate List of tag models to associate the tag model ids
     * @return The tag models with Id populated
     * @throws TagServiceException
     */
    public Set<ITagModel> associateTagsAI(Id objectId, Set<ITagModel> tagModelToUpdate) throws TagServiceException;


    /**
     * Associate a set of tag id's to a set of object Ids.
     * Limits > 50 for Async processing will be enforced by the caller
     *
     * @param objectIds Object Ids
     * @param tagIds    Tag Ids
     * @throws TagServiceException
     */
    public void associateTags(Set<Id> objectIds, Set<Id> tagIds) throws TagServiceException;

    /**
     * Associate a set of tag id's to a single object ID.
     * Supports apps to define custom logic in their service
     * Currently does not enforce any constraint on the maximum number of tags which can be associated.
     * Doing so can increase your risk of creating a performance bottleneck
     *
     * @param objectId GRC Object instance Id
     * @param objectType Object type id
     * @param tagIds    Tag Ids
     * @throws TagServiceException
     */
    public void associateTags(Id objectId, Id objectType, Set<Id> tagIds) throws TagServiceException;

    /**
     * Associate a set of tag id's to a set of Multi Object Ids.
     * Supports apps to define custom logic in their service
     * Currently does not enforce any constraint on the maximum number of tags which can be associated.
     * Doing so can increase your risk of creating a performance bottleneck
     *
     * @param objectIds GRC Multi Object instance Ids
     * @param objectType Object type id
     * @param tagIds    Tag Ids
     * @throws TagServiceException
     */
    public void associateTags(Set<Id> objectIds, Id objectType, Set<Id> tagIds) throws TagServiceException;


    /**
     * Disassociate tag Ids from an object ID
     *
     * @param objectId Object ID instance deletion
     * @param ids      Tag IDs to disassociate
     * @throws TagServiceException
     */
    public void disassociateTags(Id objectId, Set<Id> ids) throws TagServiceException;

    /***
     * Disassociate tag Ids from a set of object id's
     * @param objectIds - mandatory Set of object id's from which the tags are to be disassociated.
     * @param tagIds  - mandatory Tag Ids to disassociate
     * @throws TagServiceException
     */

    public void disassociateTags(Set<Id> objectIds, Set<Id> tagIds) throws TagServiceException;

    /**
     * Get a list of associated tags for a given object instance and label
     *
     * @param objectId
     * @param labelId
     * @return
     * @throws TagServiceException
     */
    public List<ITag> getAssociatedTags(Id objectId, Id labelId) throws TagServiceException;

    /**
     * Get a list of associated tags for a given list of object resource Ids and label
     *
     * @param resourceIds - mandatory List of OPResourceId's for which the tag association needs to be fetched for.
     * @return
     * @throws TagServiceException
     */
    public Map<ResourceId, List<ITag>> getAssociatedTags(List<ResourceId> resourceIds, Id labelId) throws TagServiceException;


}
