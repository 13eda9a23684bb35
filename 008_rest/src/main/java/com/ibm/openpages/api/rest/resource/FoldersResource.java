/*
 * Exposes folders over REST as Atom: reading the root folder or one folder by id, listing a
 * folder's containees, creating, updating and deleting folders, and returning a blank folder
 * template. Each handler gets a service factory from the request and response through the
 * inherited getServiceFactory. It then creates only the configuration and resource services it
 * needs. Most folder lookups are filtered by the current reporting period, which is read from the
 * configuration service before the folder is fetched. Results become Atom through FolderEntry or
 * GRCObjectEntry, and incoming Atom entries are unmarshalled into FolderType by
 * ExtensionUnmarshaller.
 */
package com.ibm.openpages.api.rest.resource;

import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.marshalling.FolderType;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.ContaineeFilter;
import com.ibm.openpages.api.resource.FolderFilter;
import com.ibm.openpages.api.resource.IFolder;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IResource;
import com.ibm.openpages.api.resource.IResourceFactory;
import com.ibm.openpages.api.resource.IncludeContainees;
import com.ibm.openpages.api.rest.resource.utils.ExtensionUnmarshaller;
import com.ibm.openpages.api.rest.resource.utils.FolderEntry;
import com.ibm.openpages.api.rest.resource.utils.GRCObjectEntry;
import com.ibm.openpages.api.rest.resource.utils.IEntry;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.wink.common.model.atom.AtomEntry;
import org.apache.wink.common.model.atom.AtomFeed;
import org.apache.wink.common.model.synd.SyndFeed;
import org.apache.wink.common.model.synd.SyndText;
import org.apache.wink.server.utils.LinkBuilders;
import org.apache.wink.server.utils.SystemLinksBuilder;

public class FoldersResource extends BaseResource {

   /**
    * Serves as both the title and the subtitle of the root feed; it is static and not final, so
    * one value is shared by every instance.
    */
   private static String FOLDERS_FEED_TITLE = "Root Folder";
   
   public FoldersResource() {
      super();
   }
   
   /**
    * Builds a feed with exactly one entry, the folder at path "/" in the current reporting period;
    * the feed has a fixed urn id and the request time as its date.
    */
   @Produces( "application/atom+xml;type=feed" )
   public AtomFeed getRootFolder(
      @Context HttpServletRequest request,
      @Context HttpServletResponse response,
      @Context LinkBuilders linkBuilders ) throws Exception {

      IServiceFactory factory = getServiceFactory( request, response );      
      IConfigurationService configurationService = factory.createConfigurationService();
      IResourceService resourceService = factory.createResourceService();

      IReportingPeriod reportingPeriod = configurationService.getCurrentReportingPeriod();
      // The filter carries the current reporting period into the lookup by path.
      FolderFilter filter = new FolderFilter( reportingPeriod );
      IFolder folder = resourceService.getFolder( "/", filter );

      SyndFeed syndFeed = new SyndFeed( FOLDERS_FEED_TITLE, "urn:com:ibm:openpages:folders", new Date() );
      syndFeed.getAuthors().add( SYSTEM );
      syndFeed.setSubtitle( new SyndText( FOLDERS_FEED_TITLE ) );

      SystemLinksBuilder sysLinkBuilder = linkBuilders.createSystemLinksBuilder();
      // Passing false makes the system links absolute rather than relative to the request URI.
      sysLinkBuilder.relativize( false );
      
      // this method adds the "self" link in the feed      
      sysLinkBuilder.build( syndFeed.getLinks() );
      
      // The link builders go into the entry so that it can build its own links; the entry is then
      // added as the feed's single item.
      FolderEntry folderEntry = new FolderEntry( folder, linkBuilders );
      AtomEntry atomEntry = folderEntry.getAtomEntry();
      AtomFeed feed = new AtomFeed( syndFeed );
      List<AtomEntry> entries = feed.getEntries();
      entries.add( atomEntry );
      return feed;
   }

   /**
    * Returns one folder as an Atom entry; folderId is wrapped in an Id exactly as received, so its
    * format is checked only by Id and getFolder.
    */
   @Produces( "application/atom+xml;type=entry" )
   @Path( "{folderId}" )
   public AtomEntry getFolderById(
      @Context HttpServletRequest request,
      @Context HttpServletResponse response,
      @Context LinkBuilders linkBuilders,
      @PathParam( "folderId" ) String folderId ) throws Exception {

      IServiceFactory factory = getServiceFactory( request, response );
      IConfigurationService configurationService = factory.createConfigurationService();
      IResourceService resourceService = factory.createResourceService();

      IReportingPeriod reportingPeriod = configurationService.getCurrentReportingPeriod();
      FolderFilter folderFilter = new FolderFilter( reportingPeriod );
      IFolder folder = resourceService.getFolder( new Id( folderId ), folderFilter );
   
      FolderEntry folderEntry = new FolderEntry( folder, linkBuilders );
      return folderEntry.getAtomEntry();
   }

   /**
    * Lists the folder's containees as a feed, one entry per containee, in the order getContainees
    * returns them; includeContainees defaults to BOTH.
    */
   @Produces( "application/atom+xml;type=feed" )
   @Path( "{folderId}/containees" )
   public AtomFeed getContainees(
      @Context HttpServletRequest request,
      @Context HttpServletResponse response,
      @Context LinkBuilders linkBuilders,
      @PathParam( "folderId" ) String folderId,
      @DefaultValue( "BOTH" ) @QueryParam( "includeContainees" ) String includeContaineesString ) throws Exception {

      IServiceFactory factory = getServiceFactory( request, response );
      IConfigurationService configurationService = factory.createConfigurationService();
      IResourceService resourceService = factory.createResourceService();

      IReportingPeriod reportingPeriod = configurationService.getCurrentReportingPeriod();
      FolderFilter folderFilter = new FolderFilter( reportingPeriod );
      IFolder folder = resourceService.getFolder( new Id( folderId ), folderFilter );

      // The folder id is appended to the urn with no separator, so a toString of "123" gives
      // "urn:com:ibm:openpages:folders123".
      SyndFeed syndFeed = new SyndFeed( folder.getName(), "urn:com:ibm:openpages:folders" + folder.getId().toString(), new Date() );
      syndFeed.getAuthors().add( SYSTEM );
      // The self link carries includeContainees as a query parameter, so following it repeats the
      // same listing; the value is copied before it is parsed below.
      linkBuilders.createSystemLinksBuilder().relativize(false).queryParam( "includeContainees", includeContaineesString ).build( syndFeed.getLinks() );
      AtomFeed feed = new AtomFeed( syndFeed );
      List<AtomEntry> entries = feed.getEntries();
      
      // valueOf needs the exact constant name and is case-sensitive: "both" throws
      // IllegalArgumentException, while the default "BOTH" passes.
      IncludeContainees inclContainees = IncludeContainees.valueOf( includeContaineesString );
      ContaineeFilter containeeFilter = new ContaineeFilter();
      containeeFilter.setIncludeContainees( inclContainees );
      
      List<IResource> containees = folder.getContainees(containeeFilter);
      IResource resource;
      
      // Each containee is dispatched on its runtime type. The folder test comes first, so a
      // resource that is both an IFolder and an IGRCObject is rendered as a folder. Any other type
      // aborts the whole request with a 500 and a plain-text body, and entries already added are
      // dropped.
      for ( int ii = 0; ii < containees.size(); ++ii ) {
         resource = containees.get( ii );
         IEntry entry = null;
         if ( resource instanceof IFolder ) {
            entry = new FolderEntry( (IFolder)resource, linkBuilders );
         } else if ( resource instanceof IGRCObject ) {
            entry = new GRCObjectEntry( (IGRCObject)resource, linkBuilders );
         } else {
            Response jaxrsResponse = javax.ws.rs.core.Response.status( javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR ).entity( "Unknow type found." ).type( "text/plain" ).build();
            throw new javax.ws.rs.WebApplicationException( jaxrsResponse );
         }

         AtomEntry atomEntry = entry.getAtomEntry();
         entries.add( atomEntry );         
      }
      
      return feed;
   }
   
   /**
    * Deletes by id and returns 200 with no body; no reporting-period filter is involved, and
    * exceptions from deleteResource propagate.
    */
   @DELETE
   @Path( "{folderId}" )
   public javax.ws.rs.core.Response delete(
      @Context HttpServletRequest request,
      @Context HttpServletResponse response,
      @PathParam( "folderId" ) String folderId ) throws Exception {
      
      IServiceFactory factory = getServiceFactory( request, response );
      IResourceService resourceService = factory.createResourceService();
      
      resourceService.deleteResource( new Id( folderId ) );
      return javax.ws.rs.core.Response.status( javax.ws.rs.core.Response.Status.OK ).build();
   }
   
   /**
    * Creates a folder from an Atom entry whose content unmarshals into FolderType; name and
    * parentFolderId are required, and description is not read here.
    */
   @Consumes( "application/atom+xml;type=entry" )
   @Produces( "application/atom+xml;type=entry" )
   public AtomEntry createFolder(
      AtomEntry entry,
      @Context HttpServletRequest request,
      @Context HttpServletResponse response,
      @Context LinkBuilders linkBuilders ) throws Exception {
      
      IServiceFactory factory = getServiceFactory( request, response );
      IConfigurationService configurationService = factory.createConfigurationService();
      IResourceService resourceService = factory.createResourceService();
      
      ExtensionUnmarshaller unmarshaller = new ExtensionUnmarshaller();
      FolderType folderType = unmarshaller.unmarshall( entry, FolderType.class );

      String folderName = folderType.getName();
      // Both null checks run before the reporting period or the parent folder is fetched, so a
      // missing field fails with IllegalArgumentException before any lookup.
      if ( folderName == null ) {
         throw new IllegalArgumentException( "Folder entry supplied cannot have a null folder name element." );
      }
      String parentFolderId = folderType.getParentFolderId();
      if ( parentFolderId == null ) {
         throw new IllegalArgumentException( "Folder entry supplied cannot have a null parentFolder element." );
      }
      
      IReportingPeriod reportingPeriod = configurationService.getCurrentReportingPeriod();
      FolderFilter filter = new FolderFilter( reportingPeriod );
      // The parent is resolved within the current reporting period, like the read handlers.
      IFolder parentFolder = resourceService.getFolder( new Id( parentFolderId ), filter );
      IResourceFactory resourceFactory = resourceService.getResourceFactory();

      IFolder newFolder = resourceFactory.createFolder( folderName, parentFolder );
      
      // The object returned by saveResource replaces the local reference, and that returned object
      // is the one rendered.
      newFolder = resourceService.saveResource( newFolder );
      FolderEntry folderEntry = new FolderEntry( newFolder, linkBuilders );
      return folderEntry.getAtomEntry();
   }

   /**
    * Returns a template entry for an empty-named folder under "/", rendered with null link
    * builders; the root is fetched here without a reporting-period filter.
    */
   @Produces( "application/atom+xml;type=entry" )
   @Path("/template")
   public AtomEntry getTemplate(
      @Context HttpServletRequest request,
      @Context HttpServletResponse response ) throws Exception {

      IServiceFactory factory = getServiceFactory( request, response );
      IResourceService resourceService = factory.createResourceService();
      IResourceFactory resourceFactory = resourceService.getResourceFactory();
      
      // This folder is not passed to saveResource, unlike in createFolder.
      IFolder folder = resourceFactory.createFolder( "", resourceService.getFolder( "/" ) );
         
      FolderEntry folderEntryTemplate = new FolderEntry( folder, null );
      return folderEntryTemplate.getAtomEntry();
   }

   /**
    * Overwrites the name and description with whatever FolderType returns for them, null included;
    * the parent changes only when parentFolderId is present.
    */
   @Path( "{folderId}" )
   @Consumes( "application/atom+xml;type=entry" )
   @Produces( "application/atom+xml;type=entry" )
   public AtomEntry updateFolder(
      AtomEntry entry,
      @Context HttpServletRequest request,
      @Context HttpServletResponse response,
      @Context LinkBuilders linkBuilders,
      @PathParam( "folderId" ) String folderId ) throws Exception {

      IServiceFactory factory = getServiceFactory( request, response );
      IConfigurationService configurationService = factory.createConfigurationService();
      IResourceService resourceService = factory.createResourceService();

      IReportingPeriod reportingPeriod = configurationService.getCurrentReportingPeriod();
      FolderFilter filter = new FolderFilter( reportingPeriod );
      // The target is read with the reporting-period filter, while any new parent below is fetched
      // without one.
      IFolder folder = resourceService.getFolder( new Id( folderId ), filter );

      ExtensionUnmarshaller unmarshaller = new ExtensionUnmarshaller();
      FolderType folderType = unmarshaller.unmarshall( entry, FolderType.class );

      folder.setName( folderType.getName() );
      folder.setDescription( folderType.getDescription() );
      String parentFolderId = folderType.getParentFolderId();
      // A null parentFolderId keeps the current parent; any other value moves the folder under
      // that parent before saving.
      if ( parentFolderId != null ) {
         IFolder parentFolder = resourceService.getFolder( new Id( parentFolderId ));
         folder.setParentFolder( parentFolder );
      }
      
      // As in createFolder, the saved object returned by the service is the one rendered.
      folder = resourceService.saveResource( folder );
      FolderEntry folderEntry = new FolderEntry( folder, linkBuilders );
      return folderEntry.getAtomEntry();
   }
}
