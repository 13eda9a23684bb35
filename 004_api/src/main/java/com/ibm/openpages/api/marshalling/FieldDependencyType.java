package com.ibm.openpages.api.marshalling;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for fieldDependencyType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fieldDependencyType", propOrder = { "dependencyType", "logicalOperator", "controllerFieldMapType" })
public class FieldDependencyType {

    // dependencyType and logicalOperator are free strings. No value set is checked in this class.
    @XmlElement(required = true)
    protected String dependencyType;
    @XmlElement(required = true)
    protected String logicalOperator;
    // Marked required, but the lazy getter can leave this list empty. An empty list writes no
    // controllerFieldMapType elements, which a schema requiring one would reject.
    @XmlElement(required = true)
    protected List<ControllerFieldMapType> controllerFieldMapType;

    /**
     * Gets the value of the dependencyType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDependencyType() {
        return dependencyType;
    }

    /**
     * Sets the value of the dependencyType property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDependencyType(String value) {
        dependencyType = value;
    }

    /**
     * Gets the value of the logicalOperator property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getLogicalOperator() {
        return logicalOperator;
    }

    /**
     * Sets the value of the logicalOperator property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setLogicalOperator(String value) {
        logicalOperator = value;
    }

    /**
     * Gets the value of the controllerFieldMapType property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the controllerFieldMapType property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getControllerFieldMapType().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link ControllerFieldMapType }
     * 
     * 
     */
    public List<ControllerFieldMapType> getControllerFieldMapType() {
        // Created on first call, so callers never get null and can add directly.
        if (controllerFieldMapType == null) {
            controllerFieldMapType = new ArrayList<ControllerFieldMapType>();
        }
        return this.controllerFieldMapType;
    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "typeDefinitionId", "controllerFieldDefinitionId", "controllerValueType" })
    public static class ControllerFieldMapType {

        // Both ids are plain strings. Nothing here checks that they name an existing type or field
        // definition.
        @XmlElement(required = true)
        protected String typeDefinitionId;
        @XmlElement(required = true)
        protected String controllerFieldDefinitionId;
        // Required like the outer list. If it is empty, no controllerValueType elements are
        // written.
        @XmlElement(required = true)
        protected List<ControllerValueType> controllerValueType;

        /**
         * Gets the value of the typeDefinitionId property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getTypeDefinitionId() {
            return typeDefinitionId;
        }

        /**
         * Sets the value of the typeDefinitionId property.
         * 
         * @param value
         *            allowed object is {@link String }
         * 
         */
        public void setTypeDefinitionId(String value) {
            typeDefinitionId = value;
        }

        /**
         * Gets the value of the controllerFieldDefinitionId property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getControllerFieldDefinitionId() {
            return controllerFieldDefinitionId;
        }

        /**
         * Sets the value of the controllerFieldDefinitionId property.
         * 
         * @param value
         *            allowed object is {@link String }
         * 
         */
        public void setControllerFieldDefinitionId(String value) {
            controllerFieldDefinitionId = value;
        }

        /**
         * Gets the value of the controllerValueType property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the controllerValueType property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getControllerValueType().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list {@link ControllerValueType }
         * 
         * 
         */
        public List<ControllerValueType> getControllerValueType() {
            // Lazily created. It never returns null.
            if (controllerValueType == null) {
                controllerValueType = new ArrayList<ControllerValueType>();
            }
            return this.controllerValueType;
        }

        /**
         * <p>
         * Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "controllerValueName", "dependentValue" })
        public static class ControllerValueType {

            @XmlElement(required = true)
            protected String controllerValueName;
            // nillable, so entries may be null after unmarshal from xsi:nil elements. Check each
            // entry before use.
            @XmlElement(nillable = true)
            protected List<EnumValueType> dependentValue;

            /**
             * Gets the value of the controllerValueName property.
             * 
             * @return possible object is {@link String }
             * 
             */
            public String getControllerValueName() {
                return controllerValueName;
            }

            /**
             * Sets the value of the controllerValueName property.
             * 
             * @param value
             *            allowed object is {@link String }
             * 
             */
            public void setControllerValueName(String value) {
                controllerValueName = value;
            }

            /**
             * Gets the value of the dependentValue property.
             * 
             * <p>
             * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
             * <CODE>set</CODE> method for the dependentValue property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * 
             * <pre>
             * getDependentValue().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list {@link EnumValueType }
             * 
             * 
             */
            public List<EnumValueType> getDependentValue() {
                // The list itself is never null, but its entries can be, as noted on the field.
                if (dependentValue == null) {
                    dependentValue = new ArrayList<EnumValueType>();
                }
                return this.dependentValue;
            }

        }

    }

}
