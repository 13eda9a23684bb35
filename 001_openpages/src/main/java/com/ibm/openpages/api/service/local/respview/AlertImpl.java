package com.ibm.openpages.api.service.local.respview;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.io.Serializable;

/**
 * One validation finding on a view: its type (ValidationVisitor.ALERT_TYPE_INFO or
 * ALERT_TYPE_WARNING) and its message. Jackson reads and writes the two fields.
 */
@JsonInclude(value = Include.NON_NULL)
@JsonAutoDetect(getterVisibility    = Visibility.NONE,
                setterVisibility    = Visibility.NONE,
                fieldVisibility     = Visibility.ANY,
                isGetterVisibility  = Visibility.NONE
               )
public class AlertImpl implements Serializable
{
	private static final long serialVersionUID = -6120471536845139733L;

	private String type;
	private String message;

	/**
	 * No-arg constructor for Jackson
	 */
	public AlertImpl()
	{
	}

	public AlertImpl(String type, String message)
	{
		this.type = type;
		this.message = message;
	}

	public String getType()
	{
		return type;
	}

	public String getMessage()
	{
		return message;
	}
}
