/*
 * Holds one search condition for workflow searches: an attribute, a 1-based relational operator
 * code, a value and a case-insensitivity flag. The typed constructors and setters write into one
 * Value object held in the value field, and the typed getters read back from it. setValue(Object)
 * sends a boxed number, Boolean, String or Date argument to the matching typed setter. clone
 * copies the fields and also clones the Value, so the copy's value can change without touching the
 * original.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.ibm.openpages.api.workflow.IWFSearchSimpleCondition;
import com.ibm.openpages.api.workflow.WFConditionAttribute;
import com.ibm.openpages.api.workflow.WFSearchConditionType;
import com.openpages.sdk.search.RelationalOperators;
import com.openpages.sdk.search.Value;

import java.io.Serializable;
import java.util.Date;

public class WFSearchSimpleConditionImpl implements IWFSearchSimpleCondition, Cloneable, Serializable {

  private static final long serialVersionUID = -1686467597272028223L;

  /** 
   * Create an empty Search Simple Condition.
   */
  public WFSearchSimpleConditionImpl() {
    value = new Value();
  }

  /** 
   * Create the simple condition using the given parameters.
   * @param newAttribute - the attribute to be used in the condition
   * @param newOperator - the operator to be used in the condition
   * @param newValue - the value to be used in the condition
   */    
  public WFSearchSimpleConditionImpl(WFConditionAttribute newAttribute, int newOperator, Value newValue) {    
    setAttributeAndOp(newAttribute, newOperator);
    // Stores the caller's Value by reference, so later typed setValue calls on this condition
    // change that same object; a null here makes the typed setters and getters throw
    // NullPointerException.
    value = newValue;
  }

  /**
   * The field initializer runs before this body, so value already holds a new Value when setValue
   * is called.
   */
  public WFSearchSimpleConditionImpl(WFConditionAttribute newAttribute, int newOperator, String newValue) {    
    setAttributeAndOp(newAttribute, newOperator);
    value.setValue(newValue);
  }

  public WFSearchSimpleConditionImpl(WFConditionAttribute newAttribute, int newOperator, int newValue) {    
    setAttributeAndOp(newAttribute, newOperator);
    value.setValue(newValue);
  }

  public WFSearchSimpleConditionImpl(WFConditionAttribute newAttribute, int newOperator, double newValue) {    
    setAttributeAndOp(newAttribute, newOperator);
    value.setValue(newValue);
  }

  public WFSearchSimpleConditionImpl(WFConditionAttribute newAttribute, int newOperator, boolean newValue) {    
    setAttributeAndOp(newAttribute, newOperator);
    value.setValue(newValue);
  }

  public WFSearchSimpleConditionImpl(WFConditionAttribute newAttribute, int newOperator, Date newValue) {    
    setAttributeAndOp(newAttribute, newOperator);
    value.setValue(newValue);
  }


  private void setAttributeAndOp(WFConditionAttribute newAttribute, int newOperator) {
    attribute = newAttribute;
    operator = newOperator;
  }

  public void setAttribute(WFConditionAttribute newAttribute) {
    attribute = newAttribute;
  }

  @Override
  public WFConditionAttribute getAttribute() {
    return attribute;
  }

  public void setOperator(int newOperator) {
    operator = newOperator;
  }

  @Override
  public int getOperator() {
    return operator;
  }

  public void setValue(Value newValue) {
    value = newValue;
  }

  public void setValue(String newValue) {
    value.setValue(newValue);
  }
  
  public void setValue(int newValue) {
    value.setValue(newValue);
  }
  
  /**
   * Unboxes the Integer, so a null argument throws NullPointerException.
   */
  public void setValue(Integer newValue) {
    value.setValue(newValue.intValue());
  }
  
  public void setIntValue(int newValue) {
    value.setValue(newValue);
  }
  
  public void setValue(double newValue) {
    value.setValue(newValue);
  }
  
  public void setValue(Date newValue) {
    value.setValue(newValue);
  }
  
  public void setValue(boolean newValue) {
    value.setValue(newValue);
  }
  
  /**
   * Picks the typed setter by runtime class: Integer goes through setValue(Integer), while Double
   * and Boolean are unboxed first. Any other class, such as Long or Float, and null throw
   * RuntimeException naming the class or null.
   */
  public void setValue(Object value) {                                     
    if (value instanceof String) {
        setValue((String)value);
    } else if (value instanceof Date) {
        setValue((Date)value);
    } else if (value instanceof Integer){
        setValue((Integer)value);
    } else if (value instanceof Double) {
        setValue(((Double)value).doubleValue());
    } else if (value instanceof Boolean) {
        setValue(((Boolean)value).booleanValue());
    } else {
        throw new RuntimeException("Unknown type of value: " + (value == null?null:value.getClass().getName()));
    }
  }
  
  @Override
  public String getStringValue() {
    return value.getStringValue();    
  }
  
  @Override
  public int getIntValue() {
    return value.getIntValue();    
  }
  
  public double getFloatValue() {
    return value.getFloatValue();    
  }
  
  @Override
  public Date getDateValue() {
    return value.getDateValue();    
  }
  
  public boolean getBooleanValue() {
    return value.getBooleanValue();    
  }
  
  public Value getValue() {
    return value;
  }
  
  @Override
  public WFSearchConditionType getType() {
    return WFSearchConditionType.SimpleCondition;    
  }

  public boolean getCompareAsCaseInsensitive() {
    return compareAsCaseInsensitive;
  }

  public void setCompareAsCaseInsensitive(boolean compareAsCaseInsensitive) {
    this.compareAsCaseInsensitive = compareAsCaseInsensitive;
  }

  /** 
   * Do equality comparison on attribute, operator and value.
   */
  public boolean equals(WFSearchSimpleConditionImpl object) {
    WFSearchSimpleConditionImpl other = object;
        
    if (attribute.equals(other.attribute) && 
        operator == other.operator &&
        value.equals(other.value))
      return true;
    return false;
  }
  
  @Override
  public String toString() {
      StringBuffer s = new StringBuffer();
    s.append(super.toString()).append("\n");
    s.append("Attribute : ").append(attribute.toString()).append("\n");
    // The operator code is 1-based: the default 1 reads OPERATOR[0], and 0 or a code past the
    // array length throws ArrayIndexOutOfBoundsException.
    s.append("Operator : ").append(RelationalOperators.OPERATOR[operator - 1]).append("\n");
    s.append("Value : ").append(value.toString()).append("\n");
    s.append("Compare as Case Insensitive : ").append(compareAsCaseInsensitive).append("\n");
    return s.toString();    
  }
  
  @Override
  public Object clone() {
    // super.clone copies attribute, operator and the flag as they are, so the copy shares the
    // attribute reference; if cloning fails the trace is printed and null is returned.
    WFSearchSimpleConditionImpl clone = null;
    try {
      clone = (WFSearchSimpleConditionImpl) super.clone();
      clone.value = (Value) value.clone();
    } catch (CloneNotSupportedException e) {
        e.printStackTrace();
    }
    
    return clone;

  }
  
  public WFSearchSimpleConditionImpl cloneObject() {
    return (WFSearchSimpleConditionImpl)clone();
  }
  
  private WFConditionAttribute attribute = null;
  /**
   * Starts at 1 because toString subtracts one to index RelationalOperators.OPERATOR.
   */
  private int operator = 1;
  private Value value = new Value();
  private boolean compareAsCaseInsensitive = false;
  
  
}
