// Stand-in for the platform's ClassifierProperty: a field whose value a classifier computes.
package com.openpages.sdk.repository;

import com.openpages.sdk.metadata.PropertyType;

public class ClassifierProperty extends Property {

    public ClassifierProperty() {
    }

    public ClassifierProperty(Object value, PropertyType propertyType) {
        super(value, propertyType);
    }

    @Override
    Property newInstance() {
        return new ClassifierProperty();
    }
}
