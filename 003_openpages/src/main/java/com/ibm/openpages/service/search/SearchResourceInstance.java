package com.ibm.openpages.service.search;

import com.openpages.sdk.repository.Property;

import java.io.Serializable;
import java.util.Date;

/**
 * A visible resource found for a search hit. Text fields are held as char arrays, dates as epoch
 * milliseconds (0 for none), in the form the API's search resource takes them.
 */
public class SearchResourceInstance implements Serializable {

	private static final long serialVersionUID = 6377164045315230528L;

	private final char[] name;
	private final char[] description;
	private final char[] fullPath;
	private final long resourceId;
	private final long parentFolderId;
	private final long objectTypeId;
	private final long creationDate;
	private final long creatorId;
	private final long modifiedDate;
	private final long modifiedById;
	private final int score;
	/**
	 * The value of the extra result field configured for the object type, or null.
	 */
	private final Property property;

	public SearchResourceInstance(String name, String description, String fullPath, long resourceId,
			long parentFolderId, long objectTypeId, Date creationDate, long creatorId, Date modifiedDate,
			long modifiedById, int score, Property property) {
		this.name = (name != null) ? name.toCharArray() : null;
		this.description = (description != null) ? description.toCharArray() : null;
		this.fullPath = (fullPath != null) ? fullPath.toCharArray() : null;
		this.resourceId = resourceId;
		this.parentFolderId = parentFolderId;
		this.objectTypeId = objectTypeId;
		this.creationDate = (creationDate != null) ? creationDate.getTime() : 0;
		this.creatorId = creatorId;
		this.modifiedDate = (modifiedDate != null) ? modifiedDate.getTime() : 0;
		this.modifiedById = modifiedById;
		this.score = score;
		this.property = property;
	}

	public char[] getName() {
		return name;
	}

	public char[] getDescription() {
		return description;
	}

	public char[] getFullPath() {
		return fullPath;
	}

	/**
	 * A search result is known by its name: it has no title of its own.
	 */
	public char[] getTitle() {
		return null;
	}

	public long getResourceId() {
		return resourceId;
	}

	public long getParentFolderId() {
		return parentFolderId;
	}

	public long getObjectTypeId() {
		return objectTypeId;
	}

	public long getCreationDate() {
		return creationDate;
	}

	public long getModifiedDate() {
		return modifiedDate;
	}

	/**
	 * @return the rank score of the search engine hit
	 */
	public int getScore() {
		return score;
	}

	public Property getProperty() {
		return property;
	}
}
