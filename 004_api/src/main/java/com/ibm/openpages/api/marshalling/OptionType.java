package com.ibm.openpages.api.marshalling;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for optionType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="optionType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="includeChildren" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="conflictBehavior" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="typeDefinitions" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "optionType", propOrder = { "includeChildren", "conflictBehavior", "typeDefinitions" })
public class OptionType {

    // A primitive has no null, so an absent includeChildren element leaves false, the same as an
    // explicit false. The propOrder fixes the sequence order the schema requires on output.
    protected boolean includeChildren;
    @XmlElement(required = true)
    protected String conflictBehavior;
    // The schema allows many typeDefinitions entries, so this is a list with no setter. Mutate it
    // through the getter.
    @XmlElement(required = true)
    protected List<String> typeDefinitions;

    /**
     * Gets the value of the includeChildren property.
     * 
     */
    public boolean isIncludeChildren() {
        return includeChildren;
    }

    /**
     * Sets the value of the includeChildren property.
     * 
     */
    public void setIncludeChildren(boolean value) {
        this.includeChildren = value;
    }

    /**
     * Gets the value of the conflictBehavior property.
     * 
     */
    public String getConflictBehavior() {
        return conflictBehavior;
    }

    /**
     * Sets the value of the conflictBehavior property.
     * 
     */
    public void setConflictBehavior(String value) {
        this.conflictBehavior = value;
    }

    /**
     * Gets the value of the typeDefinitions property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the typeDefinitions property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getTypeDefinitions().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link String }
     * 
     * 
     */
    public List<String> getTypeDefinitions() {
        // Created on first access, so the getter never returns null. An empty list marshals no
        // typeDefinitions elements, while the schema expects at least one.
        if (typeDefinitions == null) {
            typeDefinitions = new ArrayList<String>();
        }
        return this.typeDefinitions;
    }

}
