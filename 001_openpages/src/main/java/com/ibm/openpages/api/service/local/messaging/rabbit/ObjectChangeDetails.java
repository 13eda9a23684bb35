package com.ibm.openpages.api.service.local.messaging.rabbit;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.metadata.IdSerializer;

import java.util.Date;
import java.util.List;

/**
 * The changed object of an event: its id, name, folder path, last modification and, for an
 * update, the names of the fields changed. The parent fields are set only for associate and
 * disassociate events. RabbitMQMessageHandler's mapper writes the fields directly, the ids as
 * their decimal text.
 *
 */
public class ObjectChangeDetails {

	@JsonSerialize(using = IdSerializer.class)
	private Id id;

	private String name;

	private String path;

	private Date lastModification;

	private List<String> updatedFields;

	@JsonSerialize(using = IdSerializer.class)
	private Id parentId;

	private String parentName;

	private String parentPath;

	private String parentType;

	public Id getId() {
		return id;
	}

	public void setId(Id id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setLastModification(Date lastModification) {
		this.lastModification = lastModification;
	}

	public void setUpdatedFields(List<String> updatedFields) {
		this.updatedFields = updatedFields;
	}

	public void setParentId(Id parentId) {
		this.parentId = parentId;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public String getParentType() {
		return parentType;
	}

	public void setParentType(String parentType) {
		this.parentType = parentType;
	}

}
