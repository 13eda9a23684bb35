/*
 * Base for view nodes that hold an ordered list of fields, giving subclasses a deep-copying
 * constructor and accessors that keep the list private. Readers get a read-only view, and the list
 * writers pass in is copied, so outside code cannot change the stored list directly.
 */
package com.ibm.openpages.api.service.local.respview;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.openpages.api.respview.IRespViewField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonInclude(value = Include.NON_NULL)
@JsonAutoDetect(getterVisibility    = Visibility.NONE,
                setterVisibility    = Visibility.NONE,
                fieldVisibility     = Visibility.ANY,
                isGetterVisibility  = Visibility.NONE
               )
public abstract class RespViewFieldsContainerImpl
	extends RespViewBaseImpl
{

	private static final long serialVersionUID = 7841334002907211252L;

	protected static final String PROP_FIELDS = "fields";

	@JsonDeserialize( contentAs = RespViewFieldImpl.class )
	private List<IRespViewField> fields;

	/**
	 * Default constructor.
	 */
	public RespViewFieldsContainerImpl()
	{
		super();
	}

	/**
	 * Performs a deep copy of a {@link RespViewFieldsContainerImpl} object, copying each
	 * entry of the {@link #fields} list. For use by subclasses.
	 *
	 * @param	orig
	 * 			the {@link RespViewFieldsContainerImpl} object being copied
	 */
	public RespViewFieldsContainerImpl( RespViewFieldsContainerImpl orig )
	{
		super( orig );

		// Each entry is cast for RespViewFieldImpl's copy constructor, so every entry must be that
		// class. A null list in the original stays null here.
		if( orig.fields != null )
		{
			fields = new ArrayList<IRespViewField>( orig.fields.size() );
			for( IRespViewField field : orig.fields )
				fields.add( new RespViewFieldImpl( (RespViewFieldImpl)field ) );
		}

	}

	public List<IRespViewField> getFields()
	{
		return (fields != null) ? Collections.unmodifiableList( fields ) : null;
	}

	public void setFields( List<IRespViewField> fields )
	{
		// The change is reported before the new list is stored. The copy is shallow, so the field
		// objects themselves are shared with the caller's list.
		propertyChanged( PROP_FIELDS );

		this.fields = (fields != null) ? new ArrayList<>( fields ) : null;
	}

}
