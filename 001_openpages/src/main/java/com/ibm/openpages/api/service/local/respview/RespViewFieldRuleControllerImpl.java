package com.ibm.openpages.api.service.local.respview;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.ibm.openpages.api.respview.IRespViewFieldRuleController;

import java.io.Serializable;

/**
 * One controlling field of a field rule and the value or values it must hold. Jackson reads and
 * writes the two fields; the values stay whatever JSON gave them (a string, a number or a list).
 */
@JsonInclude(value = Include.NON_NULL)
@JsonAutoDetect(getterVisibility    = Visibility.NONE,
                setterVisibility    = Visibility.NONE,
                fieldVisibility     = Visibility.ANY,
                isGetterVisibility  = Visibility.NONE
               )
public class RespViewFieldRuleControllerImpl implements IRespViewFieldRuleController, Serializable
{
	private static final long serialVersionUID = 2684003914565318722L;

	private String name;
	private Object values;

	/**
	 * No-arg constructor for Jackson
	 */
	public RespViewFieldRuleControllerImpl()
	{
	}

	public RespViewFieldRuleControllerImpl(String name, Object values)
	{
		this.name = name;
		this.values = values;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void setName(String controllerName)
	{
		this.name = controllerName;
	}

	@Override
	public Object getValues()
	{
		return values;
	}

	@Override
	public void setValues(Object values)
	{
		this.values = values;
	}
}
