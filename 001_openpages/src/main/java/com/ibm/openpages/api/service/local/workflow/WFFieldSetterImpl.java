package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.ibm.openpages.api.workflow.IWFEvalUnit;
import com.ibm.openpages.api.workflow.IWFFieldSetter;
import com.ibm.openpages.api.workflow.IWFObjectFieldEval;

import java.io.Serializable;
import java.text.SimpleDateFormat;

/**
 * The Internal class that captures a Field Setter (field, value and append flag)
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class WFFieldSetterImpl extends WFObjectBaseImpl implements IWFFieldSetter, Serializable, IWFCacheable {
	
	/**
	 * uid
	 */
	private static final long serialVersionUID = 3337079554227829785L;
	
	/**
	 * One static instance is shared by all users. SimpleDateFormat keeps internal state while
	 * parsing and formatting, so concurrent use needs external synchronization.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

	private WFObjectFieldEvalImpl field;
	private AbstractWFEvalUnit value;
	/**
	 * A Boolean rather than a boolean, so an unset flag is null and NON_NULL leaves it out of the
	 * JSON.
	 */
	private Boolean append;
	
	/**
	 * Constructor
	 */
	public WFFieldSetterImpl() {
	}
	
	@JsonIgnore
	public WFFieldSetterImpl(IWFObjectFieldEval field, IWFEvalUnit value) {
		// Going through the setters applies the read-only check and the casts. The field must be a
		// WFObjectFieldEvalImpl.
		this.setField(field);
		this.setValue(value);
	}
	
	/**
	 * Constructor that also sets the append flag
	 * @param field
	 * @param value
	 * @param append
	 */
	@JsonIgnore
	public WFFieldSetterImpl(IWFObjectFieldEval field, IWFEvalUnit value, boolean append) {
		this.setField(field);
		this.setValue(value);
		this.setAppend(append);
	}
	
	/**
	 * Copy Constructor
	 */
	protected WFFieldSetterImpl(WFFieldSetterImpl from) {
		super(from);
		this.field = WFCacheableImpl.cloneWFObject(from.field);
		this.value = WFCacheableImpl.cloneWFObject(from.value);
		this.append = from.append;
	}
	
	/**
	 * Clone the object
	 * @see com.ibm.openpages.api.service.local.workflow.WFObjectBaseImpl#clone()
	 */
	@Override
	public WFFieldSetterImpl clone() {
		return new WFFieldSetterImpl(this);		
	}
	
	/**
	 * Mark whole cache as read-only 
	 * @see com.ibm.openpages.api.service.local.workflow.WFCacheableImpl#setObjectInstanceReadOnly()
	 */
	@JsonIgnore
	@Override
	public void setObjectInstanceReadOnly() {
		// cascade the marking of read-only to sub elements
		super.setObjectInstanceReadOnly();
		WFCacheableImpl.setObjectInstanceReadOnly(this.field);
		WFCacheableImpl.setObjectInstanceReadOnly(this.value);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFFieldSetter#getField()
	 */
	@Override
	public IWFObjectFieldEval getField() {
		return this.field;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFFieldSetter#setField(com.ibm.openpages.api.workflow.IWFObjectFieldEval)
	 */
	@Override
	public void setField(IWFObjectFieldEval field) {
		checkReadOnlyMode();
		this.field = (WFObjectFieldEvalImpl)field;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFFieldSetter#getValue()
	 */
	@Override
	public IWFEvalUnit getValue() {
		return this.value;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFFieldSetter#setValue(com.ibm.openpages.api.workflow.IWFEvalUnit)
	 */
	@Override
	public void setValue(IWFEvalUnit value) {
		checkReadOnlyMode();
		this.value = (AbstractWFEvalUnit)value;		
	}
	
	@Override
	public boolean isAppend() {
		// Null is read as false.
		return this.append != null ? this.append : false;
	}

	@Override
	public void setAppend(boolean append) {
		checkReadOnlyMode();
		this.append = append;		
	}
	
	@Override
	public void clearAppProperties(boolean clearLabels) {

		checkReadOnlyMode();

		// allow base class to clear app properties
		super.clearAppProperties(clearLabels);

		// clear for sub objects
		if (this.field != null)
			this.field.clearAppProperties(clearLabels);

		if (this.value != null)
			this.value.clearAppProperties(clearLabels);
		
		// A false flag becomes null so it drops out of the JSON. isAppend() still returns false,
		// so the meaning does not change.
		if(this.append != null && !this.append)
			this.append = null;

	}
}
