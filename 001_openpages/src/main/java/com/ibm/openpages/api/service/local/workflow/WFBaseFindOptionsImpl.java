/*
 * Holds a list of workflow search conditions on top of the base find options, and checks each
 * condition before it is stored. Subclasses supply validateAttribute, which judges the attribute a
 * condition targets. validateCondition picks its checks by the condition's type: simple conditions
 * also have their operator code tested, while in and range conditions only have their attribute
 * checked. clone builds a new instance of the runtime class and calls copyTo, which copies the
 * base state and then the conditions. toString and toXML render the paging, sorting and condition
 * settings as text.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.ibm.openpages.api.service.local.rule.BaseFindOptionsImpl;
import com.ibm.openpages.api.workflow.IWFSearchCondition;
import com.ibm.openpages.api.workflow.IWFSearchInCondition;
import com.ibm.openpages.api.workflow.IWFSearchRangeCondition;
import com.ibm.openpages.api.workflow.IWFSearchSimpleCondition;
import com.ibm.openpages.api.workflow.WFSearchConditionType;
import com.openpages.aurora.util.ArgumentList;
import com.openpages.sdk.common.InvalidArgumentException;
import com.openpages.sdk.common.NullArgumentException;

import java.util.ArrayList;
import java.util.List;

public abstract class WFBaseFindOptionsImpl extends BaseFindOptionsImpl
{
    private static final long serialVersionUID = 3756956635574090045L;
    private List<IWFSearchCondition> conditions = new ArrayList<IWFSearchCondition>();

    /**
     * Subclasses decide what a valid attribute is; every call from this class passes
     * checkContainer as false.
     */
    @Override
    protected abstract void validateAttribute(Object searchAttribute, boolean checkContainer);
 
    
    /**
     * A null condition throws NullArgumentException, and a condition whose type is none of the
     * three handled types passes with no checks.
     */
    protected void validateCondition(IWFSearchCondition condition) {
        if ( condition == null )
            throw new NullArgumentException(-114);
            if( condition.getType().equals(WFSearchConditionType.SimpleCondition) ) {
                IWFSearchSimpleCondition simpleCondition = (IWFSearchSimpleCondition)condition;
                // Operator 8 is rejected here, before the allowed-code test below runs.
                if ( simpleCondition.getOperator() == 8) {
                    throw new InvalidArgumentException(-125, new ArgumentList( new Integer( simpleCondition.getOperator() ) ) );
                }
                // The codes listed are 1 through 11, so with 8 already rejected, a code such as 5
                // reaches validateAttribute, while 0 or 12 falls to the else branch and throws
                // with the code in its argument list.
                if (simpleCondition.getOperator() == 1 ||
                 simpleCondition.getOperator() == 5  ||
                 simpleCondition.getOperator() == 6  ||
                 simpleCondition.getOperator() == 9  ||
                 simpleCondition.getOperator() == 3  ||
                 simpleCondition.getOperator() == 4  ||
                 simpleCondition.getOperator() == 2 ||
                 simpleCondition.getOperator() == 7 ||
                 simpleCondition.getOperator() == 8 ||
                 simpleCondition.getOperator() == 10 ||
                 simpleCondition.getOperator() == 11 ) {
                    validateAttribute(simpleCondition.getAttribute(), false);
                
                } else {
                    throw new InvalidArgumentException(-125, new ArgumentList( new Integer( simpleCondition.getOperator() ) ) );
                }
                                
            } else if( condition.getType().equals(WFSearchConditionType.InCondition) ) {
                // The cast relies on getType matching the object's interface; a mismatch would
                // throw ClassCastException.
                IWFSearchInCondition inCondition = (IWFSearchInCondition)condition;
                validateAttribute(inCondition.getAttribute(), false);
            } else if( condition.getType().equals(WFSearchConditionType.RangeCondition) ) {
                IWFSearchRangeCondition rangeCondition = (IWFSearchRangeCondition)condition;
                validateAttribute(rangeCondition.getAttribute(), false);
            } 

    }
    
    /**
     * Returns the stored list itself, so edits made through it do not pass through
     * validateCondition.
     */
    public List<IWFSearchCondition> getConditions() {
        return conditions;
    }

    public void addCondition( IWFSearchCondition condition ) {
        
        // Validation runs first, so an invalid condition throws and the list is left unchanged.
        validateCondition(condition);
       
        conditions.add(condition);       
       
    }

    public void setConditions( List<IWFSearchCondition> conditions ) {
        // A null or empty list throws the same error as a null condition, so this setter cannot be
        // used to clear the conditions.
        if ( conditions == null || conditions.size()<1)
            throw new NullArgumentException(-114);
        //Validate Conditions 
        for ( int index = 0 ; index < conditions.size(); index++ ) {
            IWFSearchCondition condition = conditions.get( index );
            validateCondition(condition);
        }
        // Keeps the caller's list reference, so later changes to that list show up here.
        this.conditions = conditions;
    }

    /**
     * The base state is copied by the superclass and the result cast back. Conditions go into a
     * new list: WFSearchSimpleConditionImpl instances are cloned through cloneObject, and other
     * conditions are shared with the source.
     */
    protected WFBaseFindOptionsImpl copyTo(WFBaseFindOptionsImpl options) {
        options = (WFBaseFindOptionsImpl) super.copyTo(options);

        // This guard skips setConditions for an empty list, which it would reject, so the target
        // keeps its own list in that case.
        if (conditions != null && !conditions.isEmpty()) {
            List<IWFSearchCondition> conditionsList = new ArrayList<IWFSearchCondition>();

            for (IWFSearchCondition condition : conditions) {
                conditionsList.add(condition instanceof WFSearchSimpleConditionImpl
                        ? ((WFSearchSimpleConditionImpl) condition).cloneObject() : condition);
            }

            // The copied conditions are checked again against the target's own validateAttribute.
            options.setConditions(conditionsList);
        }
        return options;
    }
    
    @Override
    public Object clone() {
        WFBaseFindOptionsImpl options = null;
        try {
            // Needs a no-argument constructor on the runtime class. If instantiation fails, null
            // is returned; if copyTo throws, the new, partly filled instance is returned.
            options = (WFBaseFindOptionsImpl) this.getClass().newInstance();
            options = this.copyTo(options);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return options;
    }
    
    @Override
    public String toString() {
        // Produces one "Label : value" line per setting, then one "Condition: " line per
        // condition.
        StringBuffer sb = new StringBuffer();
        sb.append("PageNum : ").append(getPageNum()).append("\n");
        sb.append("ResultsPerPage : ").append(getResultsPerPage()).append("\n");
        sb.append("MaxResults : ").append(getMaxResults()).append("\n");
        sb.append("IsPagingOn : ").append(getIsPagingOn()).append("\n");
        sb.append("SortFieldName : ").append(getSortFieldName()).append("\n");
        sb.append("SortDirection : ").append(getSortDirection()).append("\n");
        sb.append("AndOr : ").append(getAndOr()).append("\n");
        // conditions starts as an empty list and setConditions never stores null, so this loop
        // always has a list to read.
        for(IWFSearchCondition condition : conditions) {
                sb.append("Condition: ").append(condition.toString()).append("\n");          
        }
        return sb.toString();
    }
    
    @Override
    public String toXML() {
        // Wraps getXMLRepresentation in an XML declaration and a query element. With the empty
        // body built below, the result is the declaration followed by an empty query element.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
        xml += "<query>\n";
        xml += this.getXMLRepresentation();
        xml += "</query>\n";
        return xml;
    }
    
    @Override
    public String getXMLRepresentation() {
        StringBuilder xml = new StringBuilder();
      return xml.toString();
    }
}
