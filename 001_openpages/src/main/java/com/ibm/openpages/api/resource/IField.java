package com.ibm.openpages.api.resource;

import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.rule.TBCalcLog;

import java.util.List;

/**
 * This interface represents an object field. Fields are the building blocks of a GRCObject resource.
 * <p>Fields are defined by their name and type. Typed fields are represented by sub-interfaces such as
 * {@link IStringField}, {@link IBooleanField}, {@link IIntegerField}, {@link IFloatField}, {@link IDateField},
 * {@link ICurrencyField}, {@link IIdField}, {@link IReferenceField}, {@link IEnumField}, {@link IMultiEnumField}
 * and {@link IEnumAnswersField}.
 * 
 */
public interface IField {
	
	/**
	 * Gets the associated IFieldDefinition
	 * 
	 * @return The Field Definition as IFieldDefinition
	 */
	IFieldDefinition getFieldDefinition();
	
	/**
	 * Gets the field DataType.
	 * 
	 * @return The DataType
	 */
	DataType getDataType();

	/**
	 * Gets the name
	 * 
	 * @return String
	 */
	String getName();
	
	/**
	 * Gets the field's id 
	 * @return {@link Id}
	 */
	Id getId();
	
	/**
	 * Gets whether the value of this field is empty.
	 * 
	 * @return true only if the value is null.
	 */
	boolean isNull();

	/**
	 * Gets whether the value of this field has changed.
	 * 
	 * @return true if changed
	 */
	boolean hasChanged();
	
	/**
	 * checks if the field can be read.
	 * @return true if readable
	 */
	boolean canRead();
	
	/**
	 * checks if the field can be written.
	 * @return true if writable
	 */
	boolean canWrite();
	
	/**
	 * checks if the field is encrypted
	 * @return true if encrypted
	 */
	boolean isEncrypted();
	
	/**
	 * Indicates whether a calculation for this field is queued.
	 */
	Boolean hasCalcInQueue();
	/**
	 * Gets the calculation logs for this field.
	 */
	List<TBCalcLog> getCalcLogs();
}
