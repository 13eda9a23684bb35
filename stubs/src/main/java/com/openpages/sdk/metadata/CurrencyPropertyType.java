// Stand-in for the platform's currency field definition: a field whose value is a nested group of amount, code and rate fields.
package com.openpages.sdk.metadata;

public class CurrencyPropertyType extends PropertyType {

    private boolean twoField;

    /** A two-field currency shows the local and the base amount. */
    public boolean getIsTwoField() {
        return twoField;
    }

    /** The nested field holding the local currency's id, an enumeration of the currencies. */
    public PropertyType getLocalCodeProperty() {
        return getNestedPropertyType("LC");
    }

    void setIsTwoField(boolean twoField) {
        this.twoField = twoField;
    }
}
