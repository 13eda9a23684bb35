package com.ibm.openpages.api.rest.resource;

import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.configuration.ICurrency;
import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.configuration.ISOCurrencyCode;
import com.ibm.openpages.api.marshalling.AssociationNodeType;
import com.ibm.openpages.api.marshalling.BooleanFieldType;
import com.ibm.openpages.api.marshalling.CurrencyFieldType;
import com.ibm.openpages.api.marshalling.CurrencyType;
import com.ibm.openpages.api.marshalling.DateFieldType;
import com.ibm.openpages.api.marshalling.DocumentType;
import com.ibm.openpages.api.marshalling.EnumAnswerType;
import com.ibm.openpages.api.marshalling.EnumAnswersFieldType;
import com.ibm.openpages.api.marshalling.EnumFieldType;
import com.ibm.openpages.api.marshalling.EnumValueType;
import com.ibm.openpages.api.marshalling.FieldType;
import com.ibm.openpages.api.marshalling.FileTypeDefinitionType;
import com.ibm.openpages.api.marshalling.FloatFieldType;
import com.ibm.openpages.api.marshalling.GrcObjectType;
import com.ibm.openpages.api.marshalling.IntegerFieldType;
import com.ibm.openpages.api.marshalling.MultiEnumFieldType;
import com.ibm.openpages.api.marshalling.ReferenceFieldType;
import com.ibm.openpages.api.marshalling.StringFieldType;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.IFileTypeDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.GRCObjectFilter;
import com.ibm.openpages.api.resource.IAssociationNode;
import com.ibm.openpages.api.resource.IBooleanField;
import com.ibm.openpages.api.resource.ICurrencyField;
import com.ibm.openpages.api.resource.IDateField;
import com.ibm.openpages.api.resource.IDocument;
import com.ibm.openpages.api.resource.IEnumAnswersField;
import com.ibm.openpages.api.resource.IEnumField;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IFloatField;
import com.ibm.openpages.api.resource.IFolder;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IIntegerField;
import com.ibm.openpages.api.resource.IMultiEnumField;
import com.ibm.openpages.api.resource.IReferenceField;
import com.ibm.openpages.api.resource.IResourceFactory;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.resource.IncludeAssociations;
import com.ibm.openpages.api.resource.util.ResourceUtil;
import com.ibm.openpages.api.rest.resource.utils.AssociationNodeEntry;
import com.ibm.openpages.api.rest.resource.utils.DocumentObjectEntry;
import com.ibm.openpages.api.rest.resource.utils.DocumentObjectTemplateEntry;
import com.ibm.openpages.api.rest.resource.utils.ExtensionUnmarshaller;
import com.ibm.openpages.api.rest.resource.utils.GRCObjectEntry;
import com.ibm.openpages.api.rest.resource.utils.GRCObjectTemplateEntry;
import com.ibm.openpages.api.rest.resource.utils.IdentifierUtils;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.xml.bind.DatatypeConverter;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.io.IOUtils;
import org.apache.wink.common.model.atom.AtomContent;
import org.apache.wink.common.model.atom.AtomEntry;
import org.apache.wink.common.model.atom.AtomFeed;
import org.apache.wink.common.model.atom.AtomText;
import org.apache.wink.common.model.synd.SyndFeed;
import org.apache.wink.common.model.synd.SyndText;
import org.apache.wink.server.utils.LinkBuilders;

public class ContentsResource extends BaseResource {

	/**
	 * Label for the current reporting period.
	 */
	public static final String CURRENT_REPORTING_PERIOD_LABEL = "Current Reporting Period";

	/**
	 * Title for the feed containing association nodes.
	 */
	private static String ASSOCIATIONS_NODE_FEED_TITLE = "Association Nodes";

	/**
	 * This method returns the GRCObject having a specified path or id.
	 * 
	 * @param servletRequest
	 *            the HttpServletRequest object.
	 * @param servletResponse
	 *            the HttpServletResponse object.
	 * @param linkBuilders
	 *            the LinkBuilders object.
	 * @param id
	 *            the id or path to the GRCObject being retrieved.
	 * @param fieldFilters
	 *            the fieldFilters parameter.
	 * @param includeAssociations
	 *            the includeAssociations parameter.
	 * @param associationTypeFilters
	 *            the associationTypeFilters parameter.
	 * @param reportingPeriodLabel
	 *            the reportingPeriodLabel parameter.
	 * @param evaluateComputedFields
	 *            the evaluateComputedFields parameter.
	 * @return an instance of AtomEntry representing the GRCObject
	 * @throws Exception
	 *             if an error occurs
	 */
	@Produces("application/atom+xml;type=entry")
	@Path("{id}")
	public AtomEntry getGrcObjectById(@Context HttpServletRequest servletRequest,
			@Context HttpServletResponse servletResponse, @Context LinkBuilders linkBuilders, @PathParam("id") String id,
			@DefaultValue("") @QueryParam("fieldFilters") String fieldFilters, @DefaultValue("NONE") 
			@QueryParam("includeAssociations") String includeAssociations,
			@DefaultValue("") @QueryParam("associationTypeFilters") String associationTypeFilters, 
			@DefaultValue(CURRENT_REPORTING_PERIOD_LABEL) @QueryParam("reportingPeriodLabel") String 
			reportingPeriodLabel, @DefaultValue("false") @QueryParam("evaluateComputedFields") String 
			evaluateComputedFields) 
			throws Exception {

		IServiceFactory factory = getServiceFactory(servletRequest, servletResponse);

		// Get IGRCObject
		IGRCObject grcObject = getGRCObject(factory, id, fieldFilters, includeAssociations, associationTypeFilters,
				reportingPeriodLabel, Boolean.valueOf(evaluateComputedFields));

		// Create appropriate object entry
		GRCObjectEntry grcObjectEntry = (grcObject instanceof IDocument)
		? new DocumentObjectEntry((IDocument) grcObject, linkBuilders)
		: new GRCObjectEntry(grcObject, linkBuilders);

		// Return Atom entry
		return grcObjectEntry.getAtomEntry();

	}
	
	/**
	 * This method deletes the GRCObject having a specified path or id.
	 * 
	 * @param servletRequest
	 *            the HttpServletRequest object.
	 * @param servletResponse
	 *            the HttpServletResponse object.
	 * @param id
	 *            the id or path to the GRCObject being deleted.
	 * @return an instance of Response
	 * @throws Exception
	 *             if an error occurs
	 */
	@DELETE
	@Path("{id}")
	public Response delete(@Context HttpServletRequest servletRequest, 
						   @Context HttpServletResponse servletResponse, 
						   @PathParam("id") String id) throws Exception {

		// Create service factory
		IServiceFactory factory = getServiceFactory(servletRequest, servletResponse);
		IResourceService resourceService = factory.createResourceService();
		IMetaDataService metadataService = factory.createMetaDataService();
		IConfigurationService configService = factory.createConfigurationService();

		// Retrieve target GRC object ID
		Id targetId = getGRCObjectIdByPathOrId(id, resourceService, metadataService, configService);
		
		// Delete the GRC object
		resourceService.deleteResource(targetId);
		
		return Response.status(Status.OK).build();
	}

	/**
	 * This method returns the template for the given type id to be created.
	 * 
	 * @param servletRequest
	 *            the HttpServletRequest object.
	 * @param servletResponse
	 *            the HttpServletResponse object.
	 * @param typeId
	 *            the type id for which the template is required.
	 * @param fileTypeId
	 *            the file type id for which the template is required, supplied only if the typeId represents a document type. 
	 * @return an instance of AtomEntry representing the new GRCObject
	 * @throws Exception
	 *             if an error occurs
	 */
	@Produces("application/atom+xml;type=entry")
	@Path("template")
	public AtomEntry getTemplate(@Context HttpServletRequest servletRequest,
			@Context HttpServletResponse servletResponse, @QueryParam("typeId") String typeId,
			@DefaultValue("") @QueryParam("fileTypeId") String fileTypeId)
			throws Exception {

		// Create service factory
		IServiceFactory factory = getServiceFactory(servletRequest, servletResponse);
		IMetaDataService metadataService = factory.createMetaDataService();
		
		// This check must come before the Id is built from typeId.
		if(typeId == null) {
			throw new IllegalArgumentException("typeId cannot be null.");
		}

		// Retrieve the appropriate type
		ITypeDefinition typeDefinition = metadataService.getType(new Id(typeId));
		if(typeDefinition == null){
			Response response = createResponse(Status.NOT_FOUND, "typeId : " + typeId + " not found.");
            throw new WebApplicationException(response);			
		}
		
		// Determine object type
		boolean isDocumentTemplate = typeDefinition.hasFileTypes();		

		// Create suitable template
        AtomEntry atomEntry = null;
		if (isDocumentTemplate) {
			atomEntry = createDocumentTemplate(factory, typeDefinition, fileTypeId);
		}
		else {
			atomEntry = createGrcObjectTemplate(factory, typeDefinition, fileTypeId);
		} 
		
		return atomEntry;

	}

	/**
	 * This method updates the GRCObject with given id (which can be a path or an actual id) using
	 * the specified AtomEntry.
	 * 
	 * @param entry
	 *            the Atom entry representing the GRCObject to be updated.
	 * @param servletRequest
	 *            the HttpServletRequest object.
	 * @param servletResponse
	 *            the HttpServletResponse object.
	 * @param linkBuilders
	 *            the LinkBuilders object.
	 * @param id
	 *            the id or path to the GRCObject being updated.
	 * @return an instance of AtomEntry representing the updated GRCObject.
	 * @throws Exception
	 *             if an error occurs
	 */
	@Path("{id}")
	@Consumes("application/atom+xml;type=entry")
	@Produces("application/atom+xml;type=entry")
	public AtomEntry updateGRCObject(AtomEntry entry, 
			@Context HttpServletRequest servletRequest,	@Context HttpServletResponse servletResponse, 
			@Context LinkBuilders linkBuilders, @PathParam("id") String id) throws Exception {


		// Create service factory
		IServiceFactory factory = getServiceFactory(servletRequest, servletResponse);
		IConfigurationService configurationService = factory.createConfigurationService();
		IResourceService resourceService = factory.createResourceService();

		// Retrieve GRC object by ID
		IReportingPeriod reportingPeriod = configurationService.getCurrentReportingPeriod();
		GRCObjectFilter filter = new GRCObjectFilter(reportingPeriod);
		// The id or path is resolved and read in the current reporting period.
		IGRCObject grcObject = getGRCObjectByPathOrId(id, resourceService, factory.createMetaDataService(), filter);

		// Update object name (if supplied)
		AtomText titleText = entry.getTitle();
		// A missing title or summary leaves the name or description unchanged. A present but empty
		// one overwrites it.
		if (titleText != null) {
			grcObject.setName(titleText.getValue());
		}

		// Update object description (if supplied)
		AtomText summaryText = entry.getSummary();
		if (summaryText != null) {
			grcObject.setDescription(summaryText.getValue());
		}

		// Perform the update
        AtomEntry atomEntry = null;
		// Overloads are chosen by compile-time type, so the cast is what routes documents to the
		// content-aware update.
		boolean isDocument = (grcObject instanceof IDocument);
		if (isDocument) {
			atomEntry = update(entry, (IDocument) grcObject, factory, linkBuilders);
		}
		else {
			atomEntry = update(entry, grcObject, factory, linkBuilders);
		}

		return atomEntry;
	}

	/**
	 * This method creates the new GRCObject using the specified Atom entry.
	 * 
	 * @param entry
	 *            the Atom entry representing the GRCObject to be created
	 * @param servletRequest
	 *            the HttpServletRequest object.
	 * @param servletResponse
	 *            the HttpServletResponse object.
	 * @param linkBuilders
	 *            the LinkBuilders object.
	 * @return an instance of AtomEntry representing the new GRCObject
	 * @throws Exception
	 *             if an error occurs
	 */
	@Consumes("application/atom+xml;type=entry")
	@Produces("application/atom+xml;type=entry")
	public AtomEntry createGRCObject(AtomEntry entry, 
			@Context HttpServletRequest servletRequest,	@Context HttpServletResponse servletResponse, 
			@Context LinkBuilders linkBuilders)
			throws Exception {

		// Create service factory
		IServiceFactory factory = getServiceFactory(servletRequest, servletResponse);

		// Create the object
        AtomEntry newEntry = null;
		AtomContent atomContent = entry.getContent();
		// The presence of a content element alone decides whether a document or a plain GRC object
		// is created.
		if (atomContent != null) {
			newEntry = createDocument(entry, factory, linkBuilders);
		}
		else {
			newEntry = createGRCObject(entry, factory, linkBuilders);
		}

		return newEntry;

	}

	/**
	 * This method returns all associations for the GRCObject. 
	 * 
	 * @param servletRequest
	 *            the HttpServletRequest object.
	 * @param servletResponse
	 *            the HttpServletResponse object.
	 * @param linkBuilders
	 *            the LinkBuilders object.
	 * @param id
	 *            the id or path to the GRCObject whose associations are requested.
	 * @return an instance of AtomFeed representing all the associations.
	 * @throws Exception
	 *             if an error occurs
	 */
	@Produces("application/atom+xml")
	@Path("{id}/associations")
	public AtomFeed getAssociations(@Context HttpServletRequest servletRequest, 
			@Context HttpServletResponse servletResponse, @Context LinkBuilders linkBuilders, 
			@PathParam("id") String id)
			throws Exception {

		// Create service factory
		IServiceFactory factory = getServiceFactory(servletRequest, servletResponse);
		
		// Get the current reporting period label
		IConfigurationService configurationService = factory.createConfigurationService();
		IReportingPeriod reportingPeriod = configurationService.getCurrentReportingPeriod();
		String reportingPeriodLabel = reportingPeriod.getLabel();
		
		// Minimal object fields, both parentAssociations and childAssociations
		IGRCObject grcObject = getGRCObject(factory, id, 
				"Name", IncludeAssociations.BOTH.toString(), "", reportingPeriodLabel, Boolean.FALSE);
		
		// Create AtomFeed with appropriate title, authors, subtitle and links
		SyndFeed syndFeed = new SyndFeed(
				ASSOCIATIONS_NODE_FEED_TITLE, "urn:com:ibm:openpages:associationNodes", new Date());
		syndFeed.getAuthors().add(SYSTEM);
        syndFeed.setSubtitle(new SyndText(ASSOCIATIONS_NODE_FEED_TITLE));
		linkBuilders.createSystemLinksBuilder().relativize(false).build(syndFeed.getLinks());
		AtomFeed feed = new AtomFeed(syndFeed);
		
		// Process association nodes - parents then children
		addAssociationNodes(feed, grcObject.getParents(), grcObject, true, linkBuilders);
		addAssociationNodes(feed, grcObject.getChildren(), grcObject, false, linkBuilders);
		
		return feed;
	}

	/**
	 * This method returns all parent associations for the GRCObject. 
	 * 
	 * @param servletRequest
	 *            the HttpServletRequest object.
	 * @param servletResponse
	 *            the HttpServletResponse object.
	 * @param linkBuilders
	 *            the LinkBuilders object.
	 * @param id
	 *            the id or path to the GRCObject whose parent associations are requested.
	 * @return an instance of AtomFeed representing all the parent associations.
	 * @throws Exception
	 *             if an error occurs
	 */
	@Produces("application/atom+xml")
	@Path("{id}/associations/parents")
	public AtomFeed getParentAssociations(@Context HttpServletRequest servletRequest, 
			@Context HttpServletResponse servletResponse, @Context LinkBuilders linkBuilders, 
			@PathParam("id") String id)
			throws Exception {

		// Create service factory
		IServiceFactory factory = getServiceFactory(servletRequest, servletResponse);
		
		// Get the current reporting period label
		IConfigurationService configurationService = factory.createConfigurationService();
		IReportingPeriod reportingPeriod = configurationService.getCurrentReportingPeriod();
		String reportingPeriodLabel = reportingPeriod.getLabel();
		
		// Minimal object fields, with parent associations
		IGRCObject grcObject = getGRCObject(factory, id, 
				"Name", IncludeAssociations.PARENT.toString(), "", reportingPeriodLabel, Boolean.FALSE);
		
		// Create AtomFeed with appropriate title, authors, subtitle and links
		SyndFeed syndFeed = new SyndFeed(
				ASSOCIATIONS_NODE_FEED_TITLE, "urn:com:ibm:openpages:associationNodes", new Date());
		syndFeed.getAuthors().add(SYSTEM);
        syndFeed.setSubtitle(new SyndText(ASSOCIATIONS_NODE_FEED_TITLE));
		linkBuilders.createSystemLinksBuilder().relativize(false).build(syndFeed.getLinks());
		AtomFeed feed = new AtomFeed(syndFeed);
		
		// Process association nodes - parents
		addAssociationNodes(feed, grcObject.getParents(), grcObject, true, linkBuilders);
		
		return feed;
	}

	/**
	 * This method returns all child associations for the GRCObject. 
	 * 
	 * @param servletRequest
	 *            the HttpServletRequest object.
	 * @param servletResponse
	 *            the HttpServletResponse object.
	 * @param linkBuilders
	 *            the LinkBuilders object.
	 * @param id
	 *            the id or path to the GRCObject whose child associations are requested.
	 * @return an instance of AtomFeed representing all the child associations.
	 * @throws Exception
	 *             if an error occurs
	 */
	@Produces("application/atom+xml")
	@Path("{id}/associations/children")
	public AtomFeed getChildrenAssociations(@Context HttpServletRequest servletRequest, 
			@Context HttpServletResponse servletResponse, @Context LinkBuilders linkBuilders, 
			@PathParam("id") String id)
			throws Exception {

		// Create service factory
		IServiceFactory factory = getServiceFactory(servletRequest, servletResponse);
		
		// Get the current reporting period label
		IConfigurationService configurationService = factory.createConfigurationService();
		IReportingPeriod reportingPeriod = configurationService.getCurrentReportingPeriod();
		String reportingPeriodLabel = reportingPeriod.getLabel();
		
		// Minimal object fields, with children associations
		IGRCObject grcObject = getGRCObject(factory, id, 
				"Name", IncludeAssociations.CHILD.toString(), "", reportingPeriodLabel, Boolean.FALSE);
		
		// Create AtomFeed with appropriate title, authors, subtitle and links
		SyndFeed syndFeed = new SyndFeed(
				ASSOCIATIONS_NODE_FEED_TITLE, "urn:com:ibm:openpages:associationNodes", new Date());
		syndFeed.getAuthors().add(SYSTEM);
        syndFeed.setSubtitle(new SyndText(ASSOCIATIONS_NODE_FEED_TITLE));
		linkBuilders.createSystemLinksBuilder().relativize(false).build(syndFeed.getLinks());
		AtomFeed feed = new AtomFeed(syndFeed);
		
		// Process association nodes - children
		addAssociationNodes(feed, grcObject.getChildren(), grcObject, false, linkBuilders);
		
		return feed;
	}

	/**
	 * This method returns the GRCObject's parent associations with the given association node id. 
	 * 
	 * @param servletRequest
	 *            the HttpServletRequest object.
	 * @param servletResponse
	 *            the HttpServletResponse object.
	 * @param linkBuilders
	 *            the LinkBuilders object.
	 * @param id
	 *            the id or path to the GRCObject.
	 * @param parentId
	 *            the id of the parent.
	 * @return an instance of AtomEntry representing the parent association.
	 * @throws Exception
	 *             if an error occurs
	 */
	@Produces("application/atom+xml;type=entry")
	@Path("{id}/associations/parents/{parentId}")
	public AtomEntry getParentAssociationById(@Context HttpServletRequest servletRequest, 
			@Context HttpServletResponse servletResponse, @Context LinkBuilders linkBuilders, 
			@PathParam("id") String id, @PathParam("parentId") String parentId)
			throws Exception {

		// Create service factory
		IServiceFactory factory = getServiceFactory(servletRequest, servletResponse);
		
		// Get the current reporting period label
		IConfigurationService configurationService = factory.createConfigurationService();
		IReportingPeriod reportingPeriod = configurationService.getCurrentReportingPeriod();
		String reportingPeriodLabel = reportingPeriod.getLabel();
		
		// Minimal object fields, with parent associations
		IGRCObject grcObject = getGRCObject(factory, id, 
				"Name", IncludeAssociations.PARENT.toString(), "", reportingPeriodLabel, Boolean.FALSE);
		
		// Find the association identified by the parent id
		IAssociationNode associationNode = getAssociationNodeById(parentId, grcObject.getParents());
		if(associationNode == null){
			Response response = createResponse(Status.NOT_FOUND, "parentId : " + parentId + " not found.");
            throw new WebApplicationException(response);			
		}
		AssociationNodeEntry associationNodeEntry = new AssociationNodeEntry(associationNode, grcObject, linkBuilders, true);
		return associationNodeEntry.getAtomEntry();
	}

	/**
	 * This method returns the GRCObject's child associations with the given association node id. 
	 * 
	 * @param servletRequest
	 *            the HttpServletRequest object.
	 * @param servletResponse
	 *            the HttpServletResponse object.
	 * @param linkBuilders
	 *            the LinkBuilders object.
	 * @param id
	 *            the id or path to the GRCObject.
	 * @param childId
	 *            the id of the child.
	 * @return an instance of AtomEntry representing the child association.
	 * @throws Exception
	 *             if an error occurs
	 */
	@Produces("application/atom+xml;type=entry")
	@Path("{id}/associations/children/{childId}")
	public AtomEntry getChildAssociationById(@Context HttpServletRequest servletRequest, 
			@Context HttpServletResponse servletResponse, @Context LinkBuilders linkBuilders, 
			@PathParam("id") String id, @PathParam("childId") String childId)
			throws Exception {

		// Create service factory
		IServiceFactory factory = getServiceFactory(servletRequest, servletResponse);

		// Get the current reporting period label
		IConfigurationService configurationService = factory.createConfigurationService();
		IReportingPeriod reportingPeriod = configurationService.getCurrentReportingPeriod();
		String reportingPeriodLabel = reportingPeriod.getLabel();

		// Minimal object fields, with child associations
		IGRCObject grcObject = getGRCObject(factory, id, 
				"Name", IncludeAssociations.CHILD.toString(), "", reportingPeriodLabel, Boolean.FALSE);

		// Find the appropriate association
		IAssociationNode associationNode = getAssociationNodeById(childId, grcObject.getChildren());
		if(associationNode == null){
			Response response = createResponse(Status.NOT_FOUND, "childId : " + childId + " not found.");
            throw new WebApplicationException(response);			
		}
		AssociationNodeEntry associationNodeEntry = new AssociationNodeEntry(associationNode, grcObject, linkBuilders, false);
		return associationNodeEntry.getAtomEntry();
	}		
	
	/**
	 * This method dissociates id (which can be a path or an actual id) from the parents and children supplied as
	 * comma separated ids or paths.
	 * 
	 * @param servletRequest
	 *            the HttpServletRequest object.
	 * @param servletResponse
	 *            the HttpServletResponse object.
	 * @param id
	 *            the primary id or path to the target GRCObject being dissociated from parents/children.
	 * @param parents
	 *            the set of parents ids or paths as a comma delimited string.
	 * @param children
	 *            the set of children ids or paths as a comma delimited string.
	 * @return an instance of Response
	 * @throws Exception
	 *             if an error occurs
	 */
	@DELETE
	@Path("{id}/associations")
	public Response dissociate(@Context HttpServletRequest servletRequest, 
							   @Context HttpServletResponse servletResponse, 
							   @PathParam("id") String id,
							   @DefaultValue("") @QueryParam("parents") String parents,
							   @DefaultValue("") @QueryParam("children") String children) 
	throws Exception {

		// Create service factory
		IServiceFactory factory = getServiceFactory(servletRequest, servletResponse);
		IResourceService resourceService = factory.createResourceService();
		IMetaDataService metadataService = factory.createMetaDataService();
		IConfigurationService configService = factory.createConfigurationService();

		// Retrieve target GRC object ID
		Id targetId = getGRCObjectIdByPathOrId(id, resourceService, metadataService, configService);
		
		// Extract the parent and child ids
		List<Id> parentsIds = getListOfIds(parents, resourceService, metadataService, configService);
		List<Id> childrenIds = getListOfIds(children, resourceService, metadataService, configService);
		
		// Perform the dissociation
		resourceService.dissociate(targetId, parentsIds, childrenIds);
		
		return Response.status(Status.OK).build();
	}

	/**
	 * This method dissociates id (which can be a path or an actual id) from the children supplied as comma separated ids
	 * or paths.
	 * 
	 * @param servletRequest
	 *            the HttpServletRequest object.
	 * @param servletResponse
	 *            the HttpServletResponse object.
	 * @param id
	 *            the primary id or path to the target GRCObject being dissociated from children.
	 * @param children
	 *            the set of children ids or paths as a comma delimited string.
	 * @return an instance of Response
	 * @throws Exception
	 *             if an error occurs
	 */
	@DELETE
	@Path("{id}/associations/children")
	public Response dissociateChildren(@Context HttpServletRequest servletRequest, 
									   @Context HttpServletResponse servletResponse, 
									   @PathParam("id") String id,
									   @DefaultValue("") @QueryParam("children") String children) 
	throws Exception {

		// Create service factory
		IServiceFactory factory = getServiceFactory(servletRequest, servletResponse);
		IResourceService resourceService = factory.createResourceService();
		IMetaDataService metadataService = factory.createMetaDataService();
		IConfigurationService configService = factory.createConfigurationService();

		// Retrieve target GRC object ID
		Id targetId = getGRCObjectIdByPathOrId(id, resourceService, metadataService, configService);
		
		// Extract the parent and child ids
		List<Id> parentsIds = Collections.emptyList();
		List<Id> childrenIds = getListOfIds(children, resourceService, metadataService, configService);
		
		// Perform the dissociation
		resourceService.dissociate(targetId, parentsIds, childrenIds);
		
		return Response.status(Status.OK).build();
	}

	/**
	 * This method dissociates id (which can be a path or an actual id) from the parents supplied as comma separated ids
	 * or paths.
	 * 
	 * @param servletRequest
	 *            the HttpServletRequest object.
	 * @param servletResponse
	 *            the HttpServletResponse object.
	 * @param id
	 *            the primary id or path to the target GRCObject being dissociated from parents.
	 * @param parents
	 *            the set of parents ids or paths as a comma delimited string.
	 * @return an instance of Response
	 * @throws Exception
	 *             if an error occurs
	 */
	@DELETE
	@Path("{id}/associations/parents")
	public Response dissociateParents(@Context HttpServletRequest servletRequest, 
									   @Context HttpServletResponse servletResponse, 
									   @PathParam("id") String id,
									   @DefaultValue("") @QueryParam("parents") String parents) 
	throws Exception {

		// Create service factory
		IServiceFactory factory = getServiceFactory(servletRequest, servletResponse);
		IResourceService resourceService = factory.createResourceService();
		IMetaDataService metadataService = factory.createMetaDataService();
		IConfigurationService configService = factory.createConfigurationService();

		// Retrieve target GRC object ID
		Id targetId = getGRCObjectIdByPathOrId(id, resourceService, metadataService, configService);
		
		// Extract the parent and child ids
		List<Id> parentsIds = getListOfIds(parents, resourceService, metadataService, configService);
		List<Id> childrenIds = Collections.emptyList();
		
		// Perform the dissociation
		resourceService.dissociate(targetId, parentsIds, childrenIds);
		
		return Response.status(Status.OK).build();
	}

	/**
	 *  This method associates the GRCObject with given id (which can be a path or an actual id)
	 * with the parents or child associations specified in the AtomFeed.
	 * 
	 * @param atomFeed the feed containing GRCObjects to be associated as parents and/or children. 
	 * @param servletRequest
	 *            the HttpServletRequest object.
	 * @param servletResponse
	 *            the HttpServletResponse object.
	 * @param linkBuilders
	 *            the LinkBuilders object. 
	 * @param id
	 *            the primary id or path to the target GRC object being associated with parents and/or children.
	 * @return an instance of Response representing the SYNC operation.
	 * @throws Exception
	 *             if an error occurs
	 */
	@Consumes("application/atom+xml;type=feed")
	@Path("{id}/associations")
	public Response associate(AtomFeed atomFeed, 
			@Context HttpServletRequest servletRequest, 
			@Context HttpServletResponse servletResponse, @Context LinkBuilders linkBuilders, 
			@PathParam("id") String id) throws Exception {

		// Create service factory
		IServiceFactory factory = getServiceFactory(servletRequest, servletResponse);
		IResourceService resourceService = factory.createResourceService();

		// Extract parent and child details

		// first get associationNode
		ExtensionUnmarshaller unmarshaller = new ExtensionUnmarshaller();
		List<Id> parents = new ArrayList<Id>();
		List<Id> children = new ArrayList<Id>();

		// Every entry is validated before associate is called, so an invalid id or type in any
		// entry rejects the whole feed with nothing associated.
		for (AtomEntry entry : atomFeed.getEntries()) {

			AssociationNodeType associationNodeType = unmarshaller.unmarshall(entry, AssociationNodeType.class);
			String associationNodeId = associationNodeType.getId();
			if(associationNodeId == null) {
				Response response = createResponse(Status.BAD_REQUEST, "association id cannot be null.");
	            throw new WebApplicationException(response);							
			}
			String type = associationNodeType.getType();

			// Type matching is case-sensitive; only "PARENT" and "CHILD" are accepted.
			if ("PARENT".equals(type)) {
				parents.add(new Id(associationNodeId));
			}
			else if ("CHILD".equals(type)) {
				children.add(new Id(associationNodeId));
			}
			else {
				Response response = createResponse(Status.BAD_REQUEST, "association type : " + 
						(type == null ? "null" : type) + " is not valid.");
                throw new WebApplicationException(response);				
			}
		}

		// Perform association
		resourceService.associate(getGRCObjectIdByPathOrId(id, resourceService, factory.createMetaDataService(),
				factory.createConfigurationService()), parents, children);

		return Response.status(Status.OK).build();
	}

	/**
	 *  This method associates the GRCObject with given id (which can be a path or an actual id)
	 * with the child associations specified in the AtomFeed.
	 * 
	 * @param atomFeed the feed containing GRCObjects to be associated as children. 
	 * @param servletRequest
	 *            the HttpServletRequest object.
	 * @param servletResponse
	 *            the HttpServletResponse object.
	 * @param linkBuilders
	 *            the LinkBuilders object. 
	 * @param id
	 *            the primary id or path to the target GRC object being associated with children.
	 * @return an instance of Response representing the SYNC operation.
	 * @throws Exception
	 *             if an error occurs
	 */
	@Consumes("application/atom+xml;type=feed")
	@Path("{id}/associations/children")
	public Response associateChildren(AtomFeed atomFeed, 
			@Context HttpServletRequest servletRequest, 
			@Context HttpServletResponse servletResponse, @Context LinkBuilders linkBuilders, 
			@PathParam("id") String id) throws Exception {

		// Create service factory
		IServiceFactory factory = getServiceFactory(servletRequest, servletResponse);
		IResourceService resourceService = factory.createResourceService();

		// first get associationNode
		ExtensionUnmarshaller unmarshaller = new ExtensionUnmarshaller();
		List<Id> children = new ArrayList<Id>();

		for (AtomEntry entry : atomFeed.getEntries()) {

			AssociationNodeType associationNodeType = unmarshaller.unmarshall(entry, AssociationNodeType.class);
			String associationNodeId = associationNodeType.getId();
			if(associationNodeId == null) {
				Response response = createResponse(Status.BAD_REQUEST, "association id cannot be null.");
	            throw new WebApplicationException(response);							
			}
			children.add(new Id(associationNodeId));
		}

		// Perform association
		resourceService.associate(getGRCObjectIdByPathOrId(id, resourceService, factory.createMetaDataService(),
				factory.createConfigurationService()), new ArrayList<Id>(), children);

		return Response.status(Status.OK).build();
	}

	/**
	 *  This method associates the GRCObject with given id (which can be a path or an actual id)
	 * with the parent associations specified in the AtomFeed.
	 * 
	 * @param atomFeed the feed containing GRCObjects to be associated as parents. 
	 * @param servletRequest
	 *            the HttpServletRequest object.
	 * @param servletResponse
	 *            the HttpServletResponse object.
	 * @param linkBuilders
	 *            the LinkBuilders object. 
	 * @param id
	 *            the primary id or path to the target GRC object being associated with parents.
	 * @return an instance of Response representing the SYNC operation.
	 * @throws Exception
	 *             if an error occurs
	 */
	@Consumes("application/atom+xml;type=feed")
	@Path("{id}/associations/parents")
	public Response associateParents(AtomFeed atomFeed, 
			@Context HttpServletRequest servletRequest, 
			@Context HttpServletResponse servletResponse, @Context LinkBuilders linkBuilders, 
			@PathParam("id") String id) throws Exception {
		
		// Create service factory
		IServiceFactory factory = getServiceFactory(servletRequest, servletResponse);
		IResourceService resourceService = factory.createResourceService();

		// first get associationNode
		ExtensionUnmarshaller unmarshaller = new ExtensionUnmarshaller();
		List<Id> parents = new ArrayList<Id>();

		for (AtomEntry entry : atomFeed.getEntries()) {

			AssociationNodeType associationNodeType = unmarshaller.unmarshall(entry, AssociationNodeType.class);
			String associationNodeId = associationNodeType.getId();
			if(associationNodeId == null) {
				Response response = createResponse(Status.BAD_REQUEST, "association id cannot be null.");
	            throw new WebApplicationException(response);							
			}
			parents.add(new Id(associationNodeId));
		}

		// Perform association
		resourceService.associate(getGRCObjectIdByPathOrId(id, resourceService, factory.createMetaDataService(),
				factory.createConfigurationService()), parents, new ArrayList<Id>());

		return Response.status(Status.OK).build();
	}

	/**
	 * This method returns the content of GRCObject (Document) having a specified path or id.
	 * 
	 * @param servletRequest
	 *            the HttpServletRequest object.
	 * @param servletResponse
	 *            the HttpServletResponse object.
	 * @param id
	 *            the id or path to the GRCObject being retrieved.
	 * @param filename
	 *            the filename whose stream is being retrieved.
	 * @return an instance of the byte stream.
	 * @throws Exception
	 *             if an error occurs
	 */
	@GET
	@Path("{id}/document/{filename}")
	public byte[] getDocumentContentStream(@Context HttpServletRequest servletRequest, 
			@Context HttpServletResponse servletResponse, 
			@PathParam("id") String id,
			@PathParam("filename") String filename)
			throws Exception {

		// Create service factory
		IServiceFactory factory = getServiceFactory(servletRequest, servletResponse);
		
		// Get the current reporting period label
		IConfigurationService configurationService = factory.createConfigurationService();
		IReportingPeriod reportingPeriod = configurationService.getCurrentReportingPeriod();
		String reportingPeriodLabel = reportingPeriod.getLabel();
		
		// Minimal object fields, both parentAssociations and childAssociations
		IGRCObject grcObject = getGRCObject(factory, id, 
				"Name", IncludeAssociations.BOTH.toString(), "", reportingPeriodLabel, Boolean.FALSE);

		// The document check comes first, so non-documents are rejected before any name
		// comparison.
		if (!(grcObject instanceof IDocument)) {
			Response response = createResponse(Status.BAD_REQUEST, "Object : " + id + " "
					+ "is not a Document type. No file stream associated.");
			throw new WebApplicationException(response);	
		}

		// The filename path parameter arrives already decoded and is compared with the object
		// name as received. For example a request for "my%20file.txt" matches "my file.txt".
		if (!(grcObject.getName()).equals(filename)) {
			Response response = createResponse(Status.BAD_REQUEST, "File : " + filename 
					+ " does not exist.");
			throw new WebApplicationException(response);	        
		}

		// Get the input stream as byte array.
		IDocument document = (IDocument)grcObject;
		// The whole content is read into memory before it is returned.
		return IOUtils.toByteArray(document.getContent());
	}

	/**
	 * This method updates the GRCObject with given id (which can be a path or an actual id) 
	 * using the byte array(input stream) inside the specified AtomEntry.
	 * 
	 * @param entry
	 *            the Atom entry representing the GRCObject to be updated
	 * @param servletRequest
	 *            the HttpServletRequest object.
	 * @param servletResponse
	 *            the HttpServletResponse object.
	 * @param linkBuilders
	 *            the LinkBuilders object.
	 * @param id
	 *            the id or path to the GRCObject being updated.
	 * @param filename
	 *            the filename whose stream is being updated.
	 * @return an instance of Response
	 * @throws Exception
	 *             if an error occurs
	 */
	@Consumes("application/atom+xml;type=entry")	
	@Path("{id}/document/{filename}")
	public Response updateDocumentContentStream(AtomEntry entry, 
			@Context HttpServletRequest servletRequest, 
			@Context HttpServletResponse servletResponse, @Context LinkBuilders linkBuilders, 
			@PathParam("id") String id,
			@PathParam("filename") String filename)
			throws Exception {

		// Create service factory
		IServiceFactory factory = getServiceFactory(servletRequest, servletResponse);
		
		IConfigurationService configurationService = factory.createConfigurationService();
		IReportingPeriod reportingPeriod = configurationService.getCurrentReportingPeriod();
		String reportingPeriodLabel = reportingPeriod.getLabel();
		
		// Minimal object fields, both parentAssociations and childAssociations
		IGRCObject grcObject = getGRCObject(
				factory, id, 
				"Name", IncludeAssociations.BOTH.toString(), 
				"", reportingPeriodLabel, Boolean.FALSE);

		if (!(grcObject instanceof IDocument)) {
			Response response = createResponse(Status.BAD_REQUEST, "Object : " + id + " "
					+ "is not a Document type; therefore doesn't have associated file stream.");
            throw new WebApplicationException(response);	        
		}

		// The filename is compared exactly as received, with no URL decoding, so it must equal the
		// object name character for character.
		if (!(grcObject.getName()).equals(filename)) {
			Response response = createResponse(Status.BAD_REQUEST, "filename : " + filename + " does not exists.");
            throw new WebApplicationException(response);	        
		}

		AtomContent atomContent = entry.getContent();

		if (atomContent == null) {
			Response response = createResponse(Status.BAD_REQUEST, "Content element not found.");
            throw new WebApplicationException(response);	        
		}

		// Set the byte array as new content, then save the document.
		IDocument document = (IDocument)grcObject;
		IFileTypeDefinition fileType = document.getFileTypeDefinition();
		// The content type must equal the stored MIME type exactly, case included. So "text/plain"
		// against "Text/Plain" is rejected even though both would be decoded the same way.
		if (fileType.getMimeType().equals(atomContent.getType()) == false) {
			Response response = createResponse(Status.BAD_REQUEST, 
					"Document type cannot be changed during update of document stream.");
            throw new WebApplicationException(response);	        
		}
		setDocumentContent(atomContent, fileType, document);

		IResourceService resourceService = factory.createResourceService();
		resourceService.saveResource(document);

		return Response.status(Status.OK).build();
	}

	private byte[] getContent(AtomContent atomContent) throws UnsupportedEncodingException {
		// Lower-casing lets "TEXT/Plain" pick the UTF-8 branch below. Only this lookup sees the
		// lower-cased form; the MIME checks elsewhere in this class compare the type as sent.
		String type = atomContent.getType().toLowerCase();
		// Unmodified content value
		String contentValue = atomContent.getValue();
		// An absent content value becomes the empty string, so either branch below yields a
		// zero-length byte array rather than null.
		if (contentValue == null) contentValue = "";

		return getContent(type, contentValue);
	}

    protected byte[] getContent(String type, String contentValue)
			throws UnsupportedEncodingException {
		byte[] content = null;
		// Textual types are taken as UTF-8, everything else is Base64 decoded
		if (type.equals("text")) {
			content = contentValue.getBytes("UTF-8");
		}
		else if (type.equals("html")) {
			content = contentValue.getBytes("UTF-8");
		}
		else if (type.equals("xhtml")) {
			content = contentValue.getBytes("UTF-8");
		}
		else if (type.endsWith("+xml") || type.endsWith("/xml")) {
			content = contentValue.getBytes("UTF-8");
		}
		else if (type.startsWith("text/")) {
			content = contentValue.getBytes("UTF-8");
		}
		else {
			// Every type not matched above is treated as Base64, so a binary payload sent as raw
			// bytes under such a type will not come through unchanged.
			content = DatatypeConverter.parseBase64Binary(contentValue);
		}
		return content;
	}

	/**
	 * Set the GRC object.
	 * @param grcObjectType an instance of basic type representing the object.
	 * @param grcObject the GRCObject which needs to be set.
	 * @param factory an instance of the service factory.
	 * @return the currently set parent id of the GRCObject.
	 */
	protected Id setGRCObject(GrcObjectType grcObjectType, IGRCObject grcObject, IServiceFactory factory) {

		IResourceService resourceService = factory.createResourceService();

		// Update parent folder, if any
		String parentFolderId = grcObjectType.getParentFolderId();
		if (IdentifierUtils.isNotEmpty(parentFolderId)) {
			String currentParentFolderId = grcObject.getParentFolder() == null ? 
					null : grcObject.getParentFolder().getId().toString();
			// The folder is looked up and reassigned only when its id differs from the current
			// one. An empty or missing parentFolderId leaves the folder as it was.
			if (hasChanged(currentParentFolderId, parentFolderId)) {
				IFolder parentFolder = resourceService.getFolder(new Id(parentFolderId));
				grcObject.setParentFolder(parentFolder);
			}
		}

		// Update primary parent
		String primaryParentId = grcObjectType.getPrimaryParentId();
		Id parentId = null; 
		if (IdentifierUtils.isNotEmpty(primaryParentId)) {
			// A primary parent given as a path is resolved to its Id first. Its string form is
			// then compared, so a path and an id naming the current parent count as unchanged.
			if(IdentifierUtils.isOpenPagesId(primaryParentId) == false) {
				parentId = resourceService.getIdForPath(primaryParentId);
				primaryParentId = parentId.toString();
			}
			else {
				parentId = new Id(primaryParentId);
			}
			String currentPrimaryParentId = grcObject.getPrimaryParent() == null ? 
					null : grcObject.getPrimaryParent().toString();
			if(hasChanged(currentPrimaryParentId, primaryParentId)) {
				// The primary parent is only set when it differs from the current one.
				grcObject.setPrimaryParent(new Id(primaryParentId));
			}
		}

		// Update fields
		setFields(grcObjectType, grcObject, factory);
		
		// This is null when no primary parent was supplied.
		return parentId;
	}
	
	/**
	 * Determine if the two values are different.
	 */
	private boolean hasChanged(String first, String second) {
		
		// Reference equality returns false when both are null. A null current value with a
		// non-null new value counts as a change, and so does the reverse.
		if (first == second) { // Catch cases where both args are null
			return false;
		}
		else if(first != null) { // This ensures we take no action if both values are equal and not null
			boolean isEqual = first.equals(second);
			if (isEqual) {
				return false;
			}
			return true;
		} else {
			return true;
		}
	}

	private void setFields(GrcObjectType grcObjectType, IGRCObject grcObject, 
			IServiceFactory factory) {

		// Set the fields
		IConfigurationService configurationService = factory.createConfigurationService();

		// A payload with no fields element leaves every field untouched.
		if (grcObjectType.getFields() == null) return;

		for (FieldType fieldType : grcObjectType.getFields().getField()) {

			IField field = null;
			String fieldId = fieldType.getId();
			if(fieldId != null) {
				// An id takes precedence over the name whenever both are supplied.
				field = grcObject.getField(new Id(fieldId));
			}
			else {
				// field name
				String fieldName = fieldType.getName();
				field = grcObject.getField(fieldName);
			}
			if(field == null) {
				Response response = createResponse(Status.NOT_FOUND, "fieldId : " + fieldId + " not found.");
	            throw new WebApplicationException(response);						
			}

			// Skip computed, report and classifier fields
			if (DataType.COMPUTED_FIELD_TYPE.equals(field.getDataType()) || 
					DataType.REPORT_TYPE.equals(field.getDataType()) || 
					DataType.CLASSIFIER_TYPE.equals(field.getDataType())) {
				continue;
			}

			// A read-only field fails the whole request. Fields set earlier in this loop only
			// changed the in-memory object, because the save happens after setGRCObject returns.
			if (field.getFieldDefinition().isReadOnly()) { // Cannot set readonly fields
				Response response = createResponse(Status.BAD_REQUEST, "fieldId : " + fieldId + 
						" is read only and cannot be changed.");
	            throw new WebApplicationException(response);									
			}

			// Each branch needs the payload type and the live field type to agree. A payload kind
			// that does not match the field's real type reaches the final else and is rejected.
			if (fieldType instanceof BooleanFieldType && field instanceof IBooleanField) {
				// 'Nullable' object
				Boolean booleanValue = ((BooleanFieldType) fieldType).isValue(); 
				if (booleanValue != null) {
					boolean value = (boolean)booleanValue;
					((IBooleanField) field).setValue(value); 
				}
				else {
					((IBooleanField) field).setValue(null);
				}

			} else if (fieldType instanceof CurrencyFieldType && field instanceof ICurrencyField) {
				CurrencyFieldType currencyFieldType = (CurrencyFieldType) fieldType;
				CurrencyType currencyType = currencyFieldType.getLocalCurrency();
				ICurrencyField currencyField = (ICurrencyField) field;

				if (currencyType != null) {
					String currencyCode = currencyType.getIsoCode();
					// The ISO code must name an ISOCurrencyCode constant exactly. Enum.valueOf
					// throws for any other string.
					ISOCurrencyCode isoCurrencyCode = ISOCurrencyCode.valueOf(currencyCode);
					ICurrency currency = configurationService.getCurrency(isoCurrencyCode);
					// A missing isAmountNull flag counts as false, so the local amount is then
					// read and unboxed.
					if (currencyFieldType.isIsAmountNull() != null && currencyFieldType.isIsAmountNull() == true) {
						currencyField.setLocalAmount(null);
					} else {
						double localAmount = currencyFieldType.getLocalAmount();
						currencyField.setLocalAmount(localAmount);
					}
					currencyField.setLocalCurrency(currency);
					// The exchange rate is only set when supplied; otherwise the field keeps its
					// current rate.
					if (currencyFieldType.getExchangeRate() != null) {
						currencyField.setExchangeRate(currencyFieldType.getExchangeRate());
					}
				} else {
					// Without a local currency element, the only possible change is clearing the
					// amount. A supplied amount is not applied.
					if (currencyFieldType.isIsAmountNull() != null && currencyFieldType.isIsAmountNull() == true) {
						currencyField.setLocalAmount(null);
					} 
				}

			} else if (fieldType instanceof DateFieldType && field instanceof IDateField) {

				XMLGregorianCalendar value = ((DateFieldType) fieldType).getValue();
				// A null date leaves the field unchanged rather than clearing it.
				if (value != null) {
					((IDateField) field).setValue(value == null ? null : value.toGregorianCalendar().getTime());
				}

			} else if (fieldType instanceof EnumFieldType && field instanceof IEnumField) {
				// Set the enum value
				EnumFieldType enumFieldType = (EnumFieldType) fieldType;
				EnumValueType enumValueType = enumFieldType.getEnumValue();
				// An absent enum value element leaves the field unchanged. An element with no id,
				// name or index resolves to null and is passed on as such.
				if (enumValueType != null) {
					IEnumField enumField = (IEnumField) field;
					IFieldDefinition fieldDefinition = enumField.getFieldDefinition();
					IEnumValue enumValue = getEnumValueFromType(enumValueType, fieldDefinition);
					enumField.setEnumValue(enumValue);
				}

			} else if (fieldType instanceof FloatFieldType && field instanceof IFloatField) {

				// A null value is passed through and clears the field; the integer, reference and
				// string branches below behave the same way.
				Double value = ((FloatFieldType) fieldType).getValue();
				((IFloatField) field).setValue(value);

			} else if (fieldType instanceof IntegerFieldType && field instanceof IIntegerField) {

				Integer value = ((IntegerFieldType) fieldType).getValue();
				((IIntegerField) field).setValue(value);

			} else if (fieldType instanceof MultiEnumFieldType && field instanceof IMultiEnumField) {
				// Set the enum values
				IMultiEnumField multiEnumField = (IMultiEnumField) field;
				IFieldDefinition fieldDefinition = multiEnumField.getFieldDefinition();
				List<IEnumValue> list = new ArrayList<IEnumValue>();
				MultiEnumFieldType multiEnumFieldType = (MultiEnumFieldType) fieldType; 
				MultiEnumFieldType.MultiEnumValue multiEnumValue = multiEnumFieldType.getMultiEnumValue();
				// An absent multi-enum element leaves the field unchanged. A present one replaces
				// the whole selection, and an empty one clears it.
				if (multiEnumValue != null) {
					for (EnumValueType ev : multiEnumValue.getEnumValue()) {
						IEnumValue enumValue = getEnumValueFromType(ev, fieldDefinition);
						list.add(enumValue);
					}
					multiEnumField.setEnumValues(list);
				}

			} else if (fieldType instanceof ReferenceFieldType && field instanceof IReferenceField) {

				String value = ((ReferenceFieldType) fieldType).getValue(); 
				((IReferenceField) field).setValue(value == null ? null : new Id(value)); 

			} else if (fieldType instanceof StringFieldType && field instanceof IStringField) {

				String value = ((StringFieldType) fieldType).getValue();
				((IStringField) field).setValue(value); 

			}  else if (fieldType instanceof EnumAnswersFieldType && field instanceof IEnumAnswersField) {

				EnumAnswersFieldType enumAnswersFieldType = (EnumAnswersFieldType) fieldType;
				IEnumAnswersField enumAnswersField = (IEnumAnswersField) field;
				List<EnumAnswerType> enumAnswers = enumAnswersFieldType.getEnumAnswers();
				// Answers are appended to those already on the field, not replaced. A missing
				// index aborts the request after earlier answers in the list were already appended
				// in memory.
				for (EnumAnswerType enumAnswer : enumAnswers) {
					if (enumAnswer.getIndex() == null) {
						throw new IllegalArgumentException("Invalid entry, index is required for enumAnswers.");
					}
					enumAnswersField.appendEnumAnswer(enumAnswer.getName(), enumAnswer.getIndex(), 
							enumAnswer.isHidden(), enumAnswer.getDescription(), enumAnswer.getScore(), enumAnswer.getRequires());
				}

			} else {
				// This is reached for any payload field whose kind does not pair with the live
				// field's type.
				throw new IllegalArgumentException("Entry supplied is not valid.");
			}
		}
	}

	/**
	 * Returns the enum value from the type.
	 */
	private IEnumValue getEnumValueFromType(EnumValueType enumValueType, IFieldDefinition fieldDefinition) {

		IEnumValue enumValue = null;
		boolean valueIsProvided = false;
		// Lookup precedence is a non-empty id, then a non-empty name, then an index. Empty strings
		// count as absent.
		if (enumValueType.getId() != null && (enumValueType.getId().equals("") == false)) {
			valueIsProvided = true;
			enumValue = fieldDefinition.getEnumValueById(IdentifierUtils.getIdForString(enumValueType.getId()));
		}
		else if (enumValueType.getName() != null && (enumValueType.getName().equals("") == false)) {
			valueIsProvided = true;
			enumValue = fieldDefinition.getEnumValue(enumValueType.getName());
		}
		else if (enumValueType.getIndex() != null ) {
			valueIsProvided = true;
			int index = enumValueType.getIndex();
			List<IEnumValue> enumValues = fieldDefinition.getEnumValues();
			// There is no break, so if several values share the index the last match wins. For
			// example index 2 selects the value whose getIndex() is 2.
			for (IEnumValue iEnumValue : enumValues) {
				if (iEnumValue.getIndex() == index) {
					enumValue = iEnumValue;
				}
			}
		}
		// A reference that was supplied but matches nothing is rejected. Supplying nothing returns
		// null without an error.
		if (valueIsProvided && enumValue == null) {
			throw new IllegalArgumentException("Invalid value for field " + fieldDefinition.getName());
		}
		return enumValue;
	}

	private AtomEntry createGrcObjectTemplate(IServiceFactory serviceFactory, ITypeDefinition typeDefinition, String fileTypeId) throws Exception {

		// Plain objects reject a fileTypeId, so a non-empty one here signals a mismatched request.
		if (fileTypeId.isEmpty() == false) {
			throw new IllegalArgumentException("GRCObject object template doesn't require fileTypeId to be set.");
		} 

		IResourceFactory resourceFactory = serviceFactory.createResourceService().getResourceFactory();
		// The name "name" and description "description" are placeholder values that only shape the
		// template entry.
		IGRCObject grcObject = resourceFactory.createGRCObject("name", typeDefinition);
		grcObject.setDescription("description");

		GRCObjectTemplateEntry grcObjectTemplateEntry = new GRCObjectTemplateEntry(grcObject);
		return grcObjectTemplateEntry.getAtomEntry();
	}

	private AtomEntry createDocumentTemplate(IServiceFactory serviceFactory, ITypeDefinition typeDefinition, String fileTypeId) throws Exception {

		// Document templates need a file type to build the document.
		if (fileTypeId.isEmpty()) {
			throw new IllegalArgumentException("Document object template requires fileTypeId to be set.");			
		}

		IMetaDataService metadataService = serviceFactory.createMetaDataService();
		IResourceFactory resourceFactory = serviceFactory.createResourceService().getResourceFactory();
		IFileTypeDefinition fileTypeDefinition = metadataService.getFileType(new Id(fileTypeId));
		// The name "template" is a placeholder value for the template document.
		IDocument document = resourceFactory.createDocument("template", typeDefinition, fileTypeDefinition);

		DocumentObjectTemplateEntry documentObjectTemplateEntry = new DocumentObjectTemplateEntry(document);
		return documentObjectTemplateEntry.getAtomEntry();
	}

	protected IFieldDefinition[] getFieldFilters(IServiceFactory factory, String fieldNames) {

		// Extract field definitions from list of separated Strings
		List<IFieldDefinition> fields = new ArrayList<IFieldDefinition>();
		IMetaDataService metadataService = factory.createMetaDataService();
		// StringTokenizer yields no tokens for an empty string, so the default "" filter produces
		// an empty array. Consecutive commas are skipped and spaces are not trimmed, so "Name,
		// Description" looks up " Description".
		StringTokenizer st = new StringTokenizer(fieldNames,",");
		while(st.hasMoreTokens()) {
			// Tokens are looked up by name, not by id.
			IFieldDefinition fieldDefinition = metadataService.getField(st.nextToken());
			fields.add(fieldDefinition);
		}
		return fields.toArray(new IFieldDefinition[fields.size()]);
	}

	protected ITypeDefinition[] getTypeFilters(IServiceFactory factory, String typeNames) {	

		// Extract type definitions from list of separated Strings
		List<ITypeDefinition> types = new ArrayList<ITypeDefinition>();
		IMetaDataService metadataService = factory.createMetaDataService();
		StringTokenizer st = new StringTokenizer(typeNames,",");
		while(st.hasMoreTokens()) {
			// Tokens are looked up by name, one type per token.
			ITypeDefinition typeDefinition = metadataService.getType(st.nextToken());
			types.add(typeDefinition);
		}
		return types.toArray(new ITypeDefinition[types.size()]);
	}

	protected IGRCObject getGRCObject(IServiceFactory factory, String id, String fieldFilters, 
			String includeAssociations, String associationTypeFilters,
			String reportingPeriodLabel, boolean evaluateComputedFields) throws Exception {

		IResourceService resourceService = factory.createResourceService();
		IConfigurationService configurationService = factory.createConfigurationService();
		IMetaDataService metaDataService = factory.createMetaDataService();
		
		// Look up the reporting period by label
		IReportingPeriod reportingPeriod = configurationService.getReportingPeriod(reportingPeriodLabel);
		 
		// Apply fields filters
		IFieldDefinition[] fields = getFieldFilters(factory, fieldFilters);
		
		// Apply type filters for association objects
		ITypeDefinition[] types = getTypeFilters(factory, associationTypeFilters);

		GRCObjectFilter filter = new GRCObjectFilter(reportingPeriod);
		filter.setFieldFilters(fields);
		// The string must equal an IncludeAssociations constant name exactly, such as "NONE",
		// "PARENT", "CHILD" or "BOTH". Any other value makes valueOf throw.
		filter.getAssociationFilter().setIncludeAssociations(IncludeAssociations.valueOf(includeAssociations));
		filter.getAssociationFilter().setTypeFilters(types);
		filter.setEvaluateComputedFields(evaluateComputedFields);
		
		// Obtain the requested resource. GET can be by ID or by path name

		IGRCObject grcObject = null;
		grcObject = getGRCObjectByPathOrId(id, resourceService, metaDataService, filter);
		
		return grcObject;
	}

	protected IGRCObject getGRCObjectByPathOrId(String id, IResourceService resourceService, 
			IMetaDataService metaDataService, GRCObjectFilter filter) {
		
		IGRCObject grcObject;
		// Strings recognised as OpenPages ids are fetched directly; anything else is treated as a
		// path.
		if(IdentifierUtils.isOpenPagesId(id)){
			grcObject = resourceService.getGRCObject(IdentifierUtils.getIdForString(id), filter);
		}
		else{
			grcObject = getGRCObjectByPath(id, resourceService, metaDataService, filter) ;
		}
		return grcObject;
	}

	protected Id getGRCObjectIdByPathOrId(String id, IResourceService resourceService, 
											  IMetaDataService metaDataService,
											  IConfigurationService configurationService) {
		
		Id grcObjectId;
		if(IdentifierUtils.isOpenPagesId(id)){
			grcObjectId = IdentifierUtils.getIdForString(id);
		}
		else{
			// Minimize info required to resolve object reference
			GRCObjectFilter filter = new GRCObjectFilter(
					configurationService.getCurrentReportingPeriod());
			filter.getAssociationFilter().setIncludeAssociations(IncludeAssociations.NONE);
			// Path resolution loads no fields and no associations, because only the resulting Id
			// is needed.
			filter.setFieldFilters(new IFieldDefinition[0]);
			
			IGRCObject grcObject = getGRCObjectByPath(id, resourceService, metaDataService, filter);
			grcObjectId = grcObject.getId();
		}
		return grcObjectId;
	}
	
	protected IGRCObject getGRCObjectByPath(String path, IResourceService resourceService, 
			IMetaDataService metaDataService, GRCObjectFilter filter) {
		
		IGRCObject grcObject;				
		// The path is first expanded from a relative path to a full path using the known types. If
		// no object is found there, the path is retried exactly as given.
		try {
			// First try the path as a relative path, resolved to a full path
			String fromRelativePath = ResourceUtil.getFullPath(path, false, metaDataService.getTypes());

			if (filter != null) {
				grcObject = resourceService.getGRCObject(fromRelativePath, filter);
			} else {
				grcObject = resourceService.getGRCObject(fromRelativePath);
			}

		} catch (ObjectNotFoundException onfe) {
			// Fall back to the path as given
			if (filter != null) {
				// If this second lookup also fails, its exception propagates to the caller.
				grcObject = resourceService.getGRCObject(path, filter);
			} else {
				grcObject = resourceService.getGRCObject(path);
			}
		}
		return grcObject;
	}

	private void addAssociationNodes(AtomFeed feed, Iterable<IAssociationNode> associationNodes, 
			IGRCObject grcObject, boolean isParentAssociation, 
			LinkBuilders linkBuilders) throws Exception {

		for(IAssociationNode associationNode : associationNodes) {
					
			AssociationNodeEntry associationNodeEntry = new AssociationNodeEntry(associationNode, grcObject, linkBuilders, isParentAssociation);
			AtomEntry atomEntry = associationNodeEntry.getAtomEntry();
			feed.getEntries().add(atomEntry);
		}
	}

	/**
	 * Get the AssociationNode with the specified id.
	 */
	protected IAssociationNode getAssociationNodeById(String id, Iterable<IAssociationNode> associationNodes) {
		
		for (IAssociationNode an : associationNodes) {
			// Ids are compared by their string form and must match exactly.
			if(an.getId().toString().equals(id)) {
				return an;
			}
		}
		return null;
	}

	/**
	 * Get AssociationNode with the specified path.
	 */
	protected IAssociationNode getAssociationNodeByPath(String path, Iterable<IAssociationNode> associationNodes,
			IMetaDataService metaDataService) {
		
		String fromRelativePath = ResourceUtil.getFullPath(path, false, metaDataService.getTypes());

		for (IAssociationNode an : associationNodes) {
			String nodePath = an.getPath();
			// A node matches on either the expanded full path or the path as given.
			if (nodePath.equals(fromRelativePath) || nodePath.equals(path)) {
				return an;
			}
		}
		return null;
	}
	
	private List<Id> getListOfIds(String commaDelimitedString, 
								  IResourceService resourceService, 
								  IMetaDataService metaDataService,
								  IConfigurationService configService) {
		List<Id> listOfIds = new ArrayList<Id>();
		StringTokenizer st = new StringTokenizer(commaDelimitedString, ",");
		while(st.hasMoreTokens()) {
			String token = st.nextToken();
			// Every non-empty token is resolved as an id or path. One unresolvable entry fails the
			// whole list, before any change is made.
			if(token!=null && token.equals("")==false){
				Id targetId = getGRCObjectIdByPathOrId(token, resourceService, metaDataService,configService);
				listOfIds.add(targetId);
			}
		}
		return listOfIds;
	}

	private AtomEntry createGRCObject(AtomEntry entry, IServiceFactory serviceFactory, LinkBuilders linkBuilders) throws Exception {

		// For create, the payload must be the object with type definition id and the 
		// field definition ids with values. 

		ExtensionUnmarshaller unmarshaller = new ExtensionUnmarshaller();
		GrcObjectType grcObjectType = unmarshaller.unmarshall(entry,GrcObjectType.class);
		String typeId = grcObjectType.getTypeDefinitionId();
		if(typeId == null) {
			Response response = createResponse(Status.BAD_REQUEST, "type definition id cannot be null.");
	        throw new WebApplicationException(response);			
		}
		IMetaDataService metadataService = serviceFactory.createMetaDataService();
		IResourceService resourceService = serviceFactory.createResourceService();
		IResourceFactory resourceFactory = resourceService.getResourceFactory();

		// With no title the object is created with an automatically generated name.
		String name = entry.getTitle() == null ? null : entry.getTitle().getValue();
		String description =  entry.getSummary() == null ? null : entry.getSummary().getValue();
		ITypeDefinition typeDefinition = metadataService.getType(new Id(typeId));
		IGRCObject grcObject = null;
		if (name != null) {
			grcObject = resourceFactory.createGRCObject(name, typeDefinition);
		}  else {
			grcObject = resourceFactory.createAutoNamedGRCObject(typeDefinition);
		}
		grcObject.setDescription(description);
		
		// Set basic type in object. Will return parentId
		setGRCObject(grcObjectType, grcObject, serviceFactory);

		// Save the object
		grcObject = resourceService.saveResource(grcObject);

        GRCObjectEntry grcObjectEntry = new GRCObjectEntry(grcObject, linkBuilders);
        return grcObjectEntry.getAtomEntry();
	}

	private AtomEntry createDocument(AtomEntry entry, IServiceFactory serviceFactory, LinkBuilders linkBuilders) throws Exception {

		// For create, the payload must be the object with type definition id and the 
		// field definition ids with values. 
		IFileTypeDefinition fileType = null;
		ExtensionUnmarshaller unmarshaller = new ExtensionUnmarshaller();
		DocumentType documentType = unmarshaller.unmarshall(entry,DocumentType.class);
		String typeId = documentType.getTypeDefinitionId();
		if(typeId == null) {
			Response response = createResponse(Status.BAD_REQUEST, "type definition id cannot be null.");
	        throw new WebApplicationException(response);				
		}
		IMetaDataService metadataService = serviceFactory.createMetaDataService();
		
		// Ensure we have a documentType
		ITypeDefinition typeDefinition = metadataService.getType(new Id(typeId));
		// A type without file types is reported as not found, rather than as a bad request.
		if (!typeDefinition.hasFileTypes()) {
			Response response = createResponse(Status.NOT_FOUND, 
					"Type: " + typeDefinition.getName() + " is not a document type.");
			throw new WebApplicationException(response);	
		}

		AtomContent atomContent = entry.getContent();
		IResourceService resourceService = serviceFactory.createResourceService();
		IResourceFactory resourceFactory = resourceService.getResourceFactory();

		// Set name
		String name = entry.getTitle().getValue();

		// Set description
		String description =  entry.getSummary() == null ? null : entry.getSummary().getValue();
		
		// Find fileType definition as ID or extension
		FileTypeDefinitionType fileDef = documentType.getFileTypeDefinition();
		// An explicit file type id takes precedence over a file extension.
		if (fileDef != null && fileDef.getId() != null) {
			fileType = metadataService.getFileType(new Id(fileDef.getId()));			
		}
		else if (fileDef != null && fileDef.getFileExtension() != null) {
			fileType = metadataService.getFileType(fileDef.getFileExtension());
		}
		// When no file type was named, or the lookup found none, it is derived from the content's
		// MIME type. A named type must match that MIME type exactly.
		if (fileType == null) {
			fileType = getFileType(atomContent, serviceFactory);
		}
		else if(fileType.getMimeType().equals(atomContent.getType()) == false) {
			Response response = createResponse(Status.BAD_REQUEST, "file type definition does not match with content type.");
	        throw new WebApplicationException(response);								
		}
		
		// Create the document
		IDocument document = resourceFactory.createDocument(name, typeDefinition, fileType);
		document.setDescription(description);
		
		// Set basic type in document. Will return parentId
		setGRCObject(documentType, document, serviceFactory);

		// Set the document's content
		setDocumentContent(atomContent, fileType, document);

		// Save the document 
		document = resourceService.saveResource(document);

        DocumentObjectEntry documentObjectEntry = new DocumentObjectEntry(document, linkBuilders);
        return documentObjectEntry.getAtomEntry();
	}

	private AtomEntry update(AtomEntry entry, IGRCObject grcObject, IServiceFactory factory, 
			LinkBuilders linkBuilders) throws Exception {

		// Fields and parents are only touched when the entry carries extension elements. Otherwise
		// only the name and description set by the caller are saved.
		if(entry.getAny().size()>0) {
			ExtensionUnmarshaller unmarshaller = new ExtensionUnmarshaller();
			GrcObjectType grcObjectType = unmarshaller.unmarshall(entry,GrcObjectType.class);

			// Set basic type in object. Will return parentId
			setGRCObject(grcObjectType, grcObject, factory);
		}

		// Save the changes
		IResourceService resourceService = factory.createResourceService();
		IGRCObject updatedGRCObject = resourceService.saveResource(grcObject);

        GRCObjectEntry grcObjectEntry = new GRCObjectEntry(updatedGRCObject, linkBuilders);
        return grcObjectEntry.getAtomEntry();
	}

	private AtomEntry update(AtomEntry entry, IDocument document, IServiceFactory factory, 
			LinkBuilders linkBuilders) throws Exception {

		AtomContent atomContent = entry.getContent();

		if (atomContent != null) {
			// The file type here is taken from the new content's MIME type, so this path can
			// change a document's file type. updateDocumentContentStream rejects such a change.
			IFileTypeDefinition fileType = getFileType(atomContent, factory);
			// Set the new content of the document
			setDocumentContent(atomContent, fileType, document);
		}

		if(entry.getAny().size()>0) {
			ExtensionUnmarshaller unmarshaller = new ExtensionUnmarshaller();
			DocumentType documentType = unmarshaller.unmarshall(entry,DocumentType.class);

			// Set basic type in document. Will return parentId
			setGRCObject(documentType, document, factory);
		}

		// Save the changes
		IResourceService resourceService = factory.createResourceService();
		IDocument updatedDocument = resourceService.saveResource(document);

        DocumentObjectEntry documentObjectEntry = new DocumentObjectEntry(updatedDocument, linkBuilders);
        return documentObjectEntry.getAtomEntry();
	}

	private IFileTypeDefinition getFileType(AtomContent atomContent, IServiceFactory factory) {

		String contentType = atomContent.getType();
		if (contentType == null) {
			Response response = createResponse(Status.BAD_REQUEST, "Missing content type.");
            throw new WebApplicationException(response);	        
		}
    
		IMetaDataService metadataService = factory.createMetaDataService();
		IFileTypeDefinition fileType = metadataService.getFileTypeByMimeType(contentType);
		if (fileType == null) {
			Response response = createResponse(Status.BAD_REQUEST, 
					"file type: " + contentType + " is not supported.");
            throw new WebApplicationException(response);	         			
		}
		
		return fileType;
	}

	private void setDocumentContent(AtomContent atomContent, IFileTypeDefinition fileType, IDocument document) throws Exception {

		byte[] content = getContent(atomContent);
		document.setContent(content, fileType);
	}
}
