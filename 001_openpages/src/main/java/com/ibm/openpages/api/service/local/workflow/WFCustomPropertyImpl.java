/*
 * A named property of a custom workflow action. Its payload can be an evaluation-unit value, a
 * list of field setters, or a target-objects evaluation, and each overloaded constructor sets one
 * of these. A String value is wrapped in a WFStringEvalImpl, and getValueInContext evaluates the
 * value against an operation context and returns it as text. Copying and freezing cascade through
 * all three payloads. Jackson reads and writes fields directly and builds the field-setter list as
 * WFFieldSetterImpl elements.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFEvaluationUtil;
import com.ibm.openpages.api.workflow.IWFEvalUnit;
import com.ibm.openpages.api.workflow.IWFFieldSetter;
import com.ibm.openpages.api.workflow.IWFObjectsEval;
import com.ibm.openpages.api.workflow.actions.IWFCustomProperty;
import com.ibm.openpages.api.workflow.actions.IWFOperationContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonInclude(Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class WFCustomPropertyImpl extends WFCacheableImpl implements IWFCustomProperty, Serializable
{
    private static final long serialVersionUID = 6907079554227829995L;
    private String name;
    /**
     * Stored as AbstractWFEvalUnit, so setValue(IWFEvalUnit) and the IWFEvalUnit constructor cast
     * their argument.
     */
    private AbstractWFEvalUnit value;
    /**
     * contentAs makes Jackson create WFFieldSetterImpl elements, which the cloning, freezing and
     * clearing code casts each element to.
     */
    @JsonDeserialize(contentAs = WFFieldSetterImpl.class)
    private List<IWFFieldSetter> fields;
    private WFObjectsEvalImpl targetObjects;

    public WFCustomPropertyImpl()
    {
    }

    protected WFCustomPropertyImpl(WFCustomPropertyImpl from)
    {
        this();
        name = from.name;
        value = cloneWFObject(from.value);
        // Each field setter is cast to WFFieldSetterImpl and cloned; a null list stays null.
        fields = cloneList(from.fields, WFFieldSetterImpl.class);
        targetObjects = cloneWFObject(from.targetObjects);
    }

    public WFCustomPropertyImpl(String name, String value)
    {
        this();
        this.name = name;
        // Goes through setValue(String) so the text is wrapped; its read-only check passes because
        // a new object is writable.
        setValue(value);

    }

    public WFCustomPropertyImpl(String name, IWFEvalUnit value)
    {
        this();
        this.name = name;
        this.value = (AbstractWFEvalUnit) value;
    }

    public WFCustomPropertyImpl(String name, List<IWFFieldSetter> value)
    {
        this();
        this.name = name;
        // setFields stores a copy, so the caller's list is not shared.
        setFields(value);
    }

    public WFCustomPropertyImpl(String name, IWFObjectsEval value)
    {
        this();
        this.name = name;
        // setTargetObjects casts to WFObjectsEvalImpl, so any other IWFObjectsEval implementation
        // throws ClassCastException.
        setTargetObjects(value);
    }

    /**
     * Creates a copy of this object with all the properties cloned.
     * 
     * @return {@link WFCustomPropertyImpl}
     */
    @Override
    public WFCustomPropertyImpl clone()
    {
        return new WFCustomPropertyImpl(this);
    }

    @Override
    @JsonIgnore
    public void setObjectInstanceReadOnly()
    {
        super.setObjectInstanceReadOnly();
        setObjectInstanceReadOnly(value);
        // The list holds the interface type, so each field setter is frozen through a cast to
        // WFFieldSetterImpl.
        setObjectInstanceReadOnly(fields, WFFieldSetterImpl.class);
        setObjectInstanceReadOnly(targetObjects);
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public void setName(String name)
    {
        checkReadOnlyMode();
        this.name = name;
    }

    @Override
    public IWFEvalUnit getValue()
    {
        return value;
    }

    /**
     * 
     * Returns property value by evaluating it in the context of provided operation context.
     * 
     * @param context
     *            IWFOperationContext
     * @return {@link String}
     */
    @Override
    @JsonIgnore
    public String getValueInContext(IWFOperationContext context)
    {
        // Asks for a single value and converts the result with toString, so a numeric result of 5
        // would come back as "5"; a null result stays null.
        Object evaluatedValue = WFEvaluationUtil.evaluate(context, value, WFEvaluationUtil.ExpectedType.singleValue);
        return evaluatedValue == null ? null : evaluatedValue.toString();
    }

    @Override
    public void setValue(IWFEvalUnit value)
    {
        checkReadOnlyMode();
        this.value = (AbstractWFEvalUnit) value;
    }

    @Override
    public void setValue(String value)
    {
        checkReadOnlyMode();
        // Replaces any earlier value unit, so value becomes a non-null wrapper even when the
        // string passed in is null.
        this.value = new WFStringEvalImpl();
        ((WFStringEvalImpl) this.value).setValue(value);
    }

    @Override
    public List<IWFFieldSetter> getFields()
    {
        // A writable instance returns the live list, so callers can edit it in place; a frozen one
        // returns only a view.
        if (fields == null)
        {
            return null;
        }
        // return unmodifiable list to protect this object from change in list in case this object is readonly
        return isObjectInstanceReadOnly() ? Collections.unmodifiableList(fields) : fields;
    }

    @Override
    public void setFields(List<IWFFieldSetter> fields)
    {
        checkReadOnlyMode();
        // Copied into a new list so the caller's later edits do not reach this property; null
        // clears it.
        this.fields = fields != null ? new ArrayList<>(fields) : null;
    }

    public void clearAppProperties(boolean clearLabels)
    {
        // Only the field setters are cleared; value and targetObjects are left as they are.
        if (fields != null)
        {
            fields.stream().forEach(e -> ((WFFieldSetterImpl) e).clearAppProperties(clearLabels));
        }
    }

    @Override
    public IWFObjectsEval getTargetObjects()
    {
        return targetObjects;
    }

    @Override
    public void setTargetObjects(IWFObjectsEval targetObjects)
    {
        checkReadOnlyMode();
        // Null is accepted; other IWFObjectsEval implementations throw ClassCastException.
        this.targetObjects = (WFObjectsEvalImpl) targetObjects;
    }
}
