/*
 * Holds one field rule: a type string plus its condition, controller name, comparison target,
 * field, offset, severity and a list of controllers. The type constants are grouped into state,
 * validation and picklist lists. getRuleCategory maps a rule's type onto one of those categories
 * by checking which list contains it. STRING_TYPES and NUMBER_TYPES split the validation types
 * further and share only TYPE_EQUAL.
 */
package com.ibm.openpages.api.service.local.respview;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.openpages.api.respview.IRespViewFieldRule;
import com.ibm.openpages.api.respview.IRespViewFieldRuleController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jackson reads and writes the private fields directly and ignores getters and setters, so a
 * derived value such as getRuleCategory never appears in the JSON; null fields are left out.
 */
@JsonInclude(value = Include.NON_NULL)
@JsonAutoDetect(getterVisibility    = Visibility.NONE,
                setterVisibility    = Visibility.NONE,
                fieldVisibility     = Visibility.ANY,
                isGetterVisibility  = Visibility.NONE
               )
public class RespViewFieldRuleImpl extends RespViewBaseImpl implements IRespViewFieldRule, Serializable {
	private static final long serialVersionUID = 5725281358523587906L;

	private String                            type;
	private String                            condition;
	private String                            controllerName;
	private String                            compareTo;
	private String                            field;
	private String                            offset;
	private String                            severity;		
	/**
	 * The element type is an interface, so Jackson needs this hint to build each controller as a
	 * RespViewFieldRuleControllerImpl.
	 */
	@JsonDeserialize( contentAs = RespViewFieldRuleControllerImpl.class )
	private List<IRespViewFieldRuleController> controllers;


	
	public static final String TYPE_VISIBLE    = "visible";
	public static final String TYPE_HIDDEN     = "hidden";
	public static final String TYPE_EDITABLE   = "editable";
	public static final String TYPE_READONLY   = "readOnly";
	public static final String TYPE_REQUIRED   = "required";
	public static final String TYPE_PICKLIST   = "picklist";
	
	public static final String TYPE_EQUAL        = "equal";
	public static final String TYPE_GREATER      = "greater";
	public static final String TYPE_GREATEREQUAL = "greaterEqual";
	public static final String TYPE_LESS         = "less";
	public static final String TYPE_LESSEQUAL    = "lessEqual";
	public static final String TYPE_MINLENGTH    = "minLength";
	public static final String TYPE_MAXLENGTH    = "maxLength";
	public static final String TYPE_PATTERN      = "pattern";

	public static final String CATEGORY_STATE       =  "state";
	public static final String CATEGORY_VALIDATION  =  "validation";
	public static final String CATEGORY_PICKLIST    =  "picklist";
	
	/**
	 * The three category lists are disjoint, with five state types, eight validation types and one
	 * picklist type, so each known type falls in exactly one category.
	 */
	public static List<String> VALIDATION_TYPES = new ArrayList<String>(Arrays.asList(TYPE_EQUAL, 
			TYPE_GREATER, 
			TYPE_GREATEREQUAL, 
			TYPE_LESS,
			TYPE_LESSEQUAL,
			TYPE_MINLENGTH,
			TYPE_MAXLENGTH,
			TYPE_PATTERN));
	
	public static List<String> STATE_TYPES = new ArrayList<String>(Arrays.asList(TYPE_VISIBLE, 
			TYPE_HIDDEN,
			TYPE_EDITABLE,
			TYPE_READONLY,
			TYPE_REQUIRED));
	
	public static List<String> PICKLIST_TYPES = new ArrayList<String>(Arrays.asList(TYPE_PICKLIST));
	
	/**
	 * Together with NUMBER_TYPES this covers all eight validation types, and TYPE_EQUAL is the
	 * only type in both lists.
	 */
	public static List<String> STRING_TYPES = new ArrayList<String>(Arrays.asList(TYPE_EQUAL,
			TYPE_MINLENGTH,
			TYPE_MAXLENGTH,
			TYPE_PATTERN));
	
	public static List<String> NUMBER_TYPES = new ArrayList<String>(Arrays.asList(TYPE_EQUAL,
			TYPE_GREATER,
			TYPE_GREATEREQUAL,
			TYPE_LESS,
			TYPE_LESSEQUAL));

	public RespViewFieldRuleImpl() 
	{

	}
	
	/**
	 * Sets only the type, condition, controller name and controllers, so compareTo, field, offset
	 * and severity stay null until their setters run. The controllers list is kept by reference,
	 * so later changes the caller makes to it show in this rule.
	 */
	public RespViewFieldRuleImpl( String type, 
			String condition,
			String controllerName,
			List<IRespViewFieldRuleController> controllers)
	{
		this.type          = type;
		this.condition     = condition != null ? condition : null;
		this.controllerName = controllerName != null ? controllerName : null;
		this.controllers    = controllers != null ? controllers : null;
	}

	@Override
	public String getType()
	{
		return type;
	}

	@Override
	public void setType(String type)
	{
		this.type = type;
	}

	@Override
	public String getControllerName() 
	{
		return controllerName;
	}

	@Override
	public void setControllerName(String controllerName) 
	{
		this.controllerName = controllerName;
	}
	
	@Override
	public String getCompareTo() 
	{
		return compareTo;
	}

	@Override
	public void setCompareTo(String compareTo) 
	{
		this.compareTo = compareTo;
	}

	@Override
	public String getField() 
	{
		return field;
	}

	@Override
	public void setField(String field) 
	{
		this.field = field;
	}
	
	@Override
	public String getCondition()
	{
		return condition;
	}

	@Override
	public void setCondition(String condition)
	{
		this.condition = condition;
	}

	/**
	 * Returns the stored list itself rather than a copy or a read-only view, so changes made
	 * through it alter this rule.
	 */
	@Override
	public List<IRespViewFieldRuleController> getControllers()
	{
		return controllers;
	}

	@Override
	public void setControllers(List<IRespViewFieldRuleController> controllers)
	{
		this.controllers = controllers;		
	}

	@Override
	public String getOffset() 
	{
		return offset;
	}

	@Override
	public void setOffset(String offset) 
	{
		this.offset = offset;
	}

	@Override
	public String getSeverity() 
	{
		return severity;
	}

	@Override
	public void setSeverity(String severity) 
	{
		this.severity = severity;
	}

	/**
	 * Checks state, then validation, then picklist membership. For example, "greaterEqual" is not
	 * a state type but is a validation type, giving "validation". A null or unrecognised type
	 * matches no list and yields an empty string, not null.
	 */
	@Override
	public String getRuleCategory() {
		if (STATE_TYPES.contains(this.getType())) {
			return CATEGORY_STATE;
		} else if (VALIDATION_TYPES.contains(this.getType())) {
			return CATEGORY_VALIDATION;
		} else if (PICKLIST_TYPES.contains(this.getType())) {
			return CATEGORY_PICKLIST;
		} else {
			return "";
		}
	}

	/**
	 * Rules have no name of their own, so this always returns null.
	 */
	@Override
	public String getName() {
		return null;
	}

}
