/*
 * Carries a fixed snapshot of a resource as an IResource for JSON use: name, description, title,
 * resource and type ids, path, creator and modifier names, both dates and a read flag. Every value
 * comes in through the one constructor. Each of the four setters throws
 * UnsupportedOperationException. The parent folder, creator and last-modifier getters return null,
 * and isFolder always returns false. Jackson works on the fields directly, skips nulls, and
 * converts the two Id fields with IdSerializer and IdDeSerializer.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IFolder;
import com.ibm.openpages.api.resource.IResource;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.local.metadata.IdDeSerializer;
import com.ibm.openpages.api.service.local.metadata.IdSerializer;

import java.io.Serializable;
import java.util.Date;

/**
 * A JSON friendly implementation of the IResource interface.
 * All setters are unsupported.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY,getterVisibility=JsonAutoDetect.Visibility.NONE,setterVisibility=JsonAutoDetect.Visibility.NONE,isGetterVisibility=JsonAutoDetect.Visibility.NONE) 
public class WFResourceContextImpl extends WFObjectBaseImpl implements IResource, Serializable {

	@JsonIgnore
	private static final long serialVersionUID = 1388281578933771294L;

	private String name;
	private String description;
	private String title;
	/**
	 * The custom serializer and deserializer handle Id values, which Jackson cannot map by field
	 * on its own.
	 */
	@JsonDeserialize(using=IdDeSerializer.class)
	@JsonSerialize(using=IdSerializer.class)
	private Id resourceId;
	@JsonDeserialize(using=IdDeSerializer.class)
	@JsonSerialize(using=IdSerializer.class)
	private Id typeId;
	protected String fullPath;
	protected String createdBy;
	protected Date creationDate;
	protected String modifiedBy;
	protected Date modifiedDate;
	/**
	 * The read flag is a primitive, so it is always present in the JSON even when false, and it is
	 * read through canRead() rather than a getter.
	 */
	protected boolean canRead;
	
	public WFResourceContextImpl(String name, String description, String title, Id resourceId, Id typeId, String fullPath, String createdBy, 
            Date creationDate, String modifiedBy, Date modifiedDate, boolean canRead) {
		this.name = name;
		this.description = description;
		this.title = title;
		this.resourceId = resourceId;
		this.typeId = typeId;
		this.fullPath = fullPath;
		this.createdBy = createdBy;
		this.creationDate = creationDate;
		this.modifiedBy = modifiedBy;
		this.modifiedDate = modifiedDate;
		this.canRead = canRead;
	}

	/**
	 * Returns the name without its last extension.
	 */
	@Override
	public String getName() {
		if (name!=null){
			// The name is cut at its last dot. For example, "plan.v2.doc" becomes "plan.v2",
			// "readme" has no dot and comes back unchanged, and ".cfg" gives an empty string
			// because the dot sits at index 0.
			if (name.lastIndexOf('.') >=0 ) {
				return name.substring(0,name.lastIndexOf('.'));
			}
		}
		// A null name is returned as null.
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public boolean canRead() {
		return canRead;
	}
	
	@Override
	public String getPath() {
		return fullPath;
	}

	@Override
	public Id getId() {
		return resourceId;
	}
	
	
	@Override
	public boolean isFolder() {
		return false;
	}

	@Override
	public IFolder getParentFolder() {
		return null;
	}

	@Override
	public IUser getCreator() {
		return null;
	}

	@Override
	public Date getCreationDate() {
		return creationDate;
	}

	@Override
	public Date getModifiedDate() {
		return modifiedDate;
	}

	@Override
	public IUser getLastModifiedBy() {
		return null;
	}
	
	@Override
	public void setParentFolder(IFolder parentFolder) {
		throw new UnsupportedOperationException("This method is not supported for ResourceContext object");
	}

	@Override
	public void setName(String name) {
		throw new UnsupportedOperationException("This method is not supported for ResourceContext object");
		
	}

	@Override
	public void setDescription(String description) {
		throw new UnsupportedOperationException("This method is not supported for ResourceContext object");
		
	}

	@Override
	public void setTitle(String title) {
		throw new UnsupportedOperationException("This method is not supported for ResourceContext object");
	}

	/**
	 * This getter is not part of IResource; it gives the type id that getId does not expose.
	 */
	public Id getTypeId() {
		return typeId;
	}
 
}
