package com.ibm.openpages.api.service.local.workflow;

import com.ibm.openpages.api.workflow.IWFSearchCondition;
import com.ibm.openpages.api.workflow.IWFSearchInCondition;
import com.ibm.openpages.api.workflow.WFConditionAttribute;
import com.ibm.openpages.api.workflow.WFSearchConditionType;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.search.RelationalOperators;
import com.openpages.sdk.search.Value;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Search condition that matches an attribute against a list of values.
 */
public class WFSearchInConditionImpl implements IWFSearchInCondition, Cloneable, Serializable 
{
	private static final long serialVersionUID = 1395976267334349792L;
	
	/**
	 * Creates an empty WFSearchInCondition object
	 */
	public WFSearchInConditionImpl()
	{
		// The attribute stays null. toString and equals read it, so set an attribute before
		// calling either.
		return;
	}
	
	/**
	 * @param newAttribute the name of the object attribute to search for.
	 * @see com.ibm.openpages.api.workflow.WFSearchCriteria#createAttribute
	 */
	public WFSearchInConditionImpl( WFConditionAttribute newAttribute )
	{
		attribute = newAttribute;
	}
	
	/**
	 * @param newAttribute the name of the object attribute to search for.
	 * @see com.ibm.openpages.api.workflow.WFSearchCriteria#createAttribute
	 */
	public void setAttribute( WFConditionAttribute newAttribute )
	{
		attribute = newAttribute;
	}
	
	/**
	 * @return the name of the object attribute being searched for.
	 */
	public WFConditionAttribute getAttribute()
	{
		return attribute;
	}
	
	/**
	 * @return the operator code of this condition.
	 */
	public int getOperator()
	{
		return operator;
	}
	
	/**
	 * Adds a value to the list of Values to search for. 
	 * @param newValue the new value to search for.
	 */
	public void addValue( Value newValue )
	{
		// Values keep their insertion order and duplicates are allowed. equals compares the lists
		// in order, so the same values in a different order do not match.
		values.add( newValue );
	}
	
	/**
	 * Overloaded function to add a String value to the list of Values to search for.
	 * @param newValue the new value to search for.
	 */
	public void addValue( String newValue )
	{
		values.add( new Value(newValue) );
	}
	
	/**
	 * Overloaded function to add a int value to the list of Values to search for.
	 * @param newValue the new value to search for.
	 */
	public void addValue( int newValue )
	{
		values.add( new Value(newValue) );
	}

	/**
	 * Overloaded function to add a double value to the list of Values to search for.
	 * @param newValue the new value to search for.
	 */
	public void addValue( double newValue )
	{
		values.add( new Value(newValue) );
	}

	/**
	 * Overloaded function to add a Date value to the list of Values to search for.
	 * @param newValue the new value to search for.
	 */
	public void addValue( Date newValue )
	{
		values.add( new Value(newValue) );
	}

	/**
	 * Overloaded function to add a ObjectId value to the list of Values to search for.
	 * @param newValue the new value to search for.
	 */
	public void addValue( ObjectId newValue )
	{
		values.add( new Value(newValue) );
	}

	/**
	 * Overloaded function to add a boolean value to the list of Values to search for.
	 * @param newValue the new value to search for.
	 */
	public void addValue( boolean newValue )
	{
		values.add( new Value(newValue) );
	}
	
	/**
	 * @return list of values to search for.
	 */
	public List<Value> getValues()
	{
		// Returns the live list, so any change made through it changes this condition.
		return values;
	}
	
	/**
	 * Utility function.
	 * @return WFSearchConditionType.InCondition
	 */
	public WFSearchConditionType getType()
	{
		return WFSearchConditionType.InCondition;
	}
	
	/**
	 * Utility function.
	 * 
	 * @param object the search condition to compare.
	 * @return true if the <code>object</code> is the same.
	 */
	public boolean equals( IWFSearchCondition object )
	{
		// The argument is cast to this class, so it must be a WFSearchInConditionImpl. Anything
		// else, or null, is not equal.
		if ( !(object instanceof WFSearchInConditionImpl) )
		{
			return false;
		}
		WFSearchInConditionImpl other = (WFSearchInConditionImpl)object;
		if ( attribute.equals(other.attribute) &&
				operator == other.operator &&
				values.equals( other.values) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public String toString()
	{
		StringBuffer s = new StringBuffer();
		s.append( super.toString() );
		s.append( "Attribute : " ).append( attribute.toString()).append( "\n" );
		// Operator codes are 1-based, since the name is read at index operator - 1.
		s.append( "Operator : " ).append( RelationalOperators.OPERATOR[operator-1]).append( "\n" );
		s.append( "Value : " ).append( values.toString()).append( "\n" );

		return s.toString();
	}
	
	/**
	 * Utility function deep clone the WFSearchInConditionImpl.
	 */
	public Object clone()
	{		
		WFSearchInConditionImpl clone = null;
		try
		{
			// The class implements Cloneable and extends Object directly, so this call does not
			// throw. It copies fields shallowly, which is why the list is rebuilt below.
			clone = (WFSearchInConditionImpl)super.clone();
			//need a deep copy of the values.
			clone.values = new ArrayList<Value>();
			for ( int i = 0; i < values.size(); i++ )
			{
				Value value = values.get(i);
				// Each Value is cloned, so changing a value in the copy leaves this instance
				// alone.
				clone.values.add( (Value)value.clone() );
			}
		}
		catch ( CloneNotSupportedException e )
		{
			e.printStackTrace();
		}
		
		return clone;
	}

	public IWFSearchCondition cloneObject()
	{
		return (IWFSearchCondition)clone();
	}

	/**
	 * Field initializers run before any constructor body, so the values list exists even after the
	 * empty constructor.
	 */
	private WFConditionAttribute attribute = null;
	/**
	 * There is no setter, so every instance has this operator code, and equals still compares it.
	 */
	private int operator = 9;
	private List<Value> values = new ArrayList<Value>();
}
