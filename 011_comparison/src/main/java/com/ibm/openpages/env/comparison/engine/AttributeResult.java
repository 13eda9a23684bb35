/*
 * Records one attribute-level difference found for an element: which attribute changed, what kind
 * of change it was, and its old and new values, with null fields left out of the text form.
 */
package com.ibm.openpages.env.comparison.engine;

public class AttributeResult {
	
	/**
	 * These are the values meant for the change field, but the constructor and setChange accept
	 * any string.
	 */
	public final static String CHANGE_UPDATED = "Updated";
	public final static String CHANGE_NEW = "New";
	
	/**
	 * The fields are package-private, so classes in this package can read or set them without the
	 * accessors.
	 */
	String element;
	String attributeName;
	String change;
	String oldValue;
	String newValue;

	public AttributeResult(String element, String attributeName, String change, String oldValue, String newValue) {
		this.element = element;
		this.attributeName = attributeName;
		this.change = change;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public String getElement() {
		return element;
	}
	
	public void setElement(String element) {
		this.element = element;
	}
	
	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getChange() {
		return change;
	}

	public void setChange(String change) {
		this.change = change;
	}

	public String getOldValue() {
		return oldValue;
	}

	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	public String getNewValue() {
		return newValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}
	
	@Override
	public String toString() {
		// Each null field is dropped together with its label, so an added attribute with no old
		// value prints as "AttributeResult [element=x, attribute=a, change=New, newValue=v]".
		return new StringBuilder().append("AttributeResult [").
				append(element != null ? "element=" + element + ", " : "").
				append(attributeName != null ? "attribute=" + attributeName + ", " : "").
				append(change != null ? "change=" + change + ", " : "").
				append(oldValue != null ? "oldValue=" + oldValue + ", " : "").
				append(newValue != null ? "newValue=" + newValue : "").
				append("]").toString();
	}

}
