/*
 * Implements the resource service on top of one SDK session: it loads, creates, updates, deletes,
 * associates and purges repository resources, and converts SDK Resource records into the API's
 * folder, GRC object and document wrappers. Reads go through getResource, which builds
 * ResourceOptions from a reporting period, and then through convertGRCObject or convertFolder,
 * which pick the wrapper class and attach fields, calculation data and associations. Writes go
 * through saveResource, which chooses create or update by whether the resource has a path and runs
 * command objects through TransactionWrapper. Most public methods turn SDK exceptions into API
 * exceptions with localized messages, and the permission methods combine ACL rights, parent locks
 * and signature rules.
 */
package com.ibm.openpages.api.service.local.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.ErrorCode;
import com.ibm.openpages.api.InvalidArgumentException;
import com.ibm.openpages.api.NotSupportedException;
import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.metadata.IAssociationDefinition;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.IFileTypeDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.AssociationFilter;
import com.ibm.openpages.api.resource.ContaineeFilter;
import com.ibm.openpages.api.resource.DeletedResourceFilter;
import com.ibm.openpages.api.resource.FolderFilter;
import com.ibm.openpages.api.resource.GRCObjectFilter;
import com.ibm.openpages.api.resource.IAssociationNode;
import com.ibm.openpages.api.resource.IDeletedResource;
import com.ibm.openpages.api.resource.IDocument;
import com.ibm.openpages.api.resource.IFolder;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IResource;
import com.ibm.openpages.api.resource.IResourceFactory;
import com.ibm.openpages.api.resource.IResourcePermission;
import com.ibm.openpages.api.resource.IncludeAssociations;
import com.ibm.openpages.api.resource.IncludeContainees;
import com.ibm.openpages.api.security.ISecurityPrincipal;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.BaseService;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.Messages;
import com.ibm.openpages.api.service.local.application.ApplicationUtils;
import com.ibm.openpages.api.service.local.resource.actions.CreateActionOptions;
import com.ibm.openpages.api.service.local.resource.command.CreateGRCObjectCommand;
import com.ibm.openpages.api.service.local.resource.command.DeleteResourceCommand;
import com.ibm.openpages.api.service.local.resource.command.UpdateFolderCommand;
import com.ibm.openpages.api.service.local.resource.command.UpdateGRCObjectCommand;
import com.ibm.openpages.api.service.local.resource.process.CryptWithExternalKeyProcess;
import com.openpages.aurora.common.AuroraEnv;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.process.ProcessId;
import com.openpages.sdk.admin.registry.RegistryException;
import com.openpages.sdk.application.util.ObjectNameUtil;
import com.openpages.sdk.application.util.ObjectUtil;
import com.openpages.sdk.cache.CacheException;
import com.openpages.sdk.common.IllegalOperationException;
import com.openpages.sdk.common.TransactionWrapper;
import com.openpages.sdk.metadata.ContentTypeAssociation;
import com.openpages.sdk.metadata.ContentTypeAssociationMap;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.ContentTypeNotFoundException;
import com.openpages.sdk.metadata.ContentTypeSummary;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.Acl;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.CheckOutException;
import com.openpages.sdk.repository.FileLocation;
import com.openpages.sdk.repository.FolderListOptions;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.LocationNotFoundException;
import com.openpages.sdk.repository.NodeExistsException;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceLock;
import com.openpages.sdk.repository.ResourceLockedException;
import com.openpages.sdk.repository.ResourceNotFoundException;
import com.openpages.sdk.repository.ResourceOptions;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.repository.ResourceVersionNotFoundException;
import com.openpages.sdk.repository.SetId;
import com.openpages.sdk.repository.Version;
import com.openpages.sdk.search.Condition;
import com.openpages.sdk.search.ConditionGroup;
import com.openpages.sdk.search.ContentTypeCriteria;
import com.openpages.sdk.search.SearchPagingOptions;
import com.openpages.sdk.search.SimpleCondition;
import com.openpages.sdk.security.ActorId;
import com.openpages.sdk.security.SecurityService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;

/**
 * All repository, metadata and security calls use the session handed to the constructor and kept
 * by BaseService, so every result reflects that session's user and rights.
 */
public class ResourceServiceImpl extends BaseService implements IResourceService 
{

    /**
     * Built with a reference back to this service, so the factory and the service are created
     * together and refer to each other; convertGRCObject uses it to copy fields onto new wrappers.
     */
    private final ResourceFactoryImpl resourceFactory;
    /**
     * Resolves type definitions and file types during conversion, including the fallback type used
     * when a resource has no content type.
     */
    private final IMetaDataService metaDataService;
    /**
     * Supplies the current reporting period for the convenience overloads and for the objects read
     * back after a create or update.
     */
    private final IConfigurationService configService;
    /**
     * Kept so that security services can be created on demand by getSecurityService and
     * getEffectivePermissions.
     */
    private final IServiceFactory serviceFactory;
    /**
     * Static logger used only by the two association finders, which log failures as warnings and
     * swallow them.
     */
    private static Logger logger = LoggerFactory.getSimpleLogger();

    /**
     * Obtains the metadata and configuration services from the factory once; every later call on
     * this instance reuses them.
     */
    public ResourceServiceImpl( OpenpagesSession session, IServiceFactory serviceFactory )
    {
        super(session);
        this.serviceFactory = serviceFactory;
        this.resourceFactory = new ResourceFactoryImpl( session, this );
        this.metaDataService = serviceFactory.createMetaDataService();
        this.configService = serviceFactory.createConfigurationService();
    }

    /**
     * Loads the resource at the path using the label of the filter's reporting period and the
     * workflow and calc-status flags the filter asks for, then converts it. A folder at that path
     * yields null rather than an error, because convertGRCObject returns null for folders.
     */
    @Override
    public IGRCObject getGRCObject( String path, GRCObjectFilter filter )
    {
        Check.checkNotNull(path, "path cannot be null");
        Check.checkNotNull(filter, "filter cannot be null");

        IGRCObject grcObject = null;
        try
        {
            IReportingPeriod reportingPeriod = filter.getReportingPeriod( );
            Resource resource = getResource( path, reportingPeriod, filter.getIncludeActiveWorkflows(), filter.getIncludeCalcStatus() );
            grcObject = convertGRCObject( resource, filter );
        }
        catch( com.openpages.sdk.repository.AccessDeniedException ade )
        {
            // Maps the SDK access-denied exception to the API one, keeping the SDK exception as
            // the cause and naming the path in the message.
            throw new com.ibm.openpages.api.AccessDeniedException( Messages.getMessage( Messages.OP_API_ERR_ACCESS_DENIED, new Object[]
            { path
            } ), ade );
        }
        catch( ResourceNotFoundException rnfe )
        {
            throw new ObjectNotFoundException( Messages.getMessage( Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]
            { path
            } ), rnfe );
        }
        catch( ResourceLockedException rle )
        {
            // A locked resource surfaces as the API IllegalStateException rather than as an access
            // error.
            throw new com.ibm.openpages.api.IllegalStateException( Messages.getMessage( Messages.OP_API_ERR_OBJECT_LOCKED, new Object[]
            { path
            } ), rle );
        }
        catch( Exception e )
        {
            // Any other failure, including runtime exceptions thrown during conversion, is wrapped
            // as a generic request failure that names the operation rather than the path.
            throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
            { "getGRCObject"
            } ), e );
        }

        return grcObject;
    }

    /**
     * Reads in the current reporting period with association loading switched off, so the returned
     * object carries no parent or child nodes.
     */
    @Override
    public IGRCObject getGRCObject( String path )
    {
        IReportingPeriod currentReportingPeriod = this.configService.getCurrentReportingPeriod( );
        GRCObjectFilter filter = new GRCObjectFilter( currentReportingPeriod );
        filter.getAssociationFilter( ).setIncludeAssociations( IncludeAssociations.NONE );
        return getGRCObject( path, filter );
    }

    /**
     * Like the path-only overload but lets the caller choose which association directions are
     * loaded; the type filters stay at the GRCObjectFilter defaults.
     */
    @Override
    public IGRCObject getGRCObject( String path, IncludeAssociations includeAssociations )
    {
        IReportingPeriod currentReportingPeriod = this.configService.getCurrentReportingPeriod( );
        GRCObjectFilter filter = new GRCObjectFilter( currentReportingPeriod );
        filter.getAssociationFilter( ).setIncludeAssociations( includeAssociations );
        return getGRCObject( path, filter );
    }

    /**
     * Resolves the path to an id with one repository lookup and does not load or convert the
     * resource. There is no generic catch here, so runtime exceptions reach the caller unwrapped.
     */
    @Override
    public Id getIdForPath( String path )
    {
        Id grcObjectId = null;
        try
        {
            ResourceId resourceId = session.getRepositoryService( ).getResourceId( path );
            grcObjectId = Helper.convert( resourceId.getId( ) );
        }
        catch( OpenpagesSessionException e )
        {
            throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
            { "getIdForPath"
            } ), e );
        }
        catch( OpenpagesServiceException e )
        {
            throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
            { "getIdForPath"
            } ), e );
        }
        catch( com.openpages.sdk.repository.AccessDeniedException ade )
        {
            throw new com.ibm.openpages.api.AccessDeniedException( Messages.getMessage( Messages.OP_API_ERR_ACCESS_DENIED, new Object[]
            { path
            } ), ade );
        }
        catch( ResourceNotFoundException rnfe )
        {
            throw new ObjectNotFoundException( Messages.getMessage( Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]
            { path
            } ), rnfe );
        }

        return grcObjectId;
    }

    /**
     * Id-based counterpart of getGRCObject(String): current reporting period, no associations.
     */
    @Override
    public IGRCObject getGRCObject( Id id )
    {
        IReportingPeriod currentReportingPeriod = this.configService.getCurrentReportingPeriod( );
        GRCObjectFilter filter = new GRCObjectFilter( currentReportingPeriod );
        filter.getAssociationFilter( ).setIncludeAssociations( IncludeAssociations.NONE );
        return getGRCObject( id, filter );
    }

    /**
     * Same flow as the path variant but resolves the resource by id, and the error messages carry
     * the id instead of a path. An id that names a folder yields null.
     */
    @Override
    public IGRCObject getGRCObject( Id id, GRCObjectFilter filter )
    {
        Check.checkNotNull(id, "id cannot be null.");
        Check.checkNotNull(filter, "filter cannot be null");
        
        try
        {
            IReportingPeriod reportingPeriod = filter.getReportingPeriod( );
            Resource resource = getResource( id, reportingPeriod, filter.getIncludeActiveWorkflows(), filter.getIncludeCalcStatus() );
            return convertGRCObject( resource, filter );
        }
        catch( com.openpages.sdk.repository.AccessDeniedException ade )
        {
            throw new com.ibm.openpages.api.AccessDeniedException( Messages.getMessage( Messages.OP_API_ERR_ACCESS_DENIED, new Object[]
            { id
            } ), ade );
        }
        catch( ResourceNotFoundException rnfe )
        {
            throw new ObjectNotFoundException( Messages.getMessage( Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]
            { id
            } ), rnfe );
        }
        catch( ResourceLockedException rle )
        {
            throw new com.ibm.openpages.api.IllegalStateException( Messages.getMessage( Messages.OP_API_ERR_OBJECT_LOCKED, new Object[]
            { id
            } ), rle );
        }
        catch( Exception e )
        {
            throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
            { "getGRCObject"
            } ), e );
        }
    }

    /**
     * Loads without active workflows or calc status and returns null when the path names a
     * resource that is not a folder.
     */
    @Override
    public IFolder getFolder( String path, FolderFilter filter )
    {
    	Check.checkNotNull(path, "path cannot be null.");
        Check.checkNotNull(filter, "filter cannot be null.");

        IFolder folder = null;
        try
        {
            IReportingPeriod reportingPeriod = filter.getReportingPeriod( );
            Resource resource = getResource( path, reportingPeriod, false, false );
            folder = convertFolder(resource, filter);
        }
        catch( com.openpages.sdk.repository.AccessDeniedException ade )
        {
            throw new com.ibm.openpages.api.AccessDeniedException( Messages.getMessage( Messages.OP_API_ERR_ACCESS_DENIED, new Object[]
            { path
            } ), ade );
        }
        catch( ResourceNotFoundException rnfe )
        {
            throw new ObjectNotFoundException( Messages.getMessage( Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]
            { path
            } ), rnfe );
        }
        catch( ResourceLockedException rle )
        {
            throw new com.ibm.openpages.api.IllegalStateException( Messages.getMessage( Messages.OP_API_ERR_OBJECT_LOCKED, new Object[]
            { path
            } ), rle );
        }
        catch( Exception e )
        {
            throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
            { "getFolder"
            } ), e );
        }

        return folder;
    }

    /**
     * Reads the folder in the current reporting period with a default FolderFilter.
     */
    @Override
    public IFolder getFolder( String path )
    {
        IReportingPeriod currentReportingPeriod = this.configService.getCurrentReportingPeriod( );
        FolderFilter filter = new FolderFilter( currentReportingPeriod );
        return getFolder( path, filter );
    }

    /**
     * Id variant of getFolder(path, filter); an id naming a non-folder resource yields null.
     */
    @Override
    public IFolder getFolder( Id id, FolderFilter filter )
    {
    	Check.checkNotNull(id, "id cannot be null.");
        Check.checkNotNull(filter, "filter cannot be null.");

        IFolder folder = null;
        try
        {
            IReportingPeriod reportingPeriod = filter.getReportingPeriod( );
            Resource resource = getResource( id, reportingPeriod, false, false );
            folder = convertFolder(resource, filter);
        }
        catch( com.openpages.sdk.repository.AccessDeniedException ade )
        {
            throw new com.ibm.openpages.api.AccessDeniedException( Messages.getMessage( Messages.OP_API_ERR_ACCESS_DENIED, new Object[]
            { id
            } ), ade );
        }
        catch( ResourceNotFoundException rnfe )
        {
            throw new ObjectNotFoundException( Messages.getMessage( Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]
            { id
            } ), rnfe );
        }
        catch( ResourceLockedException rle )
        {
            throw new com.ibm.openpages.api.IllegalStateException( Messages.getMessage( Messages.OP_API_ERR_OBJECT_LOCKED, new Object[]
            { id
            } ), rle );
        }
        catch( Exception e )
        {
            throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
            { "getFolder"
            } ), e );
        }
        return folder;


    }

    @Override
    public IFolder getFolder( Id id )
    {
    	
    	IReportingPeriod currentReportingPeriod = this.configService.getCurrentReportingPeriod( );
        FolderFilter filter = new FolderFilter( currentReportingPeriod );
    	return 	getFolder(id, filter);
        }

    /**
     * Only ResourceImpl instances are accepted because createResource and updateResource cast to
     * it to reach the underlying SDK Resource. The returned object is a newly converted wrapper
     * read back in the current reporting period, not the argument itself.
     */
    @Override
    public <T extends IResource> T saveResource( T resource )
    {
    	Check.checkNotNull(resource, "resource cannot be null.");
    	Check.checkArgument(resource instanceof ResourceImpl, "resource need to be of type ResourceImpl.");
  
    	T newResource = null;
    	try
    	{
    		 
    		// A null path is the only sign of a new resource; any non-null path goes to update,
    		// whether or not it still exists in the repository.
    		if (resource.getPath() == null)
    		{
    			// new object, so do a create
    			newResource = createResource(resource);
    		}
    		else
    		{
    			// existing object, so do an update
    			newResource = updateResource(resource);
    		}
        }
	    catch(com.openpages.sdk.repository.AccessDeniedException ade )
	    {
	        // Error messages name the resource by its id, not by its path.
	        throw new com.ibm.openpages.api.AccessDeniedException( Messages.getMessage( Messages.OP_API_ERR_ACCESS_DENIED, new Object[]
	        { resource.getId() 
	        } ), ade );
	    }
	    catch( ResourceNotFoundException rnfe )
	    {
	        throw new ObjectNotFoundException( Messages.getMessage( Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]
	        { resource.getId() 
	        } ), rnfe );
	    }
	    catch( ResourceLockedException rle )
	    {
	        throw new com.ibm.openpages.api.IllegalStateException( Messages.getMessage( Messages.OP_API_ERR_OBJECT_LOCKED, new Object[]
	        { resource.getId() 
	        } ), rle );
	    }
	    catch( Exception e )
	    {
	        throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
	        { "saveResource"
	        } ), e );
	    }

    	return newResource;
    }

    /**
     * Deletes by the resource's id; nothing else on the wrapper is used.
     */
    @Override
    public void deleteResource( IResource resource )
    {
    	Check.checkNotNull(resource, "resource cannot be null.");

		deleteResource(resource.getId());
    }

    /**
     * Converts the API id to an SDK ResourceId and runs DeleteResourceCommand through
     * TransactionWrapper with this session.
     */
    @Override
    public void deleteResource( Id resourceId )
    {
    	Check.checkNotNull(resourceId, "resourceId cannot be null.");
    	
    	try
    	{
        	ResourceId id = Helper.convert(ResourceId.class, resourceId);
        	DeleteResourceCommand command = new DeleteResourceCommand(session, id);
            TransactionWrapper.execute(command, session); 
    	}
	    catch(com.openpages.sdk.repository.AccessDeniedException ade )
	    {
	        throw new com.ibm.openpages.api.AccessDeniedException( Messages.getMessage( Messages.OP_API_ERR_ACCESS_DENIED, new Object[]
	        { resourceId 
	        } ), ade );
	    }
	    catch( ResourceNotFoundException rnfe )
	    {
	        throw new ObjectNotFoundException( Messages.getMessage( Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]
	        { resourceId 
	        } ), rnfe );
	    }
	    catch( ResourceLockedException rle )
	    {
	        throw new com.ibm.openpages.api.IllegalStateException( Messages.getMessage( Messages.OP_API_ERR_OBJECT_LOCKED, new Object[]
	        { resourceId 
	        } ), rle );
	    }
	    catch( CheckOutException coe )
	    {
	        // Check-out conflicts and illegal operations are reported with the same locked-object
	        // message as resource locks, so callers cannot tell the three apart by message.
	        throw new com.ibm.openpages.api.IllegalStateException( Messages.getMessage( Messages.OP_API_ERR_OBJECT_LOCKED, new Object[]
	        { resourceId 
	        } ), coe );
	    }
	    catch( IllegalOperationException ioe )
	    {
	        throw new com.ibm.openpages.api.IllegalStateException( Messages.getMessage( Messages.OP_API_ERR_OBJECT_LOCKED, new Object[]
	        { resourceId 
	        } ), ioe );
	    }
	    catch( Exception e )
	    {
	        throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
	        { "deleteResource"
	        } ), e );
	    }
    }

    /**
     * Returns the factory created in the constructor; every call gets the same instance.
     */
    @Override
    public IResourceFactory getResourceFactory( )
    {
        return this.resourceFactory;
    }

    /**
     * Adds associations in two steps: each id in parents becomes a parent of grcObject, then
     * grcObject becomes a parent of each id in children. An empty list skips its repository call,
     * so two empty lists do nothing beyond the id conversion. Both calls use the same fixed set
     * id.
     */
    @Override
    public void associate( Id grcObject, List<Id> parents, List<Id> children )
    {
    	Check.checkNotNull(grcObject, "grcObject cannot be null.");
    	Check.checkNotNull(parents, "parents cannot be null.");
    	Check.checkNotNull(children, "children cannot be null.");
    	
  
    	try
    	{
    		RepositoryService repositoryService =  session.getRepositoryService( );
    		SetId setId = new SetId(1L);
    		ResourceId grcObjectId = Helper.convert(ResourceId.class, grcObject);

    		ArrayList<ResourceId> resourceIds = getResourceIds(parents);
    		if (resourceIds.size() > 0)
    		{
    			// now add the associations
    			repositoryService.addAssociationsToSet(setId, resourceIds, grcObjectId);
    		}

    		resourceIds = getResourceIds(children);
       		if (resourceIds.size() > 0)
    		{   			
    			// now add the associations
    			repositoryService.addAssociationsToSet(setId, grcObjectId, resourceIds);
    		}
    		
    	}
	    catch(com.openpages.sdk.repository.AccessDeniedException ade )
	    {
	        throw new com.ibm.openpages.api.AccessDeniedException( Messages.getMessage( Messages.OP_API_ERR_ACCESS_DENIED, new Object[]
	        { grcObject 
	        } ), ade );
	    }
	    catch( ResourceLockedException rle )
	    {
	        throw new com.ibm.openpages.api.IllegalStateException( Messages.getMessage( Messages.OP_API_ERR_OBJECT_LOCKED, new Object[]
	        { grcObject 
	        } ), rle );
	    }
	    catch(NodeExistsException nee )
	    {
	        // NodeExistsException is reported with the already-exists message, naming grcObject
	        // rather than the id that clashed.
	        throw new com.ibm.openpages.api.IllegalStateException( Messages.getMessage( Messages.OP_API_ERR_OBJECT_ALREADY_EXISTS, new Object[]
			        { grcObject}	     ), nee );
	    }
	    catch( Exception e )
	    {
	        throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
	        { "associate"
	        } ), e );
	    }
    }

    /**
     * Mirror of associate: parent links are removed first, then child links, with the same set id
     * and the same skipping of empty lists. Unlike associate, there is no separate
     * NodeExistsException branch.
     */
    @Override
    public void dissociate( Id grcObject, List<Id> parents, List<Id> children )
    {
    	Check.checkNotNull(grcObject, "grcObject cannot be null.");
    	Check.checkNotNull(parents, "parents cannot be null.");
    	Check.checkNotNull(children, "children cannot be null.");
    	  	
    	try
    	{
    		RepositoryService repositoryService =  session.getRepositoryService( );
    		SetId setId = new SetId(1L);
    		ResourceId grcObjectId = Helper.convert(ResourceId.class, grcObject);

    		ArrayList<ResourceId> resourceIds = getResourceIds(parents);
    		if (resourceIds.size() > 0)
    		{
    			// now remove the associations
    			repositoryService.removeAssociationsFromSet(setId, resourceIds, grcObjectId);
    		}

    		resourceIds = getResourceIds(children);
    		if (resourceIds.size() > 0)
    		{
    			// now remove the associations
    			repositoryService.removeAssociationsFromSet(setId, grcObjectId, resourceIds);
    		}
    		
    	}
	    catch(com.openpages.sdk.repository.AccessDeniedException ade )
	    {
	        throw new com.ibm.openpages.api.AccessDeniedException( Messages.getMessage( Messages.OP_API_ERR_ACCESS_DENIED, new Object[]
	        { grcObject 
	        } ), ade );
	    }
	    catch( ResourceLockedException rle )
	    {
	        throw new com.ibm.openpages.api.IllegalStateException( Messages.getMessage( Messages.OP_API_ERR_OBJECT_LOCKED, new Object[]
	        { grcObject 
	        } ), rle );
	    }
	    catch( Exception e )
	    {
	        throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
	        { "disassociate"
	        } ), e );
	    }
    	
    }

    /**
     * Package-private helper that takes an already loaded resource. A non-folder yields an empty
     * list rather than an error. Each listed child is fetched again in full, one repository call
     * per child, and turned into a folder or GRC object; children that are neither a folder nor
     * carry a content type are skipped.
     */
    List<IResource> getContainees( Resource resource, IReportingPeriod reportingPeriod, ContaineeFilter filter )
    {
    	Check.checkNotNull(resource, "resource cannot be null.");
    	Check.checkNotNull(filter, "filter cannot be null.");
    	
        List<IResource> containees = new ArrayList<>( );

        if( false == resource.getIsFolder( ) )
        {
            return containees;
        }

        try
        {
            RepositoryService sdkRepositoryService = session.getRepositoryService( );

            // The IncludeContainees value decides whether folders, files or both are listed.
            FolderListOptions folderListOptions = getFolderListOptions(filter.getIncludeContainees());
            List<ResourceSummary> list = sdkRepositoryService.listFolder( resource.getResourceId( ), folderListOptions );
            for( ResourceSummary child : list )
            {
                // Uses the one-argument getResource, so the child is read without the
                // reporting-period label and lock options that this class's own getResource
                // applies.
                Resource childResource = sdkRepositoryService.getResource( child.getResourceId( ) );

                IResource containee = null;

                if( childResource.getIsFolder( ) )
                {
                    // Subfolders are always kept; the containee type filter is applied only to GRC
                    // objects.
                    containee = this.convertFolder( childResource, reportingPeriod );
                }
                else if( childResource.getContentTypeId( ) != null )
                {
                    // childResource is of GRCObject
                    GRCObjectFilter grcObjectFilter = new GRCObjectFilter(reportingPeriod);
                    grcObjectFilter.setFieldFilters( filter.getFieldFilters( ).toArray(new IFieldDefinition[0]) );

                    IGRCObject grcObject = this.convertGRCObject( childResource, grcObjectFilter );
                    // The containee filter's field filters were copied into a fresh
                    // GRCObjectFilter for the same period; filterGRCObject then drops objects
                    // whose type is not listed, and a null result is simply not added.
                    containee = filterGRCObject( grcObject, filter );

                }

                if( containee != null )
                {
                    containees.add( containee );
                }

            }
        }
        catch( com.openpages.sdk.repository.AccessDeniedException e )
        {
            throw new com.ibm.openpages.api.AccessDeniedException( Messages.getMessage( Messages.OP_API_ERR_ACCESS_DENIED, new Object[]
            { resource.getObjectId( )
            } ), e );
        }
        catch( ResourceNotFoundException rnfe )
        {
            throw new ObjectNotFoundException( Messages.getMessage( Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]
            { resource.getObjectId( )
            } ), rnfe );
        }
        catch( Exception e )
        {
            throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
            { "getContainees"
            } ), e );
        }
        return containees;

    }

    /**
     * Keeps the object when the filter lists no types, or when its type name matches one of the
     * listed type names. For example, a filter of TypeA and TypeB keeps a TypeB object and drops a
     * TypeC one. Matching is by name, and a null object passes straight through as null.
     */
    private IGRCObject filterGRCObject( IGRCObject grcObject, ContaineeFilter filter )
    {
    	Check.checkNotNull(filter, "filter cannot be null.");

    	if( grcObject == null )
        {
            return null;
        }

        Set<String> typeFilters = filter.getTypeFilters( ).stream( ).map( item -> item.getName( ) ).collect( Collectors.toSet( ) );

        if( typeFilters.isEmpty( ) )
        {
            return grcObject;
        }
        else
        {
            String typeName = grcObject.getType( ).getName( );
            return typeFilters.contains( typeName ) ? grcObject : null;
        }

    }

    /**
     * Wraps the period in a default FolderFilter so callers that only have a period can reuse
     * convertFolder(Resource, FolderFilter).
     */
    private IFolder convertFolder( Resource resource, IReportingPeriod reportingPeriod )
    {
    	Check.checkNotNull(resource, "resource cannot be null.");

        FolderFilter folderFilter = new FolderFilter( reportingPeriod );
        return convertFolder( resource, folderFilter );
    }

    /**
     * Maps IncludeContainees to SDK list options: BOTH lists everything, FOLDER only folders,
     * GRCOBJECT only files. Any other value leaves the options as constructed.
     */
    private FolderListOptions getFolderListOptions(IncludeContainees includeContainees )
    {
    	Check.checkNotNull(includeContainees, "includeContainees cannot be null.");
    
        FolderListOptions folderListOptions = new FolderListOptions( );

        switch( includeContainees )
        {
            case BOTH:
                folderListOptions.setIncludeAll( );
                break;
            case FOLDER:
                folderListOptions.setIncludeFolders( );
                break;
            case GRCOBJECT:
                folderListOptions.setIncludeFiles( );
                break;
            default:
                break;
        }

        return folderListOptions;
    }

    /**
     * Both getResource overloads set the same options and differ only in the lookup key. The
     * reporting period decides which labelled version is read.
     */
    private Resource getResource( String fullPath, IReportingPeriod reportingPeriod, boolean includeActiveWorkflows, boolean includeCalcStatus ) throws Exception
    {
        ResourceOptions resourceOptions = createResourceOption( reportingPeriod );
        resourceOptions.setIncludeActiveWorkflows( includeActiveWorkflows );
        resourceOptions.setIncludeCalcStatus( includeCalcStatus );
        return session.getRepositoryService( ).getResource( fullPath, resourceOptions );
    }

    /**
     * Converts the API id to an SDK ResourceId before the lookup.
     */
    private Resource getResource( Id id, IReportingPeriod reportingPeriod, boolean includeActiveWorkflows, boolean includeCalcStatus ) throws Exception
    {
        ResourceOptions resourceOptions = createResourceOption( reportingPeriod );
        resourceOptions.setIncludeActiveWorkflows( includeActiveWorkflows );
        resourceOptions.setIncludeCalcStatus( includeCalcStatus );
        ResourceId resourceId = Helper.convert( ResourceId.class, id );
        return session.getRepositoryService( ).getResource( resourceId, resourceOptions );
    }

    /**
     * Folders yield null. Otherwise the type definition is looked up, the matching wrapper is
     * built, fields are copied according to the filter, workflow and calculation data are attached
     * when present, and associations are loaded last because they query by the finished object's
     * id and type.
     */
    private IGRCObject convertGRCObject( Resource resource, GRCObjectFilter filter ) throws Exception
    {
        if( resource.getIsFolder( ) )
        {
            return null;
        }

        // grab Content Type Id, defaulting to SysXMLDocument when none is set
        if (resource.getContentTypeId() == null)
        {
            // This writes the fallback type into the SDK resource itself, so the Resource keeps it
            // after conversion.
            resource.setContentTypeId(Helper.convert(ContentTypeId.class, metaDataService.getType("SysXMLDocument").getId()));
        }
        
        Id contentTypeId = Helper.convert( resource.getContentTypeId( ) );
        
        ITypeDefinition typeDefinition = metaDataService.getType( contentTypeId );
        // A content type id unknown to the metadata service fails here instead of producing an
        // object with no type.
        Check.checkNotNull(typeDefinition, "ITypeDefinition id: "+ contentTypeId +" is not valid.");

        IReportingPeriod reportingPeriod = filter.getReportingPeriod( );
        GRCObjectImpl grcObject = getGRCObject( resource, typeDefinition, reportingPeriod );

        resourceFactory.setFields( grcObject, resource, filter );

        // Each optional piece is copied only when the SDK resource carries it, so values left
        // unset keep the wrapper's own defaults.
        if( resource.getActiveWorkflowIds( ) != null )
        {
            grcObject.setActiveWorkflowIds( resource.getActiveWorkflowIds( ).stream( ).map( e -> Helper.convert( e ) ).collect( Collectors.toList( ) ) );
        }

        if( resource.getHasCalcInQueue( ) != null )
        {
            grcObject.setHasCalcInQueue( resource.getHasCalcInQueue( ) );
        }

        if( resource.getHasCalcLogs( ) != null )
        {
            grcObject.setHasCalcLogs( resource.getHasCalcLogs( ) );
        }

        // Groups calculation logs by calc id and turns each log entry into an OpenPagesException
        // built from its error id and parameters. For example, entries for calc ids A, A and B
        // give a map of A to two exceptions and B to one. An empty log list is skipped.
        if( resource.getCalcLogs( ) != null && resource.getCalcLogs( ).size( ) > 0 )
        {
            grcObject.setCalcLogs( resource.getCalcLogs( ).stream( ).collect( Collectors.groupingBy( item -> Helper.convert( item.getCalcId( ) ),
                    Collectors.mapping( item -> new OpenPagesException( new ErrorCode( item.getErrorId( ).getId( ) ), item.getErrorParams( ) ), Collectors.toList( ) ) ) ) );
        }

        // set associations
        setAssociations( grcObject, filter );

        return grcObject;
    }

    /**
     * Lighter conversion that accepts resources with or without an id: there is no SysXMLDocument
     * fallback and no workflow or calculation data. Associations are loaded only when the resource
     * has an id, since the association searches are scoped by that id. A folder still yields null.
     */
    public IGRCObject convertGRCObjectForTrigger( Resource resource, GRCObjectFilter filter ) throws Exception
    {
        if( resource.getIsFolder( ) )
        {
            return null;
        }
        // grab Content Type Id
        Id contentTypeId = Helper.convert( resource.getContentTypeId( ) );

        ITypeDefinition typeDefinition = metaDataService.getType( contentTypeId );
        Check.checkNotNull(typeDefinition, "ITypeDefinition id: "+ contentTypeId +" is not valid.");

        IReportingPeriod reportingPeriod = filter.getReportingPeriod( );
        GRCObjectImpl grcObject = getGRCObject( resource, typeDefinition, reportingPeriod );

        resourceFactory.setFields( grcObject, resource, filter );

        if( resource.getResourceId( ) != null )
        {
            // set associations
            setAssociations( grcObject, filter );
        }

        return grcObject;
    }

    /**
     * Public entry to the private period-based convertFolder; returns null for a resource that is
     * not a folder.
     */
    public IFolder convertFolderForTrigger( Resource folder, IReportingPeriod reportingPeriod )
    {
        return convertFolder( folder, reportingPeriod );
    }

    /**
     * Types that have file types are built as DocumentImpl; every other type is built as a plain
     * GRCObjectImpl.
     */
    private GRCObjectImpl getGRCObject( Resource resource, ITypeDefinition typeDefinition, IReportingPeriod reportingPeriod ) throws Exception
    {
        GRCObjectImpl grcObject = null;

        if( typeDefinition.hasFileTypes( ) )
        {
            grcObject = getDocumentImpl( resource, typeDefinition, reportingPeriod );
        }
        else
        {
            grcObject = new GRCObjectImpl( resource, typeDefinition, reportingPeriod, this );
        }

        return grcObject;
    }

    /**
     * Decides where a document's content comes from. A resource without an id gets no file
     * location. For the current period the latest version's location is used; for any other period
     * the location tagged with that period's label. Content is attached only when a location was
     * found, and the file type is resolved from the resource's file type id in every case.
     */
    private DocumentImpl getDocumentImpl( Resource resource, ITypeDefinition typeDefinition, IReportingPeriod reportingPeriod ) throws Exception
    {
        DocumentImpl documentImpl;
        RepositoryService sdkRepositoryService = session.getRepositoryService( );
        if( resource.getResourceId( ) != null )
        {
            FileLocation fileLocation = null;
            if( isCurrentReportingPeriod( reportingPeriod ) )
            {
                Version latestVersion = resource.getLatestVersion( );
                // For multi-versionable resources a missing version or location propagates as an
                // error; only other resources tolerate it and fall back to a document without
                // content.
                if( resource.getIsMultiVersionable( ) )
                {
                    fileLocation = sdkRepositoryService.getFileLocation( resource.getResourceId( ), latestVersion.getVersionId( ) );
                }
                else
                {
                    try
                    {
                        fileLocation = sdkRepositoryService.getFileLocation( resource.getResourceId( ), latestVersion.getVersionId( ) );
                    }
                    catch( ResourceVersionNotFoundException | LocationNotFoundException e )
                    {
                        // a missing version or location is tolerated; the document is built without content
                        fileLocation = null;
                    }
                }
            }
            else
            {
                LabelId labelId = Helper.convert( LabelId.class, reportingPeriod.getId( ) );
                fileLocation = sdkRepositoryService.getFileLocation( resource.getResourceId( ), labelId );
            }

            IFileTypeDefinition fileTypeDefinition = metaDataService.getFileType( Helper.convert( resource.getFileTypeId( ) ) );

            if( fileLocation != null )
            {
                documentImpl = new DocumentImpl( resource, typeDefinition, reportingPeriod, fileTypeDefinition, fileLocation, this );
            }
            else
            {
                documentImpl = new DocumentImpl( resource, typeDefinition, fileTypeDefinition, this );
            }
        }
        else
        {
            IFileTypeDefinition fileTypeDefinition = metaDataService.getFileType( Helper.convert( resource.getFileTypeId( ) ) );
            documentImpl = new DocumentImpl( resource, typeDefinition, fileTypeDefinition, this );
        }
        return documentImpl;
    }

    /**
     * Only the id "-1" makes this true; setPrimaryParent applies the same test.
     */
    private boolean isCurrentReportingPeriod( IReportingPeriod reportingPeriod )
    {
        return reportingPeriod.getId( ).equals( new Id( "-1" ) );
    }

    /**
     * Returns null for resources that are not folders instead of throwing, and the getFolder
     * methods pass that null on to their callers.
     */
    private IFolder convertFolder( Resource resource, FolderFilter filter )
    {
        if( false == resource.getIsFolder( ) )
        {
            return null;
        }

        return new FolderImpl( resource, filter.getReportingPeriod( ), this );
    }

    /**
     * Reads at the label derived from the period id, with lock information but without ACLs.
     */
    private ResourceOptions createResourceOption( IReportingPeriod reportingPeriod )
    {
        ResourceOptions resourceOptions = new ResourceOptions( );
        LabelId labelId = Helper.convert( LabelId.class, reportingPeriod.getId( ) );
        resourceOptions.setLabelId( labelId );
        resourceOptions.setIncludeLocks( true );
        resourceOptions.setIncludeAcls( false );

        return resourceOptions;
    }

    /**
     * Finds the primary parent and records it with initPrimaryParent. For a non-null period other
     * than id "-1" it walks the type's enabled parent association definitions in order, searches
     * with primary honoring on, and takes the first node of the first definition that returns any.
     * Otherwise it asks the repository for the primary parent id directly. If no definition yields
     * a parent, nothing is recorded.
     */
    void setPrimaryParent( GRCObjectImpl grcObject, IReportingPeriod reportingPeriod ) throws Exception
    {
        Check.checkNotNull( grcObject );

        if( reportingPeriod != null && !reportingPeriod.getId( ).equals( new Id( "-1" ) ) )
        {
            ITypeDefinition childType = grcObject.getType( );
            List<IAssociationDefinition> parentAssociations = childType.getParentAssociations( );

            for( IAssociationDefinition iAssociationDefinition : parentAssociations )
            {
                ITypeDefinition parentType = iAssociationDefinition.getParent( );
                if( !iAssociationDefinition.isEnabled( ) )
                {
                    continue;
                }
                List<IAssociationNode> parents = findForParents( grcObject.getId( ), parentType, childType, true, reportingPeriod, iAssociationDefinition );
                if( parents == null || parents.isEmpty( ) )
                {
                    continue;
                }
                else
                {
                    Id id = parents.get( 0 ).getId( );
                    grcObject.initPrimaryParent( id );
                    break;
                }

            }

        }
        else
        {
            // A null period also lands here, as does the id "-1".
            RepositoryService rs = session.getRepositoryService( );
            ResourceId id = rs.getPrimaryParentId( Helper.convert( ResourceId.class, grcObject.getId( ) ) );
            grcObject.initPrimaryParent( Helper.convert( id ) );

        }
    }

    /**
     * NONE skips every query; BOTH loads parents before children. The filter's type set and
     * honor-primary flag are passed to every lookup.
     */
    private void setAssociations( GRCObjectImpl grcObject, GRCObjectFilter filter ) throws Exception
    {
        Check.checkNotNull( grcObject );
        Check.checkNotNull( filter );

        IReportingPeriod reportingPeriod = filter.getReportingPeriod( );

        AssociationFilter associationFilter = filter.getAssociationFilter( );
        Set<ITypeDefinition> typeFilters = associationFilter.getTypeFilters( );
        switch( associationFilter.getIncludeAssociations( ) )
        {
            case NONE:
                break;
            case BOTH:
                addAllParentAssociations( grcObject, typeFilters, reportingPeriod, associationFilter.isHonorPrimary() );
                addAllChildrenAssociations( grcObject, typeFilters, reportingPeriod, associationFilter.isHonorPrimary() );
                break;
            case PARENT:
                addAllParentAssociations( grcObject, typeFilters, reportingPeriod, associationFilter.isHonorPrimary() );
                break;
            case CHILD:
                addAllChildrenAssociations( grcObject, typeFilters, reportingPeriod, associationFilter.isHonorPrimary() );
                break;
            default:
                break;
        }
    }

    /**
     * For each enabled parent association definition of the object's type, skips parent types left
     * out by a non-empty type filter, then adds every parent node found. Failures inside
     * findForParents show up as missing nodes rather than errors.
     */
    private void addAllParentAssociations( GRCObjectImpl grcObject, Set<ITypeDefinition> typeFilters, IReportingPeriod reportingPeriod, boolean isHonorPrimary )
    {
        Map<ContentTypeId, ITypeDefinition> existingTypes = new HashMap<>( );
        if( typeFilters != null )
        {
            for( ITypeDefinition iTypeDefinition : typeFilters )
            {
                existingTypes.put( Helper.convert( ContentTypeId.class, iTypeDefinition.getId( ) ), iTypeDefinition );
            }
        }
        ITypeDefinition childType = grcObject.getType( );
        existingTypes.put( Helper.convert( ContentTypeId.class, childType.getId( ) ), childType );

        List<IAssociationDefinition> parentAssociations = childType.getParentAssociations( );
        for( IAssociationDefinition iAssociationDefinition : parentAssociations )
        {
            ITypeDefinition parentType = iAssociationDefinition.getParent( );

            // An empty type filter allows every parent type; disabled definitions are skipped
            // either way.
            if( ( !typeFilters.isEmpty( ) && !typeFilters.contains( parentType ) ) || !iAssociationDefinition.isEnabled( ) )
            {
                continue;
            }

            List<IAssociationNode> parents = findForParents( grcObject.getId( ), parentType, childType, isHonorPrimary, reportingPeriod, iAssociationDefinition );
            for( IAssociationNode iAssociationNode : parents )
            {
                grcObject.addParentAssociation( iAssociationNode );
            }
        }
    }

    /**
     * Child-side mirror of addAllParentAssociations: the object's type is the parent type and each
     * definition supplies the child type.
     */
    private void addAllChildrenAssociations( GRCObjectImpl grcObject, Set<ITypeDefinition> typeFilters, IReportingPeriod reportingPeriod, boolean isHonorPrimary )
    {
        Map<ContentTypeId, ITypeDefinition> existingTypes = new HashMap<>( );
        if( typeFilters != null )
        {
            for( ITypeDefinition iTypeDefinition : typeFilters )
            {
                existingTypes.put( Helper.convert( ContentTypeId.class, iTypeDefinition.getId( ) ), iTypeDefinition );
            }
        }
        ITypeDefinition parentType = grcObject.getType( );
        existingTypes.put( Helper.convert( ContentTypeId.class, parentType.getId( ) ), parentType );
        List<IAssociationDefinition> childAssociations = parentType.getChildrenAssociations( );
        for( IAssociationDefinition iAssociationDefinition : childAssociations )
        {
            ITypeDefinition childType = iAssociationDefinition.getChild( );

            if( ( !typeFilters.isEmpty( ) && !typeFilters.contains( childType ) ) || !iAssociationDefinition.isEnabled( ) )
            {
                continue;
            }

            List<IAssociationNode> children = findForChildren( grcObject.getId( ), parentType, childType, isHonorPrimary, reportingPeriod, iAssociationDefinition );

            for( IAssociationNode iAssociationNode : children )
            {
                grcObject.addChildAssociation( iAssociationNode );
            }

        }
    }

    /**
     * Runs a one-level bottom-up hierarchy search scoped to the object that returns only resources
     * of the parent type, read at the period's label, without custom properties, versions, locks
     * or large-text materialization. Each hit becomes an AssociationNodeImpl with its id, full
     * path, the parent type and the definition. Any Throwable is logged as a warning and the nodes
     * gathered so far are returned.
     */
    private List<IAssociationNode> findForParents( Id grcObjectId, ITypeDefinition parentType, ITypeDefinition childType, boolean honorPrimary, IReportingPeriod reportingPeriod,
            IAssociationDefinition definition )
    {
        List<IAssociationNode> parentNodes = new ArrayList<>( );
        try
        {
            RepositoryService rs = session.getRepositoryService( );
            ContentTypeId parentTypeId = Helper.convert( ContentTypeId.class, parentType.getId( ) );

            HierFindResourceOptions options = new HierFindResourceOptions( );
            options.setScopeResourceId( Helper.convert( ResourceId.class, grcObjectId ) );
            options.setReturnType( parentTypeId );
            options.setIncludeCustomProperties( false );
            options.setIncludeVersion( false );
            options.setLabelId( Helper.convert( LabelId.class, reportingPeriod.getId( ) ) );
            options.setIncludeLocks( false );
            options.setIsTopDown( false );
            options.setIsMaterializeLargeText( false );
            options.setHonorPrimaryAssociation( honorPrimary );
            options.setLevel( 1 );
            options.setCheckAclFor( 1 );

            ContentTypeCriteria ctTypeCriteria = new ContentTypeCriteria( parentTypeId );

            boolean recursiveType = false;
            // The content-type criterion is marked recursive only when the association links a
            // type to itself.
            if( parentType.getId( ).equals( childType.getId( ) ) )
            {
                recursiveType = true;
            }
            ctTypeCriteria.setRecurseContentType( recursiveType );
            options.addCriteria( ctTypeCriteria );
            List<ResourceSummary> resultSet = rs.findResources( options );

            if( resultSet != null )
            {
                for( ResourceSummary row : resultSet )
                {
                    IAssociationNode associationNode = new AssociationNodeImpl( Helper.convert( row.getResourceId( ) ), row.getFullPath( ), parentType, definition );
                    parentNodes.add( associationNode );
                }
            }

        }
        catch( Throwable e )
        {
            logger.warn( "Exception caught for finding parents", e );
        }
        return parentNodes;
    }

    /**
     * Same search as findForParents but returning resources of the child type, with nodes that
     * carry the child type.
     */
    private List<IAssociationNode> findForChildren( Id grcObjectId, ITypeDefinition parentType, ITypeDefinition childType, boolean honorPrimary, IReportingPeriod reportingPeriod,
            IAssociationDefinition definition )
    {
        List<IAssociationNode> childNodes = new ArrayList<IAssociationNode>( );
        try
        {
            RepositoryService rs = session.getRepositoryService( );
            ContentTypeId childTypeId = Helper.convert( ContentTypeId.class, childType.getId( ) );

            HierFindResourceOptions options = new HierFindResourceOptions( );
            options.setScopeResourceId( Helper.convert( ResourceId.class, grcObjectId ) );
            options.setReturnType( childTypeId );
            options.setIncludeCustomProperties( false );
            options.setIncludeVersion( false );
            options.setLabelId( Helper.convert( LabelId.class, reportingPeriod.getId( ) ) );
            options.setIncludeLocks( false );
            // Apart from the return type, the top-down flag is the only search option that differs
            // from findForParents.
            options.setIsTopDown( true );
            options.setIsMaterializeLargeText( false );
            options.setHonorPrimaryAssociation( honorPrimary );
            options.setLevel( 1 );
            options.setCheckAclFor( 1 );

            boolean recursiveType = false;

            if( parentType.getId( ).equals( childType.getId( ) ) )
            {
                recursiveType = true;
            }

            ContentTypeCriteria ctTypeCriteria = new ContentTypeCriteria( childTypeId );
            ctTypeCriteria.setRecurseContentType( recursiveType );
            options.addCriteria( ctTypeCriteria );
            List<ResourceSummary> resultSet = rs.findResources( options );

            if( resultSet != null )
            {
                for( ResourceSummary row : resultSet )
                {
                    IAssociationNode associationNode = new AssociationNodeImpl( Helper.convert( row.getResourceId( ) ), row.getFullPath( ), childType, definition );
                    childNodes.add( associationNode );
                }
            }
        }
        catch( Throwable e )
        {
            logger.warn( "Exception caught for finding children", e );
        }

        return childNodes;
    }

    /*
     * Resources that are neither folders nor GRC objects are not updated and yield null.
     */
    @SuppressWarnings( "unchecked" )
    private <T extends IResource> T updateResource( T resource ) throws Exception
    {
        // The IDocument branch has to come before IGRCObject: a document is also an IGRCObject (it
        // is passed to updateGRCObject as one), so the reverse order would update documents
        // without their content.
        ResourceImpl resourceImpl = (ResourceImpl) resource;
        Resource sdkResource = resourceImpl.getResource( );
        IReportingPeriod currentReportingPeriod = this.configService.getCurrentReportingPeriod( );

        T newResource = null;
        if( resource instanceof IFolder )
        {
            // call sdk save folder
            sdkResource = updateFolder( sdkResource );
            newResource = (T) convertFolder( sdkResource, new FolderFilter( currentReportingPeriod ) );
        }
        else if( resource instanceof IDocument )
        {
        	IDocument document = (IDocument)resource;
        	InputStream contentStream = null;
        	
        	// Content is sent only when the DocumentImpl reports it as modified; otherwise a null
        	// stream is passed, as for plain GRC objects.
        	if (((DocumentImpl)document).isContentModified() )
        	{
        		contentStream = document.getContent( );
        	}
            // call sdk save document
        	
        	Id primaryParent =  ((IDocument) resource).getPrimaryParent( );
        	// For documents any non-null primary parent is passed, whether or not it changed.
        	ResourceId primaryParentId = (primaryParent == null) ? null :  Helper.convert( ResourceId.class, primaryParent );
        	
            sdkResource = updateGRCObject( sdkResource, document, contentStream, primaryParentId );
            // The updated SDK resource is converted again in the current period with a default
            // filter, so the caller gets the state the command returned.
            newResource = (T) convertGRCObject( sdkResource, new GRCObjectFilter( currentReportingPeriod ) );

        }
        else if( resource instanceof IGRCObject )
        {
            // call sdk save grc object

            IGRCObject grcObject = (IGRCObject) resource;
            Id primaryParent = grcObject.getPrimaryParent( );
            boolean isPrimaryParentChanged = ((GRCObjectImpl) grcObject).isPrimaryParentChanged( );
            // For plain objects the primary parent is passed only when it is set and flagged as
            // changed; otherwise null goes to the command.
            ResourceId primaryParentId = ( primaryParent != null && isPrimaryParentChanged ) ? Helper.convert( ResourceId.class, primaryParent ) : null;

            sdkResource = updateGRCObject( sdkResource, grcObject, null, primaryParentId );
            newResource = (T) convertGRCObject( sdkResource, new GRCObjectFilter( currentReportingPeriod ) );

        }

        return newResource;
    }

    /*
     * Resources that are neither folders nor GRC objects are rejected.
     */
    @SuppressWarnings( "unchecked" )
    private <T extends IResource> T createResource( T resource ) throws Exception
    {
        // Folders are created directly through the repository and then re-read through
        // convertFolder(ResourceSummary, ...), which fetches the full resource. Documents and
        // other GRC objects go through createGRCObject, with documents passing their content
        // stream. As in updateResource, IDocument has to be tested before IGRCObject.
        ResourceImpl resourceImpl = (ResourceImpl) resource;
        Resource sdkResource = resourceImpl.getResource( );

        IReportingPeriod currentReportingPeriod = this.configService.getCurrentReportingPeriod( );

        T newResource = null;
        if( resource instanceof IFolder )
        {
            // call sdk create folder
            ResourceSummary newSummary = session.getRepositoryService( ).createResource( sdkResource, null );
            newResource = (T) convertFolder( newSummary, new FolderFilter( currentReportingPeriod ) );
        }
        else if( resource instanceof IDocument )
        {
        	IDocument document = (IDocument)resource;
            // call save document
            sdkResource = createGRCObject( document, sdkResource, document.getContent( ) );
            newResource = (T) convertGRCObject( sdkResource, new GRCObjectFilter( currentReportingPeriod ) );

        }
        else if( resource instanceof IGRCObject )
        {
            // call create grc object

            IGRCObject grcObject = (IGRCObject) resource;

            Resource newSdkResource = createGRCObject( grcObject, sdkResource, null );
            newResource = (T) convertGRCObject( newSdkResource, new GRCObjectFilter( currentReportingPeriod ) );

        }
        else
        {
            // Unlike updateResource, an unsupported resource type fails here instead of yielding
            // null.
            throw new OpenPagesException( "resource type not supported: " + resource.getClass( ).getName( ) );
        }

        return newResource;
    }

    /**
     * Runs UpdateFolderCommand through TransactionWrapper and returns the resource the command
     * reports as updated.
     */
    private Resource updateFolder( Resource sdkResource ) throws Exception
    {
        UpdateFolderCommand command = new UpdateFolderCommand(session, sdkResource );
        TransactionWrapper.execute(command, this.session);
        return command.getUpdated();
    }

    /**
     * Passes the latest version's content length along with the stream whether or not a stream is
     * given, then returns the command's updated resource.
     */
    private Resource updateGRCObject( Resource sdkResource, IGRCObject grcObject, InputStream contentStream, ResourceId primaryParentId ) throws Exception
    {
        Long contentLength = sdkResource.getLatestVersion( ).getContentLength( );
        UpdateGRCObjectCommand command = new UpdateGRCObjectCommand(session, sdkResource, contentStream, contentLength , primaryParentId );
        TransactionWrapper.execute(command, this.session);
        return command.getUpdated();
    }

    /**
     * Works out the target folder, fills CreateActionOptions from the SDK resource and the
     * wrapper, runs CreateGRCObjectCommand through TransactionWrapper and returns the new
     * resource. The folder comes from an explicit parent folder first, then from a path derived
     * from the primary parent, and last from the type's root folder.
     */
    private Resource createGRCObject( IGRCObject grcObject, Resource sdkResource, InputStream contentStream ) throws Exception
    {

        Id primaryParentId = grcObject.getPrimaryParent( );

        // get parent folder
        IFolder parentFolder = grcObject.getParentFolder( );
        String folderPath = null;

        if( parentFolder != null )
        {
            // if parent folder is specified, then we will use it.
            folderPath = parentFolder.getPath( );
        }
        else if( primaryParentId != null )
        {
            // if primary parent is specified, then we need to use this to determine folder path.
            IReportingPeriod currentReportingPeriod = this.configService.getCurrentReportingPeriod( );
            GRCObjectFilter filter = new GRCObjectFilter( currentReportingPeriod );

            // getGRCObject already fails for an unknown id; it returns null when the id names a
            // folder, which Check turns into the does-not-exist failure.
            IGRCObject primaryParent = Check.checkNotNull( getGRCObject( primaryParentId, filter ), "primary parent id: " + primaryParentId.toString( ) + " does not exist." );
            String primaryParentTypePath = primaryParent.getType( ).getRootFolderPath( );
            IFolder primaryParentFolder = Check.checkNotNull( primaryParent.getParentFolder( ), "primary parent folder was not found." );
            String primaryParentFolderPath = primaryParentFolder.getPath( );

            // remove the primary parent type path from primary parent path - to get the subPath of primary parent
            if( primaryParentFolderPath.startsWith( primaryParentTypePath ) )
            {
                // Example: parent type root "/RootA", parent folder "/RootA/Region/Unit" and new
                // type root "/RootB" give "/RootB/Region/Unit". If the parent folder does not
                // start with its type's root, the whole folder path is appended to the new type's
                // root.
                primaryParentFolderPath = primaryParentFolderPath.substring( primaryParentTypePath.length( ) );
            }
            folderPath = grcObject.getType( ).getRootFolderPath( ) + primaryParentFolderPath;

        }
        else
        {
            // if neither is specified, we will use the root folder of the type.
            folderPath = grcObject.getType( ).getRootFolderPath( );
        }

        CreateActionOptions createOptions = new CreateActionOptions( );
        createOptions.setFileTypeId( sdkResource.getFileTypeId( ) );
        createOptions.setFolderFullPath( folderPath );
        createOptions.setDescription( sdkResource.getDescription( ) );
        
        // Duplicate retry is switched on only when the logging thread context holds
        // "upsertsupport" with a value Boolean.valueOf reads as true, that is "true" in any case;
        // a missing key gives false.
        if(Boolean.valueOf(ThreadContext.get("upsertsupport")))
        {    
             createOptions.setRetryIfDuplicate(true);
        }
        
        
        createOptions.setTitle( sdkResource.getTitle( ) );
        createOptions.setComment( sdkResource.getLatestVersion( ).getComment( ) );

        // if primary parent is good, then use it
        if( primaryParentId != null )
        {
            // The primary parent is set as the parent object in addition to the folder path
            // derived from it above.
            createOptions.setParentObjectId( Helper.convert( ResourceId.class, primaryParentId ) );
        }

        // setup addition associations to be created along with this object create.
        if( grcObject.getParents( ) != null )
        {
            // Parent and child nodes already on the wrapper are created together with the object,
            // passed by id only.
            createOptions.setAdditionalParents( grcObject.getParents( ).stream( ).map( node -> node.getId( ) ).collect( Collectors.toList( ) ) );
        }

        if( grcObject.getChildren( ) != null )
        {
            createOptions.setChildren( grcObject.getChildren( ).stream( ).map( node -> node.getId( ) ).collect( Collectors.toList( ) ) );
        }

        // call sdk create grc object
        String typeName = grcObject.getType( ).getName( );
        String name = grcObject.getName( );

        // Bundles and content length come from the SDK resource's latest version, so that version
        // has to be present before a create.
        List<Bundle> bundles = sdkResource.getLatestVersion( ).getBundles( );

        Long contentLength = sdkResource.getLatestVersion( ).getContentLength( );

        CreateGRCObjectCommand command = new CreateGRCObjectCommand(name, bundles, typeName, createOptions, contentStream, contentLength, this.session );
        TransactionWrapper.execute(command, this.session);
        
        return command.getNewResource();

    }


    /**
     * Used after a folder create: the summary returned by createResource is re-read as a full
     * Resource before conversion.
     */
    private IFolder convertFolder( ResourceSummary resourceSummary, FolderFilter filter ) throws Exception
    {
        Check.checkNotNull(resourceSummary, "resourceSummary cannot be null.");
        Check.checkNotNull(filter, "filter cannot be null.");

        Resource resource = session.getRepositoryService( ).getResource( resourceSummary.getResourceId( ) );
        return convertFolder( resource, filter );
    }
    
    /**
     * Converts each API id in order; an empty input gives an empty list, which associate and
     * dissociate use to skip their repository calls.
     */
    private ArrayList<ResourceId> getResourceIds(List<Id> ids)
    {
		ArrayList<ResourceId> resourceIds = new ArrayList<ResourceId>();
		for (Id id: ids)
		{
			ResourceId resourceId = Helper.convert(ResourceId.class, id);
			resourceIds.add(resourceId);
		}
		
    	return resourceIds;
    }

    /**
     * Creates a new security service from the factory on every call.
     */
    ISecurityService getSecurityService() {
        return this.serviceFactory.createSecurityService();
    }
    
	/**
	 * Reads the effective ACL of userOrGroup on the resource, then loads the matching principal:
	 * whether it is a user or a group is decided from the actor id on the returned ACL, and the
	 * principal is fetched by the original userOrGroup id. Only ResourceNotFoundException gets its
	 * own message; every other failure becomes a request failure.
	 */
	@Override
	public IResourcePermission getEffectivePermissions(Id userOrGroup, Id resourceToCheck)
	{
		Check.checkNotNull(userOrGroup, "userOrGroup cannot be null." );
		Check.checkNotNull(resourceToCheck, "resourceToCheck cannot be null." );

		IResourcePermission effectivePermissions = null;
        try
        {
      		RepositoryService repositoryService = session.getRepositoryService();
      		
    		SecurityService securityService = session.getSecurityService();
    		ActorId actorId = Helper.convert(ActorId.class, userOrGroup);
    		ResourceId resourceId = Helper.convert(ResourceId.class, resourceToCheck);
     		Acl effectiveAcl = repositoryService.getEffectiveResourceAcl(actorId, resourceId);

            // get the full object
     		ISecurityService ss = serviceFactory.createSecurityService();
     		ISecurityPrincipal convertedActor;
     		if (securityService.isUser(effectiveAcl.getActorId() ))
     		{
     			convertedActor = ss.getUser(userOrGroup);
     		}
     		else
     		{
     			convertedActor = ss.getGroup(userOrGroup);
     		}
        	
        	effectivePermissions = new ResourcePermissionImpl(effectiveAcl, convertedActor);
        }
        catch( ResourceNotFoundException rnfe )
        {
            throw new ObjectNotFoundException( Messages.getMessage( Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]
            { resourceToCheck
            } ), rnfe );
        }
        catch( Exception e )
        {
            throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
            { "getEffectivePermissions"
            } ), e );
        }
        return effectivePermissions;
	}

	// Whether the current user can create an object of the specified type in the specified
	// folder under the specified parent, taking parent locks into account.
	@Override
	public boolean canCreate(ITypeDefinition intendedTypeToCreate, Id intendedFolder, Id intendedParent)
	{
		// Three checks in order, each run only if the previous one passed: the current session
		// user needs both read and associate rights on the parent's effective ACL, the repository
		// must allow creating the type in the folder under the parent, and if the parent carries
		// any lock the child type must be allowed to associate with a locked object of the
		// parent's type.
		boolean canCreate = false;
		
		Check.checkNotNull(intendedTypeToCreate, "intendedTypeToCreate cannot be null." );
		Check.checkNotNull(intendedFolder, "intendedFolder cannot be null." );
		Check.checkNotNull(intendedParent, "intendedParent cannot be null." );
		
        try
        {
       		RepositoryService repositoryService = session.getRepositoryService();       		
       		MetaDataService mds = session.getMetaDataService();
    		
			ResourceId parentResourceId = Helper.convert(ResourceId.class, intendedParent);     
			ResourceId folderResourceId = Helper.convert(ResourceId.class, intendedFolder);
			ContentTypeId contentTypeId  = Helper.convert(ContentTypeId.class, intendedTypeToCreate.getId());
			
			ActorId actorId = getActorIdFromSession();
     	   	Acl parentEffectiveAcl = repositoryService.getEffectiveResourceAcl(actorId, parentResourceId);
     		// Both rights must equal exactly 1. Example: read 1 and associate 0 give false, and
     		// repositoryService.canCreate is then never called.
     		boolean canAssociateParent = ((parentEffectiveAcl.getCanRead().intValue() == 1) && (parentEffectiveAcl.getCanAssociate().intValue() == 1));
     	
     		canCreate = canAssociateParent && repositoryService.canCreate(folderResourceId, parentResourceId, contentTypeId);

     		if (canCreate)
     		{
     			// we need to filter out the object types that are not allowed to be associated because of LOCK_CHILD
     			boolean isParentLocked = isResourceLocked(repositoryService, parentResourceId);
     			ContentTypeSummary parentType = null;
				parentType = repositoryService.getContentType (parentResourceId);
				
         	   	String childTypeName = mds.getContentTypeNameForId(contentTypeId);
     			canCreate = canCreate && (!isParentLocked || ApplicationUtils.canAssociateWithLockedObject(childTypeName, parentType.getName()));
     		}
        }
        catch(OpenpagesServiceException ose )
        {
        	// An SDK access denial wrapped in OpenpagesServiceException yields false instead of an
        	// error; other service failures are rethrown as request failures.
        	if (!(ose.getOriginalCause() instanceof AccessDeniedException))
        	{
	            throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
	            { "canCreate"
	            } ), ose );
        	}
        	else
        	{
        		canCreate = false;
        	}
        }
        catch( ResourceNotFoundException rnfe )
        {
            throw new ObjectNotFoundException( Messages.getMessage( Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]
            { intendedParent
            } ), rnfe );
        }
        catch( Exception e )
        {
            throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
            { "canCreate"
            } ), e );
        }
		
		return canCreate;
	}
	
	// Lists the types, out of the given ones, that the specified user may create without a
	// parent. Signatures are kept only if the user can sign off.
	@Override
	public List<Id> canCreateObjectsForTypes(Id userId, List<Id> typesToCreate) {
		
		Check.checkNotNull(userId, "userId cannot be null." );
		Check.checkNotNull(typesToCreate, "typesToCreate cannot be null." );
 		
		List<Id> resultTypes = null;
        try
        {
       		RepositoryService repositoryService = session.getRepositoryService();
       		MetaDataService metaDataService = session.getMetaDataService();
     	
			ActorId actorId = Helper.convert(ActorId.class, userId);
			// No parent is passed to the repository, so unlike the other overload there is no lock
			// check.
			ResourceId parentResourceId = null;
			
			List<ContentTypeId> contentTypes = new ArrayList<ContentTypeId>(typesToCreate.size());
			for(Id typeId : typesToCreate)
			{
				ContentTypeId contentTypeId  = Helper.convert(ContentTypeId.class, typeId);
				contentTypes.add(contentTypeId);
			}
			
     		List<ContentTypeId> allowedContentTypes = repositoryService.canCreateObjectsForTypes (actorId, contentTypes, parentResourceId);
     		
     		// convert types from SDK to API
     		resultTypes = new ArrayList<Id>(allowedContentTypes.size());
     		// Every allowed type is kept except the signature type, which is kept only when
     		// canSignoff approves. The actor checked is userId, not the session user.
     		ContentTypeId signatureId = metaDataService.getContentTypeId("SOXSignature");
     		for(ContentTypeId typeId : allowedContentTypes)
     		{
     			if (signatureId.equals(typeId))
     			{
     				if (canSignoff(actorId))
     				{
     					Id allowedTypeId = Helper.convert(typeId);
     					resultTypes.add(allowedTypeId);
     				}
     			}
     			else
     			{
	     			Id allowedTypeId = Helper.convert(typeId);
	     			resultTypes.add(allowedTypeId);
     			}
     		}
        }
        catch(OpenpagesSessionException e )
        {
            // Runtime exceptions are not caught in this method, so they reach the caller
            // unwrapped.
            throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
            { "canCreateObjectsForTypes"
            } ), e );
        }
        catch(OpenpagesServiceException e )
        {
            throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
            { "canCreateObjectsForTypes"
            } ), e );
        }
        catch( ResourceNotFoundException rnfe )
        {
            throw new ObjectNotFoundException( Messages.getMessage( Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]
            { "canCreateObjectsForTypes"
            } ), rnfe );
        }
        catch(CacheException e )
        {
            throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
            { "canCreateObjectsForTypes"
            } ), e );
        }
        catch( ContentTypeNotFoundException e )
        {
        	throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
	            { "canCreateObjectsForTypes"
	            } ), e );
		}

		return resultTypes;
	}

	// Lists the types, out of the given ones, that the current user may create under the given
	// parent. Signatures are kept only if the user can sign off, and types that may not be
	// associated with a locked parent are dropped.
	@Override
	public List<Id> canCreateObjectsForTypes(List<Id> typesToCreate, Id intendedParentObject) {
		
		// The parent is required, and the check is made for the current session user rather than
		// for a given user.
		Check.checkNotNull(intendedParentObject, "intendedParentObject cannot be null.");
		Check.checkNotNull(typesToCreate, "typesToCreate cannot be null." );
  		
		List<Id> resultTypes = null;
        try
        {
       		RepositoryService repositoryService = session.getRepositoryService();
       		MetaDataService metaDataService = session.getMetaDataService();
       		
   			ActorId actorId = getActorIdFromSession();
    		ResourceId parentResourceId = null;
    		if (intendedParentObject != null) {
    			parentResourceId = Helper.convert(ResourceId.class, intendedParentObject);
    		}
    		
     		List<ContentTypeId> contentTypes = new ArrayList<ContentTypeId>(typesToCreate.size());
    		for(Id typeId : typesToCreate)
    		{
    			ContentTypeId contentTypeId  = Helper.convert(ContentTypeId.class, typeId);
    			contentTypes.add(contentTypeId);
    		}
   		
    		// get the allowable types from SDK
     		List<ContentTypeId> allowedContentTypes = repositoryService.canCreateObjectsForTypes (actorId, contentTypes, parentResourceId);
     		resultTypes = new ArrayList<Id>(allowedContentTypes.size());

     		// filter out signatures and types not allowed due to LOCK_CHILD settings
     		if (allowedContentTypes.size() > 0) {
	     		// The signature type id, the parent's lock state and the parent's type are looked
	     		// up once and reused for every allowed type.
	     		ContentTypeId signatureId = metaDataService.getContentTypeId("SOXSignature");
	     		
	     		// only need to do this once
	 			boolean isParentLocked = isResourceLocked(repositoryService, parentResourceId);
	 			ContentTypeSummary parentType = null;
	 			try
	 			{
	 				parentType = repositoryService.getContentType (parentResourceId);
	 			}
	 			catch (AccessDeniedException ade)
	 			{
	 				// parent not visible: no type is allowed
	 			}
	 			// A locked parent keeps only child types that ApplicationUtils allows under a
	 			// locked object of the parent's type; the signature type additionally needs
	 			// canSignoff.
	 			if (parentType != null) {
		     		for(ContentTypeId typeId : allowedContentTypes)
		     		{
		     			String childTypeName = metaDataService.getContentTypeNameForId(typeId);
		     			if (!isParentLocked || ApplicationUtils.canAssociateWithLockedObject(childTypeName, parentType.getName())) {
		     				if (signatureId.equals (typeId))
		     				{
		     					if (canSignoff(actorId))
		     					{
		     						Id allowedTypeId = Helper.convert(typeId);
		     						resultTypes.add(allowedTypeId);
		     					}
		     				}
		     				else
		     				{
		     					Id allowedTypeId = Helper.convert(typeId);
		     					resultTypes.add(allowedTypeId);
		     				}
		     			}
		     		}
	 			}
     		}
        }
        catch(OpenpagesSessionException e )
        {
            throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
            { "canCreateObjectsForTypes"
            } ), e );
        }
        catch(OpenpagesServiceException e )
        {
            throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
            { "canCreateObjectsForTypes"
            } ), e );
        }
        catch( ResourceNotFoundException rnfe )
        {
            throw new ObjectNotFoundException( Messages.getMessage( Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]
            { intendedParentObject
            } ), rnfe );
        }
        catch(CacheException e )
        {
            throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
            { "canCreateObjectsForTypes"
            } ), e );
        }
        catch( ContentTypeNotFoundException e )
        {
        	throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
	            { "canCreateObjectsForTypes"
	            } ), e );
		}
        catch( RegistryException e )
        {
        	throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
	            { "canCreateObjectsForTypes"
	            } ), e );
        }

		return resultTypes;
	}
	
	/**
	 * Any lock on the resource counts, whatever its kind. A null or empty lock list means
	 * unlocked, and an access denial while reading locks is treated as unlocked as well.
	 */
	private boolean isResourceLocked(RepositoryService repositoryService, ResourceId parentResourceId) throws OpenpagesSessionException, OpenpagesServiceException, ResourceNotFoundException {
		boolean isParentLocked = false;
		
		try
		{
			ArrayList<ResourceLock> locksOnParent = repositoryService.getLocks(parentResourceId);
			if (locksOnParent!= null && locksOnParent.size() > 0)
			{
				isParentLocked = true;
			}
		}
		catch (AccessDeniedException ade)
		{
			isParentLocked = false;
		}
		
		return isParentLocked;
	}

	/**
	 * Builds the actor id from the session's logged-in user id; canCreate and the parent-based
	 * canCreateObjectsForTypes use it for their checks.
	 */
	private ActorId getActorIdFromSession() {
		return new ActorId( session.getAuroraSession().getUserId().getId() );
	}

    /**
     * Delegates to ObjectUtil with the new type's id, the parent's type id and the parent's id;
     * createFolders is passed through unchanged. Only access denial gets its own message, naming
     * the parent's id.
     */
    @Override
    public String determineDefaultFolder( ITypeDefinition typeToCreate, IGRCObject intendedParent, boolean createFolders ) {
        
        Check.checkNotNull(intendedParent, "intendedParent cannot be null.");
        Check.checkNotNull(typeToCreate, "typeToCreate cannot be null.");

        try
        {
       	
            String defaultPath = ObjectUtil.determineDefaultFolder(Helper.convert(ContentTypeId.class, typeToCreate.getId()), 
            														Helper.convert( ContentTypeId.class,  intendedParent.getType().getId()), 
            														Helper.convert(ResourceId.class, intendedParent.getId()), 
            														createFolders, session);		
            return defaultPath;
        }
        catch( AccessDeniedException ade )
        {
            throw new com.ibm.openpages.api.AccessDeniedException( Messages.getMessage( Messages.OP_API_ERR_ACCESS_DENIED, new Object[]
            { intendedParent.getId( )
            } ), ade );
        }
        catch( Exception e )
        {
             throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
            { "determineDefaultFolder"
            } ), e );
        }
    }
	
    /**
     * Looks through the association rules that have the signature type as child and returns true
     * as soon as one supported rule has a parent type on which the user holds signature
     * permission. No supported rule, or no permission on any parent type, gives false.
     */
    private boolean canSignoff(ActorId userId) throws CacheException, OpenpagesSessionException, OpenpagesServiceException, ContentTypeNotFoundException {
    	
		MetaDataService ms = session.getMetaDataService();
		SecurityService ss = session.getSecurityService();
		ContentTypeId sigTypeId = ms.getContentTypeId("SOXSignature");
		ContentTypeAssociationMap contentTypeAssociationMap = ms.getContentTypeAssociations();
		int associationIsEnabled = 1; 
	  	List<ContentTypeAssociation> contentTypeAssociations = contentTypeAssociationMap.getParentContentTypeRules(sigTypeId );
	  	for (ContentTypeAssociation assoc : contentTypeAssociations)
	  	{
	  		if (assoc.getChildId().equals(sigTypeId) && assoc.getIsSupported() == associationIsEnabled)
	  		{
	  			// need to get the name for the id from the MetaDataService of the sdk
	  			String possibleParentTypeName = ms.getContentTypeNameForId(assoc.getParentId());
	  			if (ApplicationUtils.doesUserHaveSignaturePermission(userId, possibleParentTypeName, ss))
	  			{
	  				return true;
	  			}
	  		}
	  	}

	  	return false;
    }

	/**
	 * Checks whether a resource with the given name exists directly in the given folder. With
	 * defaultSuffix the name is first passed through ObjectNameUtil.assembleResourceName. Any
	 * failure is wrapped as a request failure.
	 */
	@Override
	public boolean exists( Id parentFolderId, String name, boolean defaultSuffix )
	{
		 try
	        {
	        	RepositoryService repositoryService = session.getRepositoryService( );
	        	ResourceId parentFolderid = Helper.convert( ResourceId.class, parentFolderId );
	        	if (defaultSuffix)
	        	{
	        		name =  ObjectNameUtil.assembleResourceName( name );
	        	}
	        	return repositoryService.exists(parentFolderid, name);
	        	
	        }	        
	        catch( Exception e )
	        {
	            throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
	            { "createAssessment"
	            } ), e );
	        }	}

	/**
	 * Builds SDK search conditions and paging from the filter, queries deleted resources and wraps
	 * each summary in DeletedResourceImpl in result order. A null filter gives no conditions and
	 * null paging options. IllegalOperationException is reported as access denied; an invalid
	 * field or operator raises IllegalArgumentException, which ends up wrapped as a request
	 * failure.
	 */
	@Override
	public List<IDeletedResource> findDeletedResources( DeletedResourceFilter filter )
	{	
		try
        {
		
       		RepositoryService repositoryService = session.getRepositoryService();
		
       		List<ResourceSummary> sdkResources = repositoryService.findDeletedResources(convertToConditions(filter), convertToPagingOptions(filter));
            List<IDeletedResource> resources = new ArrayList<>();
            for(ResourceSummary sdkResource : sdkResources){
               resources.add(new DeletedResourceImpl(sdkResource));
           }
            
        	return resources;
        }
        catch(IllegalOperationException e )
        {
   			throw new com.ibm.openpages.api.AccessDeniedException( Messages.getMessage( Messages.OP_API_ERR_ACCESS_DENIED, new Object[]
    	    { "findDeletedObjects"
    	    } ), e );
        }      
        catch( Exception e )
        {
            throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
            { "findDeletedObjects"
            } ), e );
        }
	}
	
    /**
     * Each filter condition becomes one SDK condition, except a field named "Purgeable Resource"
     * in any case, which expands into the prepared purgeable-resource conditions and ignores its
     * own operator and value.
     */
    private List<Condition> convertToConditions(DeletedResourceFilter filter) {
        List<Condition> conditions = new ArrayList<Condition>();
        if (filter == null)
            return conditions;

        for (DeletedResourceFilter.FilterCondition apiCondition : filter.getConditions()) {
            if ("Purgeable Resource".equalsIgnoreCase(apiCondition.getField())) {
                conditions.addAll(preparePurgableResourceCondition());
                continue;
            }
            conditions.add(getSearchCondition(apiCondition.getField(), apiCondition.getOperator(), apiCondition.getValue()));
        }
        return conditions;

    }
    
    /**
     * Returns two top-level conditions: the group of path patterns, and a "Resource Type"
     * condition with the value 1, built through getSearchCondition so it is mapped like any
     * caller-supplied condition.
     */
    private List<Condition> preparePurgableResourceCondition() {
        List<Condition> conditions = new ArrayList<Condition>();
        ConditionGroup cg = new ConditionGroup();

        // OR over LIKE path conditions
        cg.setAndOr(2);
        cg.addCondition(new SimpleCondition("fullPath", 7, ("/LogCollector Documents/" + "%")));
        cg.addCondition(new SimpleCondition("fullPath", 7, ("/_op_sox/Project/Default/" + "%")));
        cg.addCondition(new SimpleCondition("fullPath", 7, ("/_op_sox_documents/Files and Forms/" + "%")));
        conditions.add(cg);
        
        conditions.add(getSearchCondition("Resource Type", "=", 1));
        return conditions;
    }

    /**
     * Maps an API field label to the SDK attribute name and an operator symbol to the SDK operator
     * code. Id values for type, user and resource fields are converted to their SDK id classes;
     * other values pass through unchanged. Example: ("Created By", "!=", an Id) gives attribute
     * "creator", operator code 2 and an ActorId value. Labels and operators match
     * case-sensitively, and unknown ones throw IllegalArgumentException.
     */
    private static SimpleCondition getSearchCondition(String attribute, String operator, Object value) {

        SimpleCondition condition = new SimpleCondition();
        String sdkField = "";
        Object sdkValue = value;
        if ("Content Type Id".equals(attribute)) {
            sdkField = "contentTypeId";
            if (value instanceof Id) {
                sdkValue = Helper.convert(ContentTypeId.class, (Id) value);
            }
            
        } else if ("Created By".equals(attribute)) {
            sdkField = "creator";
            if (value instanceof Id) {
                sdkValue = Helper.convert(ActorId.class, (Id) value);
            }
        } else if ("Creation Date".equals(attribute)) {
            sdkField = "creationDate";
          
        } else if ("Description".equals(attribute)) {
            sdkField = "description";
        } else if ("Last Modification Date".equals(attribute)) {
            sdkField = "modifiedDate";
           
        } else if ("Last Modified By".equals(attribute)) {
            sdkField = "modifiedById";
            if (value instanceof Id) {
                sdkValue = Helper.convert(ActorId.class, (Id) value);
            }
        } else if ("Location".equals(attribute)) {
            sdkField = "fullPath";
           
        } else if ("Resource Id".equals(attribute)) {
            sdkField = "resourceId";
            if (value instanceof Id) {
                sdkValue = Helper.convert(ResourceId.class, (Id) value);
            }           
        } else if ("Resource Type".equals(attribute)) {
            sdkField = "resourceTypeId";          
        } else {
            throw new IllegalArgumentException("arugment attribute is invalid.");
        }
        condition.setAttribute(sdkField);

        // map the API operator to the SDK operator code
        int sdkOperator = 1;
        // The starting operator value is always replaced or the method throws, so no operator
        // string falls back to a default.
        if ("=".equals(operator)) {
            sdkOperator = 1;
        } else if (">".equals(operator)) {
            sdkOperator = 5;
        } else if (">=".equals(operator)) {
            sdkOperator = 6;
        } else if ("<".equals(operator)) {
            sdkOperator = 3;
        } else if ("<=".equals(operator)) {
            sdkOperator = 4;
        } else if ("LIKE".equals(operator)) {
            sdkOperator = 7;
        } else if ("!=".equals(operator)) {
            sdkOperator = 2;
        } else if ("NOT LIKE".equals(operator)) {
            sdkOperator = 11;
        } else {
            throw new IllegalArgumentException("arugment operator is invalid.");
        }
        condition.setOperator(sdkOperator);
        condition.setValue(sdkValue);
        return condition;
    }
    
    /**
     * Copies the filter's start and end rows unchanged; a null filter yields null paging options.
     */
    private SearchPagingOptions convertToPagingOptions(DeletedResourceFilter filter) {
        if (filter == null)
            return null;

        SearchPagingOptions options = new SearchPagingOptions();
        options.setStartRow(filter.getStartRow());
        options.setEndRow(filter.getEndRow());
        return options;
    }

	/**
	 * Purges through the repository in one call. Error code -8 yields an AccessDeniedException
	 * with no cause attached; other illegal operations use the generic access-denied message and
	 * keep the cause. IllegalArgumentException becomes InvalidArgumentException carrying the same
	 * text.
	 */
	@Override
	public void purgeResource( Id id )
	{
		
		Check.checkNotNull(id, "id cannot be null");
 		
    	try
    	{
    		RepositoryService  repositoryService = this.session.getRepositoryService();  
    	    repositoryService.purgeResource( Helper.convert( ResourceId.class, id)  );
    	}
        catch(IllegalOperationException e )
        {
    		if (e.getCode() == -8)
    		{
    			// the exception message is used as the message key
    	    	throw new com.ibm.openpages.api.AccessDeniedException(Messages.getMessage( e.getMessage() , new Object[]
    							           		    	    { "purgeResource"
    							           		    	    })); 
    		}
    		else
    		{
    			throw new com.ibm.openpages.api.AccessDeniedException(Messages.getMessage( Messages.OP_API_ERR_ACCESS_DENIED, new Object[]
    							           		    	    { "purgeResource"
    							           		    	    }), e );
    		}
        }     
    	catch(ResourceNotFoundException e )
    	{
    		throw new ObjectNotFoundException(Messages.getMessage( Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]
    		{ id.toString( )
    		} ), e  );    	
    	}
        catch(IllegalArgumentException e )
        {
        	 throw new InvalidArgumentException( e.getMessage(), e );

        }
    	
        catch( Exception e )
        {
            throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
            { "purgeResource"
            } ), e );
        }
		
	}

	/**
	 * Requires an id, at least one field definition id and a non-empty new value, and fails before
	 * touching the repository if any is missing. All field ids and the one value go to a single
	 * repository call, and exceptions are mapped the same way as in purgeResource.
	 */
	@Override
	public void overwriteProperties( Id id, List<Id> fieldDefinitionIds, String newValue )
	{
		Check.checkNotNull( id, "id cannot be null" );
        Check.checkNotEmpty( fieldDefinitionIds, "fieldDefinitionIds cannot be null or empty" );
        Check.checkNotNull( newValue, "newValue cannot be null" );
        Check.checkArgument( newValue.length() > 0, "newValue cannot be empty" );

        try
        {
            RepositoryService repositoryService = this.session.getRepositoryService( );
            repositoryService.overwriteProperties( Helper.convert( ResourceId.class, id ), Helper.convertList( PropertyTypeId.class, fieldDefinitionIds ), newValue );
        }
        catch( IllegalOperationException e )
        {
            if( e.getCode( ) == -8 )
            {
                // the exception message is used as the message key
                throw new com.ibm.openpages.api.AccessDeniedException( Messages.getMessage( e.getMessage( ), new Object[]
                {
                        "overwriteProperties"
                } ) );
            }
            else
            {
                throw new com.ibm.openpages.api.AccessDeniedException( Messages.getMessage( Messages.OP_API_ERR_ACCESS_DENIED, new Object[]
                {
                        "overwriteProperties"
                } ), e );
            }
        }
        catch( ResourceNotFoundException e )
        {
            throw new ObjectNotFoundException( Messages.getMessage( Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]
            { id.toString( )
            } ), e );
        }
        catch( IllegalArgumentException e )
        {
            throw new InvalidArgumentException( e.getMessage( ), e );

        }
        catch( Exception e )
        {
            throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
            { "overwriteProperties"
            } ), e );
        }
	}
	
	
	/**
	 * Available only when AuroraEnv reports one of the two checked deployment modes; otherwise
	 * NotSupportedException is thrown before any work. The work is launched as an admin process,
	 * and the launched process id is returned as an API Id.
	 */
	@Override
    public Id encryptWithExternalKey() {

        if (!AuroraEnv.isCloudPak() && !AuroraEnv.isSaaS()) {

            throw new NotSupportedException("encryptWithExternalKey is not supported.");
        }

        try {
            CryptWithExternalKeyProcess process = new CryptWithExternalKeyProcess(350, session);
            ProcessId processId = session.getAdminService().launchProcess(process);
            return new Id(processId.toString());            
        } catch (Exception e) {
            throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
            { "encryptWithExternalKey"
            } ), e );
        }
    }

    /**
     * Same as encryptWithExternalKey except for the numeric code given to
     * CryptWithExternalKeyProcess and the operation name used in messages.
     */
    @Override
    public Id decryptWithExternalKey() {

        if (!AuroraEnv.isCloudPak() && !AuroraEnv.isSaaS()) {

            throw new NotSupportedException("decryptWithExternalKey is not supported.");
        }

        try {
            CryptWithExternalKeyProcess process = new CryptWithExternalKeyProcess(360, session);
            ProcessId processId = session.getAdminService().launchProcess(process);
            return new Id(processId.toString());
        } catch (Exception e) {
            throw new OpenPagesException( Messages.getMessage( Messages.OP_API_ERR_REQUEST_FAILED, new Object[]
            { "decryptWithExternalKey"
            } ), e );
        }
    }
}
