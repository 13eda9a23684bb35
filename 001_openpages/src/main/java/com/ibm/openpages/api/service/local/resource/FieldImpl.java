/*
 * Base class for typed fields. It holds the field definition, which supplies the data type, name,
 * id and read-only status, plus read, write, encryption and calculation state copied from an SDK
 * property. Subclasses call setChanged when a value is edited and isReadOnly to guard their
 * setters; nothing here clears the changed flag.
 */
package com.ibm.openpages.api.service.local.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.ErrorCode;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.rule.TBCalcLog;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.repository.Property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public abstract class FieldImpl implements IField {
	private final IFieldDefinition fieldDefinition;

	private boolean hasChanged = false;

	/**
	 * These defaults apply when the field is built without a property or with a null one:
	 * readable, writable, not encrypted, with null calculation state.
	 */
	private boolean canRead = true;
	private boolean canWrite = true;
	private boolean encrypted = false;
	private Boolean  hasCalcInQueue;
	private List<TBCalcLog> calcLogs;

	FieldImpl(IFieldDefinition fieldDefinition) {
		Check.checkNotNull(fieldDefinition, "fieldDefinition cannot be null.");

		this.fieldDefinition = fieldDefinition;
	}

	FieldImpl(IFieldDefinition fieldDefinition, Property sdkProperty) {
		this(fieldDefinition);
		if (sdkProperty != null) {
			this.canRead   = sdkProperty.getCanRead();
			this.canWrite  = sdkProperty.getCanWrite();
			this.encrypted = sdkProperty.isEncrypted();
			this.hasCalcInQueue = sdkProperty.getHasCalcInQueue();
			if ( sdkProperty.getCalcLogs() !=null ) {
				// Each SDK calc log becomes a TBCalcLog holding the converted calc id and an
				// OpenPagesException built from the error id and params. A null list stays null.
				this.calcLogs = sdkProperty.getCalcLogs().stream()
						.map(item -> new TBCalcLog(Helper.convert(item.getCalcId()),
												   new OpenPagesException(new ErrorCode(item.getErrorId().getId()), item.getErrorParams())) )
						.collect(Collectors.toList());
			}
		}
	}

	@Override
	public IFieldDefinition getFieldDefinition() {
		return fieldDefinition;
	}

	@Override
	public DataType getDataType() {
		return fieldDefinition.getDataType();
	}

	@Override
	public String getName() {
		return fieldDefinition.getName();
	}

	@Override
	public Id getId() {
		return fieldDefinition.getId();
	}

	@Override
	public boolean hasChanged() {
		return hasChanged;
	}

	@Override
	public boolean canRead() {
		return canRead;
	}

	@Override
	public boolean canWrite() {
		return canWrite;
	}

	@Override
	public boolean isEncrypted() {
		return encrypted;
	}

	protected void setChanged() {
		hasChanged = true;
	}

	/**
	 * Comes from the definition, whereas canWrite comes from the property.
	 */
	protected boolean isReadOnly() {
		return fieldDefinition.isReadOnly();
	}

	@Override
	public Boolean hasCalcInQueue() {
		return this.hasCalcInQueue;
	}

	@Override
	public List<TBCalcLog> getCalcLogs() {
		// A read-only view, or null when no logs are set.
		return this.calcLogs != null ? Collections.unmodifiableList(calcLogs) : null;
	}

	public void setCalcLogs(List<TBCalcLog> calcLogs) {
		// Copies the list, so the caller's later changes do not show. The field is not marked
		// changed.
		this.calcLogs = calcLogs != null ? new ArrayList<>(calcLogs) : null;
	}

	public void setHasCalcInQueue( Boolean hasCalcInQueue ) {
		this.hasCalcInQueue = hasCalcInQueue;
	}
}
