/*
 * Abstract base for all field display kinds: it holds the display's name, its id and an optional
 * column-span flag, and subclasses add their own settings. XmlSeeAlso lists fifteen subclasses, so
 * a JAXBContext that knows this class also knows them. On unmarshal, the xsi:type attribute
 * chooses which subclass is built. A subclass left off the list is not recognised unless it
 * reaches the context another way.
 */
package com.ibm.openpages.api.service.local.configuration.profile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "profileDisplayType", propOrder = {
    "name",
    "id",
    "spanColumns"
})
@XmlSeeAlso({
    LinkDisplayType.class,
    ExchangeRateDisplayType.class,
    TextAreaDisplayType.class,
    UserSelectionType.class,
    TextDisplayType.class,
    InLineDisplayType.class,
    DecimalDisplayType.class,
    ReferenceDisplayType.class,
    CheckboxDisplayType.class,
    IntegerDisplayType.class,
    RichTextDisplayType.class,
    DateDisplayType.class,
    BusinessEntitySelectorDisplayType.class,
    EnumerationStringDisplayType.class,
    BooleanDisplayType.class
})
public abstract class ProfileDisplayType {

    @XmlElement(required = true)
    protected String name;
    @XmlElement(required = true)
    protected String id;
    // Boxed Boolean: null when the element is missing, and then left out on output, unlike the
    // primitive settings in subclasses.
    protected Boolean spanColumns;

    
    public String getName() {
        return name;
    }

    
    public void setName(String value) {
        this.name = value;
    }

    
    public String getId() {
        return id;
    }

    
    public void setId(String value) {
        this.id = value;
    }

    
    // May return null; unboxing it straight into a boolean throws NullPointerException, so test
    // with Boolean.TRUE.equals.
    public Boolean isSpanColumns() {
        return spanColumns;
    }

    
    public void setSpanColumns(Boolean value) {
        this.spanColumns = value;
    }

}
