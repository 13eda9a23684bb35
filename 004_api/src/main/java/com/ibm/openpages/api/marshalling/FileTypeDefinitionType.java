package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for fileTypeDefinitionType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fileTypeDefinitionType", propOrder = {

})
public class FileTypeDefinitionType {

    // The empty propOrder allows these three elements in any order. required is not enforced on
    // unmarshal without a schema, so any of them can be null.
    @XmlElement(required = true)
    protected String fileExtension;
    // Independent of fileExtension. Nothing here checks that the two agree.
    @XmlElement(required = true)
    protected String mimeType;
    @XmlElement(required = true)
    protected String id;

    /**
     * Gets the value of the fileExtension property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getFileExtension() {
        return fileExtension;
    }

    /**
     * Sets the value of the fileExtension property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setFileExtension(String value) {
        fileExtension = value;
    }

    /**
     * Gets the value of the mimeType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * Sets the value of the mimeType property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setMimeType(String value) {
        mimeType = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setId(String value) {
        id = value;
    }

}
