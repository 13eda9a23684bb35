/*
 * Holds a named section of a view whose fields come from the inherited container, with collapsed
 * and hidden flags. Each setter reports its property name through propertyChanged before storing
 * the value. accept pushes the section onto the visitor's segment stack, visits the fields in
 * order until the visitor reports done, and then visits the section.
 */
package com.ibm.openpages.api.service.local.respview;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.ibm.openpages.api.respview.IRespViewField;
import com.ibm.openpages.api.respview.IRespViewSection;
import com.ibm.openpages.api.service.IServiceFactory;
import com.openpages.sdk.OpenpagesSession;

@JsonInclude(value = Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility= Visibility.NONE, isGetterVisibility=Visibility.NONE)
public class RespViewSectionImpl
	extends RespViewFieldsContainerImpl
	implements IRespViewSection
{
	private static final long serialVersionUID = 2307374881350878030L;

	protected static final String PROP_COLLAPSED = "collapsed";
	protected static final String PROP_HIDDEN = "hidden";

	private String name;
	private Boolean collapsed;
	private Boolean hidden;

	public RespViewSectionImpl()
	{
	}

	public RespViewSectionImpl( IServiceFactory factory, OpenpagesSession session, String name ) throws Exception 
	{
		this.name = name;
		// Runs after the name is set, so the visitor can see it.
		accept( new InitializeVisitor(factory, session) );
	}

	public RespViewSectionImpl( RespViewSectionImpl other ) {
		super( other );
		this.name = other.name;
		this.hidden = other.hidden;
		this.collapsed = other.collapsed;
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public Boolean getCollapsed()
	{
		return collapsed;
	}

	@Override
	public void setCollapsed( Boolean collapsed )
	{
		propertyChanged( PROP_COLLAPSED );
		this.collapsed = collapsed;
	}

	public Boolean isHidden()
	{
		// Returns the stored flag unchanged, including null when it is unset.
		return hidden != null ? hidden : null;
	}

	public void setHidden( Boolean hidden )
	{
		propertyChanged( PROP_HIDDEN );
		this.hidden = hidden;
	}

	public void accept(AbstractRespViewNodeVisitor visitor)
	{
		visitor.segments.push( this );
		try {
			visitor.preVisitSection( this );
			if ( getFields() != null ) {
				for ( IRespViewField field : getFields() ) {
					// Checked before each field, so once the visitor is done the rest are skipped
					// but visitSection still runs.
					if ( visitor.isDone() ) {
						break;
					}
					((RespViewFieldImpl) field).accept( visitor );
				}
			}
			visitor.visitSection( this );
		} finally {
			visitor.segments.pop();
		}
	}
}
