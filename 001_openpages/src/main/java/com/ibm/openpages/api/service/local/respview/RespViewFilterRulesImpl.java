/*
 * Holds a named group of field rules with a condition and lets a visitor treat the group as one
 * node of the view tree. Setters report each change by property name through propertyChanged
 * before storing the value. The rule list is kept as a private copy behind a read-only getter.
 */
package com.ibm.openpages.api.service.local.respview;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.openpages.api.respview.IRespViewFieldRule;
import com.ibm.openpages.api.respview.IRespViewFilterRules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonInclude(value = Include.NON_NULL)
@JsonAutoDetect(getterVisibility    = Visibility.NONE,
                setterVisibility    = Visibility.NONE,
                fieldVisibility     = Visibility.ANY,
                isGetterVisibility  = Visibility.NONE
               )
public class RespViewFilterRulesImpl
extends RespViewBaseImpl
implements IRespViewFilterRules
{
    private static final String PROP_NAME = "name";
    private static final String PROP_CONDITION = "condition";
    private static final String PROP_RULES = "rules";

    private static final long serialVersionUID = 1L;

    String name;
    String condition;
    /**
     * Lets Jackson build each rule of the interface-typed list as a RespViewFieldRuleImpl.
     */
    @JsonDeserialize( contentAs = RespViewFieldRuleImpl.class )
    List<IRespViewFieldRule> rules;

    public RespViewFilterRulesImpl()
    {

    }

    /**
     * Copies the name and condition directly. The rules go through setRules, so the list is copied
     * while the rule objects are shared, and PROP_RULES is reported to propertyChanged on the new
     * object.
     */
    public RespViewFilterRulesImpl( RespViewFilterRulesImpl original )
    {
        super( original );
        name = original.name;
        condition = original.condition;
        if (original.rules != null)
        {
            setRules( original.rules );
        }
    }

    /**
     * The node stays on the visitor's segment stack for the whole visit and is popped in finally,
     * so the stack stays balanced even if a visit method throws. The rules themselves are not
     * visited one by one.
     */
    protected void accept( AbstractRespViewNodeVisitor visitor )
    {
        visitor.segments.push( this );
        try
        {
            visitor.preVisitFilterRules( this );
            visitor.visitFilterRules( this );
        }
        finally
        {

            visitor.segments.pop();
        }
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public void setName( String name )
    {
        propertyChanged( PROP_NAME );
        this.name = name;
    }

    @Override
    public String getCondition()
    {
        return condition;
    }

    @Override
    public void setCondition( String condition )
    {
        propertyChanged( PROP_CONDITION );
        this.condition = condition;
    }

    @Override
    public List<IRespViewFieldRule> getRules()
    {
        return (rules != null ) ? Collections.unmodifiableList( rules ) : null;
    }

    @Override
    public void setRules( List<IRespViewFieldRule> rules )
    {
        propertyChanged( PROP_RULES );
        this.rules = (rules != null) ? new ArrayList<IRespViewFieldRule>( rules ) : null;

    }

}
