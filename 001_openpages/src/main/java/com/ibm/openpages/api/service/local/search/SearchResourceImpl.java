/*
 * Represents one search hit as an ISearchResource. Text fields are kept as char arrays and ids and
 * dates as primitive longs, alongside users, type definition, score, rank and a Property. The
 * String/Id/Date constructor converts into those forms, mapping null to null or 0. The second
 * constructor stores already-converted values directly. Getters convert back, so ids pass through
 * Helper.convert and dates are rebuilt on each call. Ordering uses rank, type id and resource id,
 * while equality and hashing use resource id, score, type definition and property.
 */
package com.ibm.openpages.api.service.local.search;

import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.search.ISearchResource;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.repository.Property;

import java.util.Arrays;
import java.util.Date;

public class SearchResourceImpl implements ISearchResource, Comparable<SearchResourceImpl>{
	
	//Search result fields
	private final char[] name;
	private final char[] description;
	private final char[] fullPath;
	private final char[] title;
	private final long resourceId;
	private final long parentFolderId;
	private final IUser creator;
	private final IUser modifiedBy;
	private final ITypeDefinition typeDefinition;
	private final long creationDate;
	private final long modifiedDate;
	private final double score;
	private final int rank;
	
	private final Property property;
	
	public SearchResourceImpl (String name,
			String description,
			String fullPath, 
			String title, 
			Id resourceId, 
			Id parentFolderId, 
			IUser creator, 
			IUser modifiedBy,
			ITypeDefinition typeDefinition, 
			Date creationDate, 
			Date modifiedDate, 
			double score, 
			int rank, 
			Property property){
		this.name = (name != null) ? name.toCharArray() : null;
		this.description = (description != null) ? description.toCharArray() : null;
		this.fullPath = (fullPath != null) ? fullPath.toCharArray() : null;
		this.title = (title != null) ? title.toCharArray() : null;
		// The Id's string form must parse as a decimal long, or NumberFormatException is thrown. A
		// null Id becomes 0, so getId later returns Helper.convert(0).
		this.resourceId = (resourceId != null) ? Long.parseLong(resourceId.toString()) : 0;
		this.parentFolderId = (parentFolderId != null) ? Long.parseLong(parentFolderId.toString()) : 0;
		this.creator = creator;
		this.modifiedBy = modifiedBy;
		this.typeDefinition = typeDefinition; 
		// Null dates become 0, so getCreationDate and getModifiedDate then return the epoch
		// instead of null.
		this.creationDate = (creationDate != null) ? creationDate.getTime() : 0;
		this.modifiedDate = (modifiedDate != null) ? modifiedDate.getTime() : 0;
		this.score = score; 
		this.rank = rank; 
		this.property = property; 
	}
	
	/**
	 * The arrays are stored as passed without copying, so later changes to them by the caller show
	 * up in getName, getPath and the other text getters.
	 */
	public SearchResourceImpl (char[]name, 
			char[] description, 
			char[] fullPath, 
			char[] title, 
			long resourceId, 
			long parentFolderId, 
			IUser creator, 
			IUser modifiedBy,
			ITypeDefinition typeDefinition, 
			long creationDate, 
			long modifiedDate, 
			double score, 
			int rank, 
			Property property){
		this.name = name;
		this.description = description;
		this.fullPath = fullPath;
		this.title = title;
		this.resourceId = resourceId;
		this.parentFolderId = parentFolderId;
		this.creator = creator;
		this.modifiedBy = modifiedBy;
		this.typeDefinition = typeDefinition; 
		this.creationDate = creationDate;
		this.modifiedDate = modifiedDate;
		this.score = score; 
		this.rank = rank; 
		this.property = property; 
	}
	
	//ISearchResource methods
	@Override
	public String getName() {
		// A new String is built from the array on every call.
		return (this.name != null) ? String.valueOf(name) : null;
	}

	@Override
	public String getDescription() {
		return (description != null) ? String.valueOf(description) : null;
	}

	@Override
	public String getPath() {
		return (fullPath != null) ? String.valueOf(fullPath) : null;
	}

	
	@Override
	public String getTitle() {
		return (title != null) ? String.valueOf(title) : null;
	}

	@Override
	public Id getId() {
		return Helper.convert(resourceId);
	}

	@Override
	public Id getParentFolderId() {
		return Helper.convert(parentFolderId);
	}

	public IUser getCreator() {
		return creator;
	}

	@Override
	public Date getCreationDate() {
		// A fresh Date is built on every call, so a caller that mutates it leaves this object
		// unchanged.
		return new Date (creationDate);
	}

	@Override
	public Date getModifiedDate() {
		return new Date (modifiedDate);
	}

	public IUser getLastModifiedBy() {
		return modifiedBy;
	}

	@Override
	public ITypeDefinition getTypeDefinition() {
		return typeDefinition;
	}

	@Override
	public double getScore() {
		return score;
	}

	@Override
	public Property getProperty() {
		return property;
	}
	
	@Override
	public int compareTo(SearchResourceImpl obj) {
	    // self check
	    if (this == obj)
	        return 0;
	    // null check
	    if (obj == null)
	        return 1;
	    // Lower rank sorts first. For equal ranks, a null type sorts before a non-null one, and
	    // two non-null types compare by numeric type id. For example, at rank 2, type ids 10 and 7
	    // give a positive result. Anything still tied falls through to resourceId.
	    int sortOrder = Integer.compare(this.rank, obj.getRank());
		
	    if(sortOrder == 0){
	    	if (typeDefinition == null) {
	            if (obj.typeDefinition != null)
	                return -1;
	        } else if (obj.typeDefinition != null) {
	            // Both type ids must parse as longs for this comparison to succeed.
	            sortOrder = Long.compare(Long.parseLong(this.typeDefinition.getId().toString()), Long.parseLong(obj.getTypeDefinition().getId().toString()));        
	        } else
	        	sortOrder = 1;
	    }
	    
	    if(sortOrder == 0)
	    	sortOrder = Long.compare(this.resourceId, obj.resourceId);
	    
	    return sortOrder;
	}

	@Override
	public int getRank() {
		return rank;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into 32 bits by XOR-ing its two halves. The following steps add
		// score, type and property, the same fields equals checks. A null property is skipped,
		// which matches equals treating two null properties as equal.
		result = prime * result + (int) (resourceId ^ (resourceId >>> 32));
		long temp;
		temp = Double.doubleToLongBits(score);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((typeDefinition == null) ? 0 : typeDefinition.hashCode());
		if(property != null)
			result = prime * result + property.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		//Allow comparison with SearchResourceImpl only
		if (!(obj instanceof SearchResourceImpl)) 
				return false;
		SearchResourceImpl other = (SearchResourceImpl) obj;
		if (this.resourceId != other.resourceId)
			return false;
		// Comparing bit patterns makes NaN equal to NaN and 0.0 differ from -0.0, the same as
		// Double.equals.
		if (Double.doubleToLongBits(this.score) != Double.doubleToLongBits(other.score))
			return false;
		if (this.typeDefinition == null) {
			if (other.typeDefinition != null)
				return false;
		} else if (!this.typeDefinition.equals(other.typeDefinition))
			return false;
		if (this.property == null) {
			if (other.property != null)
				return false;
		} else if (!this.property.equals(other.getProperty()))
			return false;
		return true;
	}

	/**
	 * Arrays.toString prints each char array as a bracketed, comma-separated list of characters,
	 * not as plain text.
	 */
	@Override
	public String toString() {
		return "SearchResourceImpl [" + (name != null ? "name=" + Arrays.toString(name) + ", " : "")
				+ (description != null ? "description=" + Arrays.toString(description) + ", " : "")
				+ (fullPath != null ? "fullPath=" + Arrays.toString(fullPath) + ", " : "") + "resourceId="
				+ resourceId + ", " + (title != null ? "title=" + Arrays.toString(title) + ", " : "") + "parentFolderId=" + parentFolderId
				+ ", " + (creator != null ? "creator=" + creator + ", " : "")
				+ (modifiedBy != null ? "modifiedBy=" + modifiedBy + ", " : "")
				+ (typeDefinition != null ? "typeDefinition=" + typeDefinition + ", " : "") + "creationDate="
				+ creationDate + ", modifiedDate=" + modifiedDate + ", score=" + score + ", rank=" + rank
				+ ", property=" + property + "]";
	}
	
}
