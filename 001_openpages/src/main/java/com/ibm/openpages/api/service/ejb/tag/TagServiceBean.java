/*
 * A stateless session bean, registered as TagService, that serves both the local and the remote
 * tag service views. Each call builds a new TagManager from the caller's token and the injected
 * session context, sets the thread's locale from the token, and passes the call to the matching
 * manager method, returning its result unchanged. Transactions are container-managed with SUPPORTS
 * as the default, so the five read methods join a caller's transaction only if one exists. Every
 * method that changes tags or associations is marked REQUIRED, so it runs in the caller's
 * transaction or in one the container starts.
 */
package com.ibm.openpages.api.service.ejb.tag;

import com.ibm.openpages.api.configuration.IFindOptions;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.ejb.tag.impl.TagManager;
import com.ibm.openpages.api.service.ejb.tag.impl.TagServiceException;
import com.ibm.openpages.api.tag.ITag;
import com.ibm.openpages.api.tag.ITagModel;
import com.ibm.openpages.api.tag.TagList;
import com.openpages.aurora.service.framework.AbstractService;
import com.openpages.aurora.service.framework.ServiceContext;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.common.OpenpagesContext;
import com.openpages.sdk.repository.ResourceId;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

@Stateless(name = "TagService", mappedName = "TagService")
@TransactionManagement(TransactionManagementType.CONTAINER)
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
@Remote(ITagServiceRemote.class)
@Local(ITagServiceLocal.class)
public class TagServiceBean extends AbstractService implements
		ITagServiceLocal, ITagServiceRemote {

	private static final long serialVersionUID = -4113161767507802348L;

	/**
	 * Injected by the container and passed into every ServiceContext the bean builds.
	 */
	@Resource
	SessionContext ctx;
	
	
    /**
     * Creates a fresh manager for each call, so no tag state is kept in the pooled bean between
     * calls.
     */
    private TagManager getTagManager(AuroraAccessToken token) {
    	TagManager mgr = new TagManager( new ServiceContext(token, ctx)  );
    	mgr.getServiceContext().setAccessToken( token ); // override the context token
    	// With a null token the locale step is skipped and the thread's locale stays as it was.
    	if( token != null )
    	{
    		// A locale failure must not stop the request, so the tag operation still runs.
    		try
			{
				OpenpagesContext.setLocaleId( token.getLocaleId() );  // use the caller's locale for this thread
			}
			catch( Throwable e )
			{
				// a failure to set the locale is ignored
			}    		
    	}
        return mgr;
    }
    
	/**
	 * Read method: runs under the class default SUPPORTS, with no transaction of its own.
	 */
	@Override
	public ITag getTag(AuroraAccessToken token, Id tagId) throws TagServiceException {
		return getTagManager(token).getTag(tagId);
	}

	@Override
	public ITag getTag(AuroraAccessToken token, String tagName) throws TagServiceException {
		return getTagManager(token).getTag(tagName);
	}

	@Override
	public TagList getTags(AuroraAccessToken token, IFindOptions findOptions) throws TagServiceException {
		return getTagManager(token).getTags( findOptions);
	}

	/**
	 * Writes are REQUIRED so the change commits or rolls back with a container transaction.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void enableTag(AuroraAccessToken token, Id id) throws TagServiceException {
		getTagManager(token).enableTag(id);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void disableTag(AuroraAccessToken token, Id id) throws TagServiceException {
		getTagManager(token).disableTag(id);
	}
	
	/**
	 * Returns the tag object that the manager produces after creation.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public ITag createTag(AuroraAccessToken token, ITag newTagModel) throws TagServiceException {
		return getTagManager(token).createTag(newTagModel);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void updateTag(AuroraAccessToken token, ITag updatedTag) throws TagServiceException {
		getTagManager(token).updateTag(updatedTag);
	}
	
	/**
	 * Attaches the tags to one resource; the overload below applies the same tags to a set of
	 * resources in one transaction.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public void associateTags(AuroraAccessToken token, Id resouceId,
			Id tagAssociateTypeId, Set<Id> tagIds) throws TagServiceException {
		 getTagManager(token).associateTags(resouceId, tagAssociateTypeId, tagIds);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public void associateTags(AuroraAccessToken token, Set<Id> resouceIds, Id associateTypeId,
			Set<Id> tagIds) throws TagServiceException {
		 getTagManager(token).associateTags(resouceIds, associateTypeId, tagIds);
		
	}

    /**
     * Returns the manager's set of tag models unchanged to the caller.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public Set<ITagModel> associateTagsAI(AuroraAccessToken token, Id resouceId,
                                          Id associateTypeId, Set<ITagModel> newTagModels) throws TagServiceException {
        return getTagManager(token).associateTagsAI(resouceId, associateTypeId, newTagModels);
    }

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public void disassociateTags(AuroraAccessToken token, Id resourceId, Set<Id> tagIds) throws TagServiceException {
		 getTagManager(token).disassociateTags(resourceId, tagIds);
	}

	/**
	 * All removals across the resource set happen inside one REQUIRED transaction.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public void disassociateTags(AuroraAccessToken token, Set<Id> resourceIds, Set<Id> tagIds) throws TagServiceException {
		 getTagManager(token).disassociateTags(resourceIds, tagIds);
	}

	/**
	 * The whole set is enabled inside one transaction, not one transaction per id.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void enableTags(AuroraAccessToken token, Set<Id> ids) throws TagServiceException {
		 getTagManager(token).enableTags(ids);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void disableTags(AuroraAccessToken token, Set<Id> ids) throws TagServiceException {
		 getTagManager(token).disableTags(ids);
	}

	@Override
	public List<ITag> getAssociatedTags(AuroraAccessToken token, Id resourceId, Id labelId) throws TagServiceException {
		return getTagManager(token).getAssociatedTags(resourceId, labelId);
	}

	/**
	 * Bulk read under SUPPORTS; returns the manager's map keyed by ResourceId.
	 */
	@Override
	public Map<ResourceId, List<ITag>> getAssociatedTags(AuroraAccessToken token,
			List<ResourceId> resourceIds, Id labelId)
			throws TagServiceException {
		return getTagManager(token).getAssociatedTags(resourceIds, labelId);
	}

}
