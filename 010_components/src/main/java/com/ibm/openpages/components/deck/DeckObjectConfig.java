/*
 * Serializable Spring bean describing one object type on a deck: its type, title and description
 * fields, its widget list and its lifecycle settings, with null properties left out of JSON.
 */
package com.ibm.openpages.components.deck;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.springframework.stereotype.Component;

@Component
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DeckObjectConfig implements Serializable
{
	private static final long serialVersionUID = 2453482794225220002L;
	/**
	 * Created with the object and has no setter, so callers change lifecycle settings through the
	 * returned instance.
	 */
	private DeckObjectLifecycleConfig lifecycle = new DeckObjectLifecycleConfig();
	
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	private String type;
	
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	private String fieldTitle;

	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	private String fieldDesc;

	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	private List<DeckWidget> widgetList;

	public String getType()
	{
		return type;
	}

	public void setType(String type) 
	{
		this.type = type;
	}

	public String getFieldTitle()
	{
		return fieldTitle;
	}

	public void setFieldTitle(String fieldTitle) 
	{
		this.fieldTitle = fieldTitle;
	}

	public String getFieldDesc()
	{
		return fieldDesc;
	}

	public void setFieldDesc(String fieldDesc)
	{
		this.fieldDesc = fieldDesc;
	}

	public List<DeckWidget> getWidgetList()
	{
		return widgetList;
	}

	public void setWidgetList(List<DeckWidget> widgetList) 
	{
		this.widgetList = widgetList;
	}

	/**
	 * Scans widgetList in order and returns the first widget whose name equals the argument, or
	 * null when none does; widgetList and name must both be non-null, because the loop and the
	 * equals call dereference them.
	 */
	public DeckWidget getWidget(String name) {
		for (DeckWidget widget : widgetList)
		{
			if (name.equals(widget.getName())) return widget;
		}
		return null;
	}


	public DeckObjectLifecycleConfig getLifecycle()
	{
		return lifecycle;
	}
}
