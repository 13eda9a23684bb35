/*
 * Serves folders as JSON under /folders: it reads the root, a folder by ID or a folder's
 * containees, creates and updates folders, returns an unsaved template, and reports a user's
 * effective permissions on a folder. Each handler gets a service factory from the inherited
 * getServiceFactory, and most build a FolderFilter from the current reporting period before
 * loading folders. Loaded folders are turned into FolderType objects by getFolderType, and
 * folderLinks then gathers navigation links that the inherited addLinks attaches to that
 * FolderType. The class has no fields, so every request builds its own services, ObjectFactory and
 * link list.
 */
package com.ibm.openpages.api.rest.resource;

import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.marshalling.FolderType;
import com.ibm.openpages.api.marshalling.GrcObjectType;
import com.ibm.openpages.api.marshalling.ObjectFactory;
import com.ibm.openpages.api.marshalling.ResourcePermissionType;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.ContaineeFilter;
import com.ibm.openpages.api.resource.FolderFilter;
import com.ibm.openpages.api.resource.IFolder;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IResource;
import com.ibm.openpages.api.resource.IResourceFactory;
import com.ibm.openpages.api.resource.IResourcePermission;
import com.ibm.openpages.api.resource.IncludeContainees;
import com.ibm.openpages.api.rest.resource.utils.FieldHelper;
import com.ibm.openpages.api.rest.resource.utils.GRCObjectUtils;
import com.ibm.openpages.api.rest.resource.utils.ParameterUtils;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.wink.common.annotations.Workspace;
import org.apache.wink.common.model.synd.SyndLink;
import org.apache.wink.server.utils.LinkBuilders;
import org.apache.wink.server.utils.SingleLinkBuilder;
import org.apache.wink.server.utils.SystemLinksBuilder;

/**
 * A RESTful service for processing JSON-encoded folders.
 */
@Workspace( workspaceTitle="OpenPages", collectionTitle="folders" )
@Path( "/folders" )
public class FoldersJsonResource extends FoldersResource
{

    /**
     * Initialises the FoldersJsonResource.
     */
    public FoldersJsonResource (  )
    {
    }
    
    /**
     * Returns the root folder.
     */
    @SuppressWarnings( "unchecked" )
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public List getRootFolderJson( @Context HttpServletRequest servletRequest,
                                   @Context HttpServletResponse servletResponse,
                                   @Context LinkBuilders linkBuilders   ) throws Exception
    {
        // Services are created per request from the servlet request and response, so nothing here
        // is shared between calls.
        IServiceFactory serviceFactory = getServiceFactory( servletRequest, servletResponse );
        IConfigurationService configService = serviceFactory.createConfigurationService();
        IResourceService resService = serviceFactory.createResourceService();
        IReportingPeriod reportingPeriod = configService.getCurrentReportingPeriod();
        // The filter ties the folder lookup to the reporting period that is current when the
        // request arrives.
        FolderFilter folderFilter = new FolderFilter( reportingPeriod );
        
        // The root is looked up by the path "/" rather than by an ID.
        IFolder rootFolder = resService.getFolder("/",folderFilter);
        
        // The single root FolderType is wrapped in a list, so this endpoint returns a one-element
        // list rather than a bare object as the by-ID endpoint does.
        List rootfolders=new ArrayList();
        
        ObjectFactory os = new ObjectFactory();
        // The FolderType must exist before links are built, because addLinks attaches the
        // collected links to this object.
        FolderType folderType = getFolderType(os,rootFolder);
        
        // Construct the additional links if required
        List<SyndLink> syndLinks = new ArrayList<SyndLink>();
        // When linkBuilders is null, folderLinks adds nothing and addLinks receives an empty list.
        folderLinks(linkBuilders, syndLinks, MediaType.APPLICATION_JSON_TYPE, rootFolder);
        addLinks( syndLinks, folderType );

        rootfolders.add(folderType);

        return rootfolders;
    }

    /**
     * Retrieves a folder entry by its ID.
     * @param folderId ID of the folder to retrieve
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("{folderId}")
    public Object getFolderJsonById( @Context HttpServletRequest servletRequest,
                                     @Context HttpServletResponse servletResponse,
                                     @Context LinkBuilders linkBuilders,
                                     @PathParam("folderId") String folderId     ) throws Exception
    {
        // Starts as null and is replaced by the FolderType before returning.
        Object entry = null;
        
        IServiceFactory serviceFactory = getServiceFactory( servletRequest, servletResponse );
        IConfigurationService configService = serviceFactory.createConfigurationService();
        IResourceService resService = serviceFactory.createResourceService();
        IReportingPeriod reportingPeriod = configService.getCurrentReportingPeriod();
        FolderFilter folderFilter = new FolderFilter( reportingPeriod );
        
        IFolder folder;
        // The path segment is wrapped in an Id as given, with no format check here.
        folder = resService.getFolder(new Id(folderId),folderFilter);
        
        ObjectFactory os = new ObjectFactory();
        FolderType folderType = getFolderType(os,folder);

        // Construct the additional links if required
        List<SyndLink> syndLinks = new ArrayList<SyndLink>();
        folderLinks(linkBuilders, syndLinks, MediaType.APPLICATION_JSON_TYPE, folder);
        addLinks( syndLinks, folderType );

        entry=folderType;
        return entry;
    }

    /**
     * Retrieves a list of containees of a folder.
     * @param folderId ID of the folder from which to retrieve containees
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("{folderId}/containees")
    public List getFolderContainees( @Context HttpServletRequest servletRequest,
                                     @Context HttpServletResponse servletResponse,
                                     @Context LinkBuilders linkBuilders,
                                     @PathParam("folderId") String folderId, 
                                     @DefaultValue("BOTH" ) @QueryParam("includeContainees") String includeContainees) throws Exception
    {
        // Holds a mix of FolderType and GrcObjectType entries in containee order.
        List folderContainees = new ArrayList();
        
        IServiceFactory serviceFactory = getServiceFactory( servletRequest, servletResponse );
        IConfigurationService configService = serviceFactory.createConfigurationService();
        IResourceService resService = serviceFactory.createResourceService();
        IReportingPeriod reportingPeriod = configService.getCurrentReportingPeriod();
        FolderFilter folderFilter = new FolderFilter( reportingPeriod );
        
        IFolder folder;
        folder = resService.getFolder(new Id(folderId),folderFilter);
        // The query value is passed to IncludeContainees.valueOf exactly as sent; when the
        // parameter is absent the default BOTH is used.
        IncludeContainees inclContainees = IncludeContainees.valueOf(includeContainees);
        
        ContaineeFilter containeeFilter = new ContaineeFilter( );
        containeeFilter.setIncludeContainees(inclContainees);
        
        // The containee filter only sets which containees to include; no reporting-period filter
        // is applied to this call.
        List<IResource> containees = folder.getContainees(containeeFilter);
        
        List<SyndLink> syndLinks;
        
        ObjectFactory os;
        
        FolderType folderType;
        GrcObjectType grcObjType;
        for (IResource resource : containees) 
        {
            // A fresh link list per containee keeps one resource's links from leaking onto the
            // next.
            syndLinks = new ArrayList<SyndLink>();
            
            // Folders are tested first, so a resource that is both an IFolder and an IGRCObject is
            // rendered as a folder.
            if ( resource instanceof IFolder )
            {
                os = new ObjectFactory();
                folderType = getFolderType(os, (IFolder) resource);
                
                folderLinks(linkBuilders, syndLinks, MediaType.APPLICATION_JSON_TYPE, (IFolder) resource );
                addLinks( syndLinks, folderType );
                
                folderContainees.add(folderType);
            } else if ( resource instanceof IGRCObject )
            {
                os = new ObjectFactory();
                
                // GRC objects are converted and linked by GRCObjectUtils instead of this class's
                // folder helpers.
                GRCObjectUtils grcObjUtils = new GRCObjectUtils((IGRCObject) resource);
                grcObjType = grcObjUtils.getGRCObjectType( os, (IGRCObject) resource );
                grcObjUtils.grcObjectLinks(linkBuilders, syndLinks,  MediaType.APPLICATION_JSON_TYPE, (IGRCObject) resource);

                addLinks( syndLinks, grcObjType );
                
                folderContainees.add(grcObjType);
            } else
            {
                // Any other resource type aborts the whole request with a plain-text 500, and
                // entries already built for earlier containees are not returned.
                Response response = Response.status( Response.Status.INTERNAL_SERVER_ERROR ).entity( "Unknown type found." ).type( MediaType.TEXT_PLAIN ).build();
                throw new WebApplicationException( response );
            }
        }
        return folderContainees;
    }
    
    /**
     * Creates and persists a new folder. 
     * @param folderType FolderType object representing the folder to create
     */
    @POST
    @Consumes( MediaType.APPLICATION_JSON )
    @Produces( MediaType.APPLICATION_JSON )
    public Object createFolder( FolderType folderType,
                                @Context HttpServletRequest servletRequest,
                                @Context HttpServletResponse servletResponse,
                                @Context LinkBuilders linkBuilders  ) throws Exception
    {
        Object entry = null;
        
        IServiceFactory serviceFactory = getServiceFactory( servletRequest, servletResponse );
        IConfigurationService configService = serviceFactory.createConfigurationService();
        IResourceService resService = serviceFactory.createResourceService();
        
        // Name and parent ID are checked before any lookup, so a body missing either fails with
        // IllegalArgumentException without touching the repository.
        String folderName=folderType.getName();
        if ( folderName == null )
        {
            throw new IllegalArgumentException( "Folder entry supplied cannot have a null folder name element." );
        }
        
        String parentFolderId = folderType.getParentFolderId();
        if ( parentFolderId == null )
        {
            throw new IllegalArgumentException( "Folder entry supplied cannot have a null parentFolder element." );
        }
        
        IReportingPeriod reportingPeriod = configService.getCurrentReportingPeriod();
        FolderFilter folderFilter = new FolderFilter( reportingPeriod );
        
        IFolder parentFolder;
        // The parent is resolved within the current reporting period, the same way the read
        // endpoints resolve folders.
        parentFolder = resService.getFolder(new Id(parentFolderId),folderFilter);
        
        IResourceFactory resFactory = resService.getResourceFactory();
        
        // createFolder only builds the folder object; nothing is stored until saveResource runs.
        IFolder newFolder = resFactory.createFolder(folderName, parentFolder);
        // The description is copied as sent and may be null when the body omits it.
        newFolder.setDescription(folderType.getDescription());
        // The saved instance returned by the service replaces the local one, so the response
        // reflects what was stored, including its assigned ID.
        newFolder=resService.saveResource(newFolder);
        ObjectFactory os = new ObjectFactory();
        FolderType newfolderType = getFolderType(os, newFolder);
        // Construct the additional links if required
        List<SyndLink> syndLinks = new ArrayList<SyndLink>();
        folderLinks(linkBuilders, syndLinks, MediaType.APPLICATION_JSON_TYPE, newFolder);
        addLinks( syndLinks, newfolderType );
        entry=newfolderType;
    
        return entry;
    }
    
    /**
     * Retrieves a template instance of folder. A template instance is useful
     * to inspect the available elements, attributes and default null values.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/template")
    public Object getFolderTemplate( @Context HttpServletRequest servletRequest,
                                     @Context HttpServletResponse servletResponse   ) throws Exception
    {
        Object entry = null;

        IServiceFactory serviceFactory = getServiceFactory( servletRequest, servletResponse );
        IResourceService resService = serviceFactory.createResourceService();
        IResourceFactory resFactory = resService.getResourceFactory();
        // The template is an unsaved folder with an empty name under the root, looked up without a
        // reporting-period filter; it is never persisted and gets no links.
        IFolder folderTemplate=resFactory.createFolder("", resService.getFolder("/") );
        
        ObjectFactory os = new ObjectFactory();
        FolderType folderType=getFolderType(os, folderTemplate);
        
        entry=folderType;
        return entry;
    }
    
    /**
     * Appends a fixed set of relative links for one folder to the caller's list: system links,
     * edit, describedby, up when a parent exists, and down to the containees sub-resource. For a
     * folder with ID 1234 the edit link points at "1234" and the down link at "1234/containees".
     */
    protected void folderLinks( LinkBuilders linkBuilders, List<SyndLink> syndLinks, MediaType mediaType, IFolder folder )
    {
        // Without link builders the list is left untouched, which callers rely on when addLinks
        // runs afterwards.
        if ( linkBuilders != null )
        {
            String folderId = folder.getId().toString();

            SystemLinksBuilder systemLinksBuilder = linkBuilders.createSystemLinksBuilder();
            systemLinksBuilder.subResource( folderId );
            systemLinksBuilder.relativize( true );
            // The system links builder adds its standard links for this folder before the named
            // ones below.
            systemLinksBuilder.build( syndLinks );

            SingleLinkBuilder singleLinkBuilder = linkBuilders.createSingleLinkBuilder();
            singleLinkBuilder.subResource( folderId );
            singleLinkBuilder.rel( "edit" );
            singleLinkBuilder.relativize( true );
            // The edit link carries no media type, while describedby, up and down are tagged with
            // the caller's media type.
            singleLinkBuilder.build( syndLinks );
            
            // Describe this resource.
            singleLinkBuilder = linkBuilders.createSingleLinkBuilder();
            singleLinkBuilder.subResource(folderId);
            singleLinkBuilder.rel("describedby");
            singleLinkBuilder.type(mediaType);
            singleLinkBuilder.relativize(true);
            singleLinkBuilder.build(syndLinks);
            
            // Get parent folder resource
            IFolder parentFolder=null;
            // getParentFolder is called once and its result reused; a folder whose parent is null
            // gets no up link.
            if((parentFolder=folder.getParentFolder())!=null){
                singleLinkBuilder = linkBuilders.createSingleLinkBuilder();
                singleLinkBuilder.subResource(parentFolder.getId().toString());
                singleLinkBuilder.rel("up");
                singleLinkBuilder.type(mediaType);
                singleLinkBuilder.relativize(true);
                singleLinkBuilder.build(syndLinks);
            }
            
            // Get containees resource
            singleLinkBuilder = linkBuilders.createSingleLinkBuilder();
            // The down link targets the containees endpoint served by getFolderContainees.
            singleLinkBuilder.subResource(folderId+"/containees");
            singleLinkBuilder.rel("down");
            singleLinkBuilder.type(mediaType);
            singleLinkBuilder.relativize(true);
            singleLinkBuilder.build(syndLinks);
        }
    }
    
    /**
     * Copies the folder's attributes into a new FolderType from the given factory; creator, last
     * modifier and parent ID are filled only when present, so those elements stay unset for a
     * folder without them.
     */
    protected FolderType getFolderType( ObjectFactory os, IFolder folder )
    {
        FieldHelper fieldHelper= new FieldHelper();    
        FolderType folderType=os.createFolderType();
        
        folderType.setDescription(folder.getDescription());
        folderType.setName(folder.getName());
        folderType.setId(folder.getId().toString());
        folderType.setPath(folder.getPath());
        folderType.setIsFolder(folder.isFolder());
        IUser creator=folder.getCreator();
        if (creator!=null) folderType.setCreator(creator.getName());
        IUser modifier=folder.getLastModifiedBy();
        if (modifier!=null) folderType.setLastModifiedBy(modifier.getName());
        // Creation and modification dates go through FieldHelper.getDate to reach the FolderType's
        // date form.
        folderType.setCreationDate(fieldHelper.getDate(folder.getCreationDate()));
        folderType.setModifiedDate(fieldHelper.getDate(folder.getModifiedDate()));
        // getParentFolder is called twice here, once for the null check and once to read the ID.
        if (folder.getParentFolder()!=null) folderType.setParentFolderId(folder.getParentFolder().getId().toString());
        
        return folderType;
    }

    /**
     * Modifies and persists an existing folder entry, identified by its ID.
     * @param folderType FolderType object representing the folder attributes to be modified
     * @param folderId The ID of the folder to modify
     */
    @PUT
    @Path("{folderId}")
    @Consumes( MediaType.APPLICATION_JSON )
    @Produces( MediaType.APPLICATION_JSON )
    public Object updateFolder( FolderType folderType,
                                @Context HttpServletRequest servletRequest,
                                @Context HttpServletResponse servletResponse,
                                @Context LinkBuilders linkBuilders,
                                @PathParam("folderId") String folderId ) throws Exception
    {
        
        IServiceFactory serviceFactory = getServiceFactory( servletRequest, servletResponse );
        IConfigurationService configService = serviceFactory.createConfigurationService();
        IResourceService resService = serviceFactory.createResourceService();
        IReportingPeriod reportingPeriod = configService.getCurrentReportingPeriod();
        FolderFilter folderFilter = new FolderFilter( reportingPeriod );
        
        // The folder being updated is resolved within the current reporting period.
        IFolder folder = resService.getFolder(new Id(folderId),folderFilter);
        
        // Name and description are copied from the body as given, without the null checks
        // createFolder applies, so omitted fields are passed on as null.
        folder.setName(folderType.getName());
        folder.setDescription(folderType.getDescription());
        // Unlike the other lookups, the parent is fetched without the reporting-period filter. A
        // body without a parent ID leaves the folder where it is.
        if (folderType.getParentFolderId() != null) {
            // A supplied parent ID moves the folder under that parent.
            IFolder parentFolder=resService.getFolder(new Id(folderType.getParentFolderId()));
            folder.setParentFolder(parentFolder);
        }
        // As in createFolder, the saved instance from the service is used to build the response.
        folder=resService.saveResource(folder);
        ObjectFactory os = new ObjectFactory();
        FolderType updatedfolderType = getFolderType(os, folder);
        // Construct the additional links if required
        List<SyndLink> syndLinks = new ArrayList<SyndLink>();
        // The response gets the same link set as a read of the folder.
        folderLinks(linkBuilders, syndLinks, MediaType.APPLICATION_JSON_TYPE, folder);
        addLinks( syndLinks, updatedfolderType );

        return updatedfolderType;
    }
    
    /**
     * Returns the effective permissions that have been granted for the given {@link IUser} on the {@link IResource}.
     *
     * @param request the {@link HttpServletRequest}.
     * @param response the {@link HttpServletResponse}.
     * @param objectId the {@link String} id of the {@link IResource} for which we want to determine {@link IUser}
     *        permissions.
     * @param userId an optional {@link String} representing the {@link IUser} for whom the permissions on the
     *        {@link IResource} should be returned.
     */
    @GET
    @Path("{folderId}/permissions/effective")
    @Produces( MediaType.APPLICATION_JSON )
    public ResourcePermissionType getEffectivePermissions( @Context HttpServletRequest request,
                                                           @Context HttpServletResponse response,
                                                           @PathParam("folderId") String objectId,
                                                           @QueryParam("user") String userId ) {
        // Only the security and resource services are needed here; no reporting-period filter is
        // built.
        IServiceFactory serviceFactory = getServiceFactory( request, response );
        ISecurityService ss = serviceFactory.createSecurityService();
        IResourceService rs = serviceFactory.createResourceService();
        // The folder ID from the path is passed on as given, and the permissions are looked up for
        // it directly.
        Id folderId = new Id( objectId );
    
        // get the user from the request parameter
        IUser user = ParameterUtils.processAdminUserParameter( userId, ss );
    
        // get the effective permissions
        IResourcePermission effectivePermission = rs.getEffectivePermissions( user.getId(), folderId );
    
        // The response is assembled field by field from the permission object rather than from a
        // FolderType.
        ObjectFactory objectFactory      = new ObjectFactory();
        ResourcePermissionType permissionType = objectFactory.createResourcePermissionType();
    
        // The principal is reported by name, and the folder ID comes from the permission's
        // resource ID rather than from the path.
        permissionType.setSecurityPrincipal( effectivePermission.getSecurityPrincipal().getName() );
        permissionType.setFolderId( effectivePermission.getResourceId().toString() );
        // The four read, write, associate and delete flags are copied unchanged.
        permissionType.setCanRead( effectivePermission.getCanRead() );
        permissionType.setCanWrite( effectivePermission.getCanWrite() );
        permissionType.setCanAssociate( effectivePermission.getCanAssociate() );
        permissionType.setCanDelete( effectivePermission.getCanDelete() );
    
        return permissionType;
    }
    
}
