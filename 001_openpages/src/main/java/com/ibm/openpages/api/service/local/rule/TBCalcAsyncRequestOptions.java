/*
 * Describes the event behind an asynchronous calculation request: its type plus optional secondary
 * object type ids, a secondary object id and field ids. Jackson serializes the fields directly,
 * and the Id values go through custom serializers. Both id lists are copied and sorted numerically
 * when set, and the getters return unmodifiable views.
 */
package com.ibm.openpages.api.service.local.rule;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.metadata.IdDeSerializer;
import com.ibm.openpages.api.service.local.metadata.IdSerializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Provides options which describe the event context which caused
 * the creation of an asynchronous calculation request.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY, getterVisibility=JsonAutoDetect.Visibility.NONE, 
	setterVisibility=JsonAutoDetect.Visibility.NONE, isGetterVisibility=JsonAutoDetect.Visibility.NONE)
public class TBCalcAsyncRequestOptions implements Serializable {

    private static final long serialVersionUID = -1588073874376894462L;

	private TBCalcAsyncEventType eventType;

	/**
	 * contentUsing applies the Id serializers to each element of the list, not to the list itself.
	 */
	@JsonDeserialize(contentUsing = IdDeSerializer.class)
	@JsonSerialize(contentUsing = IdSerializer.class)
	private List<Id> secondaryObjectTypeIds;

	@JsonDeserialize(using=IdDeSerializer.class)
	@JsonSerialize(using=IdSerializer.class)
	private Id secondaryObjectId;

	@JsonDeserialize(contentUsing = IdDeSerializer.class)
	@JsonSerialize(contentUsing = IdSerializer.class)
	private List<Id> fieldIds;

	/**
	 * Leaves every field null and gives Jackson a no-argument way to create the object.
	 */
	public TBCalcAsyncRequestOptions() {
	}

	public TBCalcAsyncRequestOptions(TBCalcAsyncEventType eventType) {
		this.eventType = eventType;
	}

	public TBCalcAsyncRequestOptions(
			TBCalcAsyncEventType eventType,
			List<Id> secondaryObjectTypeIds,
			Id secondaryObjectId ) {
		this.eventType = eventType;
		setSecondaryObjectTypeIds(secondaryObjectTypeIds);
		this.secondaryObjectId = secondaryObjectId;
	}

	public TBCalcAsyncRequestOptions(
			TBCalcAsyncEventType eventType,
			List<Id> fieldIds ) {
		this.eventType = eventType;
		setFieldIds(fieldIds);
	}

	public TBCalcAsyncEventType getEventType() { return this.eventType; }

	public void setEventType(TBCalcAsyncEventType type) { this.eventType = type; }	

	/**
	 * The comparator parses each Id's string form as a long, so ids sort numerically: "12" and "3"
	 * come out as 3, 12, not in string order. A non-numeric id throws NumberFormatException.
	 */
	private void setSecondaryObjectTypeIds(List<Id> objectTypeIds) {
		if (objectTypeIds != null) {
			this.secondaryObjectTypeIds = new ArrayList<Id>(objectTypeIds);
			Collections.sort(this.secondaryObjectTypeIds, new Comparator<Id>() {
				@Override
				public int compare(Id o1, Id o2) {
					return Long.valueOf(o1.toString()).compareTo(Long.valueOf(o2.toString()));
				}
			});
		} else {
			this.secondaryObjectTypeIds = null;
		}
	}

	/**
	 * After sorting, this is the numerically smallest type id; it returns null when the list is
	 * null or empty.
	 */
	public Id getSecondaryObjectTypeId() { return this.secondaryObjectTypeIds != null && this.secondaryObjectTypeIds.size() > 0 ? this.secondaryObjectTypeIds.get(0) : null; }

	public List<Id> getSecondaryObjectTypeIds() { return this.secondaryObjectTypeIds != null ? Collections.unmodifiableList(this.secondaryObjectTypeIds) : null; }

	public Id getSecondaryObjectId() { return this.secondaryObjectId; }

	public List<Id> getFieldIds() { return this.fieldIds != null ? Collections.unmodifiableList(this.fieldIds) : null; }

	/**
	 * Unlike setSecondaryObjectTypeIds this is public, but it copies and sorts the same way, and
	 * passing null clears the list.
	 */
	public void setFieldIds(List<Id> fieldIds) {
		if (fieldIds != null) {
			this.fieldIds = new ArrayList<Id>(fieldIds);
			Collections.sort(this.fieldIds, new Comparator<Id>() {
				@Override
				public int compare(Id o1, Id o2) {
					return Long.valueOf(o1.toString()).compareTo(Long.valueOf(o2.toString()));
				}
			});
		} else {
			this.fieldIds = null;
		}
	}

	@Override
	public String toString() {
		// Prints the stored lists directly, so an absent value shows as "null".
		StringBuilder strBuf = new StringBuilder();
		strBuf.append("EventType:").append(this.eventType);
		strBuf.append(", ").append("SecondaryObjectTypeIds:").append(this.secondaryObjectTypeIds);
		strBuf.append(", ").append("SecondaryObjectId:").append(this.secondaryObjectId);
		strBuf.append(", ").append("fieldIds:").append(this.fieldIds);
		return strBuf.toString();
	}    
}
