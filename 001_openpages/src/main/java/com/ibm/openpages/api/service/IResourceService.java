package com.ibm.openpages.api.service;

import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.DeletedResourceFilter;
import com.ibm.openpages.api.resource.FolderFilter;
import com.ibm.openpages.api.resource.GRCObjectFilter;
import com.ibm.openpages.api.resource.IDeletedResource;
import com.ibm.openpages.api.resource.IFolder;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IResource;
import com.ibm.openpages.api.resource.IResourceFactory;
import com.ibm.openpages.api.resource.IResourcePermission;
import com.ibm.openpages.api.resource.IncludeAssociations;

import java.util.List;

/**
 * The <code>IResourceService</code> object provides access to GRC resources in the system.  
 * Resource services include operations against folders, GRC objects and documents.
 * 
 * A given GRC object can be accessed by its  ID or its path. 
 */
public interface IResourceService {
	/**
	 * Gets the resource factory to create resource objects
	 * @return the resource factory to create resource objects
	 */
	IResourceFactory getResourceFactory();
	
	/**
	 * Returns a single GRC object by path.
	 * @param grcObjectPath path of the object
	 * @param filter filter to retrieve the GRCObject
	 * @return The GRC object
	 */
	IGRCObject getGRCObject(
			String grcObjectPath, GRCObjectFilter filter);
	
	/**
	 * Returns a single GRC object by path.
	 * 
	 * @param grcObjectPath path of the object
	 * @return The GRC object
	 */
	IGRCObject getGRCObject(
			String grcObjectPath);

	/**
	 * Returns a single GRC object by path.
	 * @param grcObjectPath path of the object
	 * @param includeAssoc Use {@link IncludeAssociations} to indicate if you want to include associations
	 * @return The GRC object
	 */
	IGRCObject getGRCObject(
			String grcObjectPath, IncludeAssociations includeAssoc);

	/**
	 * Returns a single GRC object by id.
	 * @param id Id of GRC object
	 * @param filter filter to retrieve the GRCObject
	 * @return The GRC object
	 */
	IGRCObject getGRCObject(
			Id id, GRCObjectFilter filter);
	
	/**
	 * Returns a single GRC object by Id.
	 * @param resourceId Id of the GRC object
	 * @return The GRC object
	 */
	IGRCObject getGRCObject(
			Id resourceId);

	/**
	 * Returns the Id of a single GRC object by path.
	 * @param grcObjectPath path of the object
	 * @return The GRC object Id
	 */
	Id getIdForPath(
			String grcObjectPath);
	
	/**
	 * Returns a single GRC folder by path.
	 * @param folderPath path of the folder
	 * @param filter filter to retrieve the Folder
	 * @return The GRC Folder
	 */
	IFolder getFolder(
			String folderPath,
			FolderFilter filter);
	
	/**
	 * Returns a single GRC folder by path.
	 * @param folderPath path of the folder
	 * @return The GRC Folder
	 */
	IFolder getFolder(
			String folderPath);
	
	/**
	 * Returns a single GRC folder by Id.
	 * @param id Id of GRC Folder
	 * @param filter filter to retrieve the Folder
	 * @return The GRC folder
	 */
	IFolder getFolder(
			Id id,
			FolderFilter filter);

	/**
	 * Returns a single GRC folder by Id.
	 * @param resourceId Id of GRC Folder
	 * @return The GRC folder
	 */
	IFolder getFolder(
			Id resourceId);

	/**
	 * Saves the resource.
	 *
	 * @param resource resource object to be persisted.
	 * @return The resource with its associated metadata (i.e. name, path...)
	 */
	<T extends IResource> T saveResource(
			T resource);

	/**
	 * delete the specified resource
	 * @param resource resource
	 */
	void deleteResource(
			IResource resource);
	
	/**
	 * delete the specified resource
	 * @param resourceId
	 */
	void deleteResource(
			Id resourceId);

	/**
	 * Establishes an association between objects.
	 * @param associationFieldId association field definition id
	 * @param fromIds IDs of target objects that are associated to
	 * @param toIds list of Ids of the objects that are to be associated
	 */
	void associate(
			Id associationFieldId,
			List<Id> fromIds,
			List<Id> toIds);

	/**
	 * Removes an existing association between objects.
	 * @param associationFieldId association field definition id
	 * @param fromIds IDs of target objects that are dissociated from
	 * @param toIds list of Ids of the objects that are to be dissociated
	 */
	void dissociate(
			Id associationFieldId,
			List<Id> fromIds,
			List<Id> toIds);

	/**
	 * Gets the effective permissions for a user
	 *
	 * @param accessorId Id of the user/group
	 * @param resourceId Id of the resource for which the permissions are needed.
	 * @return The resource permission
	 */
	IResourcePermission getEffectivePermissions(
			Id accessorId,
			Id resourceId);

	/**
	 * Check if given type is allowed for a parent resource under given folder id.
	 * @param type type definition
	 * @param parentFolderId Id of the folder where this object is to be created.
	 * @param parentObjId  Id of the resource's parent object
	 * 
	 * @return whether resource for given resource type can be created
	 */
	boolean canCreate(
			ITypeDefinition type,
			Id parentFolderId,
			Id parentObjId);
	
	/**
	 * Check if given list of type ids are allowed for a parent resource.
	 * @param fromTypeId given type Id
	 * @param toTypeIds list of type Ids to be checked
	 * 
	 * @return List of type Ids 
	 */
	List<Id> canCreateObjectsForTypes(
			Id fromTypeId,
			List<Id> toTypeIds);
	
	/**
	 * Check if given list of type ids are allowed for a parent resource under given folder id.
	 * @param toTypeIds list of type ids that will be created
	 * @param folderId  Id of the folder where this object is to be created.
	 * 
	 * @return List of type Ids 
	 */
	List<Id> canCreateObjectsForTypes(
			List<Id> toTypeIds,
			Id folderId);
	/**
	 * Gets default folder of type with "where to create" option.
	 * 
	 * @param type the type to create
	 * @param parent the parent object.
	 * @param childAssociation if true, the local folder will be considered a child folder (parent object-specific) 
	 *                         of the parent object.
	 * @return The folder path of where this object will be created
	 */
	String determineDefaultFolder(
			ITypeDefinition type,
			IGRCObject parent,
			boolean childAssociation);
	
	/**
	 * Checks if a resource with same given name exists or not.
	 * 
	 * @param treeRoot Id of the tree root (an object or folder)
	 * @param name The resource name to check
	 * @param isPath boolean to notify if it is a name or a path
	 * @return returns true if exists or false otherwise.
	 */
	boolean exists(Id treeRoot,
			String name,
			boolean isPath);
	
	
	/**
	 * Gets list of {@link IDeletedResource}s that matches the given filter
	 * 
	 * @param deletedResourceFilter - The {@link DeletedResourceFilter}.
	 * @return List of {@link IDeletedResource}
	 */
	List<IDeletedResource> findDeletedResources(DeletedResourceFilter deletedResourceFilter);
	
	/**
	 * Purges a resource.
	 * 
	 * @param objId - The id of the Folder/GRC Object to purge.
	 */
   void purgeResource(Id objId);
   
   /**
     * Overwrites all values of the specific attributes for the given resource/object Id
     * @param fromTypeId given Id
     * @param propertyFieldIds ids of the attributes whose values are replaced with the "To" value
     * @param toValue the new value
    */
   void overwriteProperties(Id fromTypeId, List<Id> propertyFieldIds, String toValue);

	/**
	 * Marks all encrypted properties to be processed with external key.
	* @return the Id
	*/
	Id encryptWithExternalKey();
	
	/**
	 * Marks all decrypted properties to be processed with external key on next attribute save.
	 * @return the Id
	 */
	Id decryptWithExternalKey();
}
