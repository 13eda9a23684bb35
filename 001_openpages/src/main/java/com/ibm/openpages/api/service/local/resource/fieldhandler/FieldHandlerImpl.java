/*
 * Adds the field for one bundle property to an updatable target. The system name comes from the
 * bundle type and the property, is checked against the shared filter set, and is resolved to a
 * field definition. That definition's data type decides what goes to the four-argument base
 * update: the Property itself, a precomputed result, or the property's plain value.
 */
package com.ibm.openpages.api.service.local.resource.fieldhandler;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.Property;

import java.util.Map;
import java.util.Set;

public class FieldHandlerImpl extends BaseFieldHandler {

    private final Property property;
    private final BundleType bundleType;
    private final Map<PropertyTypeId, Object> computedResults;

    FieldHandlerImpl(OpenpagesSession session, Property property,
            BundleType bundleType, Set<IFieldDefinition> fieldFilters,
            Map<PropertyTypeId, Object> computedResults) {
        super(session, fieldFilters);
        Check.checkNotNull(property, "property cannot be null.");
        Check.checkNotNull(bundleType, "bundleType cannot be null.");
        this.property = property;
        this.bundleType = bundleType;
        this.computedResults = computedResults;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IUpdatable update(IUpdatable grcObject) throws Exception {
        Check.checkNotNull(grcObject, "grcObject cannot be null.");

        String systemName = Helper.makeSystemName(bundleType, property);
        // An empty filter set means no filtering. Otherwise a name missing from the filters leaves
        // grcObject unchanged.
        if (!fieldFilters.isEmpty() && !containsFieldDefinition(systemName)) {
            return grcObject;
        }

        IFieldDefinition fieldDefinition = grcObject
                .getFieldDefinition(systemName);
        Check.checkNotNull(fieldDefinition, "invalid field name: " + systemName);

        Object value = null;

        DataType dataType = fieldDefinition.getDataType();

        switch (dataType) {
            case CURRENCY_TYPE:
            case ENUM_TYPE:
            case MULTI_VALUE_ENUM:
            case MEDIUM_STRING_TYPE:
            case LARGE_STRING_TYPE:
            case UNLIMITED_STRING_TYPE:
            case ENUM_ANSWERS_TYPE:
            // these field types are built from the property itself
            value = property;
            break;

            case COMPUTED_FIELD_TYPE:

            case REPORT_TYPE:

            // Computed and report values are looked up by the property's type id instead of being
            // read from the property. With no map or no entry the value is null, and the base
            // class turns that into a string field with a null value.
            if (computedResults != null) {
                value = computedResults.get(property.getPropertyType()
                        .getPropertyTypeId());
            }
            break;

            default:
            // The remaining types use the stored value, which the base class may convert from a
            // String.
            value = property.getValue();
        }

        return update(grcObject, fieldDefinition, value, property);
    }
}
