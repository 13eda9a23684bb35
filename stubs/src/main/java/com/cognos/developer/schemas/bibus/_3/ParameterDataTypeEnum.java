// Stand-in for the report server SDK's parameter data type: a named value.
package com.cognos.developer.schemas.bibus._3;

public class ParameterDataTypeEnum {

    private final String value;

    public ParameterDataTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
