package com.ibm.openpages.api.query;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.DataType;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The value of a parameter in a {@link IQuery}.
 * 
 * @see IQuery#bindParameter(int, ParameterValue)
 */
public class ParameterValue
{
	/**
	 * Used only by toString for DATE_TYPE values, so the rendered literal keeps the calendar day
	 * and drops the time of day.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * Never null once a setter succeeds, because every setter rejects null before storing.
	 */
	private Object value;
	/**
	 * Always assigned together with value by the same setter; each getter checks this tag, not the
	 * runtime class of value.
	 */
	private DataType dataType;
	
	/**
	 * Constructs a new ParameterValue with the specified boolean value.
	 * 
	 * @param value The parameter value.
	 */
	public ParameterValue( Boolean value )
	{
		setBooleanValue( value );
	}
	
	/**
	 * Constructs a new ParameterValue with the specified date value.
	 * 
	 * @param value The parameter value.
	 */
	public ParameterValue( Date value )
	{
		setDateValue( value );
	}
	
	/**
	 * Constructs a new ParameterValue with the specified integer value.
	 * 
	 * @param value The parameter value.
	 */
	public ParameterValue( Integer value )
	{
		setIntegerValue( value );
	}
	
	/**
	 * Constructs a new ParameterValue with the specified String value.
	 * 
	 * @param value The parameter value.
	 */
	public ParameterValue( String value )
	{
		setStringValue( value );
	}
	
	/**
	 * Constructs a new ParameterValue with the specified Double value as currency data.
	 * In order to create a parameter with floating-point data, use 
	 * {@link #ParameterValue(Double, boolean)} or use {@link #setFloatValue(Double)}
	 * 
	 * @param value The parameter value.
	 */
	public ParameterValue( Double value )
	{
		// A lone Double is treated as currency, not float; pass false to the two-argument
		// constructor to get FLOAT_TYPE.
		setCurrencyValue( value );
	}
	
	/**
	 * Constructs a new ParameterValue with the specified Double value.
	 * 
	 * @param value The parameter value.
	 * @param isCurrency	True for currency data, false for float
	 */
	public ParameterValue( Double value, boolean isCurrency )
	{
		if( isCurrency )
		{
			setCurrencyValue( value );
		}
		else
		{
			setFloatValue( value );
		}
	}
	
	/**
	 * @return the data type of the parameter.
	 */
	public DataType getDataType()
	{
		return dataType;
	}
	
	/**
	 *	@return the Boolean value of this parameter. This parameter must be of type {@link DataType#BOOLEAN_TYPE}.
	 */
	public Boolean getBooleanValue()
	{
		// The check is on the tag, so getFloatValue fails on a currency value even though both
		// hold a Double.
		Check.checkArgument( dataType == DataType.BOOLEAN_TYPE, "The value is not of DataType.BOOLEAN_TYPE." );
		return (Boolean) value;
	}

	/**
	 * Sets the value of this Parameter to type {@link DataType#BOOLEAN_TYPE}.
	 * 
	 * @param value The parameter value. Must not be null.
	 */
	public void setBooleanValue( Boolean value )
	{
		// Rejecting null before touching the fields leaves the previous type and value in place
		// when the call fails.
		Check.checkNotNull( value, "value cannot be null" );
		dataType = DataType.BOOLEAN_TYPE;
		this.value = value;
	}
	
	/**
	 * @return the Date value of this parameter. This parameter must be of type {@link DataType#DATE_TYPE}.
	 * 
	 */
	public Date getDateValue()
	{
		Check.checkArgument( dataType == DataType.DATE_TYPE, "The value is not of DataType.DATE_TYPE." );
		return (Date) value;
	}

	/**
	 * Sets the value of this Parameter to type {@link DataType#DATE_TYPE}.
	 * 
	 * @param value The parameter value. Must not be null.
	 */
	public void setDateValue( Date value )
	{
		Check.checkNotNull( value, "value cannot be null" );
		dataType = DataType.DATE_TYPE;
		this.value = value;
	}
	
	/**
	 * @return the Double value of this parameter. This parameter must be of type {@link DataType#FLOAT_TYPE}.
	 */
	public Double getFloatValue()
	{
		Check.checkArgument( dataType == DataType.FLOAT_TYPE, "The value is not of DataType.FLOAT_TYPE." );
		return (Double) value;
	}
	
	/**
	 * Sets the value of this Parameter to type {@link DataType#FLOAT_TYPE}.
	 * 
	 * @param value The parameter value. Must not be null.
	 */
	public void setFloatValue( Double value )
	{
		Check.checkNotNull( value, "value cannot be null" );
		dataType = DataType.FLOAT_TYPE;
		this.value = value;
	}
	
	/**
	 * @return the integer value of this parameter. This parameter must be of type {@link DataType#INTEGER_TYPE}.
	 * 
	 */
	public Integer getIntegerValue()
	{
		Check.checkArgument( dataType == DataType.INTEGER_TYPE, "The value is not of DataType.INTEGER_TYPE." );
		return (Integer) value;
	}

	/**
	 * Sets the value of this Parameter to type {@link DataType#INTEGER_TYPE}.
	 * 
	 * @param value The parameter value. Must not be null.
	 */
	public void setIntegerValue( Integer value )
	{
		Check.checkNotNull( value, "value cannot be null" );
		dataType = DataType.INTEGER_TYPE;
		this.value = value;
	}
	
	/**
	 * @return the String value of this parameter. This parameter must be of type {@link DataType#STRING_TYPE}.
	 * 
	 */
	public String getStringValue()
	{
		Check.checkArgument( dataType == DataType.STRING_TYPE, "The value is not of DataType.STRING_TYPE." );
		return (String) value;
	}

	/**
	 * Sets the value of this Parameter to type {@link DataType#STRING_TYPE}.
	 * 
	 * @param value The parameter value. Must not be null.
	 */
	public void setStringValue( String value )
	{
		Check.checkNotNull( value, "value cannot be null" );
		dataType = DataType.STRING_TYPE;
		this.value = value;
	}

	/**
	 * @return the Double value of this parameter. This parameter must be of type {@link DataType#CURRENCY_TYPE}.
	 * 
	 */
	public Double getCurrencyValue()
	{
		Check.checkArgument( dataType == DataType.CURRENCY_TYPE, "The value is not of DataType.CURRENCY_TYPE." );
		return (Double) value;
	}

	/**
	 * Sets the value of this Parameter to type {@link DataType#CURRENCY_TYPE}.
	 * 
	 * @param value The parameter value. Must not be null.
	 */
	public void setCurrencyValue( Double value )
	{
		Check.checkNotNull( value, "value cannot be null" );
		dataType = DataType.CURRENCY_TYPE;
		this.value = value;
	}



	@Override
	public String toString()
	{
		// Renders the value as a query literal: booleans and numbers bare, strings in single
		// quotes, dates as DATE 'yyyy-MM-dd'.
		switch ( dataType )
		{
			case BOOLEAN_TYPE:
			case FLOAT_TYPE:
			case INTEGER_TYPE:
			case CURRENCY_TYPE:
				return value.toString();

			case DATE_TYPE:
				// SimpleDateFormat is not thread-safe, so a fresh instance per call avoids sharing
				// one; it formats in the default time zone.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat( DATE_FORMAT );
				return "DATE '" + simpleDateFormat.format( value ) + "'";
			
			case STRING_TYPE:
				return "\'" + ( (String) value ).replace( "'", "''" ) + "\'";
			
			// Reached only for a DataType that none of the setters here assigns.
			default:
				throw new OpenPagesException( "Invalid data type." );
		}
	}
}
