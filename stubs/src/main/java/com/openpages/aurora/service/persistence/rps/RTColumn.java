// Stand-in for the platform's reporting column description: the column a field is kept in, and the table of its values when it holds several.
package com.openpages.aurora.service.persistence.rps;

import com.openpages.sdk.metadata.PropertyTypeId;

public class RTColumn {

    private final PropertyTypeId propertyTypeId;
    private final String columnName;
    private final RTTable multiValueTable;

    /** Data type id of the field (1 integer ... 12 classifier); 0 for columns of no field. */
    int dataType;
    /** SQL type the column is made with. */
    String sqlType;
    /** For the parts of a currency field: the currency field. */
    PropertyTypeId parentPropertyTypeId;
    /** Name of the field (or currency part) and of its field group. */
    String fieldName;
    String bundleName;

    public RTColumn(PropertyTypeId propertyTypeId, String columnName, RTTable multiValueTable) {
        this.propertyTypeId = propertyTypeId;
        this.columnName = columnName;
        this.multiValueTable = multiValueTable;
    }

    public PropertyTypeId getPropertyTypeId() {
        return propertyTypeId;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean getIsMultiValued() {
        return multiValueTable != null;
    }

    public RTTable getMultiValueTable() {
        return multiValueTable;
    }
}
