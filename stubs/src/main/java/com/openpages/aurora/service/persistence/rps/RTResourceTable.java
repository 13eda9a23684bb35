// Stand-in for the platform's reporting table of an object type: one row per object, a column per field of the type, core and system fields included.
package com.openpages.aurora.service.persistence.rps;

import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RTResourceTable extends RTTable {

    /** Columns every object type's table has besides its fields. */
    static final String REPORTING_PERIOD_COLUMN = "REPORTING_PERIOD_ID";
    static final String READ_ACCESS_COLUMN = "OP_FLAG_READ_ACCESS";
    static final String IS_LOCKED_COLUMN = "IS_LOCKED";
    static final String ORPHAN_STATUS_COLUMN = "OP_ORPHAN_STATUS";

    private final ContentTypeId contentTypeId;
    private final Map<Long, RTColumn> columns = new LinkedHashMap<>();
    private final List<RTColumn> allColumns = new ArrayList<>();
    /** Name of the column holding the object's id. */
    String resourceIdColumn;

    public RTResourceTable(String tableName, ContentTypeId contentTypeId) {
        super(tableName);
        this.contentTypeId = contentTypeId;
    }

    public ContentTypeId getContentTypeId() {
        return contentTypeId;
    }

    /** The column of the field, or null when the type's table has none; no field (null) is the lock flag column. */
    public RTColumn getColumn(PropertyTypeId propertyTypeId) {
        if (propertyTypeId == null) {
            for (RTColumn column : allColumns) {
                if (IS_LOCKED_COLUMN.equals(column.getColumnName())) {
                    return column;
                }
            }
            return null;
        }
        return columns.get(propertyTypeId.getId());
    }

    /** The view queries read the table by: the table name with "v" as its second character. */
    String getViewName() {
        return getTableName().charAt(0) + "v" + getTableName().substring(2);
    }

    void addColumn(RTColumn column) {
        if (column.getPropertyTypeId() != null) {
            columns.putIfAbsent(column.getPropertyTypeId().getId(), column);
        }
        allColumns.add(column);
    }

    List<RTColumn> getAllColumns() {
        return allColumns;
    }
}
