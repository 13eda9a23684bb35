/*
 * A string-valued field that holds its value in memory. Construction accepts only the data types
 * listed in checkType and rejects any other. setValue refuses read-only fields and marks the field
 * changed.
 */
package com.ibm.openpages.api.service.local.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.resource.IStringField;
import com.openpages.sdk.repository.Property;

/**
 * Implementation of {@link IStringField}.
 *
 */
public class StringFieldImpl extends FieldImpl implements IStringField 
{	
	/**
	 * Data value of the field.
	 */
	private String value;
	/**
	 * Constructor.
	 */
	public StringFieldImpl( final IFieldDefinition fieldDefinition,
							final String value ) 
	{
		super( fieldDefinition );
		// The check runs after super, so getDataType can read the type from the field definition;
		// any type outside checkType's list throws here.
		Check.checkArgument( checkType( getDataType() ), "invalid datatype." ); 
		
		this.value = value;
	}

	/**
	 * Constructor.
	 */
	public StringFieldImpl( final IFieldDefinition fieldDefinition,
							final String value,
							final Property property ) 
	{
		super( fieldDefinition, property );
		Check.checkArgument( checkType( getDataType() ), "invalid datatype." ); 
		
		this.value = value;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.resource.IStringField#isNull()
	 */
	@Override
	public boolean isNull() 
	{
		// An empty string is not null here; only a missing value counts.
		return ( value == null );
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.resource.IStringField#getValue()
	 */
	@Override
	public String getValue() 
	{
		return value;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.resource.IStringField#setValue(java.lang.String)
	 */
	@Override
	public void setValue( final String value )
	{
		// The read-only check comes before the assignment, so a rejected call leaves the value and
		// the changed flag untouched.
		Check.checkArgument( !isReadOnly(), "Cannot modify field.  IField is readOnly." );
		
		this.value = value;
		
		// The field is marked changed even when the new value equals the old one.
		setChanged();
	}

	/**
	 * Checks DataType value is valid for this class.
	 * true if dataType is valid.
	 */
	private boolean checkType( final DataType dataType )
	{
		// Any data type not listed falls to default and fails the constructor check.
		switch( dataType )
		{
			case STRING_TYPE:
			case MEDIUM_STRING_TYPE:
			case LARGE_STRING_TYPE:
			case UNLIMITED_STRING_TYPE:
			case REPORT_TYPE:
			case COMPUTED_FIELD_TYPE:
			case CLASSIFIER_TYPE:
				return true;
			default:
				return false;
		}
	}
}
