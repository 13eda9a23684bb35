package com.ibm.openpages.api.service.local.workflow;

import com.ibm.openpages.api.workflow.IWFSearchInCondition;
import com.ibm.openpages.api.workflow.IWFSearchRangeCondition;
import com.ibm.openpages.api.workflow.WFConditionAttribute;
import com.ibm.openpages.api.workflow.WFSearchConditionType;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.search.RelationalOperators;
import com.openpages.sdk.search.Value;

import java.io.Serializable;
import java.util.Date;

/**
 * Search condition that matches an attribute between a low and a high value.
 */
public class WFSearchRangeConditionImpl implements IWFSearchRangeCondition, Cloneable, Serializable
{
	private static final long serialVersionUID = -5780862862718657177L;

	/**
	 * Creates an empty WFSearchRangeConditionImpl object
	 */
	public WFSearchRangeConditionImpl()
	{
		// The low and high Values start empty, so the typed setters can write into them at once.
		// The attribute stays null.
		return;
	}
	
	/**
	 * @param newAttribute the name of the attribute to search for.
	 * @param newLowValue the lowest value to search for.
	 * @param newHighValue the highest value to search for.
	 */
	public WFSearchRangeConditionImpl( WFConditionAttribute newAttribute, int newLowValue, int newHighValue )
	{
		// The field initializers have already run, so lowValue and highValue exist when the typed
		// setters write into them.
		setAttribute( newAttribute );
		setLowValue( newLowValue );
		setHighValue( newHighValue );
	}
	
	/**
	 * @param newAttribute the name of the attribute to search for.
	 * @param newLowValue the lowest value to search for.
	 * @param newHighValue the highest value to search for.
	 */
	public WFSearchRangeConditionImpl( WFConditionAttribute newAttribute, Date newLowValue, Date newHighValue )
	{
		setAttribute( newAttribute );
		setLowValue( newLowValue );
		setHighValue( newHighValue );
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
	 * @see com.ibm.openpages.api.workflow.WFSearchCriteria#createAttribute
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
	 * @param newValue the low value to search for.
	 */
	public void setLowValue( Value newValue )
	{
		// Replaces the held object. Later typed setters write into this same Value, so a Value
		// passed in here changes along with them.
		lowValue = newValue;
	}
	
	/**
	 * Overloaded function to set the low String value to search for.
	 * @param newValue the low value to search for.
	 */
	public void setLowValue( String newValue )
	{
		// Updates the current low Value in place rather than making a new one.
		lowValue.setValue( newValue );
	}
	
	/**
	 * Overloaded function to set the low int value to search for.
	 * @param newValue the low value to search for.
	 */
	public void setLowValue( int newValue )
	{
		lowValue.setValue( newValue );
	}

	/**
	 * Overloaded function to set the low double value to search for.
	 * @param newValue the low value to search for.
	 */
	public void setLowValue( double newValue )
	{
		lowValue.setValue( newValue );
	}

	/**
	 * Overloaded function to set the low Date value to search for.
	 * @param newValue the low value to search for.
	 */
	public void setLowValue( Date newValue )
	{
		lowValue.setValue( newValue );
	}

	/**
	 * Overloaded function to set the low ObjectId value to search for.
	 * @param newValue the low value to search for.
	 */
	public void setLowValue( ObjectId newValue )
	{
		lowValue.setValue( newValue );
	}

	/**
	 * Overloaded function to set the low boolean value to search for.
	 * @param newValue the low value to search for.
	 */
	public void setLowValue( boolean newValue )
	{
		lowValue.setValue( newValue );
	}
	
	/**
	 * @param newValue the high value to search for.
	 */
	public void setHighValue( Value newValue )
	{
		// Replaces the held object. Later typed setters then change this same Value.
		highValue = newValue;
	}
	
	/**
	 * Overloaded function to set the high String value to search for.
	 * @param newValue the high value to search for.
	 */
	public void setHighValue( String newValue )
	{
		// Updates the current high Value in place.
		highValue.setValue( newValue );
	}
	
	/**
	 * Overloaded function to set the high int value to search for.
	 * @param newValue the high value to search for.
	 */
	public void setHighValue( int newValue )
	{
		highValue.setValue( newValue );
	}

	/**
	 * Overloaded function to set the high double value to search for.
	 * @param newValue the high value to search for.
	 */
	public void setHighValue( double newValue )
	{
		highValue.setValue( newValue );
	}

	/**
	 * Overloaded function to set the high Date value to search for.
	 * @param newValue the high value to search for.
	 */
	public void setHighValue( Date newValue )
	{
		highValue.setValue( newValue );
	}

	/**
	 * Overloaded function to set the high ObjectId value to search for.
	 * @param newValue the high value to search for.
	 */
	public void setHighValue( ObjectId newValue )
	{
		highValue.setValue( newValue );
	}

	/**
	 * Overloaded function to set the high boolean value to search for.
	 * @param newValue the high value to search for.
	 */
	public void setHighValue( boolean newValue )
	{
		highValue.setValue( newValue );
	}
	
	/**
	 * @return the low value being searched for.
	 */
	public Value getLowValue()
	{
		// Returns the held Value itself, so calling setValue on it changes this condition.
		return lowValue;
	}
	
	/**
	 * @return the high value being searched for.
	 */
	public Value getHighValue()
	{
		return highValue;
	}
	
	/**
	 * Utility function.
	 * @return WFSearchConditionType.RangeCondition
	 */
	public WFSearchConditionType getType()
	{
		return WFSearchConditionType.RangeCondition;
	}
	
	/**
	 * Utility function.
	 * 
	 * @param object the search condition to compare.
	 * @return true if the <code>object</code> is the same.
	 */
	public boolean equals( IWFSearchInCondition object )
	{
		// The argument is cast to this class, so only a WFSearchRangeConditionImpl can be equal.
		// Anything else, or null, is not equal.
		if ( !(object instanceof WFSearchRangeConditionImpl) )
		{
			return false;
		}
		WFSearchRangeConditionImpl other = (WFSearchRangeConditionImpl)object;
		if ( attribute.equals(other.attribute) &&
				operator == other.operator &&
				lowValue.equals( other.lowValue) &&
				highValue.equals( other.highValue) )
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
		s.append( "Attribute  : " + attribute.toString() + "\n" );
		// Operator codes are 1-based, since the name is read at index operator - 1.
		s.append( "Operator   : " + RelationalOperators.OPERATOR[operator-1] + "\n" );
		s.append( "Low Value  : " + lowValue.toString() + "\n" );
		s.append( "High Value : " + highValue.toString() + "\n" );

		return s.toString();
	}
	
	/**
	 * Utility function that deep clones the WFSearchRangeConditionImpl.
	 */
	public Object clone()
	{
		WFSearchRangeConditionImpl clone = null;
		try
		{
			// Cloneable is implemented and the superclass is Object, so this call does not throw.
			clone = (WFSearchRangeConditionImpl)super.clone();
			// Both bounds are cloned, so typed setters on the copy do not write into this
			// instance's Values.
			clone.lowValue = (Value)lowValue.clone();
			clone.highValue = (Value)highValue.clone();
		}
		catch ( CloneNotSupportedException e )
		{
			e.printStackTrace();
		}
		
		return clone;
	}
	
	public IWFSearchInCondition cloneObject()
	{
		return (IWFSearchInCondition)clone();
	}

	private WFConditionAttribute attribute = null;
	private Value lowValue = new Value();
	private Value highValue = new Value();
	/**
	 * There is no setter, so every range condition has this operator code.
	 */
	private int operator = 8;
}
