package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Contains details about why a request failed.
 * 
 * <p>Java class for RestErrorType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="RestErrorType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="code" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="text" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="message" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="data" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="status" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="timestamp" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
 *         &lt;element name="errorCode" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="relatedPropertyId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="relatedId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RestErrorType", propOrder = {})
public class RestErrorType {

	// propOrder is empty because the schema uses xs:all, so these elements may appear in any order
	// and each appears exactly once. Every field is required, yet nothing here enforces it: null
	// fields are just omitted when marshalled.
	@XmlElement(required = true)
	protected String code;
	@XmlElement(required = true)
	protected String text;
	@XmlElement(required = true)
	protected String message;
	@XmlElement(required = true)
	protected String data;
	@XmlElement(required = true)
	protected String status;
	// Mapped to xs:dateTime, so the time of day and any timezone offset are written, not just the
	// date.
	@XmlElement(required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar timestamp;
	@XmlElement(required = true)
	protected String errorCode;
	@XmlElement(required = true)
	protected String relatedPropertyId;
	// Like the others, relatedId is required even when an error concerns no particular object.
	// Leaving it null drops the element and breaks schema validity.
	@XmlElement(required = true)
	protected String relatedId;

	/**
	 * Gets the value of the code property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCode() {
		// code and errorCode are separate elements, and setting one does not fill the other.
		return code;
	}

	/**
	 * Sets the value of the code property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setCode(String value) {
		this.code = value;
	}

	/**
	 * Gets the value of the text property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getText() {
		return text;
	}

	/**
	 * Sets the value of the text property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setText(String value) {
		this.text = value;
	}

	/**
	 * Gets the value of the message property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Sets the value of the message property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setMessage(String value) {
		this.message = value;
	}

	/**
	 * Gets the value of the data property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getData() {
		return data;
	}

	/**
	 * Sets the value of the data property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setData(String value) {
		this.data = value;
	}

	/**
	 * Gets the value of the status property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStatus() {
		// status is held as a string, and nothing here checks that it is numeric.
		return status;
	}

	/**
	 * Sets the value of the status property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setStatus(String value) {
		this.status = value;
	}

	/**
	 * Gets the value of the timestamp property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getTimestamp() {
		return timestamp;
	}

	/**
	 * Sets the value of the timestamp property.
	 * 
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setTimestamp(XMLGregorianCalendar value) {
		// Keeps the caller's XMLGregorianCalendar instance rather than a copy, so changing that
		// object later changes this error's timestamp.
		this.timestamp = value;
	}

	/**
	 * Gets the value of the errorCode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * Sets the value of the errorCode property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setErrorCode(String value) {
		this.errorCode = value;
	}

	/**
	 * Gets the value of the relatedPropertyId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRelatedPropertyId() {
		return relatedPropertyId;
	}

	/**
	 * Sets the value of the relatedPropertyId property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setRelatedPropertyId(String value) {
		this.relatedPropertyId = value;
	}

	/**
	 * Gets the value of the relatedId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRelatedId() {
		return relatedId;
	}

	/**
	 * Sets the value of the relatedId property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setRelatedId(String value) {
		this.relatedId = value;
	}

}
