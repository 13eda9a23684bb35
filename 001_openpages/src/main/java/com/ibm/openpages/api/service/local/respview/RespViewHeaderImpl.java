/*
 * Holds a view header: the inherited field list plus a separate list of action fields, and the
 * copy constructor deep-copies both. accept visits the ordinary fields first and the action fields
 * second, checks before each one whether the visitor is done, and calls visitHeader last.
 */
package com.ibm.openpages.api.service.local.respview;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.openpages.api.respview.IRespViewField;
import com.ibm.openpages.api.respview.IRespViewHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonInclude(value = Include.NON_NULL)
@JsonAutoDetect(getterVisibility    = Visibility.NONE,
                setterVisibility    = Visibility.NONE,
                fieldVisibility     = Visibility.ANY,
                isGetterVisibility  = Visibility.NONE
               )
public class RespViewHeaderImpl
	extends RespViewFieldsContainerImpl
	implements IRespViewHeader
{

	private static final long serialVersionUID = 2396919811109304184L;

	protected static final String PROP_ACTION_FIELDS = "actionFields";

	/**
	 * Lets Jackson build each action field as a RespViewFieldImpl.
	 */
	@JsonDeserialize( contentAs = RespViewFieldImpl.class )
	private List<IRespViewField> actionFields;

	/**
	 * Default constructor, just default.
	 */
	public RespViewHeaderImpl()
	{
		super();
	}

	/**
	 * Performs a deep copy of a {@link RespViewHeaderImpl} object.
	 *
	 * @param orig
	 *            the {@link RespViewHeaderImpl} object being copied
	 */
	public RespViewHeaderImpl( RespViewHeaderImpl orig )
	{
		super( orig );

		// Each action field is copied through RespViewFieldImpl's copy constructor, so every entry
		// must be that class. A null list stays null.
		if( orig.actionFields != null )
		{
			actionFields = new ArrayList<IRespViewField>( orig.actionFields.size() );
			for( IRespViewField actionField : orig.actionFields )
				actionFields.add( new RespViewFieldImpl( (RespViewFieldImpl)actionField ) );
		}
	}

	@Override
	public List<IRespViewField> getActionFields()
	{
		return actionFields != null ? Collections.unmodifiableList( actionFields ) : null;
	}

	@Override
	public void setActionFields( List<IRespViewField> actionFields )
	{
		// Reports the change and then stores a shallow copy, and the read-only getter keeps
		// callers from changing the stored list.
		propertyChanged( PROP_ACTION_FIELDS );
		this.actionFields = (actionFields != null) ? new ArrayList<>( actionFields ) : null;
	}
	
	/**
	 * The node is on the segment stack for the whole walk and is popped in finally. If the visitor
	 * is done after the second of three fields, the third field and all action fields are skipped,
	 * but visitHeader still runs.
	 */
	protected void accept( AbstractRespViewNodeVisitor visitor )
	{
		visitor.segments.push( this );
		try
		{
			visitor.preVisitHeader( this );

			if( getFields() != null )
			{
				for( IRespViewField field : getFields() )
				{
					if( visitor.isDone() )
						break;
					((RespViewFieldImpl)field).accept( visitor );
				}
			}
			if( actionFields != null )
			{
				for( IRespViewField actionField : actionFields )
				{
					if( visitor.isDone() )
						break;
					((RespViewFieldImpl)actionField).accept( visitor );
				}
			}
			visitor.visitHeader( this );
		}
		finally
		{
			visitor.segments.pop();
		}
	}

	@Override
	public String getName()
	{
		return "header";
	}
	

}
