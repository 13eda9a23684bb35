/*
 * Represents a group of condition evaluations joined by one logical operator. The copy constructor
 * clones each child condition, and freezing the group also freezes every child. Mutators check the
 * read-only flag first. getConditions exposes the children through an unmodifiable view, while
 * setConditions stores its own copy of the caller's list. equals and hashCode compare the operator
 * and the ordered list of conditions.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.ibm.openpages.api.metadata.LogicalOperatorType;
import com.ibm.openpages.api.workflow.IWFConditionEval;
import com.ibm.openpages.api.workflow.IWFConditionGroupEval;
import com.ibm.openpages.api.workflow.WFEvalType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * {@link IWFConditionGroupEval} implementation.
 */
@JsonInclude(Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class WFConditionGroupEvalImpl extends AbstractWFConditionEval implements IWFConditionGroupEval
{
    private static final long serialVersionUID = 5946603603564198161L;

    private LogicalOperatorType logicalOperator;
    /**
     * Held as AbstractWFConditionEval so that cloning, freezing and clearing can call their
     * methods on each child directly.
     */
    private List<AbstractWFConditionEval> conditions;

    public WFConditionGroupEvalImpl()
    {
    }

    /**
     * Creates a {@link WFConditionGroupEvalImpl} from another {@link WFConditionGroupEvalImpl}. Clones any sub-fields.
     * 
     * @param from {@link WFConditionGroupEvalImpl}
     */
    protected WFConditionGroupEvalImpl(WFConditionGroupEvalImpl from)
    {
        this();

        this.logicalOperator = from.logicalOperator;
        // The children are cloned, so the copy and the source share no condition objects; a null
        // list stays null.
        this.conditions = cloneList(from.conditions);
    }

    /**
     * Creates a copy of this object with all the properties cloned.
     * 
     * @return {@link WFConditionGroupEvalImpl}
     */
    @Override
    public WFConditionGroupEvalImpl clone()
    {
        return new WFConditionGroupEvalImpl(this);
    }

    @Override
    @JsonIgnore
    public void setObjectInstanceReadOnly()
    {
        super.setObjectInstanceReadOnly();
        // After the group's own flag is set, each child is frozen too; a null list is skipped.
        setObjectInstanceReadOnly(conditions);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Requires an exact class match, so an instance of a subclass never equals an instance of
        // this class.
        if (obj == null || !obj.getClass().equals(this.getClass()))
        {
            return false;
        }
        WFConditionGroupEvalImpl o = (WFConditionGroupEvalImpl) obj;
        // List equality depends on order, so groups holding [a, b] and [b, a] are not equal.
        return Objects.equals(this.logicalOperator, o.logicalOperator)
            && Objects.equals(this.conditions, o.conditions);
    }

    @Override
    public int hashCode()
    {
        // The operator is weighted 2 and the list 3, and a null field adds 0, so a group with both
        // fields null hashes to 0.
        return (logicalOperator != null ? logicalOperator.hashCode() * 2 : 0)
            + (conditions != null ? conditions.hashCode() * 3 : 0);
    }

    @Override
    public void clearAppProperties(boolean clearLabels)
    {
        // Checked before the superclass clears anything, so a frozen group throws with nothing
        // changed.
        checkReadOnlyMode();
        super.clearAppProperties(clearLabels);
        if (conditions != null)
        {
            // Each child clears its own properties, passing on the same clearLabels flag.
            conditions.stream().forEach(e -> e.clearAppProperties(clearLabels));
        }
    }

    @Override
    public WFEvalType getEvalType()
    {
        return WFEvalType.conditionGroup;
    }

    @Override
    public LogicalOperatorType getLogicalOperator()
    {
        return logicalOperator;
    }

    @Override
    public void setLogicalOperator(LogicalOperatorType logicalOperator)
    {
        checkReadOnlyMode();
        this.logicalOperator = logicalOperator;
    }

    @Override
    public List<IWFConditionEval> getConditions()
    {
        // Callers cannot add or remove through this view, but they still see later changes to the
        // group's list.
        return conditions != null ? Collections.unmodifiableList(conditions) : null;
    }

    @Override
    public void setConditions(List<IWFConditionEval> conditions)
    {
        checkReadOnlyMode();
        // Copied into a new list, so later edits to the caller's list do not reach the group;
        // passing null clears it.
        this.conditions = conditions != null ? new ArrayList(conditions) : null;
    }
}
