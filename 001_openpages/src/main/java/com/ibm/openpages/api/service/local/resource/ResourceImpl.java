/*
 * Wraps a repository Resource and exposes it through IResource, reading and writing most
 * properties straight through to the wrapped object. Lookups that need other services go through
 * the supplied ResourceServiceImpl: the parent folder is fetched under the stored reporting
 * period, and the creator and last modifier are fetched from its security service. The parent
 * folder is cached after the first successful lookup. setParentFolder replaces that cache and
 * updates the wrapped resource's parent folder id in the same call. Subclasses supply the rest of
 * IResource.
 */
package com.ibm.openpages.api.service.local.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.FolderFilter;
import com.ibm.openpages.api.resource.IFolder;
import com.ibm.openpages.api.resource.IResource;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;

import java.util.Date;

/**
 * Implementation of {@link IResource}.
 * 
 */
public abstract class ResourceImpl implements IResource
{
	/**
	 * {@link Resource} to wrap.
	 */
	protected final Resource resource;
	
	/**
	 * Reporting period to use when retrieving associated information.
	 */
	protected final IReportingPeriod reportingPeriod;
	
	/**
	 * Resource service to use. 
	 */
	protected final ResourceServiceImpl resourceService;
	
	/**
	 * Parent folder of the resource.
	 */	
	protected IFolder parentFolder;

	/**
	 * @param resource {@link Resource} to wrap.
	 * @param reportingPeriod Reporting period to use when retrieving associated information. 
	 * @param resourceService Resource service to use.
	 */
	ResourceImpl( Resource resource,
			      IReportingPeriod reportingPeriod,
			      ResourceServiceImpl resourceService )
	{
		// All three collaborators are required, because the getters and lookups below use them
		// without further null checks.
		Check.checkNotNull( resource, "resource cannot be null." );
		Check.checkNotNull( reportingPeriod, "reportingPeriod cannot be null." );
		Check.checkNotNull( resourceService, "ResourceServiceImpl cannot be null." );
		
		this.resource = resource;
		this.reportingPeriod = reportingPeriod;
		this.resourceService = resourceService;
	}

	/*
	 *  (non-Javadoc)
	 * @see com.ibm.openpages.api.resource.IResource#getName()
	 */
	@Override
	public String getName() 
	{
		return resource.getName();
	}

	@Override
	public String getTitle()
	{
		return resource.getTitle();
	}
	
	@Override
	public String getDescription()
	{
		return resource.getDescription();
	}
	
	/*
	 *  (non-Javadoc)
	 * @see com.ibm.openpages.api.resource.IResource#getPath()
	 */
	@Override
	public String getPath() 
	{
		// The full path is returned, not the plain name.
		return resource.getFullPath();
	}

	/*
	 *  (non-Javadoc)
	 * @see com.ibm.openpages.api.resource.IResource#getId()
	 */
	@Override
	public Id getId() 
	{
		// A resource without a ResourceId reports the Id "-1" instead of passing null to the
		// converter.
		ResourceId resourceId = resource.getResourceId();
		return resourceId == null
			 ? new Id( "-1" )
			 : Helper.convert( resource.getResourceId() );
	}

	/*
	 *  (non-Javadoc)
	 * @see com.ibm.openpages.api.resource.IResource#isFolder()
	 */
	@Override
	public boolean isFolder() 
	{
		return resource.getIsFolder();
	}
	
	/*
	 *  (non-Javadoc)
	 * @see com.ibm.openpages.api.resource.IResource#getParentFolder()
	 */
	@Override
	public IFolder getParentFolder()
	{
		// The folder is looked up only when none is cached and the resource has a parent folder
		// id; later calls return the cached folder. With no parent folder id the result is null. A
		// null result from getFolder is not cached, so the lookup runs again on the next call.
		if ( parentFolder == null 
		   && resource.getParentFolderId() != null )
		{
			// The filter carries this object's reporting period, so the folder is read in the same
			// period as the resource.
			final FolderFilter filter = new FolderFilter( reportingPeriod );
			
			parentFolder = resourceService.getFolder( Helper.convert( resource.getParentFolderId() ), filter );
		}
		
		return  parentFolder;
	}
	
	/*
	 *  (non-Javadoc)
	 * @see com.ibm.openpages.api.resource.IResource#getCreator()
	 */
	@Override
	public IUser getCreator()
	{
		// An id that the security service does not report as a user yields null instead of being
		// passed to getUser. A missing creator id also yields null.
		if ( resource.getCreator() != null )
		{	
			Id id = Helper.convert( resource.getCreator() );
			if ( resourceService.getSecurityService().isUser( id ) )
				return resourceService.getSecurityService().getUser( id );
			else
				return null;
		}
		
		return null;
	}

	/*
	 *  (non-Javadoc)
	 * @see com.ibm.openpages.api.resource.IResource#getCreationDate()
	 */
	@Override
	public Date getCreationDate() 
	{
		return resource.getCreationDate();
	}
	
	/*
	 *  (non-Javadoc)
	 * @see com.ibm.openpages.api.resource.IResource#getModifiedDate()
	 */
	@Override
	public Date getModifiedDate() 
	{
		return resource.getModifiedDate();
	}

	/*
	 *  (non-Javadoc)
	 * @see com.ibm.openpages.api.resource.IResource#getLastModifiedBy()
	 */
	@Override
	public IUser getLastModifiedBy() 
	{
		// Same rule as getCreator, applied to the modifier id.
		if ( resource.getModifiedById() != null )
		{
			Id id = Helper.convert( resource.getModifiedById() );
			if ( resourceService.getSecurityService().isUser( id ) )
				return resourceService.getSecurityService().getUser( id );
			else
				return null;
		}
		
		return null;
	}

	/*
	 *  (non-Javadoc)
	 * @see com.ibm.openpages.api.resource.IResource#setParentFolder(com.ibm.openpages.api.resource.IFolder)
	 */
	@Override
	public void setParentFolder( IFolder parentFolder )
	{
		// The cached folder is replaced together with the resource's parent id, so a later
		// getParentFolder returns this folder without a lookup.
		this.parentFolder = parentFolder;
		Check.checkNotNull( parentFolder );
		
		// The folder's API Id is converted to a repository ResourceId before it is stored on the
		// resource.
		resource.setParentFolderId( Helper.convert( ResourceId.class, parentFolder.getId() ) );
	}

	/*
	 *  (non-Javadoc)
	 * @see com.ibm.openpages.api.resource.IResource#setName(java.lang.String)
	 */
	@Override
	public void setName( String name )
	{
		// Only the name must be non-null; setTitle and setDescription pass null straight to the
		// resource.
		Check.checkNotNull( name, "name cannot be null." );
		
		resource.setName( name );
	}

	@Override
	public void setTitle( String title )
	{
		resource.setTitle( title );
	}
	
	@Override
	public void setDescription( String description )
	{
		resource.setDescription( description );
	}

	/**
	 * Returns the wrapped object itself, so any change made through it shows through this
	 * wrapper's getters.
	 */
	public Resource getResource()
	{
		return resource;
	}
}
