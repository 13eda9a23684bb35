/*
 * Holds guidance for a view: a help topic and help text, each with its own label list, on top of
 * the inherited field list. The copy constructor deep-copies the fields through the base class but
 * only copies the label lists, so the label objects are shared. accept walks this node for a
 * visitor: pre-visit, then each field in order until the visitor reports done, then the final
 * visit.
 */
package com.ibm.openpages.api.service.local.respview;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.openpages.api.respview.ILabel;
import com.ibm.openpages.api.respview.IRespViewField;
import com.ibm.openpages.api.respview.IRespViewGuidance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonInclude(value = Include.NON_NULL)
@JsonAutoDetect(getterVisibility    = Visibility.NONE,
                setterVisibility    = Visibility.NONE,
                fieldVisibility     = Visibility.ANY,
                isGetterVisibility  = Visibility.NONE
               )
public class RespViewGuidanceImpl
	extends RespViewFieldsContainerImpl
	implements IRespViewGuidance
{

	private static final long serialVersionUID = -3190662269570059428L;

	public static final String HELP_TOPIC_I18N_KEY_SUFFIX = ".helpTopic";
	public static final String HELP_TEXT_I18N_KEY_SUFFIX = ".helpText";
	
	String helpTopic;
	String helpText;
	/**
	 * Jackson builds each label in both lists as a LabelImpl, since the declared element type is
	 * the ILabel interface.
	 */
	@JsonDeserialize( contentAs = LabelImpl.class )
	List<ILabel> helpTopicLabels;
	@JsonDeserialize( contentAs = LabelImpl.class )
	List<ILabel> helpTextLabels;

	/**
	 * Default constructor, just default.
	 */
	public RespViewGuidanceImpl()
	{
		super();
	}
	
	/**
	 * Copy constructor. Extends RespViewFieldsContainerImpl constructor.
	 *
	 * @param orig
	 *            the {@link RespViewGuidanceImpl} object being copied
	 */
	public RespViewGuidanceImpl( RespViewGuidanceImpl orig )
	{
		super( orig );

		helpTopic = orig.helpTopic;
		helpText = orig.helpText;
		
		// An original with no labels leaves the copy's list null rather than empty.
		if (orig.helpTopicLabels != null)
		{
			helpTopicLabels = new ArrayList<ILabel>( orig.helpTopicLabels );
		}
		
		if (orig.helpTextLabels != null)
		{
			helpTextLabels = new ArrayList<ILabel>( orig.helpTextLabels );
		}
	}


	@Override
	public String getHelpTopic()
	{
		return helpTopic;
	}
	

	/**
	 * Every setter here, including those for the help text and both label lists, reports the same
	 * property name "labels" before storing its value.
	 */
	@Override
	public void setHelpTopic( String helpTopic )
	{
		propertyChanged( "labels" );
		this.helpTopic = helpTopic;
	}
	
	@Override
	public String getHelpText()
	{
		return helpText;
	}
	

	@Override
	public void setHelpText( String helpText )
	{
		propertyChanged( "labels" );
		this.helpText = helpText;
	}
	
	@Override
	public List<ILabel> getHelpTopicLabels() {
		return (helpTopicLabels != null) ? Collections.unmodifiableList(helpTopicLabels) : null;
	}

	@Override
	public void setHelpTopicLabels(List<ILabel> helpTopicLabels) {
		propertyChanged( "labels" );
		this.helpTopicLabels = (helpTopicLabels != null) ? new ArrayList<ILabel>(helpTopicLabels) : null;
	}

	@Override
	public List<ILabel> getHelpTextLabels() {
		return (helpTextLabels != null) ? Collections.unmodifiableList(helpTextLabels) : null;
	}

	@Override
	public void setHelpTextLabels(List<ILabel> helpTextLabels) {
		propertyChanged( "labels" );
		this.helpTextLabels = (helpTextLabels != null) ? new ArrayList<ILabel>(helpTextLabels) : null;
	}

	/**
	 * The segment stack holds this node while its fields are visited, and finally pops it on any
	 * exit. A visitor that becomes done stops the field loop, yet visitGuidance is still called.
	 * Each field must be a RespViewFieldImpl for the cast.
	 */
	public void accept( AbstractRespViewNodeVisitor visitor )
	{
		visitor.segments.push( this );
		try
		{
			visitor.preVisitGuidance( this );

			if( getFields() != null )
			{
				for( IRespViewField field : getFields() )
				{
					if( visitor.isDone() )
						break;
					((RespViewFieldImpl)field).accept( visitor );
				}
			}
			visitor.visitGuidance( this );
		}
		finally
		{
			visitor.segments.pop();
		}
	}

	@Override
	public String getName()
	{
		return "guidance";
	}
	

}
