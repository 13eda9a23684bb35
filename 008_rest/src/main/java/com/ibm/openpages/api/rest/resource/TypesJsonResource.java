/*
 * Serves read-only JSON views of metadata type definitions and their associations under the /types
 * path. Each GET endpoint gets a metadata service from the request through getServiceFactory,
 * resolves the type either by id or by name, and answers 404 with a plain-text message when the
 * type is absent. The found definitions are copied into marshalling objects created through
 * ObjectFactory. getTypeDefinitionType can go down into field definitions, enum values, field
 * dependencies and file types, while addAssociations maps association definitions to the type at
 * the other end. Localized label maps are turned into lists only when a request sets
 * includeLocalizedLabels.
 */
package com.ibm.openpages.api.rest.resource;

import com.ibm.openpages.api.marshalling.AssociationDefinitionType;
import com.ibm.openpages.api.marshalling.EnumValueType;
import com.ibm.openpages.api.marshalling.FieldDefinitionType;
import com.ibm.openpages.api.marshalling.FieldDependencyType;
import com.ibm.openpages.api.marshalling.FileTypeDefinitionType;
import com.ibm.openpages.api.marshalling.LocalizedLabelType;
import com.ibm.openpages.api.marshalling.ObjectFactory;
import com.ibm.openpages.api.marshalling.TypeDefinitionType;
import com.ibm.openpages.api.metadata.IAssociationDefinition;
import com.ibm.openpages.api.metadata.IControllerFieldMap;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.IFieldDependency;
import com.ibm.openpages.api.metadata.IFileTypeDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.rest.resource.utils.IdentifierUtils;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IServiceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.wink.common.annotations.Workspace;
import org.apache.wink.server.utils.LinkBuilders;

/**
 * Apache Wink uses these titles to list this resource in its service document, and the class-level
 * Path makes every method path relative to /types.
 */
@Workspace( workspaceTitle="OpenPages", collectionTitle="types" )
@Path("/types")
public class TypesJsonResource extends TypesResource {
	/**
	 * Parent Or Child
	 *
	 */
	public enum Relationship {
		/**
		 * The display names, not the constant names, end up in responses, because addAssociations
		 * writes relation.toString() into the relationship field.
		 */
		PARENT("Parent"),CHILD("Child");
		
		private String displayName;
		
		private Relationship(String displayName) {
			this.displayName = displayName;
		}

		/**
		 * Changing this return value changes the relationship text ("Parent" or "Child") that
		 * clients receive for every association.
		 */
		@Override
		public String toString() {
			return displayName;
		}
	}

	/**
	 * Lists every type; field definitions and file types are left out unless the client asks for
	 * them, whereas getTypeById includes them by default.
	 */
	@SuppressWarnings("restriction")
	@GET
	@Produces({"application/json"})
	public List<TypeDefinitionType> getTypesJson(
		@Context HttpServletRequest request,
		@Context HttpServletResponse response,
		@Context LinkBuilders linkBuilders,
		@DefaultValue("false") @QueryParam("includeFieldDefinitions") boolean includeFieldDefinitions,
		@DefaultValue("false") @QueryParam("includeLocalizedLabels") boolean includeLocalizedLabels
	) throws Exception {
		IServiceFactory factory = getServiceFactory(request, response);
		IMetaDataService metadataService = factory.createMetaDataService();
		
		List<TypeDefinitionType> types = new ArrayList<TypeDefinitionType>();
		for ( ITypeDefinition typeDefinition : metadataService.getTypes() ) {
			// A factory is made for each type, and the resulting objects are built independently
			// and collected in order of metadataService.getTypes().
			ObjectFactory objectFactory = new ObjectFactory();
			// includeFieldDefinitions is passed as includeDetails, so this one flag controls both
			// field definitions and file types.
			TypeDefinitionType typeDefinitionType = getTypeDefinitionType( objectFactory, typeDefinition, includeFieldDefinitions,includeLocalizedLabels );
			types.add(typeDefinitionType);
		}

		return types;
	}
	
	/**
	 * Returns a single type; unlike the list endpoint, includeFieldDefinitions defaults to true
	 * here, so details come back unless they are switched off.
	 */
	@SuppressWarnings("restriction")
	@GET
	@Produces({"application/json"})
	@Path("{typeId}")
	public TypeDefinitionType getTypeById(
		@Context HttpServletRequest request,
		@Context HttpServletResponse response,
		@PathParam("typeId") String typeId,
		@DefaultValue("true") @QueryParam("includeFieldDefinitions") boolean includeFieldDefinitions,
		@DefaultValue("false") @QueryParam("includeLocalizedLabels") boolean includeLocalizedLabels
	) throws Exception {
		IServiceFactory factory = getServiceFactory(request, response);
		IMetaDataService metadataService = factory.createMetaDataService();
		
		ITypeDefinition typeDefinition = null;
		// typeId may be an id or a type name: values that IdentifierUtils recognises are wrapped
		// in Id, and anything else is looked up by name through getType(String).
		if ( IdentifierUtils.isOpenPagesId(typeId) ) {
			typeDefinition = metadataService.getType( new Id(typeId) );
		}
		else {
			typeDefinition = metadataService.getType( typeId );
		}
		// A missing type becomes a 404 whose text/plain body reads "typeId : <value> not found.";
		// throwing WebApplicationException makes JAX-RS send that response instead of JSON.
		if ( typeDefinition == null ) {
			Response jaxrsResponse =  Response.status(Response.Status.NOT_FOUND).
				entity( "typeId : " + typeId + " not found.").
				type("text/plain").build();
			throw new WebApplicationException( jaxrsResponse );
		}

		ObjectFactory objectFactory = new ObjectFactory();
		TypeDefinitionType typeDefinitionType = getTypeDefinitionType( objectFactory, typeDefinition, includeFieldDefinitions,includeLocalizedLabels  );

		return typeDefinitionType;
	}
	
	/**
	 * Returns both association directions for a type in one list, each entry tagged with its
	 * relationship.
	 */
	@GET
	@Produces({"application/json"})
	@Path("{typeId}/associations")
	public List<AssociationDefinitionType> getAssociationsJson(
		@Context HttpServletRequest request,
		@Context HttpServletResponse response,
		@Context LinkBuilders linkBuilders,
		@PathParam("typeId") String typeId,
		@DefaultValue("false") @QueryParam("includeLocalizedLabels") boolean includeLocalizedLabels
	) throws Exception {
		IServiceFactory factory = getServiceFactory(request, response);
		IMetaDataService metadataService = factory.createMetaDataService();
		
		ITypeDefinition typeDefinition = null;
		if ( IdentifierUtils.isOpenPagesId(typeId) ) {
			typeDefinition = metadataService.getType( new Id(typeId) );
		}
		else {
			typeDefinition = metadataService.getType( typeId );
		}
		if ( typeDefinition == null ) {
			Response jaxrsResponse =  Response.status(Response.Status.NOT_FOUND).
				entity( "typeId : " + typeId + " not found.").
				type("text/plain").build();
			throw new WebApplicationException( jaxrsResponse );
		}
		
		ObjectFactory objectFactory = new ObjectFactory();
		List<AssociationDefinitionType> associations = new ArrayList<AssociationDefinitionType>();
		
		// Parent entries are added first and child entries after them, so clients see every parent
		// before any child.
		addAssociations(associations, typeDefinition.getParentAssociations(), typeDefinition, objectFactory, linkBuilders,Relationship.PARENT,includeLocalizedLabels);
		addAssociations(associations, typeDefinition.getChildrenAssociations(), typeDefinition, objectFactory, linkBuilders,Relationship.CHILD,includeLocalizedLabels);

		return associations;
	}

	/**
	 * Returns one association of the type, described from the point of view of the type in the
	 * path.
	 */
	@GET
	@Produces({"application/json"})
	@Path("{typeId}/associations/{associationId}")
	public AssociationDefinitionType getAssociationByIdJson(
		@Context HttpServletRequest request,
		@Context HttpServletResponse response,
		@Context LinkBuilders linkBuilders,
		@PathParam("typeId") String typeId,
		@PathParam("associationId") String associationId,
		@DefaultValue("false") @QueryParam("includeLocalizedLabels") boolean includeLocalizedLabels
	) throws Exception {
		IServiceFactory factory = getServiceFactory(request, response);
		IMetaDataService metadataService = factory.createMetaDataService();
		
		ITypeDefinition typeDefinition = null;
		if ( IdentifierUtils.isOpenPagesId(typeId) ) {
			typeDefinition = metadataService.getType( new Id(typeId) );
		}
		else {
			typeDefinition = metadataService.getType( typeId );
		}
		if ( typeDefinition == null ) {
			Response jaxrsResponse =  Response.status(Response.Status.NOT_FOUND).
				entity( "typeId : " + typeId + " not found.").
				type("text/plain").build();
			throw new WebApplicationException( jaxrsResponse );
		}
		
		// Unlike typeId, associationId is always wrapped in Id, so a name is not accepted here,
		// and an association not held by this type is reported as 404.
		IAssociationDefinition associationDefinition = typeDefinition.getAssociationDefinition( new Id(associationId) );
		if ( associationDefinition == null ) {
			Response jaxrsResponse =  Response.status(Response.Status.NOT_FOUND).
					entity( "associationId : " + associationId + " not found.").
					type("text/plain").build();
				throw new WebApplicationException( jaxrsResponse );
		}
		
		ObjectFactory objectFactory = new ObjectFactory();
		List<AssociationDefinitionType> associations = new ArrayList<AssociationDefinitionType>();
		// The relationship names the other end: if the requested type is the association's child,
		// the related type is its parent. For example, with an association from Process (parent)
		// to Risk (child), asking for it under Risk gives PARENT and reports Process; asking under
		// Process keeps CHILD and reports Risk.
		Relationship relation = Relationship.CHILD;
		if ( typeDefinition.equals(associationDefinition.getChild())){
			relation = Relationship.PARENT;
		}
		
		// The single definition is wrapped in a list so that the shared mapping can be reused;
		// addAssociations adds one entry per definition, so get(0) returns the only element.
		addAssociations(associations,new ArrayList<IAssociationDefinition>(Arrays.asList(associationDefinition)), typeDefinition, objectFactory, linkBuilders,relation,includeLocalizedLabels);
		
		return associations.get(0);
	}

	/**
	 * JAX-RS prefers paths with more literal characters, so "parents" is routed here rather than
	 * being read as an associationId by the template method above.
	 */
	@GET
	@Produces({"application/json"})
	@Path("{typeId}/associations/parents")
	public List<AssociationDefinitionType> getParentAssociationsJson(
		@Context HttpServletRequest request,
		@Context HttpServletResponse response,
		@Context LinkBuilders linkBuilders,
		@PathParam("typeId") String typeId,
		@DefaultValue("false") @QueryParam("includeLocalizedLabels") boolean includeLocalizedLabels
	) throws Exception {
		IServiceFactory factory = getServiceFactory(request, response);
		IMetaDataService metadataService = factory.createMetaDataService();
		
		ITypeDefinition typeDefinition = null;
		if ( IdentifierUtils.isOpenPagesId(typeId) ) {
			typeDefinition = metadataService.getType( new Id(typeId) );
		}
		else {
			typeDefinition = metadataService.getType( typeId );
		}
		if ( typeDefinition == null ) {
			Response jaxrsResponse =  Response.status(Response.Status.NOT_FOUND).
				entity( "typeId : " + typeId + " not found.").
				type("text/plain").build();
			throw new WebApplicationException( jaxrsResponse );
		}
		
		ObjectFactory objectFactory = new ObjectFactory();
		List<AssociationDefinitionType> associations = new ArrayList<AssociationDefinitionType>();
		
		addAssociations(associations, typeDefinition.getParentAssociations(), typeDefinition, objectFactory, linkBuilders,Relationship.PARENT,includeLocalizedLabels);

		return associations;
	}

	/**
	 * Same routing rule as the parents endpoint: the literal "children" segment wins over
	 * {associationId}.
	 */
	@GET
	@Produces({"application/json"})
	@Path("{typeId}/associations/children")
	public List<AssociationDefinitionType> getChildrenAssociationsJson(
		@Context HttpServletRequest request,
		@Context HttpServletResponse response,
		@Context LinkBuilders linkBuilders,
		@PathParam("typeId") String typeId,
		@DefaultValue("false") @QueryParam("includeLocalizedLabels") boolean includeLocalizedLabels
	) throws Exception {
		IServiceFactory factory = getServiceFactory(request, response);
		IMetaDataService metadataService = factory.createMetaDataService();
		
		ITypeDefinition typeDefinition = null;
		if ( IdentifierUtils.isOpenPagesId(typeId) ) {
			typeDefinition = metadataService.getType( new Id(typeId) );
		}
		else {
			typeDefinition = metadataService.getType( typeId );
		}
		if ( typeDefinition == null ) {
			Response jaxrsResponse =  Response.status(Response.Status.NOT_FOUND).
				entity( "typeId : " + typeId + " not found.").
				type("text/plain").build();
			throw new WebApplicationException( jaxrsResponse );
		}
		
		ObjectFactory objectFactory = new ObjectFactory();
		List<AssociationDefinitionType> associations = new ArrayList<AssociationDefinitionType>();
		
		addAssociations(associations, typeDefinition.getChildrenAssociations(), typeDefinition, objectFactory, linkBuilders,Relationship.CHILD,includeLocalizedLabels);

		return associations;
	}
	
	/**
	 * Copies the scalar properties first and then adds optional parts: the localized label maps
	 * when includeLocalizedLabels is set, and field definitions plus file types when
	 * includeDetails is set.
	 */
	@SuppressWarnings("restriction")
	protected TypeDefinitionType getTypeDefinitionType(
		ObjectFactory objectFactory,
		ITypeDefinition typeDefinition,
		boolean includeDetails,
		boolean includeLocalizedLabels
	) {
		
		TypeDefinitionType typeDefinitionType = objectFactory.createTypeDefinitionType();
		typeDefinitionType.setDescription( typeDefinition.getDescription() );
		typeDefinitionType.setJspPath( typeDefinition.getJspPath() );
		typeDefinitionType.setLocalizedLabel( typeDefinition.getLocalizedLabel() );
		typeDefinitionType.setLocalizedPluralLabel( typeDefinition.getLocalizedPluralLabel() );
		if(includeLocalizedLabels){
			TypeDefinitionType.LocalizedLabels localizedLabels = new TypeDefinitionType.LocalizedLabels();
			localizedLabels.getLocalizedLabel().addAll(getLocalizedLabels(objectFactory, typeDefinition.getLocalizedLabels()));
			typeDefinitionType.setLocalizedLabels(localizedLabels);
			TypeDefinitionType.LocalizedPluralLabels localizedPluralLabels = new TypeDefinitionType.LocalizedPluralLabels();
			localizedPluralLabels.getLocalizedPluralLabel().addAll(getLocalizedLabels(objectFactory, typeDefinition.getLocalizedPluralLabels()));
			typeDefinitionType.setLocalizedPluralLabels(localizedPluralLabels);
		}
		typeDefinitionType.setName( typeDefinition.getName() );
		typeDefinitionType.setRootFolderPath( typeDefinition.getRootFolderPath() );
		// Both the id and the root folder id are dereferenced, so a type with either one null
		// fails here with NullPointerException.
		typeDefinitionType.setId( typeDefinition.getId().toString() );
		typeDefinitionType.setRootFolderId( typeDefinition.getRootFolderId().toString() );
		if ( includeDetails ) {
			// includeLocalizedLabels is passed down, so the same flag also governs the labels and
			// guidances of fields, enum values and dependent values.
			TypeDefinitionType.FieldDefinitions fieldDefinitions = getFieldDefinitions(objectFactory, typeDefinition, includeLocalizedLabels);
			typeDefinitionType.setFieldDefinitions( fieldDefinitions );
			
			TypeDefinitionType.FileTypes fileTypes = getFileTypes(typeDefinition, objectFactory);
			typeDefinitionType.setFileTypes( fileTypes );
		}
		
		return typeDefinitionType;
	}

	/**
	 * Builds one entry per file type with its extension, id and MIME type; the container is always
	 * returned and set, even when it is empty.
	 */
	private TypeDefinitionType.FileTypes getFileTypes(ITypeDefinition typeDefinition, ObjectFactory objectFactory) {
		TypeDefinitionType.FileTypes fileTypes = new TypeDefinitionType.FileTypes();
		for ( IFileTypeDefinition fileTypeDefinition : typeDefinition.getFileTypes() ) {
			FileTypeDefinitionType fileTypeDefinitionType = objectFactory.createFileTypeDefinitionType();
			fileTypeDefinitionType.setFileExtension( fileTypeDefinition.getFileExtension());
			fileTypeDefinitionType.setId( fileTypeDefinition.getId().toString() );
			fileTypeDefinitionType.setMimeType( fileTypeDefinition.getMimeType());
			fileTypes.getFileType().add( fileTypeDefinitionType );
		}
		return fileTypes;
	}

	/**
	 * Maps each field of the type in the order getFieldsDefinition() yields them, together with
	 * its enum values and dependencies.
	 */
	@SuppressWarnings("restriction")
	private TypeDefinitionType.FieldDefinitions getFieldDefinitions(ObjectFactory objectFactory, ITypeDefinition typeDefinition, boolean includeLocalizedLabels) {
		TypeDefinitionType.FieldDefinitions fieldDefinitions = new TypeDefinitionType.FieldDefinitions();
		for ( IFieldDefinition fieldDefinition : typeDefinition.getFieldsDefinition() ) {
			FieldDefinitionType fieldDefinitionType = objectFactory.createFieldDefinitionType();
			fieldDefinitionType.setComputed( fieldDefinition.isComputed() );
			// The data type is sent as its toString() text, so clients depend on that
			// representation.
			fieldDefinitionType.setDataType( fieldDefinition.getDataType().toString() );
			fieldDefinitionType.setDescription( fieldDefinition.getDescription());
			fieldDefinitionType.setId( fieldDefinition.getId().toString() );
			fieldDefinitionType.setLocalizedLabel( fieldDefinition.getLocalizedLabel() );
			fieldDefinitionType.setLocalizedGuidance( fieldDefinition.getLocalizedGuidance() );
			if(includeLocalizedLabels){
				FieldDefinitionType.LocalizedLabels localizedLabels = new FieldDefinitionType.LocalizedLabels();
				localizedLabels.getLocalizedLabel().addAll(getLocalizedLabels(objectFactory, fieldDefinition.getLocalizedLabels()));
				fieldDefinitionType.setLocalizedLabels( localizedLabels );
				FieldDefinitionType.LocalizedGuidances localizedGuidances = new FieldDefinitionType.LocalizedGuidances();
				localizedGuidances.getLocalizedGuidance().addAll(getLocalizedLabels(objectFactory, fieldDefinition.getLocalizedGuidances()));
				fieldDefinitionType.setLocalizedGuidances( localizedGuidances );
			}
			fieldDefinitionType.setName(fieldDefinition.getName());
			fieldDefinitionType.setReadOnly( fieldDefinition.isReadOnly());
			fieldDefinitionType.setRequired( fieldDefinition.isRequired());
			
			FieldDefinitionType.EnumValues enumValues = getEnumValues(objectFactory,fieldDefinition.getEnumValues(),includeLocalizedLabels);
			// The enumValues element is attached only when the field has at least one value, so
			// fields without values leave it unset instead of sending an empty list.
			if ( enumValues.getEnumValue().size() > 0 ) {
				fieldDefinitionType.setEnumValues( enumValues );
			}
			
			FieldDefinitionType.Dependencies dependencies = getDependencies(objectFactory, fieldDefinition, includeLocalizedLabels);
			// The same rule applies here: fields with no dependencies carry no dependencies
			// element.
			if ( dependencies.getDependency().size() > 0 ) {
				fieldDefinitionType.setDependencies( dependencies );
			}
			
			fieldDefinitions.getFieldDefinition().add(fieldDefinitionType);
		}
		return fieldDefinitions;
	}

	/**
	 * Keeps the order of the input list; an empty list gives an empty container, which the caller
	 * then drops.
	 */
	private FieldDefinitionType.EnumValues getEnumValues(ObjectFactory objectFactory, List<IEnumValue> values,boolean includeLocalizedLabels) {
		FieldDefinitionType.EnumValues enumValues = new FieldDefinitionType.EnumValues();
		for ( IEnumValue value : values ) {
			EnumValueType enumValueType = getEnumValueType(objectFactory, value,includeLocalizedLabels);
			enumValues.getEnumValue().add( enumValueType );
		}
		return enumValues;
	}

	@SuppressWarnings("restriction")
	private EnumValueType getEnumValueType(ObjectFactory objectFactory, IEnumValue value, boolean includeLocalizedLabels) {
		EnumValueType enumValueType = new EnumValueType();
		enumValueType.setId( value.getId().toString() );
		enumValueType.setIndex( value.getIndex() );
		enumValueType.setLocalizedLabel( value.getLocalizedLabel() );
		if (includeLocalizedLabels){
			EnumValueType.LocalizedLabels localizedLabels = new EnumValueType.LocalizedLabels();
			localizedLabels.getLocalizedLabel().addAll(getLocalizedLabels(objectFactory, value.getLocalizedLabels()));
			enumValueType.setLocalizedLabels(localizedLabels);
		}
		enumValueType.setName( value.getName() );
		enumValueType.setHidden(value.isHidden());
		return enumValueType;
	}
	@SuppressWarnings("restriction")

	private FieldDefinitionType.Dependencies getDependencies(ObjectFactory objectFactory, IFieldDefinition fieldDefinition,boolean includeLocalizedLabels) {
		FieldDefinitionType.Dependencies dependencies = new FieldDefinitionType.Dependencies();
		for ( IFieldDependency fieldDependency : fieldDefinition.getDependencies() ) {
			FieldDependencyType fieldDependencyType = objectFactory.createFieldDependencyType();
			// The dependency type and the logical operator are sent as their toString() text.
			fieldDependencyType.setDependencyType( fieldDependency.getDependencyType().toString() );
			fieldDependencyType.setLogicalOperator( fieldDependency.getLogicalOperator().toString() );
			List<IControllerFieldMap> controllerMaps = fieldDependency.getControllers();
			for ( IControllerFieldMap iControllerFieldMap : controllerMaps ) {
				// create ControllerFieldMapType
				FieldDependencyType.ControllerFieldMapType controllerMapType = objectFactory.createFieldDependencyTypeControllerFieldMapType();
				
				// set type and field definition ids
				Id controllerTypeId = iControllerFieldMap.getTypeDefinition().getId();
				// Each map records which type and which field of that type act as the controller,
				// so the controller can belong to a type other than the one being described.
				Id controllerFieldDefId = iControllerFieldMap.getControllerField().getId();
				
				controllerMapType.setTypeDefinitionId( controllerTypeId.toString() );
				controllerMapType.setControllerFieldDefinitionId( controllerFieldDefId.toString() );
				
				// for each controller value
				Set<String> controllerValues = iControllerFieldMap.getControllerValues();
				// The order of controller values in the output follows the iteration order of the
				// Set that the map returns.
				for ( String controllerValue : controllerValues ) {
					// create a ControllerValueType
					FieldDependencyType.ControllerFieldMapType.ControllerValueType controllerValueType = objectFactory.createFieldDependencyTypeControllerFieldMapTypeControllerValueType();
					controllerValueType.setControllerValueName( controllerValue );
					// get dependent values
					List<IEnumValue> dependentValues = iControllerFieldMap.getDependentValues( controllerValue );
					for (IEnumValue iEnumValue : dependentValues) {
						EnumValueType dependentValue = getEnumValueType(objectFactory, iEnumValue,includeLocalizedLabels);
						controllerValueType.getDependentValue().add( dependentValue );
					}
					// add ControllerValueType to controller field map
					controllerMapType.getControllerValueType().add(  controllerValueType  );
				}
				// add ControllerFieldMapType to dependency
				fieldDependencyType.getControllerFieldMapType().add(  controllerMapType  );
			}
			// Each dependency is added even when it has no controller maps.
			dependencies.getDependency().add( fieldDependencyType );
		}
		return dependencies;
	}

	/**
	 * Appends to the caller's list without clearing it, which lets getAssociationsJson call it
	 * twice to merge parents and children. relation picks which end of each association is
	 * described: PARENT reports the association's parent type, and anything else reports its
	 * child.
	 */
	@SuppressWarnings({ "restriction", "rawtypes", "unchecked" })
	private void addAssociations(List<AssociationDefinitionType> associations,Iterable<IAssociationDefinition> associationDefinitions, ITypeDefinition typeDefinition, ObjectFactory objectFactory, LinkBuilders linkBuilders,Relationship relation,boolean includeLocalizedLabels) throws Exception {
		for ( IAssociationDefinition associationDefinition : associationDefinitions ) {
			AssociationDefinitionType associationDefinitionType = objectFactory.createAssociationDefinitionType();
			associationDefinitionType.setAssociationDefinitionId( associationDefinition.getId().toString() );
			associationDefinitionType.setMin( associationDefinition.getMin() );
			associationDefinitionType.setMax( associationDefinition.getMax() );
			associationDefinitionType.setEnabled( associationDefinition.isEnabled() );
			ITypeDefinition relatedObjectType = null;
			if (Relationship.PARENT.equals(relation))
				relatedObjectType = associationDefinition.getParent();
			else
				relatedObjectType = associationDefinition.getChild();
				
			// The id here is the related type's id; the association's own id is kept separately in
			// associationDefinitionId.
			associationDefinitionType.setId(relatedObjectType.getId().toString() );
			associationDefinitionType.setName(relatedObjectType.getName());
			associationDefinitionType.setLocalizedLabel(relatedObjectType.getLocalizedLabel() );
			associationDefinitionType.setLocalizedPluralLabel(relatedObjectType.getLocalizedPluralLabel() );

			if(includeLocalizedLabels){
				AssociationDefinitionType.LocalizedLabels localizedLabels = new AssociationDefinitionType.LocalizedLabels();
				localizedLabels.getLocalizedLabel().addAll(getLocalizedLabels(objectFactory, relatedObjectType.getLocalizedLabels()));
				associationDefinitionType.setLocalizedLabels(localizedLabels);
				AssociationDefinitionType.LocalizedPluralLabels localizedPluralLabels = new AssociationDefinitionType.LocalizedPluralLabels();
				localizedPluralLabels.getLocalizedPluralLabel().addAll(getLocalizedLabels(objectFactory, relatedObjectType.getLocalizedPluralLabels()));
				associationDefinitionType.setLocalizedPluralLabels(localizedPluralLabels);
			}
			// Written as "Parent" or "Child" through the enum's toString override.
			associationDefinitionType.setRelationship( relation.toString() );

			associations.add(associationDefinitionType);
		}
	}
	
	@SuppressWarnings("restriction")
	private List<LocalizedLabelType> getLocalizedLabels(ObjectFactory objectFactory, Map<Locale, String> labels) {
		List<LocalizedLabelType> localizedLabels = new ArrayList<LocalizedLabelType>();
		for(Map.Entry<Locale, String> label : labels.entrySet()){
			LocalizedLabelType localizedLabelType = objectFactory.createLocalizedLabelType();
			localizedLabelType.setLocaleISOCode(label.getKey().toString());
			localizedLabelType.setLocalizedLabel(label.getValue());
			localizedLabels.add(localizedLabelType);
		}
		return localizedLabels;
	}
}
