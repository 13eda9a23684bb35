/*
 * Serves read-only Atom views of type metadata over JAX-RS: a feed of every type the metadata
 * service returns, one type as an entry, and feeds or entries of a type's associations. Each
 * handler gets a service factory from the request and response through the inherited
 * getServiceFactory and asks it for a new IMetaDataService. It then resolves the typeId path
 * segment and hands each definition to TypeEntry, DetailedTypeEntry or AssociationEntry, whose
 * getAtomEntry builds the Atom entry. Every handler that takes a typeId answers 404 with a
 * plain-text body when the lookup returns null. The only fields are the feed title strings.
 */
package com.ibm.openpages.api.rest.resource;

import com.ibm.openpages.api.metadata.IAssociationDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.rest.resource.utils.AssociationEntry;
import com.ibm.openpages.api.rest.resource.utils.DetailedTypeEntry;
import com.ibm.openpages.api.rest.resource.utils.IdentifierUtils;
import com.ibm.openpages.api.rest.resource.utils.TypeEntry;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IServiceFactory;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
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

/**
 * JAXRS Subresource for Types feed.
 * The typeId parameter is looked up as an OpenPages Id when it has that form, otherwise as a type name.
 */
public class TypesResource extends BaseResource {
    
    /**
     * Feed titles; each handler uses its title as both the feed title and the feed subtitle.
     */
    private static String TYPES_FEED_TITLE              = "Types Definition";
    private static String ASSOCIATIONS_FEED_TITLE       = "Associations Definition";
    private static String PARENTS_ASSOCIATION_FEED_TITLE = "Parents Association Definition";
    private static String CHILDREN_ASSOCIATION_FEED_TITLE = "Children Association Definition";
    
    /**
     * Lists all types as one feed with the id urn:com:ibm:openpages:types and an updated time
     * equal to the moment of the request. Each type becomes a plain TypeEntry, the same class
     * getTypeEntryById uses when includeFieldDefinitions is false. An empty result from getTypes
     * yields a valid feed with no entries.
     */
    @Produces("application/atom+xml")
    public AtomFeed getTypes(@Context HttpServletRequest request, @Context HttpServletResponse response,
        @Context LinkBuilders linkBuilders) throws Exception {
        
        IServiceFactory factory = getServiceFactory(request, response);
        IMetaDataService metadataService = factory.createMetaDataService();
                
        // create feed        
        SyndFeed syndFeed = new SyndFeed(TYPES_FEED_TITLE, "urn:com:ibm:openpages:types", new Date());
        syndFeed.getAuthors().add(SYSTEM);
        syndFeed.setSubtitle(new SyndText(TYPES_FEED_TITLE));
        // relativize(false) makes the feed's system links absolute URIs rather than paths relative
        // to the request.
        SystemLinksBuilder systemLinksBuilder = linkBuilders.createSystemLinksBuilder().relativize(false);
        systemLinksBuilder.build(syndFeed.getLinks());
        AtomFeed feed = new AtomFeed(syndFeed);
        // Entries are added in the order the service iterates the types, so the feed keeps that
        // order.
        Iterable<ITypeDefinition> typeDefinitions = metadataService.getTypes();
        
        // add entries       
        for (ITypeDefinition typeDefinition : typeDefinitions) {
            TypeEntry typeEntry = new TypeEntry(typeDefinition, linkBuilders);
            AtomEntry atomEntry = typeEntry.getAtomEntry();
            feed.getEntries().add(atomEntry);
        }
        
        return feed;
    }
    
    /**
     * Resolves one type and returns it as a single Atom entry. includeFieldDefinitions defaults to
     * true when the query parameter is absent, so a caller must pass includeFieldDefinitions=false
     * to get the plain TypeEntry form.
     */
    @Produces("application/atom+xml;type=entry")
    @Path("{typeId}")
    public AtomEntry getTypeEntryById(@Context HttpServletRequest request, @Context HttpServletResponse response,
        @Context LinkBuilders linkBuilders, @PathParam("typeId") String typeId,
        @DefaultValue("true") @QueryParam("includeFieldDefinitions") boolean includeFieldDefinitions)
        throws Exception {
        
        IServiceFactory factory = getServiceFactory(request, response);
        IMetaDataService metadataService = factory.createMetaDataService();
        ITypeDefinition typeDefinition = null;
        
        // A typeId in OpenPages Id form is looked up by Id, and anything else by name. The same
        // two-way lookup is repeated in every handler below, so a change to how types are
        // addressed must be made in each copy.
        if (IdentifierUtils.isOpenPagesId(typeId)) {
            typeDefinition = metadataService.getType(new Id(typeId));
        } else {
            typeDefinition = metadataService.getType(typeId);
        }
        
        // A null lookup result becomes a 404 whose text/plain body echoes the requested value, for
        // example "typeId : Foo not found.". Throwing WebApplicationException makes JAX-RS send
        // that Response as built instead of a generic server error.
        if (typeDefinition == null) {
            Response jaxrsResponse = Response.status(Response.Status.NOT_FOUND).entity(
                new StringBuilder("typeId : ").append(typeId).append(
                    " not found.").toString()).type("text/plain").build();
            throw new WebApplicationException(jaxrsResponse);
        }
        
        // create entry             
        TypeEntry entry = null;
        
        // DetailedTypeEntry is assigned to a TypeEntry variable, so the getAtomEntry call below
        // runs on whichever of the two classes was chosen here.
        if (includeFieldDefinitions) {
            entry = new DetailedTypeEntry(typeDefinition, linkBuilders);
            
        } else {
            entry = new TypeEntry(typeDefinition, linkBuilders);
        }
        
        AtomEntry atomEntry = entry.getAtomEntry();
        
        return atomEntry;
    }
    
    /**
     * Returns one feed holding both the parent and the child associations of a type. The feed
     * metadata is prepared before the type lookup, but an unknown typeId still ends in a 404
     * before any feed is returned.
     */
    @Produces("application/atom+xml")
    @Path("{typeId}/associations")
    public AtomFeed getAssociations(@Context HttpServletRequest request, @Context HttpServletResponse response,
        @Context LinkBuilders linkBuilders, @PathParam("typeId") String typeId) throws Exception {
        
        IServiceFactory factory = getServiceFactory(request, response);
        IMetaDataService metadataService = factory.createMetaDataService();
        
        // create feed                  
        SyndFeed syndFeed = new SyndFeed(ASSOCIATIONS_FEED_TITLE, "urn:com:ibm:openpages:associations",
            new Date());
        syndFeed.getAuthors().add(SYSTEM);
        syndFeed.setSubtitle(new SyndText(ASSOCIATIONS_FEED_TITLE));
        SystemLinksBuilder systemLinksBuilder = linkBuilders.createSystemLinksBuilder().relativize(false);
        systemLinksBuilder.build(syndFeed.getLinks());
        ITypeDefinition typeDefinition = null;
        
        if (IdentifierUtils.isOpenPagesId(typeId)) {
            typeDefinition = metadataService.getType(new Id(typeId));
        } else {
            typeDefinition = metadataService.getType(typeId);
        }
        
        if (typeDefinition == null) {
            Response jaxrsResponse = Response.status(Response.Status.NOT_FOUND).entity(
                new StringBuilder("typeId : ").append(typeId).append(
                    " not found.").toString()).type("text/plain").build();
            throw new WebApplicationException(jaxrsResponse);
        }
        
        // The AtomFeed wraps syndFeed only after the type check passes. Parent associations are
        // added first and child associations after them, so clients reading the combined feed see
        // that order.
        AtomFeed feed = new AtomFeed(syndFeed);        
        addAssociations(feed, typeDefinition.getParentAssociations(), typeDefinition, linkBuilders);
        addAssociations(feed, typeDefinition.getChildrenAssociations(), typeDefinition, linkBuilders);
        
        return feed;
    }
    
    /**
     * Returns one association of a type as an entry. Unlike typeId, the associationId segment is
     * always turned into an Id, with no fallback to lookup by name. The association is looked up
     * among the resolved type's definitions.
     */
    @Produces("application/atom+xml;type=entry")
    @Path("{typeId}/associations/{associationId}")
    public AtomEntry getAssociationEntryById(@Context HttpServletRequest request,
        @Context HttpServletResponse response, @Context LinkBuilders linkBuilders,
        @PathParam("typeId") String typeId, @PathParam("associationId") String associationId) throws Exception {
        
        IServiceFactory factory = getServiceFactory(request, response);
        IMetaDataService metadataService = factory.createMetaDataService();
        ITypeDefinition typeDefinition = null;
        
        if (IdentifierUtils.isOpenPagesId(typeId)) {
            typeDefinition = metadataService.getType(new Id(typeId));
        } else {
            typeDefinition = metadataService.getType(typeId);
        }
        
        if (typeDefinition == null) {
            Response jaxrsResponse = Response.status(Response.Status.NOT_FOUND).entity(
                new StringBuilder("typeId : ").append(typeId).append(
                    " not found.").toString()).type("text/plain").build();
            throw new WebApplicationException(jaxrsResponse);
        }
        
        IAssociationDefinition associationDefinition = typeDefinition
            .getAssociationDefinition(new Id(associationId));
        
        // A missing association gives the same 404 shape as a missing type, but the body names the
        // associationId instead.
        if (associationDefinition == null) {
            Response jaxrsResponse = Response.status(Response.Status.NOT_FOUND).entity(
                new StringBuilder("associationId : ").append(associationId).append(
                    " not found.").toString()).type("text/plain").build();
            throw new WebApplicationException(jaxrsResponse);
        }

        // The entry is built with the resolved type, so its links use that type's Id even when the
        // request named the type by name.
        AssociationEntry associationEntry = new AssociationEntry(associationDefinition, typeDefinition,
            linkBuilders);
        
        AtomEntry atomEntry = associationEntry.getAtomEntry();
        
        return atomEntry;
    }
    
    /**
     * Same as getAssociations but lists only parent associations. JAX-RS matches a literal segment
     * ahead of a template, so /associations/parents reaches this method rather than
     * getAssociationEntryById with an associationId of "parents".
     */
    @Produces("application/atom+xml")
    @Path("{typeId}/associations/parents")
    public AtomFeed getParentsAssociations(@Context HttpServletRequest request,
        @Context HttpServletResponse response, @Context LinkBuilders linkBuilders,
        @PathParam("typeId") String typeId) throws Exception {
        
        IServiceFactory factory = getServiceFactory(request, response);
        IMetaDataService metadataService = factory.createMetaDataService();
        
        // create feed                  
        SyndFeed syndFeed = new SyndFeed(PARENTS_ASSOCIATION_FEED_TITLE, "urn:com:ibm:openpages:association:parents",
            new Date());
        syndFeed.getAuthors().add(SYSTEM);
        syndFeed.setSubtitle(new SyndText(PARENTS_ASSOCIATION_FEED_TITLE));
        SystemLinksBuilder systemLinksBuilder = linkBuilders.createSystemLinksBuilder().relativize(false);
        systemLinksBuilder.build(syndFeed.getLinks());
        ITypeDefinition typeDefinition = null;
        
        if (IdentifierUtils.isOpenPagesId(typeId)) {
            typeDefinition = metadataService.getType(new Id(typeId));
        } else {
            typeDefinition = metadataService.getType(typeId);
        }
        
        if (typeDefinition == null) {
            Response jaxrsResponse = Response.status(Response.Status.NOT_FOUND).entity(
                new StringBuilder("typeId : ").append(typeId).append(
                    " not found.").toString()).type("text/plain").build();
            throw new WebApplicationException(jaxrsResponse);
        }
        
        AtomFeed feed = new AtomFeed(syndFeed);        
        addAssociations(feed, typeDefinition.getParentAssociations(), typeDefinition, linkBuilders);
        
        return feed;        
    }
    
    /**
     * Mirror of getParentsAssociations for child associations, with its own feed id and title. The
     * literal children segment likewise takes precedence over the {associationId} template.
     */
    @Produces("application/atom+xml")
    @Path("{typeId}/associations/children")
    public AtomFeed getChildrentAssociations(@Context HttpServletRequest request,
        @Context HttpServletResponse response, @Context LinkBuilders linkBuilders,
        @PathParam("typeId") String typeId) throws Exception {
        
        IServiceFactory factory = getServiceFactory(request, response);
        IMetaDataService metadataService = factory.createMetaDataService();
        
        // create feed                  
        SyndFeed syndFeed = new SyndFeed(CHILDREN_ASSOCIATION_FEED_TITLE, "urn:com:ibm:openpages:association:children",
            new Date());
        syndFeed.getAuthors().add(SYSTEM);
        syndFeed.setSubtitle(new SyndText(CHILDREN_ASSOCIATION_FEED_TITLE));
        SystemLinksBuilder systemLinksBuilder = linkBuilders.createSystemLinksBuilder().relativize(false);
        systemLinksBuilder.build(syndFeed.getLinks());
        ITypeDefinition typeDefinition = null;
        
        if (IdentifierUtils.isOpenPagesId(typeId)) {
            typeDefinition = metadataService.getType(new Id(typeId));
        } else {
            typeDefinition = metadataService.getType(typeId);
        }
        
        if (typeDefinition == null) {
            Response jaxrsResponse = Response.status(Response.Status.NOT_FOUND).entity(
                new StringBuilder("typeId : ").append(typeId).append(
                    " not found.").toString()).type("text/plain").build();
            throw new WebApplicationException(jaxrsResponse);
        }
        
        AtomFeed feed = new AtomFeed(syndFeed);        
        addAssociations(feed, typeDefinition.getChildrenAssociations(), typeDefinition, linkBuilders);
        
        return feed;        
    }
    
    /**
     * Add to feed the associations taken from the associationDefinitions.
     * @param feed
     * @param associationDefinitions
     * @param typeDefinition
     * @param linkBuilders
     * @throws Exception
     */
    private void addAssociations(AtomFeed feed, Iterable<IAssociationDefinition> associationDefinitions,
        ITypeDefinition typeDefinition, LinkBuilders linkBuilders) throws Exception {
        
        // Each association becomes its own AssociationEntry bound to the same type, and its Atom
        // entry is appended to the feed; an empty iterable leaves the feed unchanged. An exception
        // from getAtomEntry stops the loop and propagates out of the calling handler.
        for (IAssociationDefinition associationDefinition : associationDefinitions) {
            AssociationEntry associationEntry = new AssociationEntry(associationDefinition, typeDefinition,
                linkBuilders);
            AtomEntry atomEntry = associationEntry.getAtomEntry();
            feed.getEntries().add(atomEntry);
        }
    }
    
}
