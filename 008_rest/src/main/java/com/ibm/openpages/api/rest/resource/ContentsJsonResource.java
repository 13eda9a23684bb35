package com.ibm.openpages.api.rest.resource;

import com.ibm.openpages.api.AccessDeniedException;
import com.ibm.openpages.api.application.CopyConflictBehavior;
import com.ibm.openpages.api.application.CopyObjectOptions;
import com.ibm.openpages.api.application.MoveConflictBehavior;
import com.ibm.openpages.api.application.MoveObjectOptions;
import com.ibm.openpages.api.audit.AuditLogFilter;
import com.ibm.openpages.api.audit.IAssociationAuditLog;
import com.ibm.openpages.api.audit.IAuditLog;
import com.ibm.openpages.api.audit.IFieldAuditLog;
import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.logging.LoggerFactory;
import com.ibm.openpages.api.marshalling.ActionType;
import com.ibm.openpages.api.marshalling.AssociationAuditLogType;
import com.ibm.openpages.api.marshalling.AssociationNodeType;
import com.ibm.openpages.api.marshalling.FieldAuditLogType;
import com.ibm.openpages.api.marshalling.FileTypeDefinitionType;
import com.ibm.openpages.api.marshalling.GrcObjectType;
import com.ibm.openpages.api.marshalling.JsonDocumentType;
import com.ibm.openpages.api.marshalling.ObjectFactory;
import com.ibm.openpages.api.marshalling.OptionType;
import com.ibm.openpages.api.marshalling.ReportFieldType;
import com.ibm.openpages.api.marshalling.ResourcePermissionType;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.IFileTypeDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IAssociationNode;
import com.ibm.openpages.api.resource.IDocument;
import com.ibm.openpages.api.resource.IFolder;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IResourceFactory;
import com.ibm.openpages.api.resource.IResourcePermission;
import com.ibm.openpages.api.resource.IncludeAssociations;
import com.ibm.openpages.api.rest.resource.utils.AuditLogUtils;
import com.ibm.openpages.api.rest.resource.utils.GRCObjectTemplateUtils;
import com.ibm.openpages.api.rest.resource.utils.GRCObjectUtils;
import com.ibm.openpages.api.rest.resource.utils.IdentifierUtils;
import com.ibm.openpages.api.rest.resource.utils.ParameterUtils;
import com.ibm.openpages.api.rest.resource.utils.ResourceConstants;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.IApplicationService;
import com.ibm.openpages.api.service.IAuditService;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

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

import org.apache.commons.logging.Log;
import org.apache.wink.common.model.synd.SyndLink;
import org.apache.wink.server.utils.LinkBuilders;
import org.apache.wink.server.utils.SingleLinkBuilder;
import org.apache.wink.server.utils.SystemLinksBuilder;

/**
 * Resource representing the top level contents resource. It supports JSON
 * types.
 */
@Path("/contents")
public class ContentsJsonResource extends ContentsResource {
	
	/**
	 * Logger used for logging to system/server logs.
	 */
    private static final Log logger = LoggerFactory.getLoggerFactory().getLogger();
    	
	/**
	 * DateTime format in ISO8601 form.
	 */
	public static final String ISO8601_DATE_FORMAT = "yyyyMMdd'T'HHmmssZ";
	
    /**
	 * Returns a JSON representation referenced by the specified GRC object id.
	 * 
	 * @param request
	 *            HTTP servlet request
	 * @param response
	 *            HTTP servlet response
	 * @param linkBuilders
	 *            Rest link builder
	 * @param id
	 *            GRC Object id to represent the GRC Object
	 * @param fieldFilters
	 *            List of field filters to constrain what fields are returned by
	 *            the service.
	 * @param includeAssociations
	 *            whether to include associations for the resource
	 * @param associationTypeFilters
	 *            list of associations hierarchy
	 * @param reportingPeriodLabel
	 *            label of the reporting period to read the object from
	 * @param evaluateComputedFields
	 *            whether or not to evaluate any computed fields present in the
	 *            specified fieldFilter list.
	 * 
	 * @return GRC Object in a JSON representation.
	 * @throws Exception
	 */
	@GET
	@Produces({MediaType.APPLICATION_JSON})
	@Path("{id}")
	public Object getGrcObjectJsonById(@Context HttpServletRequest request, @Context HttpServletResponse response,
			@Context LinkBuilders linkBuilders, @PathParam("id") String id,
			@DefaultValue("") @QueryParam("fieldFilters") String fieldFilters,
			@DefaultValue("NONE") @QueryParam("includeAssociations") String includeAssociations,
			@DefaultValue("") @QueryParam("associationTypeFilters") String associationTypeFilters,
			@DefaultValue(CURRENT_REPORTING_PERIOD_LABEL)  @QueryParam("reportingPeriodLabel") String reportingPeriodLabel,
			@DefaultValue("false")  @QueryParam("evaluateComputedFields") String evaluateComputedFields) throws Exception {

		IServiceFactory factory = getServiceFactory(request, response);
		String url = request.getRequestURL().toString();
		// Boolean.valueOf gives true only for "true" in any case. Any other text, including a
		// typo, reads as false rather than failing.
		IGRCObject grcObject = getGRCObject(factory, id, fieldFilters, includeAssociations, associationTypeFilters, reportingPeriodLabel, Boolean.valueOf(evaluateComputedFields));
		ObjectFactory objectFactory = new ObjectFactory();
		GrcObjectType grcObjectType;
		GRCObjectUtils grcObjUtils = new GRCObjectUtils(grcObject);
		List<SyndLink> syndLinks = new ArrayList<SyndLink>();

		// Documents are rendered with the request URL as the base for their content; other objects
		// need no URL.
		if (grcObject instanceof IDocument) {
			grcObjectType = grcObjUtils.getJsonDocumentType(objectFactory, (IDocument) grcObject, url);
			grcObjUtils.documentLinks(linkBuilders, syndLinks, MediaType.APPLICATION_JSON_TYPE, grcObject);
		} else {
			grcObjectType = grcObjUtils.getGRCObjectType(objectFactory, grcObject);
			grcObjUtils.grcObjectLinks(linkBuilders, syndLinks, MediaType.APPLICATION_JSON_TYPE, grcObject);
		}
		// Links are attached after the representation is built, so both branches get them the same
		// way.
		addLinks(syndLinks, grcObjectType);
		return grcObjectType;
	}

	/**
     * 
	 * Returns a JSON representation of object template based off of ITypeDefinition 
	 * and file type on a grc object.
	 * 
	 * @param request 
	 *            HTTP servlet request
	 * @param response
	 *            HTTP servlet response
	 * @param typeId 
	 *            Unique object type identifier to represent the type definition
	 * @param fileTypeId
	 *            file type Id used to represent the file content type                   
	 * @return GRC Object object in a JSON representation
     * @throws Exception
     */
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("template")
    public Object getTemplateJson(@Context HttpServletRequest request,
                                  @Context HttpServletResponse response,
                                  @QueryParam("typeId") String typeId,
                                  @DefaultValue("") @QueryParam("fileTypeId") String fileTypeId) throws Exception {

        IServiceFactory factory = getServiceFactory(request, response);
        IMetaDataService metadataService = factory.createMetaDataService();
        
        // typeId has no default value, so an omitted parameter arrives as null and is rejected
        // here, before any lookup.
        if(typeId == null){
        	throw new IllegalArgumentException("typeId cannot be null.");
        }
        
        // Determine which type of identifier the string is
        ITypeDefinition typeDefinition = null;
        // The identifier may be an OpenPages id or a type name; isOpenPagesId decides which lookup
        // is used.
        if(IdentifierUtils.isOpenPagesId(typeId)) {
        	typeDefinition = metadataService.getType(IdentifierUtils.getIdForString(typeId));        	
        } else {
        	typeDefinition = metadataService.getType(typeId);
        }
        
        // An unknown type becomes a 404, carried by the WebApplicationException response.
        if(typeDefinition == null) {
			Response jaxrsResponse = createResponse(Response.Status.NOT_FOUND,  "typeId : " + typeId + " not found.");
			throw new WebApplicationException(jaxrsResponse);
        }
        
        // A type with file types produces a document template, which requires fileTypeId. All
        // other types produce a plain template, which forbids it. Both rules are checked in the
        // helpers.
        boolean isDocumentTemplate = typeDefinition.hasFileTypes(); 
        GrcObjectType templateObjType = null;
        if(isDocumentTemplate) 
        {
            templateObjType = createDocumentTemplate(factory, typeDefinition, fileTypeId);
        } 
        else 
        {
            templateObjType = createGrcObjectTemplate(factory, typeDefinition, fileTypeId);            
        }
        
        return templateObjType;
    }
    
    /**
     * Returns a list of Association directly associated to the specified GRC object id.
     * 
     * @param request
     *            HTTP servlet request
     * @param response
     *            HTTP servlet response
     * @param linkBuilders 
     *            Rest link builder
     * @param id
     *            GRC Object id to represent the GRC Object
     * 
     * @return A list of associations that are currently associated to the specified GRC Object.
     * @throws Exception
     */
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("{id}/associations")
    public List<AssociationNodeType> getAssociationsJson(@Context HttpServletRequest request, 
    										@Context HttpServletResponse response,
    										@Context LinkBuilders linkBuilders,
                                        	@PathParam("id") String id) throws Exception {
    	
    	IServiceFactory factory = getServiceFactory(request, response);
		IConfigurationService configService = factory.createConfigurationService();    			
		// The association reads always use the current reporting period and load only the Name
		// field, since only the association nodes are returned.
		String reportingPeriodLabel = configService.getCurrentReportingPeriod().getLabel();
		IGRCObject grcObject = getGRCObject(factory, id, "Name",
				IncludeAssociations.BOTH.toString(), "", reportingPeriodLabel, Boolean.FALSE);
    	
		List<AssociationNodeType> associations = new ArrayList<AssociationNodeType>();
		
		// Parents are listed before children, and clients see that order.
		addAssociationNodes(associations, grcObject.getParents(), grcObject, true, linkBuilders);
    	addAssociationNodes(associations, grcObject.getChildren(), grcObject, false, linkBuilders);
    	
    	return associations;		
    }

    
    /**
     * Returns a list of Parent Association directly associated to the specified GRC object id.
     * 
     * @param request
     *            HTTP servlet request
     * @param response
     *            HTTP servlet response
     * @param linkBuilders 
     *            Rest link builder
     * @param id
     *            GRC Object id to represent the GRC Object
     * 
     * @return A list of parent associations that are currently associated to the specified GRC Object.
     * @throws Exception
     */
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("{id}/associations/parents")
    public List<AssociationNodeType> getParentAssociationsJson(@Context HttpServletRequest request, 
    										@Context HttpServletResponse response,
    										@Context LinkBuilders linkBuilders,
                                        	@PathParam("id") String id) throws Exception {
    	
    	IServiceFactory factory = getServiceFactory(request, response);
		IConfigurationService configService = factory.createConfigurationService();    			
		String reportingPeriodLabel = configService.getCurrentReportingPeriod().getLabel();

		IGRCObject grcObject = getGRCObject(factory, id, "Name",
				IncludeAssociations.PARENT.toString(), "", reportingPeriodLabel, Boolean.FALSE);
    	
		List<AssociationNodeType> associations = new ArrayList<AssociationNodeType>();
		
		addAssociationNodes(associations, grcObject.getParents(), grcObject, true, linkBuilders);
		    	
    	return associations;		
    }

    
    /**
     * Returns a list of Child Association directly associated to the specified GRC object id.
     * 
     * @param request
     *            HTTP servlet request
     * @param response
     *            HTTP servlet response
     * @param linkBuilders 
     *            Rest link builder
     * @param id
     *            GRC Object id to represent the GRC Object
     * 
     * @return A list of child associations that are currently associated to the specified GRC Object.
     * @throws Exception
     */
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("{id}/associations/children")
    public List<AssociationNodeType> getChildrenAssociationsJson(@Context HttpServletRequest request, 
    										@Context HttpServletResponse response,
    										@Context LinkBuilders linkBuilders,
                                        	@PathParam("id") String id) throws Exception {
    	
    	IServiceFactory factory = getServiceFactory(request, response);
		IConfigurationService configService = factory.createConfigurationService();    			
		String reportingPeriodLabel = configService.getCurrentReportingPeriod().getLabel();
		IGRCObject grcObject = getGRCObject(factory, id, "Name",
				IncludeAssociations.CHILD.toString(), "", reportingPeriodLabel, Boolean.FALSE);
    	
		List<AssociationNodeType> associations = new ArrayList<AssociationNodeType>();
				
    	addAssociationNodes(associations, grcObject.getChildren(), grcObject, false, linkBuilders);
    	
    	return associations;		
    }

    
    /**
	 * Returns a JSON representation referenced by the specified GRC object id.
	 * 
	 * @param request
	 *            HTTP servlet request
	 * @param response
	 *            HTTP servlet response
	 * @param linkBuilders
	 *            Rest link builder
	 * @param id
	 *            GRC Object id to represent the GRC Object
	 * @param parentId
	 *            The parent association id to represent the parent's association.
	 * 			 
	 * @return The direct parent association.
	 */
	@GET
	@Produces({ MediaType.APPLICATION_JSON })
	@Path("{id}/associations/parents/{parentId}")
	public Object getParentAssociationJsonById(@Context HttpServletRequest request,
			@Context HttpServletResponse response, @Context LinkBuilders linkBuilders, @PathParam("id") String id,
			@PathParam("parentId") String parentId) throws Exception {
		
		IServiceFactory factory = getServiceFactory(request, response);
		IMetaDataService metadataService = factory.createMetaDataService();
		IConfigurationService configService = factory.createConfigurationService();
		String reportingPeriodLabel = configService.getCurrentReportingPeriod().getLabel();
		IGRCObject grcObject = getGRCObject(factory, id, "Name",
				IncludeAssociations.PARENT.toString(), "", reportingPeriodLabel, Boolean.FALSE);
		
		IAssociationNode associationNode;
		// The lookup searches only the direct parents of this object, so the id or path of an
		// unrelated object yields 404.
		if (IdentifierUtils.isOpenPagesId(parentId)) {
			associationNode = getAssociationNodeById(parentId, grcObject.getParents());
		} else {
			associationNode = getAssociationNodeByPath(parentId, grcObject.getParents(), metadataService);
		}
		
		
		if(associationNode == null) {
			Response jaxrsResponse = createResponse(Response.Status.NOT_FOUND,  "parentId : " + parentId + " not found.");
			throw new WebApplicationException(jaxrsResponse);			
		}
		
		ObjectFactory objectFactory = new ObjectFactory();
		// true marks the node as PARENT in the output.
		return getAssociationNodeType(objectFactory, associationNode, true);
	}

	
	
	/**
	 * Returns a JSON representation referenced by the specified GRC object id.
	 * 
	 * @param request
	 *            HTTP servlet request
	 * @param response
	 *            HTTP servlet response
	 * @param linkBuilders
	 *            Rest link builder
	 * @param id
	 *            GRC Object id to represent the GRC Object
	 * @param childId
	 *            The child association id to represent the child's association.
	 * 			 
	 * @return The direct child association.
	 */
	@GET
	@Produces({ MediaType.APPLICATION_JSON })
	@Path("{id}/associations/children/{childId}")
	public Object getChildAssociationJsonById(@Context HttpServletRequest request,
			@Context HttpServletResponse response, @Context LinkBuilders linkBuilders, @PathParam("id") String id,
			@PathParam("childId") String childId) throws Exception {
		
		IServiceFactory factory = getServiceFactory(request, response);
		IMetaDataService metadataService = factory.createMetaDataService();
		IConfigurationService configService = factory.createConfigurationService();
		String reportingPeriodLabel = configService.getCurrentReportingPeriod().getLabel();
		IGRCObject grcObject = getGRCObject(factory, id, "Name",
				IncludeAssociations.CHILD.toString(), "", reportingPeriodLabel, Boolean.FALSE);
		
		IAssociationNode associationNode;
		// The lookup searches only the direct children of this object, so the id or path of an
		// unrelated object yields 404.
		if (IdentifierUtils.isOpenPagesId(childId)) {
			associationNode = getAssociationNodeById(childId, grcObject.getChildren());
		} else {
			associationNode = getAssociationNodeByPath(childId, grcObject.getChildren(), metadataService);
		}
		
		if(associationNode == null) {
			Response jaxrsResponse = createResponse(Response.Status.NOT_FOUND,  "childId : " + childId + " not found.");
			throw new WebApplicationException(jaxrsResponse);			
		}
		
		ObjectFactory objectFactory = new ObjectFactory();
		// false marks the node as CHILD in the output.
		return getAssociationNodeType(objectFactory, associationNode, false);
	}

    
	

    /**
	 * Associates the input GRC object representation referenced by the specified
	 * id.
	 * 
	 * @param associationNodeType
	 *            array of association id's in a JSON representation.
	 * @param request
	 *            HTTP servlet request
	 * @param response
	 *            HTTP servlet response
	 * @param id
	 *            Unique object identifier to represent the grc object
	 * 
	 */
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @Path("{id}/associations")
    public Response associate(List<AssociationNodeType> associationNodeType, @Context HttpServletRequest request, 
    		                        @Context HttpServletResponse response, @Context LinkBuilders linkBuilders, @PathParam("id") String id) throws Exception {
    	IServiceFactory factory = getServiceFactory(request, response);
        IMetaDataService metadataService = factory.createMetaDataService();
        IResourceService resourceService = factory.createResourceService();
        IConfigurationService configService = factory.createConfigurationService(); 

        //Determine which type of identifier the string is
        Id targetId = getGRCObjectIdByPathOrId(id, resourceService, metadataService, configService);
        List<Id> parents = new ArrayList<Id>();
        List<Id> children = new ArrayList<Id>();

        // Every entry is checked and resolved before resourceService.associate runs. A null id or
        // a bad type anywhere rejects the whole request with 400, and nothing is associated. An
        // empty list still reaches associate, with two empty lists.
        for(int i=0; i < associationNodeType.size(); i++) {
        	String associationNodeId = associationNodeType.get(i).getId();
        	
        	if(associationNodeId == null) {
        		Response jaxrsResponse = createResponse(Response.Status.BAD_REQUEST,  "association id cannot be null.");
        		throw new WebApplicationException(jaxrsResponse);        		
        	}
        		   	
        	Id associateId = getGRCObjectIdByPathOrId(associationNodeId, resourceService, metadataService, configService);
        	String type = associationNodeType.get(i).getType();
        	
        	// Type matching is exact and case-sensitive. "PARENT" and "CHILD" are the same strings
        	// getAssociationNodeType writes, so entries read from the association GETs can be
        	// posted back unchanged.
        	if("PARENT".equals(type)) {
        		parents.add(associateId);
        	} else if("CHILD".equals(type)) {
        		children.add(associateId);	        		
        	} else {
        		Response jaxrsResponse = createResponse(Response.Status.BAD_REQUEST, "association type : " + ((type == null) ? "null" : type) + " is not valid.");
        		throw new WebApplicationException(jaxrsResponse);                		
        	}
        }
        
        resourceService.associate(targetId, parents, children);
        return Response.status(Response.Status.OK).build();
    }

    /**
	 * Associates the input GRC object representation referenced by the specified
	 * id with the given children.
	 * 
	 * @param associationNodeType
	 *            array of association id's in a JSON representation.
	 * @param request
	 *            HTTP servlet request
	 * @param response
	 *            HTTP servlet response
	 * @param id
	 *            Unique object identifier to represent the grc object
	 * 
	 */
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @Path("{id}/associations/children")
    public Response associateChildren(List<AssociationNodeType> associationNodeType, @Context HttpServletRequest request, 
    		                        @Context HttpServletResponse response, @Context LinkBuilders linkBuilders, @PathParam("id") String id) throws Exception {
    	IServiceFactory factory = getServiceFactory(request, response);
        IMetaDataService metadataService = factory.createMetaDataService();
        IResourceService resourceService = factory.createResourceService();
        IConfigurationService configService = factory.createConfigurationService(); 

        //Determine which type of identifier the string is
        Id targetId = getGRCObjectIdByPathOrId(id, resourceService, metadataService, configService);
        List<Id> children = new ArrayList<Id>();
        
        for(int i=0; i < associationNodeType.size(); i++) {
        	String associationNodeId = associationNodeType.get(i).getId();
        	
        	if(associationNodeId == null) {
        		Response jaxrsResponse = createResponse(Response.Status.BAD_REQUEST,  "association id cannot be null.");
        		throw new WebApplicationException(jaxrsResponse);        		
        	}
        	        	
        	// Each entry is added as a child of the target; the entry's type field is not read
        	// here.
        	Id childId = getGRCObjectIdByPathOrId(associationNodeId, resourceService, metadataService, configService);        		        		
        	children.add(childId);
        }

        // An empty parent list is passed so that only children are added.
        resourceService.associate(targetId, new ArrayList<Id>(), children);
        return Response.status(Response.Status.OK).build();
    }
    
    /**
	 * Associates the input GRC object representation referenced by the specified
	 * id with the given parents.
	 * 
	 * @param associationNodeType
	 *            array of association id's in a JSON representation.
	 * @param request
	 *            HTTP servlet request
	 * @param response
	 *            HTTP servlet response
	 * @param id
	 *            Unique object identifier to represent the grc object
	 * 
	 */
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @Path("{id}/associations/parents")
    public Response associateParents(List<AssociationNodeType> associationNodeType, @Context HttpServletRequest request, 
    		                        @Context HttpServletResponse response, @Context LinkBuilders linkBuilders, @PathParam("id") String id) throws Exception {
    	IServiceFactory factory = getServiceFactory(request, response);
        IMetaDataService metadataService = factory.createMetaDataService();
        IResourceService resourceService = factory.createResourceService();
        IConfigurationService configService = factory.createConfigurationService(); 

        //Determine which type of identifier the string is
        Id targetId = getGRCObjectIdByPathOrId(id, resourceService, metadataService, configService);
        List<Id> parents = new ArrayList<Id>();
        
        for(int i=0; i < associationNodeType.size(); i++) {
        	String associationNodeId = associationNodeType.get(i).getId();
        	
        	if(associationNodeId == null) {
        		Response jaxrsResponse = createResponse(Response.Status.BAD_REQUEST,  "association id cannot be null.");
        		throw new WebApplicationException(jaxrsResponse);        		
        	}
        		   	
        	// Each entry is added as a parent of the target; the entry's type field is not read
        	// here.
        	Id parentId = getGRCObjectIdByPathOrId(associationNodeId, resourceService, metadataService, configService);        		        		
        	parents.add(parentId);
        }

        // An empty child list is passed so that only parents are added.
        resourceService.associate(targetId, parents, new ArrayList<Id>());
        return Response.status(Response.Status.OK).build();
    }
    
    
    /**
	 * Creates a GRC object representation referenced by the specified JSON type.
	 * 
	 * @param grcObjectType
	 *            GRC Object with file information in a JSON representation.
	 * @param request
	 *            HTTP servlet request
	 * @param response
	 *            HTTP servlet response
	 * @param linkBuilders
	 *            Rest link builder
	 * @return Created GRC object representation in a JSON representation.
	 */
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Object createGRCObject(JsonDocumentType grcObjectType, @Context HttpServletRequest request,
                                      @Context HttpServletResponse response, @Context LinkBuilders linkBuilders) throws Exception {
    	String url = request.getRequestURL().toString();
        IServiceFactory factory = getServiceFactory(request, response);
        IMetaDataService metadataService = factory.createMetaDataService();
        
        ITypeDefinition typeDefinition = null;
        if(IdentifierUtils.isOpenPagesId(grcObjectType.getTypeDefinitionId())) {
    		typeDefinition = metadataService.getType(new Id(grcObjectType.getTypeDefinitionId()));        	
        } else {
        	typeDefinition = metadataService.getType(grcObjectType.getTypeDefinitionId());
        }
        
    	// Whether the type has file types decides between creating a document, which needs content
    	// and a file type, and creating a plain object.
    	if(typeDefinition.hasFileTypes()) {
    		return createDocument(grcObjectType, factory, url, linkBuilders);
    	} else {
    		return createGRCObject(grcObjectType, factory, linkBuilders, typeDefinition);
    	}
    }


    /**
	 * Updates the GRC object referenced by the specified id from the given JSON type.
	 * 
	 * @param grcObjectType
	 *            GRC Object with file information in a JSON representation.
	 * @param request
	 *            HTTP servlet request
	 * @param response
	 *            HTTP servlet response
	 * @param linkBuilders
	 *            Rest link builder
	 * @param id
	 *            GRC Object id to represent the GRC Object
	 * @return Updated GRC object representation in a JSON
	 *         representation.
	 * @throws Exception
	 */
    @PUT
    @Path("{id}")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Object updateGRCObject(JsonDocumentType grcObjectType, @Context HttpServletRequest request,
                                      @Context HttpServletResponse response, @Context LinkBuilders linkBuilders, @PathParam("id") String id) 
                                      																			throws Exception {

    	IServiceFactory factory = getServiceFactory(request, response);
		IConfigurationService configurationService = factory.createConfigurationService();
		IReportingPeriod reportingPeriod = configurationService.getCurrentReportingPeriod();
		// The object is loaded in the current reporting period with no field filter and no
		// associations.
		IGRCObject grcObject = getGRCObject(factory, id, "", IncludeAssociations.NONE.toString(), "", reportingPeriod.getLabel(), Boolean.FALSE);
    	
		// Name and description are always overwritten from the body, for documents and other
		// objects alike, before the remaining fields are applied.
		grcObject.setName(grcObjectType.getName());
		grcObject.setDescription(grcObjectType.getDescription());
		
		if(grcObject instanceof IDocument) {
	    	String url = request.getRequestURL().toString();
	    	return update(grcObjectType, (IDocument) grcObject, factory, url, linkBuilders);
		} else {
			return update(grcObjectType, grcObject, factory, linkBuilders);
		}
    }

    
    
    /**
	 * Updates the underline content of a Document object. The association to
	 * the grc document object is specified by the document id and filename respectively if supported.
	 * 
	 * @deprecated
	 * @param jsonDocType
	 *            GRC Object with file information in a JSON representation.
	 * @param request
	 *            HTTP servlet request
	 * @param response
	 *            HTTP servlet response
	 * @param linkBuilders
	 *            Rest link builder
	 * @param id
	 *            Unique object identifier to represent the grc object
	 * @param filename
	 *            file name associated with the file to be stored in the GRC database.
	 */
    @Deprecated
    @PUT
    @Consumes({MediaType.APPLICATION_JSON})
    @Path("{id}/document/{filename}")    
    public Response updateDocumentContentStream(JsonDocumentType jsonDocType, @Context HttpServletRequest request, @Context HttpServletResponse response,
    										@Context LinkBuilders linkBuilders, @PathParam("id") String id, @PathParam("filename") String filename) throws Exception {
    	
		IServiceFactory factory = getServiceFactory(request, response);
		IConfigurationService configurationService = factory.createConfigurationService();    			
		String reportingPeriodLabel = configurationService.getCurrentReportingPeriod().getLabel();
		IGRCObject grcObject = getGRCObject(factory, id, "Name",
				IncludeAssociations.NONE.toString(), "", reportingPeriodLabel, Boolean.FALSE);

		// This endpoint accepts only documents. The filename in the path must equal the object's
		// name exactly, case included.
		if (!(grcObject instanceof IDocument)) {
			Response jaxrsResponse = createResponse(Response.Status.BAD_REQUEST,
					"Object : " + id + " is not a Document type; therefore doesn't have associated file stream.");
			throw new WebApplicationException(jaxrsResponse);
		} 
		else if(!grcObject.getName().equals(filename)) {
			Response jaxrsResponse = createResponse(Response.Status.BAD_REQUEST,
					"filename : " + filename + " does not exists.");
			throw new WebApplicationException(jaxrsResponse);
		}
		
    	IDocument document = (IDocument) grcObject;	        
        IFileTypeDefinition fileType = document.getFileTypeDefinition();
        // Content is decoded using the MIME type of the stored file type, not anything in the
        // request, and the stored file type is kept.
        byte[] content = getContent(fileType.getMimeType(), jsonDocType.getContentDefinition().getChildren());
        document.setContent(content, fileType);
                
        IResourceService resourceService = factory.createResourceService();
        resourceService.saveResource(document);
        return Response.status(Response.Status.OK).build();    	    	        	
    }
    
    
    /**
     * Returns a JSON representation of the association audit log referenced by the specified GRC object id. 
     * 
     * @param request
	 *            HTTP servlet request
	 * @param response
	 *            HTTP servlet response
     * @param linkBuilders
	 *            Rest link builder
     * @param id
     * 			  GRC Object id to represent the GRC Object
     * @param associationFilters
     *      	  filters to constrain which association types are returned by the service.
     * @param startDate
     *        	  start date in ISO8601 format(yyyyMMdd'T'HHmmssZ).
     * @param endDate
     *        	  end date in ISO8601 format(yyyyMMdd'T'HHmmssZ).
     */
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("{id}/auditlogs/associations")    
    public List<AssociationAuditLogType> getAssociationAuditById(@Context HttpServletRequest request, @Context HttpServletResponse response,
    										@Context LinkBuilders linkBuilders, @PathParam("id") String id, @DefaultValue("") @QueryParam("associationFilters") String associationFilters,
    										@DefaultValue("") @QueryParam("startDate") String startDate, @DefaultValue("") @QueryParam("endDate") String endDate) throws Exception {
    	IServiceFactory factory = getServiceFactory(request, response);
    	IAuditService auditService = factory.createAuditService();
        IMetaDataService metadataService = factory.createMetaDataService();
        IResourceService resourceService = factory.createResourceService();        
        IConfigurationService configService = factory.createConfigurationService();

        Id targetId = getGRCObjectIdByPathOrId(id, resourceService, metadataService, configService);        
        ITypeDefinition[] typeDefinitions = getTypeFilters(factory, associationFilters);
        
		AuditLogFilter filter = new AuditLogFilter();
		filter.getAssociationFilter().setTypeFilters(typeDefinitions);
        // SimpleDateFormat is not thread-safe, so a fresh instance per request keeps this free of
        // shared state.
        DateFormat dateFormat = new SimpleDateFormat(ISO8601_DATE_FORMAT);
        
        // The date range filters only when both dates are given; a lone start or end date is
        // ignored. The pattern ISO8601_DATE_FORMAT reads year, month and day digits, a
        // literal T, hours, minutes and seconds, then a numeric zone offset such as +0100. Input
        // that does not parse raises ParseException, which is not handled in this method.
        if(!startDate.isEmpty() && !endDate.isEmpty()) {
            filter.setStartDate(dateFormat.parse(startDate));
            filter.setEndDate(dateFormat.parse(endDate));
        }
		        
        List<IAuditLog> auditLogs = auditService.getAssociationAuditLog(targetId, filter);
                
        List<AssociationAuditLogType> auditLogType = new ArrayList<AssociationAuditLogType>();
        ObjectFactory objectFactory = new ObjectFactory();
        
		// The cast assumes every entry is an association log; any other entry throws
		// ClassCastException.
		for (int i = 0; i < auditLogs.size(); i++) {
			AuditLogUtils auditUtils = new AuditLogUtils();
	        auditLogType.add(auditUtils.getAssociationAuditLogType(objectFactory,
					(IAssociationAuditLog) auditLogs.get(i)));
	    }
        
		return auditLogType;
    }
    

    /**
	 * Returns a JSON representation of the audit log referenced by the
	 * specified GRC object id.
	 * 
	 * @param request
	 *            HTTP servlet request
	 * @param response
	 *            HTTP servlet response
	 * @param linkBuilders
	 *            Rest link builder
	 * @param id
	 *            GRC Object id to represent the GRC Object
	 * @param fieldFilters
	 *            filters to constrain what fields are returned by the service.
	 * @param startDate
	 *            start date in ISO8601 format(yyyyMMdd'T'HHmmssZ).
	 * @param endDate
	 *            end date in ISO8601 format(yyyyMMdd'T'HHmmssZ).
	 */
   
	@GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("{id}/auditlogs/fields")    
    public List<FieldAuditLogType> getFieldAuditById(@Context HttpServletRequest request, @Context HttpServletResponse response,
    										@Context LinkBuilders linkBuilders, @PathParam("id") String id, @DefaultValue("") @QueryParam("fieldFilters") String fieldFilters,
    										@DefaultValue("") @QueryParam("startDate") String startDate, @DefaultValue("") @QueryParam("endDate") String endDate) throws Exception {
    	
    	IServiceFactory factory = getServiceFactory(request, response);
    	IAuditService auditService = factory.createAuditService();
        IMetaDataService metadataService = factory.createMetaDataService();
        IResourceService resourceService = factory.createResourceService();        
        IConfigurationService configService = factory.createConfigurationService();

        Id targetId = getGRCObjectIdByPathOrId(id, resourceService, metadataService, configService);        
        IFieldDefinition[] fields = getFieldFilters(factory, fieldFilters);
        
		AuditLogFilter filter = new AuditLogFilter();
		filter.setFieldFilters(fields);
    	// Same date handling as the association audit log: a fresh parser per request, and the
    	// range applies only when both dates are present.
    	DateFormat dateFormat = new SimpleDateFormat(ISO8601_DATE_FORMAT);
        
        if(!startDate.isEmpty() && !endDate.isEmpty()) {
            filter.setStartDate(dateFormat.parse(startDate));
            filter.setEndDate(dateFormat.parse(endDate));
        }
		        
        List<IAuditLog> auditLogs = auditService.getFieldAuditLog(targetId, filter);
                
        List<FieldAuditLogType> auditLogType = new ArrayList<FieldAuditLogType>();
        ObjectFactory objectFactory = new ObjectFactory();
        
		// The cast assumes every entry is a field log; any other entry throws ClassCastException.
		for (int i = 0; i < auditLogs.size(); i++) {
			AuditLogUtils auditUtils = new AuditLogUtils();
	        auditLogType.add(auditUtils.getFieldAuditLogType(objectFactory,
					(IFieldAuditLog) auditLogs.get(i)));
	    }
        
		return auditLogType;
    }

    
    /**
     * Copies GRC Objects to a target parent.
     * 
     * @param actionType
     *            action type that contains source GRC object id's and copy options.
     * @param request
     *            HTTP servlet request
     * @param response
     *            HTTP servlet response
     * @param id
     *            target parent GRC id as a string.
     * 
     * @return a list of copied objects
     * @throws Exception
     */
    @PUT
    @Path("{id}/action/copy")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public List<GrcObjectType> copyGRCObject(ActionType actionType,  @Context HttpServletRequest request, 
                                @Context HttpServletResponse response, @PathParam("id") String id) throws Exception {
		
    	IServiceFactory factory = getServiceFactory(request, response);
        IMetaDataService metadataService = factory.createMetaDataService();
        IApplicationService appService = factory.createApplicationService(); 
        IResourceService resourceService = factory.createResourceService();
        IConfigurationService configService = factory.createConfigurationService();
        String url = request.getRequestURL().toString();
        
        //Determine which type of identifier the string is
        Id targetId = getGRCObjectIdByPathOrId(id, resourceService, metadataService, configService);
        ArrayList<Id> objectsToCopy = new ArrayList<Id>();
        
        List<IGRCObject> grcObjects = new ArrayList<IGRCObject>();
        
        CopyObjectOptions copyOptions = CopyObjectOptions.getDefaultOptions();
		List<String> objectIds = actionType.getId();
        for(String objectId : objectIds) {
        	// Null and empty ids are skipped silently. A list of only blanks still calls
        	// copyToParent, with an empty list, rather than failing.
        	if(objectId == null || objectId.isEmpty()) {
        		continue;
        	}
        	Id objectToMoveId = getGRCObjectIdByPathOrId(objectId, resourceService, metadataService, configService);
        	objectsToCopy.add(objectToMoveId);
        }
        
        // get the options if set
        OptionType opts = actionType.getOptions();
        
        // Without an options object the defaults apply unchanged. When one is given,
        // includeChildren is always taken from it, while conflict behavior and children types
        // override the defaults only when present.
        if(opts != null)
        {
        	// set IncludeChildren
        	copyOptions.setIncludeChildren(opts.isIncludeChildren());
        	
        	// check for ConflictBehavior option
        	if(opts.getConflictBehavior() != null && !opts.getConflictBehavior().isEmpty()) {
        		// valueOf needs the exact enum constant name, case included. Any other value
        		// throws IllegalArgumentException before anything is copied.
        		copyOptions.setConflictBehavior(CopyConflictBehavior.valueOf(opts.getConflictBehavior()));
        	}
        	
        	// TypeDefinition option
        	List<String> typeDefinitionIdentifiers = opts.getTypeDefinitions();
        	
        	if(typeDefinitionIdentifiers != null)
        	{
        		List<ITypeDefinition> types = new ArrayList<ITypeDefinition>();
            	
        		for(int j = 0; j < typeDefinitionIdentifiers.size(); j++)
            	{
            		String typeDefId = typeDefinitionIdentifiers.get(j);
            		
            		ITypeDefinition type = null;
            		
            		if(IdentifierUtils.isOpenPagesId(typeDefId)) {
                		type = metadataService.getType(IdentifierUtils.getIdForString(typeDefId));        	
                    } else {
                    	type = metadataService.getType(typeDefId);
                    }
            		
            		types.add(type);
            	}
            	// The given types become the children types to copy. An empty list in the body is
            	// passed on as an empty list, which differs from leaving typeDefinitions out.
            	copyOptions.setChildrenTypesToCopy(types);
            }
        }
	        	
		List<IGRCObject> results = appService.copyToParent(targetId, objectsToCopy, copyOptions);
		
		// A null result is treated as nothing copied and gives an empty JSON list.
		if(results != null) {
			grcObjects.addAll(results);
		}
		
		ObjectFactory objectFactory = new ObjectFactory();	
		List<GrcObjectType> grcObjectTypeList = new ArrayList<GrcObjectType>();
		
		// Each copied object is rendered as a document or as a plain object on its own, so a mixed
		// result keeps the right form for each entry.
		for(int i = 0; i < grcObjects.size(); i++) {
			GRCObjectUtils grcObjUtils = new GRCObjectUtils(grcObjects.get(i));			
            GrcObjectType grcObjectType;
			
			if(grcObjects.get(i) instanceof IDocument) {
				grcObjectType = grcObjUtils.getJsonDocumentType(objectFactory, (IDocument) grcObjects.get(i), url);
			} else {
				grcObjectType = grcObjUtils.getGRCObjectType(objectFactory, grcObjects.get(i));
			}	
			
			grcObjectTypeList.add(grcObjectType);
		}
        
		return grcObjectTypeList;
    }
    
    /**
     * Moves GRC Objects to a target parent.
     * 
     * @param actionType
     *            action type that contains source GRC object id's and move options.
     * @param request
     *            HTTP servlet request
     * @param response
     *            HTTP servlet response
     * @param id
     *            target parent GRC id as a string.
     */
    @PUT
    @Path("{id}/action/move")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response moveGRCObject(ActionType actionType,  @Context HttpServletRequest request, 
                                @Context HttpServletResponse response, @PathParam("id") String id) throws Exception {
		
    	IServiceFactory factory = getServiceFactory(request, response);
        IMetaDataService metadataService = factory.createMetaDataService();
        IApplicationService appService = factory.createApplicationService(); 
        IResourceService resourceService = factory.createResourceService();
        IConfigurationService configService = factory.createConfigurationService();
        
        //Determine which type of identifier the string is
        Id targetId = getGRCObjectIdByPathOrId(id, resourceService, metadataService, configService);
        ArrayList<Id> objectsToMove = new ArrayList<Id>();
        
		List<String> objectIds = actionType.getId();
        for(String objectId : objectIds) {
        	if(objectId == null || objectId.isEmpty()) {
        		continue;
        	}
        	Id objectToMoveId = getGRCObjectIdByPathOrId(objectId, resourceService, metadataService, configService);
        	objectsToMove.add(objectToMoveId);
        }
                		
		// Move follows the copy option rules, except that there is no include-children flag. Only
		// conflict behavior and children types can be overridden.
		MoveObjectOptions moveOptions = MoveObjectOptions.getDefaultOptions();
		OptionType opts = actionType.getOptions();
		
		if(opts != null)
        {
			String conflictBehavior = opts.getConflictBehavior();
        	
        	if(opts.getConflictBehavior() != null && !opts.getConflictBehavior().isEmpty()) {
        		
        		// Like copy, the name must match a MoveConflictBehavior constant exactly, or
        		// IllegalArgumentException is thrown before anything moves.
        		moveOptions.setConflictBehavior(MoveConflictBehavior.valueOf(conflictBehavior));
        	}
        	
        	// TypeDefinition option
        	List<String> typeDefinitionIdentifiers = opts.getTypeDefinitions();
        	
        	if(typeDefinitionIdentifiers != null)
        	{
        		List<ITypeDefinition> types = new ArrayList<ITypeDefinition>();
            	
        		for(int j = 0; j < typeDefinitionIdentifiers.size(); j++)
            	{
            		String typeDefId = typeDefinitionIdentifiers.get(j);
            		
            		ITypeDefinition type = null;
            		
            		if(IdentifierUtils.isOpenPagesId(typeDefId)) {
                		type = metadataService.getType(IdentifierUtils.getIdForString(typeDefId));        	
                    } else {
                    	type = metadataService.getType(typeDefId);
                    }
            		
            		types.add(type);
            	}
            	moveOptions.setChildrenTypesToMove(types);
            }
        }	
        		
		// A successful move returns 200 with no body, unlike copy, which returns the copied
		// objects.
		appService.moveGRCObject(targetId, objectsToMove, moveOptions);		        
		return Response.status(Response.Status.OK).build();	        
    }    
    
    /**
     * Locks the specified GRC object.
     * 
     * @param id
     * 			  GRC Object id to represent the GRC Object
     */
    @PUT
    @Path("{id}/action/lock")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response lockGRCObject(@Context HttpServletRequest request, @Context HttpServletResponse response, @PathParam("id") String id) throws Exception {

    	IServiceFactory factory = getServiceFactory(request, response);
    	IApplicationService appService = factory.createApplicationService();
        IResourceService resourceService = factory.createResourceService();
        IMetaDataService metadataService = factory.createMetaDataService();
        IConfigurationService configService = factory.createConfigurationService();
        
        //Determine which type of identifier the string is
        Id targetId = getGRCObjectIdByPathOrId(id, resourceService, metadataService, configService);
		
		appService.lockGRCObject(targetId);
		return Response.status(Response.Status.OK).build();	        
    }
    
    
    /**
     * Unlocks the specified GRC object.
     * 
     * @param id
     * 			  GRC Object id to represent the GRC Object
     */
    @PUT
    @Path("{id}/action/unlock")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response unlockGRCObject(@Context HttpServletRequest request, @Context HttpServletResponse response, @PathParam("id") String id) throws Exception {

    	IServiceFactory factory = getServiceFactory(request, response);
    	IApplicationService appService = factory.createApplicationService();
        IResourceService resourceService = factory.createResourceService();
        IMetaDataService metadataService = factory.createMetaDataService();
        IConfigurationService configService = factory.createConfigurationService();
        
        //Determine which type of identifier the string is
        Id targetId = getGRCObjectIdByPathOrId(id, resourceService, metadataService, configService);
		
		appService.unlockGRCObject(targetId);
		return Response.status(Response.Status.OK).build();	        
    }

    
    /**
     * Removes all locks under the specified GRC object.
     * 
     * @param id
     * 			  GRC Object id to represent the GRC Object
     */
    @PUT
    @Path("{id}/action/removeAllLocks")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response removeAllLocksUnderObject(@Context HttpServletRequest request, @Context HttpServletResponse response, @PathParam("id") String id) throws Exception {

    	IServiceFactory factory = getServiceFactory(request, response);
    	IApplicationService appService = factory.createApplicationService();
        IResourceService resourceService = factory.createResourceService();
        IMetaDataService metadataService = factory.createMetaDataService();
        IConfigurationService configService = factory.createConfigurationService();
        
        //Determine which type of identifier the string is
        Id targetId = getGRCObjectIdByPathOrId(id, resourceService, metadataService, configService);
		
		appService.removeAllLocks(targetId);
		return Response.status(Response.Status.OK).build();	        
    }
    

    /**
	 * Returns a ResourcePermissionType object for a single GRCObject. This
	 * method represents the effective permissions for the user on the
	 * GRCObject as provided by the optional userId parameter. The effective
	 * permissions are the result of the inheritance rules involving the object
	 * hierarchy and the role aggregate to which the userId parameter belongs.
	 * 
	 * @param request
	 *            HTTP servlet request
	 * @param response
	 *            HTTP servlet response
	 * @param linkBuilders
	 *            Rest link builder
	 * @param objectId
	 *            Unique object id.
	 * @param userId
	 *            User's Id used to compute the effective permission for a GRC Object.
	 */
    @GET
    @Path("{id}/permissions/effective")
    @Produces({MediaType.APPLICATION_JSON})
    public ResourcePermissionType getEffectivePermissions(@Context HttpServletRequest request, @Context HttpServletResponse response,
    										@Context LinkBuilders linkBuilders, @PathParam("id") String objectId, 
    										@QueryParam ("user") String userId) {

    	IServiceFactory factory = getServiceFactory(request, response);
    	ISecurityService ss = factory.createSecurityService();
		IResourceService rs = factory.createResourceService();
    	// The id is parsed directly as an Id. Unlike the endpoints that go through
    	// getGRCObjectIdByPathOrId, a path is not accepted here.
    	Id grcObjectId = new Id(objectId);
    	IUser user = ParameterUtils.processAdminUserParameter(userId, ss);
    	
    	IResourcePermission effectivePermission = rs.getEffectivePermissions(user.getId(), grcObjectId);
    	
		ObjectFactory objectFactory = new ObjectFactory();
		ResourcePermissionType permissionType = objectFactory.createResourcePermissionType();
		permissionType.setSecurityPrincipal(effectivePermission.getSecurityPrincipal().getName());
		// The resource id of the permission is reported as folderId.
		permissionType.setFolderId(effectivePermission.getResourceId().toString());
		permissionType.setCanRead(effectivePermission.getCanRead());
		permissionType.setCanWrite(effectivePermission.getCanWrite());	
		permissionType.setCanAssociate(effectivePermission.getCanAssociate());
		permissionType.setCanDelete(effectivePermission.getCanDelete());

		return permissionType;
    }

    /**
	 * Returns whether an object of the given type can be created under the
	 * intended parent GRCObject.
	 * 
	 * @param request
	 *            HTTP servlet request
	 * @param response
	 *            HTTP servlet response
	 * @param linkBuilders
	 *            Rest link builder
	 * @param intendedParent
	 *            Unique object id of the intended parent.
	 * @param typeId
	 *            type identifier (OPID or type name) of the object to create.
	 * @param folderId
	 * 			  Folder id, which indicated the desired folder
	 */
    @GET
    @Path("{id}/permissions/cancreate/{type}")
    @Produces({MediaType.APPLICATION_JSON})
    public Boolean canCreate(@Context HttpServletRequest request, @Context HttpServletResponse response,
    										@Context LinkBuilders linkBuilders, @PathParam("id") String intendedParent, 
    										@PathParam("type") String typeId, 
    										@QueryParam ("folder") String folderId) {

    	IServiceFactory factory = getServiceFactory(request, response);
		IResourceService rs = factory.createResourceService();
		IMetaDataService ms = factory.createMetaDataService();
    	// The parent is parsed directly as an Id, so a path is not accepted for it. The type,
    	// however, may be an OpenPages id or a type name.
    	Id grcObjectId = new Id(intendedParent);
    	
    	ITypeDefinition typeDefinition = null;
        if(IdentifierUtils.isOpenPagesId(typeId)) {
    		typeDefinition = ms.getType(new Id(typeId));        	
        } else {
        	typeDefinition = ms.getType(typeId);
        }
        
        Id folder = null;
        // A blank or whitespace-only folder means the default folder for the type under the
        // intended parent is looked up instead. If the caller may not read the parent or that
        // folder, an AccessDeniedException from any of the three calls falls back to the type's
        // root folder, so the check still runs against a folder.
        if (folderId == null || "".equals(folderId.trim())) {
        	// if no folder is given, then the method must find the correct folder
        	try {
				IGRCObject intendedParentObject = rs.getGRCObject(grcObjectId);	        	
	        	String path = rs.determineDefaultFolder(typeDefinition, intendedParentObject, true);
				IFolder defaultFolder = rs.getFolder(path);
				folder = defaultFolder.getId();
			} catch (AccessDeniedException e) {
				// fall back to the type's root folder
				folder = typeDefinition.getRootFolderId();
			}

        } else {
        	folder = new Id(folderId);
        }
        
    	return rs.canCreate(typeDefinition, folder, grcObjectId);
    }    
    
  

    
    /**
     * Returns a list of object types that the given user can create.
     * 
     * @param request
     *            HTTP servlet request
     * @param response
     *            HTTP servlet response
     * @param linkBuilders
     *            Rest link builder
     * @param userId
     *            User's Id used to compute the list of creatable types.
     * @param types
     *            This is a optional argument, contains a list of type
     *            identifiers (OPIDs or type names), to check against. If this
     *            list is null or not provided, then the complete list of system
     *            types is used.
     * 
     * @return the list of type names.
     */
    @GET
    @Path("permissions/allowedtocreatetypes")
    @Produces({MediaType.APPLICATION_JSON})
    public List<String> allowedToCreate(@Context HttpServletRequest request, @Context HttpServletResponse response,
													@Context LinkBuilders linkBuilders,
													@QueryParam ("user") String userId,
													@QueryParam ("types") String types) {

    	IServiceFactory factory = getServiceFactory(request, response);
    	ISecurityService ss = factory.createSecurityService();
		IResourceService rs = factory.createResourceService();
    	IMetaDataService ms = factory.createMetaDataService();
    	IUser user = ParameterUtils.processAdminUserParameter(userId, ss);
    	
    	
    	List<Id> typeIds = null;

    	// An absent or empty types parameter means every type from the metadata service is
    	// checked.
    	if (types == null || "".equals(types)) {
        	List<ITypeDefinition> allTypes = ms.getTypes();
    		typeIds = new ArrayList<Id>(allTypes.size());
    		for (ITypeDefinition iTypeDefinition : allTypes) {
				typeIds.add(iTypeDefinition.getId());
			}
    	} else {
    		typeIds = getTypeIdsFromList(factory, types);
    	}
    	// Only the ids the service allows come back, and their names are looked up in the order
    	// returned.
    	List<Id> allowedTypes = rs.canCreateObjectsForTypes(user.getId(), typeIds);
    	return convertIdListToNames(ms, allowedTypes);

    }

	/**
	 * Turns type ids into type names, keeping order and size, with one metadata lookup per id.
	 */
	private List<String> convertIdListToNames(IMetaDataService ms, List<Id> allowedTypes) {
		List<String> typeNames = new ArrayList<String>(allowedTypes.size());
    	for (Id id : allowedTypes) {
    		ITypeDefinition td = ms.getType(id);
    		typeNames.add(td.getName());
		}
		return typeNames;
	}
    
    /**
     * Returns a list of object types that the current user can create under
     * the intended parent.
     * 
     * @param request
     *            HTTP servlet request
     * @param response
     *            HTTP servlet response
     * @param linkBuilders
     *            Rest link builder
     * @param intendedParent
     *            Unique object identifier of the intended parent.
     * @param types
     *            optional list of type identifiers (OPIDs or type names) to
     *            check against; if not provided, all system types are used.
     * 
     * @return the list of type names.
     */
    @GET
    @Path("{id}/permissions/allowedtocreatetypes")
    @Produces({MediaType.APPLICATION_JSON})
    public List<String> allowedToCreateForParent(@Context HttpServletRequest request, @Context HttpServletResponse response,
													@Context LinkBuilders linkBuilders,
													@PathParam("id") String intendedParent,
													@QueryParam ("types") String types) {

    	IServiceFactory factory = getServiceFactory(request, response);
		IResourceService rs = factory.createResourceService();
    	IMetaDataService ms = factory.createMetaDataService();
    	Id grcObjectId = null;
    	// An empty parent id is passed on as null.
    	if (intendedParent != null && !"".equals(intendedParent)) {
    		grcObjectId = new Id(intendedParent);
    	}
    	
    	List<Id> typeIds = null;

    	if (types == null || "".equals(types)) {
        	List<ITypeDefinition> allTypes = ms.getTypes();
    		typeIds = new ArrayList<Id>(allTypes.size());
    		for (ITypeDefinition iTypeDefinition : allTypes) {
				typeIds.add(iTypeDefinition.getId());
			}
    	} else {
    		typeIds = getTypeIdsFromList(factory, types);
    	}
    	
    	// This overload takes the type list and the intended parent, with no user; the per-user
    	// variant passes the user id first.
    	List<Id> allowedTypes = rs.canCreateObjectsForTypes(typeIds, grcObjectId);
    	return convertIdListToNames(ms, allowedTypes);

    }

	
	
	
	
    
    
    /**
     * Builds an unsaved example object for a type without file types. fileTypeId must be empty.
     */
    private GrcObjectType createGrcObjectTemplate(IServiceFactory serviceFactory, ITypeDefinition typeDefinition, String fileTypeId) throws Exception {
    	    	
    	if(!fileTypeId.isEmpty()) {
			throw new IllegalArgumentException("GRCObject object template doesn't require fileTypeId to be set.");  		
    	}
    	
    	IResourceService resourceService = serviceFactory.createResourceService();
        IResourceFactory resourceFactory = resourceService.getResourceFactory();
        
        // create a generic authored GRCObject
        IGRCObject grcObject = resourceFactory.createGRCObject("name",typeDefinition); 
        grcObject.setDescription("description");

        ObjectFactory objectFactory = new ObjectFactory();        
        GRCObjectUtils grcObjUtils = new GRCObjectTemplateUtils(grcObject);

        return grcObjUtils.getGRCObjectType(objectFactory, grcObject);
    }
    
    /**
     * Builds an unsaved example document; a non-empty fileTypeId is required.
     */
    private GrcObjectType createDocumentTemplate(IServiceFactory serviceFactory, ITypeDefinition typeDefinition, String fileTypeId) throws Exception {
    	    	
    	if(fileTypeId.isEmpty()) {
    		throw new IllegalArgumentException("Document object template requires fileTypeId to be set.");  		
    	}
    	
    	IMetaDataService metadataService = serviceFactory.createMetaDataService();   	
    	IResourceService resourceService = serviceFactory.createResourceService();
        IResourceFactory resourceFactory = resourceService.getResourceFactory();
        
        // create a template document of the given file type
        IFileTypeDefinition fileTypeDefinition = metadataService.getFileType(new Id(fileTypeId));
        IDocument document = resourceFactory.createDocument("template", typeDefinition, fileTypeDefinition);
        ObjectFactory objectFactory = new ObjectFactory();
        GRCObjectUtils grcObjUtils = new GRCObjectTemplateUtils(document);
        
        // Document templates use their own rendering rather than the plain object form.
        return grcObjUtils.getJsonDocumentTemplateType(objectFactory, document);
    }
    
    
    /**
     * Adds one node per association, in iteration order, each with its own links built relative to
     * grcObject. isParentAssociation applies to every node in this call.
     */
    private void addAssociationNodes(List<AssociationNodeType> associations, Iterable<IAssociationNode> associationNodes, IGRCObject grcObject,
    		 							boolean isParentAssociation, LinkBuilders linkBuilders) throws Exception {
		for (IAssociationNode associationNode : associationNodes) {
	        ObjectFactory objectFactory = new ObjectFactory();
	        AssociationNodeType associationNodeType = getAssociationNodeType(objectFactory, associationNode, isParentAssociation);    	
	        List<SyndLink> syndLinks = new ArrayList<SyndLink>();
	        associationLinks(linkBuilders, syndLinks, MediaType.APPLICATION_JSON_TYPE, grcObject, associationNode, isParentAssociation);
	        addLinks(syndLinks, associationNodeType);
	        associations.add(associationNodeType);            	
		}
		    	
    }

    /**
	 * Returns a JSON representation referenced by the specified association
	 * node instance.
	 * 
	 * @param objectFactory
	 *            object creation factory
	 * @param associationNode
	 *            association node
	 * @param isParentAssociation
	 *            true if the Association represents a parent association type.
	 */
    protected AssociationNodeType getAssociationNodeType(ObjectFactory objectFactory, IAssociationNode associationNode, boolean isParentAssociation) {
		AssociationNodeType associationNodeType =  objectFactory.createAssociationNodeType();
		associationNodeType.setAssociationDefinitionId(associationNode.getAssociationDefinition().getId().toString());
		associationNodeType.setId(associationNode.getId().toString());
		associationNodeType.setPath(associationNode.getPath());
		associationNodeType.setTypeDefinitionId(associationNode.getType().getId().toString());
		associationNodeType.setType((isParentAssociation) ? "PARENT" : "CHILD");
		return associationNodeType;    	
    }
    
    /**
	 * Create all links that represent the REST API to the association resource
	 * specified.
	 * 
	 * @param linkBuilders
	 *            factory used to create single link
	 * @param syndLinks
	 *            list to store the created links.
	 * @param mediaType
	 *            the media type to create link
	 */
    protected void associationLinks(LinkBuilders linkBuilders, List<SyndLink> syndLinks, MediaType mediaType,
    									IGRCObject grcObject, IAssociationNode associationNode, boolean isParentAssociation) {
        // Path relative to this resource. For example, object 1234 with child node 5678 gives
        // "1234/associations/children/5678", the same shape getChildAssociationJsonById serves.
        String subResourcePath = grcObject.getId().toString() + "/associations/" + ((isParentAssociation) ? "parents/" : "children/") + associationNode.getId().toString();        

        // Without link builders no links are added, and syndLinks is left as it was.
        if (linkBuilders != null) {
            SystemLinksBuilder builder = linkBuilders.createSystemLinksBuilder();
            builder.subResource(subResourcePath).relativize(true).build(syndLinks);
            
            SingleLinkBuilder singleLinkBuilder = linkBuilders.createSingleLinkBuilder();
            singleLinkBuilder.subResource(subResourcePath).rel("edit").relativize(true).build(syndLinks);            

            singleLinkBuilder = linkBuilders.createSingleLinkBuilder();
            // describedby points to the association node's type under the types resource.
            singleLinkBuilder.resource(TypesJsonResource.class);
            singleLinkBuilder.subResource(associationNode.getType().getId().toString());
            singleLinkBuilder.rel("describedby").type(mediaType).relativize(true).build(syndLinks);            
            
            // The rel value, not the href, tells clients whether the node is a parent or a child;
            // the href is only the node id.
            String target = (isParentAssociation) ? ResourceConstants.LINK_RELATION_PARENT : ResourceConstants.LINK_RELATION_CHILD;
            singleLinkBuilder = linkBuilders.createSingleLinkBuilder();
            singleLinkBuilder.subResource(associationNode.getId().toString());
            singleLinkBuilder.rel(target).type(mediaType).relativize(true).build(syndLinks);            

            singleLinkBuilder = linkBuilders.createSingleLinkBuilder();
            // The source link names this object, the owner of the association.
            singleLinkBuilder.subResource(grcObject.getId().toString());
            singleLinkBuilder.rel(ResourceConstants.LINK_RELATION_SOURCE).type(mediaType).relativize(true).build(syndLinks);            
        }    	
    }    

    

    /**
	 * Creates a genericAuthored GRC Object
	 * 
	 * @param grcObjectType
	 *            GRC Object in a JSON representation.
	 * @param serviceFactory
	 *            Used to create on demand services for this REST API
	 * @return Created GRC object representation in a JSON representation.
	 * @throws Exception
	 */
    private GrcObjectType createGRCObject(GrcObjectType grcObjectType, IServiceFactory serviceFactory, LinkBuilders linkBuilders, ITypeDefinition typeDefinition) throws Exception {
    	String typeId = grcObjectType.getTypeDefinitionId();
		// Returns 400 when the body has no type definition id.
		if(typeId == null) {
			Response response = createResponse(Response.Status.BAD_REQUEST,  "type definition id cannot be null.");
			throw new WebApplicationException(response);			
		}
        IResourceService resourceService = serviceFactory.createResourceService();
        IResourceFactory resourceFactory = resourceService.getResourceFactory();
        
        // create a generic authored GRCObject
        IGRCObject grcObject = null;
        // A null name makes the object auto-named, while an empty string is passed on as the name.
        if(grcObjectType.getName() != null)
        {
        	grcObject = resourceFactory.createGRCObject(grcObjectType.getName(), typeDefinition);
        }
        else
        {
        	grcObject = resourceFactory.createAutoNamedGRCObject(typeDefinition);
        }
        grcObject.setDescription(grcObjectType.getDescription());

        // setGRCObject returns the primary parent id. It is applied only after the save, on the
        // instance saveResource returned, and only when the body names a primary parent.
        Id primaryParentId = setGRCObject(grcObjectType, grcObject, serviceFactory);

        grcObject = resourceService.saveResource(grcObject);
        if(IdentifierUtils.isNotEmpty(grcObjectType.getPrimaryParentId())) {
        	grcObject.setPrimaryParent(primaryParentId);
        }
        
        ObjectFactory objectFactory = new ObjectFactory();        
        GRCObjectUtils grcObjUtils = new GRCObjectUtils(grcObject);

        GrcObjectType objectType = grcObjUtils.getGRCObjectType(objectFactory, grcObject);
        List<SyndLink> syndLinks = new ArrayList<SyndLink>();
        grcObjUtils.grcObjectLinks(linkBuilders, syndLinks, MediaType.APPLICATION_JSON_TYPE, grcObject);
        addLinks(syndLinks, objectType);    	    
        
        return objectType;    	
    }


    /**
     * Creates a document GRC Object. The input type represents document type and it can be unmarshalled into an object representation.
     * 
     * @param jsonDocumentType
     *            document type representation in a JSON object
     * @param serviceFactory
     *            Used to create on demand services for this REST API
     * @param urlPath
     *            request URL.
     * @param linkBuilders
     *            Rest link builder to generate a link.
     * @return GRC object representation in a JSON representation.
     */
    private JsonDocumentType createDocument(JsonDocumentType jsonDocumentType, IServiceFactory serviceFactory, 
    										String urlPath, LinkBuilders linkBuilders) throws Exception {
    	
    	IFileTypeDefinition fileType = null;
    	String typeId = jsonDocumentType.getTypeDefinitionId();
		if(typeId == null) {
			Response response = createResponse(Response.Status.BAD_REQUEST,  "type definition id cannot be null.");
			throw new WebApplicationException(response);			
		}
        IMetaDataService metadataService = serviceFactory.createMetaDataService();
    	ITypeDefinition typeDefinition = metadataService.getType(new Id(typeId));
    	
    	// A type without file types cannot hold a document, and this is reported as 404.
    	if(!typeDefinition.hasFileTypes()) {
    		Response response = createResponse(Response.Status.NOT_FOUND,  "Type: " + typeDefinition.getName() + " is not a document type.");
			throw new WebApplicationException(response);			    		
    	}

    	IResourceService resourceService = serviceFactory.createResourceService();
        IResourceFactory resourceFactory = resourceService.getResourceFactory();

        
        // File type resolution order: an explicit id first, then a file extension, then the MIME
        // type of the content definition. The request is rejected only when all three give
        // nothing.
        FileTypeDefinitionType fileDef = jsonDocumentType.getFileTypeDefinition();
        
        if(fileDef.getId() != null) {
        	fileType = metadataService.getFileType(new Id(fileDef.getId()));
        } else if(fileDef.getFileExtension() != null) {
        	fileType = metadataService.getFileType(fileDef.getFileExtension());
        }	
        
        if(fileType == null) {
        	String contentType = jsonDocumentType.getContentDefinition().getAttribute().getType();
        	fileType = metadataService.getFileTypeByMimeType(contentType);
        	
        	// This is checked after the MIME fallback, so 400 is returned only when no route found
        	// a file type.
        	if(fileType == null) {
	    		Response response = createResponse(Response.Status.BAD_REQUEST,  "file type: " + contentType + " is not supported.");
				throw new WebApplicationException(response);			    		
        	}
        }
        
        IDocument document = resourceFactory.createDocument(jsonDocumentType.getName(), typeDefinition, fileType);
        document.setDescription(jsonDocumentType.getDescription());
        setGRCObject(jsonDocumentType, document, serviceFactory);

    	String contentType = jsonDocumentType.getContentDefinition().getAttribute().getType();
        byte[] content = getContent(contentType, 
        								jsonDocumentType.getContentDefinition().getChildren()); 
        document.setContent(content, fileType);        
        document = resourceService.saveResource(document);
        if(IdentifierUtils.isNotEmpty(jsonDocumentType.getPrimaryParentId())) {
        	document.setPrimaryParent(new Id(jsonDocumentType.getPrimaryParentId()));
        }
        
        ObjectFactory objectFactory = new ObjectFactory();        
        GRCObjectUtils grcObjUtils = new GRCObjectUtils(document);
        // The document URL is the request URL plus the new id. For example, ".../contents" with id
        // 1234 gives ".../contents/1234". It depends on the id assigned by the save above.
        String docUrlPath = urlPath + "/" + document.getId().toString();
        
        JsonDocumentType docType = grcObjUtils.getJsonDocumentType(objectFactory, document, docUrlPath);
        List<SyndLink> syndLinks = new ArrayList<SyndLink>();
        grcObjUtils.documentLinks(linkBuilders, syndLinks, MediaType.APPLICATION_JSON_TYPE, document);
        addLinks(syndLinks, docType);    	    
        
        return docType;    	        
    }

    
    /**
	 * Updates the GRC object based off the same type representation passed into
	 * the service specified by the id(grcObject.id).
	 * 
	 * @param grcObjectType
	 *            JSON object representation used to update a GRC Object. The
	 *            basic input is passed into the GRCObject via PUT
	 * @param grcObject
	 *            IGRCObject instance updated by this API.
	 * @param factory
	 *            service factory used to create services
	 * @param linkBuilders
	 *            Rest link builder to be used to link existing objects
	 *            
	 * @return GrcObjectType JSON object of the update resource
	 */
    private GrcObjectType update(GrcObjectType grcObjectType, IGRCObject grcObject, IServiceFactory factory, LinkBuilders linkBuilders) throws Exception {
        
    	setGRCObject(grcObjectType, grcObject, factory);

		IResourceService ResourceService = factory.createResourceService();        
        IGRCObject updatedGRCObject = ResourceService.saveResource(grcObject);
        if(IdentifierUtils.isNotEmpty(grcObjectType.getPrimaryParentId())) {
        	updatedGRCObject.setPrimaryParent(new Id(grcObjectType.getPrimaryParentId()));
        }
        
        ObjectFactory objectFactory = new ObjectFactory();                
		GRCObjectUtils grcObjUtils = new GRCObjectUtils(updatedGRCObject);
		GrcObjectType updatedObjectType = grcObjUtils.getGRCObjectType(objectFactory, updatedGRCObject);
        List<SyndLink> syndLinks = new ArrayList<SyndLink>();
        grcObjUtils.grcObjectLinks(linkBuilders, syndLinks, MediaType.APPLICATION_JSON_TYPE, updatedGRCObject);
        addLinks(syndLinks, updatedObjectType);
		return updatedObjectType;
    }

    
    
    /**
	 * Updates the fields and, if given, the underline content of a Document object.
	 * 
	 * @param jsonDocumentType
	 *            GRC Object with file information in a JSON representation.
	 * @param document
	 *            resource object that represent a document.
	 * @param factory
	 * 			  service definition provided by the IServicerFactory 				
	 * @param urlPath
	 *            request URL.
	 * @param linkBuilders
	 *            Rest link builder.
	 *
	 * @return JsonDocumentType JSON object of the update resource
	 */
    private JsonDocumentType update(JsonDocumentType jsonDocumentType, IDocument document, 
    								IServiceFactory factory, String urlPath, 
    								LinkBuilders linkBuilders) throws Exception {
    	
    	IMetaDataService metadataService = factory.createMetaDataService();        
    	setGRCObject(jsonDocumentType, document, factory);    			
    	
		// The file type is looked up from the body's MIME type on every update, but it is used
		// only when new content is supplied.
		String contentType = jsonDocumentType.getContentDefinition().getAttribute().getType();
		IFileTypeDefinition fileType = metadataService.getFileTypeByMimeType(contentType);
        
		// setting content part is optional.
		if(jsonDocumentType.getContentDefinition().getChildren() != null) {
	        byte[] content = getContent(contentType, 
	        								jsonDocumentType.getContentDefinition().getChildren()); 
	        document.setContent(content, fileType);		
		}
        
		IResourceService ResourceService = factory.createResourceService();
        IDocument updatedDocument = ResourceService.saveResource(document);
        if(IdentifierUtils.isNotEmpty(jsonDocumentType.getPrimaryParentId())) {
        	updatedDocument.setPrimaryParent(new Id(jsonDocumentType.getPrimaryParentId()));			            	
        }
        
        ObjectFactory objectFactory = new ObjectFactory();                
		GRCObjectUtils grcObjUtils = new GRCObjectUtils(updatedDocument);
        JsonDocumentType docType = grcObjUtils.getJsonDocumentType(objectFactory, document, urlPath);
        List<SyndLink> syndLinks = new ArrayList<SyndLink>();
        grcObjUtils.documentLinks(linkBuilders, syndLinks, MediaType.APPLICATION_JSON_TYPE, updatedDocument);
        addLinks(syndLinks, docType);    	    
        
        return docType;
	}    

	/**
	 * Return list of type identifier for a given list of type identifier , or type names
	 * 	 
	 * @param typeNames comma delimited typeIds, and/or type names
	 */
    private List<Id> getTypeIdsFromList(IServiceFactory factory, String typeNames) {
		List<Id> types = new ArrayList<Id>();
		IMetaDataService metadataService = factory.createMetaDataService();

		// Commas split the list, and StringTokenizer drops empty tokens but keeps spaces. So
		// "a,,b" yields "a" and "b", while "a, b" looks up " b" with its leading space. A token
		// that passes isOpenPagesId is used as an Id without a lookup; any other token is resolved
		// by type name.
		StringTokenizer st = new StringTokenizer(typeNames,",");
		
		while(st.hasMoreTokens())
		{
			String identifier = st.nextToken();

            // Determine which type of identifier the string is
            if(IdentifierUtils.isOpenPagesId(identifier))
            {
            	types.add(new Id(identifier));
            }
            else 
            { 	
            	ITypeDefinition typeDefinition = metadataService.getType(identifier);
        		types.add(typeDefinition.getId());
            }
		}
		return types;
	}

    /**
	 * Updates the underline content of a Document object. The association to
	 * GrcObject is specified by the input Id.
	 * 
	 * @param newContent
	 *            Content body in binary format.
	 * @param request
	 *            HttpServletRequest used by REST API.
	 * @param response
	 *            HttpServletResponse used by REST API.
	 * @param linkBuilders
	 *            Rest link builder
	 * @param id
	 *            string representation of an Id object.
	 * 
	 */
    @PUT
    @Path("{id}/document")    
    public Response updateDocBinaryStream(InputStream newContent, @Context HttpServletRequest request, 
    										@Context HttpServletResponse response, @Context LinkBuilders linkBuilders, 
    										@PathParam("id") String id) throws Exception {

    	IServiceFactory factory = getServiceFactory(request, response);
		IConfigurationService configurationService = factory.createConfigurationService();    			
		String reportingPeriodLabel = configurationService.getCurrentReportingPeriod().getLabel();
		// The servlet API reports -1 when the request length is unknown. That value is rejected
		// below because setContent is handed this length together with the stream.
		long contentLength = request.getContentLength();            	            	
		IGRCObject grcObject = getGRCObject(factory, id, "Name",
				IncludeAssociations.NONE.toString(), "", reportingPeriodLabel, Boolean.FALSE);

		if (!(grcObject instanceof IDocument)) {
			Response jaxrsResponse = createResponse(Response.Status.BAD_REQUEST,
					"Object : " + id + " is not a Document type; therefore doesn't have associated file stream.");
			throw new WebApplicationException(jaxrsResponse);
		} else if (-1 == contentLength) {
			Response jaxrsResponse = createResponse(Response.Status.BAD_REQUEST,
					"Content-Length header must be provided.");
			throw new WebApplicationException(jaxrsResponse);
		}
		
    	IDocument document = (IDocument) grcObject;	        
        IFileTypeDefinition fileType = document.getFileTypeDefinition();
        
        String mimeType = ConvertToSupportMimeType(fileType.getMimeType());        
            	
        // The comparison is exact and case-sensitive against the converted type. A document whose
        // file type is text/xml must be uploaded with Content-Type application/xml, and a header
        // that carries parameters such as a charset does not match.
        if(!mimeType.equals(request.getContentType()))
        {
			Response jaxrsResponse = createResponse(Response.Status.BAD_REQUEST,
					"Content-Type did not match Document's type. Expecting " + fileType.getMimeType());
			throw new WebApplicationException(jaxrsResponse);
        }

        // The content is replaced from the stream with the declared length and then saved. Nothing
        // is written when any check above fails.
        document.setContent(newContent, contentLength, fileType);                
        IResourceService resourceService = factory.createResourceService();
        resourceService.saveResource(document);
        return Response.status(Response.Status.OK).build();         
	}

	//Verifies a mime type against the accepted mime types by a document object
	public boolean isValidType(HttpServletRequest request,  HttpServletResponse response, String mimeType)
	{	
		// Returns false for null without touching any service. Only the file types registered on
		// the SOXDocument type are accepted, matched by exact, case-sensitive equality, so a MIME
		// type that only another type allows is rejected here.
		if(mimeType == null)
			return false;
		
	    IServiceFactory factory = getServiceFactory(request, response);
	    IMetaDataService ms = factory.createMetaDataService();
	    ITypeDefinition documentType = ms.getType("SOXDocument");
	  
	    List<IFileTypeDefinition> fileTypes = documentType.getFileTypes();
	    for(IFileTypeDefinition ft : fileTypes)
	    {
			if(ft.getMimeType().equals(mimeType))
			{			
				return true;
			}
	    }
	    logger.warn(mimeType + " is not a valid mime type.");
	    
	    return false;
	}
    /**
     * Returns an octet stream representation of a Document object referenced by the specified Id. 
     * 
     * @param request
     *            HTTP servlet request
     * @param response
     *            HTTP servlet response
     * @param linkBuilders
     *            Rest link builder
     * @param id
     *            String based representation of an Id object.
     * @param mimeType
     *            optional mime type for the returned content.
     */
    @GET
    @Path("{id}/document")
    @Produces({MediaType.APPLICATION_OCTET_STREAM})
    public Response getDocBinaryStream(@Context HttpServletRequest request, @Context HttpServletResponse response,
    													@Context LinkBuilders linkBuilders, 
    													@PathParam("id") String id, @QueryParam ("mimeType") String mimeType) throws Exception {
    	
    	IServiceFactory factory = getServiceFactory(request, response);
		IConfigurationService configService = factory.createConfigurationService();    			
		String reportingPeriodLabel = configService.getCurrentReportingPeriod().getLabel();
		IGRCObject grcObject = getGRCObject(factory, id, "Name",
				IncludeAssociations.NONE.toString(), "", reportingPeriodLabel, Boolean.FALSE);
    	
		if (!(grcObject instanceof IDocument)) {
			Response jaxrsResponse = createResponse(Response.Status.BAD_REQUEST,
					"Object : " + id + " is not a Document type. No file stream associated.");
			throw new WebApplicationException(jaxrsResponse);
		}

		IDocument document = (IDocument) grcObject;
		String mt = "";
		
		// Precedence: an explicit application/octet-stream is passed through as is. Otherwise a
		// mimeType accepted by isValidType is used after conversion. Anything else, including a
		// missing or unknown mimeType, falls back to the document's own file type; an unknown
		// value is only logged, not an error.
		if (mimeType != null && mimeType.equals("application/octet-stream")) {
			mt = mimeType;
		} else if (isValidType(request, response, mimeType)) // valid mimeType
		{
			mt = ConvertToSupportMimeType(mimeType);
		} else {
			mt = ConvertToSupportMimeType(document.getFileTypeDefinition().getMimeType());

		}
		return Response.status(Response.Status.OK).type(mt).entity(document.getContent()).build();
	}
    
    /**
     * Maps the two text types onto the forms used for downloads and upload checks, ignoring case:
     * "TEXT/XML" becomes "application/xml" and "text/html" becomes "application/xhtml+xml". Any
     * other value, null included, is returned unchanged.
     */
    private String ConvertToSupportMimeType(String currentMimeType)
    {
    	String mimeType = currentMimeType;
		if ("text/xml".equalsIgnoreCase(mimeType))
			mimeType = "application/xml";
		else if ("text/html".equalsIgnoreCase(mimeType))
			mimeType = "application/xhtml+xml"; 	
		
		return mimeType;
    }

    
    /**
     * <h2>Get the evaluated content related to the report fragment</h2> 
	 * <p>Returns the representation of a dynamic field.
	 * A dynamic field,  is one that does not have any
	 * data associated with it.  Instead, it's value is evaluated at runtime and then
	 * all of  transformed into content.  For example, if the dynamic field has a type
	 * of STATEMENT,  the String value returned from the API is an HTML fragment representing
	 * the content that would  eventually appear on the report.</p>
	 * 
     * @param id
     *            String based representation of an object id. The object can be of any GRC object types.
     * @param fieldName
     *            represents the name of an embedded field.                      
     * @return ReportFieldType representation of an embedded field.
     */
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("{id}/report/{fieldName}")
    public ReportFieldType getReportFragmentJson(@Context HttpServletRequest request,
                                  @Context HttpServletResponse response,
                                  @Context LinkBuilders linkBuilders,
                                  @PathParam("id") String id,
                                  @PathParam("fieldName") String fieldName) throws Exception {

        IServiceFactory factory = getServiceFactory(request, response);
        IMetaDataService metadataService = factory.createMetaDataService();
        IApplicationService appService = factory.createApplicationService();
        IResourceService resourceService = factory.createResourceService();        
        IConfigurationService configService = factory.createConfigurationService();
        
        //Get the field definition
        IFieldDefinition field = metadataService.getField(fieldName);
        
        //Determine which type of identifier the string is 
        Id targetId = getGRCObjectIdByPathOrId(id, resourceService, metadataService, configService);
        
        String fragment = appService.invokeReportFragment(targetId, field);      
                
        //Build the return type
        ReportFieldType returnType = new ReportFieldType();
        returnType.setDataType(field.getDataType().toString());
        // The value is computed at request time, so it is always reported as unchanged.
        returnType.setHasChanged(false);
        returnType.setId(field.getId().toString());
        returnType.setName(field.getName());
        returnType.setValue(fragment);
        
        return returnType;
    } 
}
