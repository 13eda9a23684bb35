// Stand-in for the report server SDK's report parameter: name, data type, default and current values.
package com.cognos.developer.schemas.bibus._3;

/**
 * Holds a report parameter's name, type and value lists; both lists start empty, not null, in this
 * stub.
 */
public class BaseParameter {

    private String name;
    private ParameterDataTypeEnum type;
    private ParmValueItem[] defaultValue = new ParmValueItem[0];
    private ParmValueItem[] values = new ParmValueItem[0];

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ParameterDataTypeEnum getType() {
        return type;
    }

    public void setType(ParameterDataTypeEnum type) {
        this.type = type;
    }

    public ParmValueItem[] getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(ParmValueItem[] defaultValue) {
        this.defaultValue = defaultValue;
    }

    public ParmValueItem[] getValues() {
        return values;
    }

    public void setValues(ParmValueItem[] values) {
        this.values = values;
    }
}
