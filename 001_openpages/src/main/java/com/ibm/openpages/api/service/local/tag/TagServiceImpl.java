/*
 * Exposes tag operations (lookup, creation, update, enabling and disabling, and linking tags to
 * resources) by checking the arguments and forwarding each call to a delegate built on first use
 * from the session. Every delegate call sits in the same kind of try block: a TagServiceException
 * becomes a public TagException through rethrow, and any other exception is wrapped in an
 * OpenPagesException whose message names the inputs. Argument checks and TagUtil validation run
 * before the try, so their failures propagate unwrapped. The tag factory is also built lazily and
 * kept for the life of this service.
 */
package com.ibm.openpages.api.service.local.tag;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.configuration.IFindOptions;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ITagService;
import com.ibm.openpages.api.service.ejb.tag.ITagServiceDelegate;
import com.ibm.openpages.api.service.ejb.tag.client.TagServiceFactory;
import com.ibm.openpages.api.service.ejb.tag.impl.TagServiceException;
import com.ibm.openpages.api.service.local.BaseService;
import com.ibm.openpages.api.tag.ITag;
import com.ibm.openpages.api.tag.ITagFactory;
import com.ibm.openpages.api.tag.ITagModel;
import com.ibm.openpages.api.tag.ResourceTagAssociationType;
import com.ibm.openpages.api.tag.TagException;
import com.ibm.openpages.api.tag.TagList;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.repository.ResourceId;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of service {@link ITagService}.
 */
public class TagServiceImpl extends BaseService implements ITagService, Serializable {

    /**
     * Fixed stream version for serialized service instances.
     */
    private static final long   serialVersionUID = 1795112283076763820L;
    
    /**
     * Stays null until getTagService first runs, so read it only through that method.
     */
    private ITagServiceDelegate tagService       = null;
    
    /**
     * Kept only to hand to the TagFactoryImpl that getTagFactory builds.
     */
    private IServiceFactory     serviceFactory   = null;
    
    private TagFactoryImpl      tagFactory       = null;
    
    /**
     * Creates an instance.
     */
    public TagServiceImpl( OpenpagesSession session, IServiceFactory serviceFactory ) {
        // The session goes to BaseService, and getTagService later reads it back as this.session
        // to build the delegate.
        super( session );
        this.serviceFactory = serviceFactory;
    }

    /**
     * Builds the delegate on the first call and returns the stored instance on later calls. If
     * construction throws, the field stays null, so the next call tries again.
     */
    private ITagServiceDelegate getTagService()
    {
        // lazy instantiation
        if( null == this.tagService )
        {
            try
            {
                this.tagService = new TagServiceFactory( this.session, true ).getTagService();
            }
            catch( OpenPagesException e )
            {
                // An OpenPagesException passes through unchanged rather than being wrapped a
                // second time by the clause below.
                throw e;
            }
            catch( Exception ose )
            {
                // Any other failure is wrapped with a fixed message, and the original exception is
                // kept as the cause.
                throw new OpenPagesException( "Failed to instantiate TagService", ose );
            }
        }
        return this.tagService;
    }
    
    /**
     * Converts an internal {@link TagServiceException} to a public {@link TagException}.
     * 
     * @param e the exception to be converted so it can be thrown again.
     * @return the converted exception.
     */
    public TagException rethrow(TagServiceException e) {
        // Returns the exception rather than throwing it, so each caller writes throw rethrow(e)
        // and the compiler sees that the branch ends. The new TagException carries the error code
        // from the exception's error message, its parameters, and the original exception as cause.
        return new TagException( e.getErrorMessage().getErrorCode(), e.getParameters(), e );
    }

    @Override
    public ITagFactory getTagFactory() {
        // Created on the first request and reused, so every caller of this service gets the same
        // factory instance.
        if( tagFactory == null ) {
            this.tagFactory = new TagFactoryImpl( this.serviceFactory );
        }
        return this.tagFactory;
    }

    @Override
    public ITag getTag(Id tagId) {
        // Checked before the delegate is touched, so a null id fails here without triggering
        // delegate creation. It also guarantees that the tagId.toString() call in the failure
        // message cannot hit null.
        Check.checkNotNull( tagId, "The tag id cannot be null." );
        try {
            return this.getTagService().getTag( tagId );
        }
        catch( TagServiceException e ) {
            // Listed ahead of the generic Exception clause so that service errors keep their error
            // code as a TagException instead of being wrapped as an OpenPagesException.
            throw rethrow( e );
        }
        catch( Exception e ) {
            throw new OpenPagesException( "Failed to get tag with id " + tagId.toString(), e );
        }
    }
    
    @Override
    public ITag getTag(String tagName) {
        Check.checkNotNull( tagName, "The tag name cannot be null." );
        try {
            return this.getTagService().getTag( tagName );
        }
        catch( TagServiceException e ) {
            throw rethrow( e );
        }
        catch( Exception e ) {
            throw new OpenPagesException( "Failed to get tag with name " + tagName, e );
        }
    }
    
    @Override
    public TagList getTags(IFindOptions options) {
        Check.checkNotNull( options, "The tag options cannot be null." );
        try {
            return this.getTagService().getTags( options );
        }
        catch (TagServiceException e) {
            throw rethrow( e );
        }
        catch( Exception e ) {
            throw new OpenPagesException( "Failed to get tags with the provided options", e );
        }
    }

    @Override
    public ITag createTag(ITag newTag) {
        // After this null check, and before the try, TagUtil validates the tag. It rejects a name
        // that contains any of its listed illegal characters or is longer than 30 characters, and
        // a description longer than 100, with an unwrapped ValidationException. For example, a
        // 31-character name fails with code -117 before the delegate is ever called.
        Check.checkNotNull( newTag, "The tag cannot be null." );
        // validate the tag name and description
        TagUtil.validateTagName( newTag.getName() );
        TagUtil.validateTagDescription( newTag.getDescription() );
        try {
            return this.getTagService().createTag( newTag );
        }
        catch (TagServiceException e) {
            throw rethrow( e );
        }
        catch (Exception e) {
            throw new OpenPagesException( "Failed to create new tag with name " + newTag.getName(), e );
        }
    }
    
    @Override
    public void updateTag(ITag tag) {
        // Only the description is validated on update. The name reaches the delegate without the
        // TagUtil name check that createTag applies.
        Check.checkNotNull( tag, "The tag cannot be null." );
        // validate tag description
        TagUtil.validateTagDescription( tag.getDescription() );
        try {
            this.getTagService().updateTag( tag );
        }
        catch (TagServiceException e) {
            throw rethrow( e );
        }
        catch (Exception e) {
            throw new OpenPagesException( "Failed to update tag with name " + tag.getName(), e );
        }
    }

    @Override
    public void enableTag(Id tagId) throws TagServiceException {
        // Although this method declares TagServiceException, it converts that exception to
        // TagException, as do the methods below. Callers therefore receive TagException or
        // OpenPagesException.
        Check.checkNotNull( tagId, "The id value cannot be null." );
        try {
            this.getTagService().enableTag( tagId );
        }
        catch (TagServiceException e) {
            throw rethrow( e );
        }
        catch (Exception e) {
            throw new OpenPagesException( "Failed to enable tag with the id: " + tagId, e );
        }
    }

    @Override
    public void disableTag(Id tagId) throws TagServiceException {
        Check.checkNotNull( tagId, "The id value cannot be null." );
        try {
            this.getTagService().disableTag( tagId );
        }
        catch (TagServiceException e) {
            throw rethrow( e );
        }
        catch (Exception e) {
            throw new OpenPagesException( "Failed to disable tag with the id: " + tagId, e );
        }
    }

    @Override
    public void associateTags(Id resourceId, Set<Id> tagIds) throws TagServiceException {
        Check.checkNotNull( resourceId, "The resourceId cannot be null" );
        Check.checkNotNull( tagIds, "The tagIds cannot be null" );

        try {
            // Callers of this overload cannot choose the association type: it passes the
            // user_assigned type id. The overloads that take tagAssociateTypeId forward the
            // caller's value instead.
            this.getTagService().associateTags( resourceId, ResourceTagAssociationType.user_assigned.getAssociationTypeId(),
                    tagIds );
        }
        catch(TagServiceException e) {
            throw rethrow( e );
        }
        catch (Exception e) {
            throw new OpenPagesException( "Failed to associate tags with the ids: " + tagIds + " to resource with the id: "
                    + resourceId, e );
        }
    }
    
    @Override
    public Set<ITagModel> associateTagsAI(Id resourceId, Set<ITagModel> tagModels) throws TagServiceException {
        Check.checkNotNull( resourceId, "The resourceId cannot be null" );
        Check.checkNotNull( tagModels, "The tagIds cannot be null" );
        
        try {
            // Uses the same user_assigned type as associateTags and returns whatever set of tag
            // models the delegate gives back.
            return this.getTagService().associateTagsAI( resourceId, ResourceTagAssociationType.user_assigned.getAssociationTypeId(),
                    tagModels );
        }
        catch(TagServiceException e) {
            throw rethrow( e );
        }
        catch (Exception e) {
            throw new OpenPagesException( "Failed to associate tags with the ids: " + tagModels + " to resource with the id: "
                    + resourceId, e );
        }
    }

    @Override
    public void associateTags(Set<Id> resourceIds, Set<Id> tagIds) throws TagServiceException {
        Check.checkNotNull( resourceIds, "The resourceIds cannot be null" );
        Check.checkNotNull( tagIds, "The tagIds cannot be null" );
        try {
            // Passes both sets whole to the delegate in one call, again with the user_assigned
            // type. What an empty set does is left to the delegate.
            this.getTagService().associateTags( resourceIds, ResourceTagAssociationType.user_assigned.getAssociationTypeId(), tagIds );
        }
        catch (TagServiceException e) {
            throw rethrow( e );
        }
        catch (Exception e) {
            throw new OpenPagesException( "Failed to associate tags with the ids: " + tagIds + " to resource with the ids: "
                    + resourceIds, e );
        }
    }
    
    @Override
    public void associateTags(Id resourceId, Id tagAssociateTypeId, Set<Id> tagIds) throws TagServiceException{
        Check.checkNotNull( resourceId, "The resourceId cannot be null" );
        Check.checkNotNull( tagAssociateTypeId, "The tagAssociateTypeId cannot be null" );
        Check.checkNotNull( tagIds, "The tagIds cannot be null" );
        try {
            // Here the association type comes from the caller, and it is null-checked along with
            // the other two arguments.
            this.getTagService().associateTags( resourceId, tagAssociateTypeId, tagIds );
        }
        catch(TagServiceException e) {
            throw rethrow( e );
        }
        catch (Exception e) {
            throw new OpenPagesException( "Failed to associate tags with the ids: " + tagIds + " to resource with the id: "
                    + resourceId, e );
        }
    }

    @Override
    public void associateTags(Set<Id> resourceIds, Id tagAssociateTypeId, Set<Id> tagIds) throws TagServiceException {
        Check.checkNotNull( resourceIds, "The resourceIds cannot be null" );
        Check.checkNotNull( tagAssociateTypeId, "The tagAssociateTypeId cannot be null" );
        Check.checkNotNull( tagIds, "The tagIds cannot be null" );
        try {
            this.getTagService().associateTags( resourceIds, tagAssociateTypeId, tagIds );
        }
        catch(TagServiceException e) {
            throw rethrow( e );
        }
        catch (Exception e) {
            throw new OpenPagesException( "Failed to associate tags with the ids: " + tagIds + " to resource with the ids: "
                    + resourceIds, e );
        }
       
    }

    @Override
    public void disassociateTags(Id resourceId, Set<Id> tagIds) throws TagServiceException {
        Check.checkNotNull( resourceId, "The resourceId cannot be null" );
        Check.checkNotNull( tagIds, "The tagIds cannot be null" );
        try {
            // No association type is passed when links are removed; the delegate receives only the
            // resource id and the tag ids.
            this.getTagService().disassociateTags( resourceId, tagIds );
        }
        catch(TagServiceException e) {
            throw rethrow( e );
        }
        catch (Exception e) {
            throw new OpenPagesException( "Failed to disassociate tags with the ids: " + tagIds + " to resource with the id: "
                    + resourceId, e );
        }
    }
    
    @Override
    public void disassociateTags(Set<Id> resourceIds, Set<Id> tagIds) throws TagServiceException  {
        Check.checkNotNull( resourceIds, "The resourceIds cannot be null" );
        Check.checkNotNull( tagIds, "The tagIds cannot be null" );
        try {
            this.getTagService().disassociateTags( resourceIds, tagIds );
        }
        catch (TagServiceException e) {
            throw rethrow( e );
        }
        catch (Exception e) {
            throw new OpenPagesException( "Failed to disassociate tags with the ids: " + tagIds + " to resource with the ids: "
                    + resourceIds, e );
        }
    }

    @Override
    public void enableTags(Set<Id> tagIds) throws TagServiceException {
        Check.checkNotNull( tagIds, "The tagIds value cannot be null." );
        try {
            // Sends the whole set to the delegate in one call rather than making one enableTag
            // call per id.
            this.getTagService().enableTags( tagIds );
        }
        catch (TagServiceException e) {
            throw rethrow( e );
        }
        catch (Exception e) {
            throw new OpenPagesException( "Failed to enable tag with the ids: " + tagIds, e );
        }
    }

    @Override
    public void disableTags(Set<Id> tagIds) throws TagServiceException {
        Check.checkNotNull( tagIds, "The tagIds value cannot be null." );
        try {
            this.getTagService().disableTags( tagIds );
        }
        catch (TagServiceException e) {
            throw rethrow( e );
        }
        catch (Exception e) {
            throw new OpenPagesException( "Failed to disable tag with the ids: " + tagIds, e );
        }
    }

    @Override
    public List<ITag> getAssociatedTags(Id resourceId, Id labelId) throws TagServiceException {
        Check.checkNotNull( resourceId, "The resourceId cannot be null." );
        Check.checkNotNull( labelId, "The labelId cannot be null." );
        try {
            // Both resourceId and labelId are required, and the list the delegate returns is
            // passed back unchanged.
            return this.getTagService().getAssociatedTags( resourceId, labelId );
        }
        catch (TagServiceException e) {
            throw rethrow( e );
        }
        catch (Exception e) {
            throw new OpenPagesException( "Failed to get tags for the resource with id: " + resourceId, e );
        }
    }
    
    @Override
    public Map<ResourceId, List<ITag>> getAssociatedTags(List<ResourceId> resourceIds, Id labelId) throws TagServiceException {
        Check.checkNotNull( resourceIds, "The resourceIds cannot be null." );
        Check.checkNotNull( labelId, "The labelId cannot be null." );
        try {
            // Returns the delegate's map, keyed by the SDK ResourceId type used in the input list
            // rather than by Id.
            return this.getTagService().getAssociatedTags( resourceIds, labelId );
        }
        catch (TagServiceException e) {
            throw rethrow( e );
        }
        catch (Exception e) {
            throw new OpenPagesException( "Failed to get tags for the resources with ids: " + resourceIds, e );
        }
    }

}
