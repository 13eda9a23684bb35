// Stand-in for the platform's reporting definition cache: describes, from the metadata, the reporting table of each object type and the relation table of each parent/child pair, and makes them in the database.
package com.openpages.aurora.service.persistence.rps;

import com.openpages.aurora.common.objectid.AssetTypeId;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RTDefinitionCache {

    static final String CORE_ATTRIBUTES = "Core Attributes";
    static final String SYSTEM_FIELDS = "System Fields";
    static final String RESOURCE_ID = "Resource ID";

    /** Data type ids of the metadata. */
    static final int INTEGER = 1;
    static final int FLOAT = 2;
    static final int DATE = 4;
    static final int CURRENCY = 5;
    static final int BOOLEAN = 6;
    static final int ENUM = 7;
    static final int ID = 8;
    static final int LONG_STRING = 11;

    private static final Map<Long, RTResourceTable> TABLES = new HashMap<>();
    /** Relation tables made so far, by name, with the parent and child object type ids. */
    private static final Map<String, long[]> RELATIONS = new LinkedHashMap<>();

    /** The reporting table of the object type, or null for an id of no object type. */
    public static RTResourceTable getTable(AssetTypeId assetTypeId) {
        return table(assetTypeId.getId());
    }

    /** The table of ancestor/descendant pairs from the parent type to the child type. */
    public static RTRelation getRelation(ContentTypeId parent, ContentTypeId child) {
        String name = "RTR_" + parent.getId() + "_" + child.getId();
        synchronized (ReportingDatabase.LOCK) {
            if (!RELATIONS.containsKey(name)) {
                ReportingDatabase.define("CREATE TABLE IF NOT EXISTS " + name + " (" + RTRelation.PARENT_COLUMN + " BIGINT, "
                        + RTRelation.CHILD_COLUMN + " BIGINT, " + RTRelation.LABEL_ID_COLUMN + " BIGINT, distance INT, is_primary CHAR(1))");
                RELATIONS.put(name, new long[] { parent.getId(), child.getId() });
                ReportingWriter.writeRelations();
            }
        }
        return new RTRelation(name);
    }

    static Map<String, long[]> relations() {
        return RELATIONS;
    }

    static RTResourceTable table(long contentTypeId) {
        synchronized (ReportingDatabase.LOCK) {
            RTResourceTable table = TABLES.get(contentTypeId);
            if (table == null) {
                ContentType type = MetadataCache.getContentType(new ContentTypeId(contentTypeId));
                if (type == null) {
                    return null;
                }
                table = describe(type);
                make(table);
                TABLES.put(contentTypeId, table);
            }
            return table;
        }
    }

    /** A column per field of the core and system field groups and of the type's own field groups. */
    private static RTResourceTable describe(ContentType type) {
        long typeId = type.getContentTypeId().getId();
        RTResourceTable table = new RTResourceTable("RT_" + typeId, type.getContentTypeId());
        table.addColumn(fixed(RTResourceTable.REPORTING_PERIOD_COLUMN, "BIGINT"));
        table.addColumn(fixed(RTResourceTable.READ_ACCESS_COLUMN, "CHAR(1)"));
        table.addColumn(fixed(RTResourceTable.IS_LOCKED_COLUMN, "INT"));
        table.addColumn(fixed(RTResourceTable.ORPHAN_STATUS_COLUMN, "VARCHAR(30)"));
        List<BundleType> bundles = new ArrayList<>();
        bundles.add(MetadataCache.getBundleType(CORE_ATTRIBUTES));
        bundles.add(MetadataCache.getBundleType(SYSTEM_FIELDS));
        if (type.getBundleTypes() != null) {
            bundles.addAll(type.getBundleTypes());
        }
        for (BundleType bundle : bundles) {
            if (bundle == null || bundle.getPropertyTypes() == null) {
                continue;
            }
            for (PropertyType field : bundle.getPropertyTypes()) {
                if (table.getColumn(field.getPropertyTypeId()) == null) {
                    describeField(table, typeId, bundle, field);
                }
            }
        }
        return table;
    }

    private static void describeField(RTResourceTable table, long typeId, BundleType bundle, PropertyType field) {
        int dataType = field.getDataType();
        String name = columnName(field.getName(), field.getPropertyTypeId().getId());
        BundleType parts = field.getNestedBundleType();
        if (dataType == CURRENCY && parts != null && parts.getPropertyTypes() != null) {
            PropertyType base = baseAmount(parts.getPropertyTypes());
            for (PropertyType part : parts.getPropertyTypes()) {
                RTColumn column = new RTColumn(part.getPropertyTypeId(), name + "_" + part.getPropertyTypeId().getId() + (part == base ? "_ba" : ""), null);
                column.dataType = part.getDataType();
                column.sqlType = sqlType(part.getDataType());
                column.parentPropertyTypeId = field.getPropertyTypeId();
                column.fieldName = part.getName();
                column.bundleName = bundle.getName();
                table.addColumn(column);
            }
            return;
        }
        RTTable values = dataType == ENUM && field.getIsMultiValued() ? new RTTable("RM_" + typeId + "_" + field.getPropertyTypeId().getId()) : null;
        RTColumn column = new RTColumn(field.getPropertyTypeId(), name, values);
        column.dataType = dataType;
        column.sqlType = values != null ? "VARCHAR(4000)" : sqlType(dataType);
        column.fieldName = field.getName();
        column.bundleName = bundle.getName();
        table.addColumn(column);
        if (CORE_ATTRIBUTES.equals(bundle.getName()) && RESOURCE_ID.equals(field.getName())) {
            table.resourceIdColumn = name;
        }
    }

    /** The part of a currency field holding the amount in the base currency: named so (or BA), else the first decimal part. */
    private static PropertyType baseAmount(List<PropertyType> parts) {
        for (PropertyType part : parts) {
            String name = part.getName().toUpperCase();
            if (name.equals("BA") || name.contains("BASE") && (name.contains("AMOUNT") || name.contains("VALUE"))) {
                return part;
            }
        }
        for (PropertyType part : parts) {
            if (part.getDataType() == FLOAT) {
                return part;
            }
        }
        return null;
    }

    private static RTColumn fixed(String name, String sqlType) {
        RTColumn column = new RTColumn(null, name, null);
        column.sqlType = sqlType;
        return column;
    }

    /** The table holds the fields; its view adds the read access flag, worked out per row for the user who reads it. */
    private static void make(RTResourceTable table) {
        StringBuilder ddl = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.getTableName()).append(" (");
        StringBuilder view = new StringBuilder("CREATE VIEW IF NOT EXISTS ").append(table.getViewName()).append(" AS SELECT ");
        for (RTColumn column : table.getAllColumns()) {
            boolean first = column == table.getAllColumns().get(0);
            if (RTResourceTable.READ_ACCESS_COLUMN.equals(column.getColumnName())) {
                view.append(", OP_RPS_AUX.READ_ACCESS(").append(table.resourceIdColumn).append(") AS ").append(column.getColumnName());
                continue;
            }
            ddl.append(first ? "" : ", ").append(column.getColumnName()).append(' ').append(column.sqlType);
            view.append(first ? "" : ", ").append(column.getColumnName());
        }
        ReportingDatabase.define(ddl.append(')').toString());
        ReportingDatabase.define(view.append(" FROM ").append(table.getTableName()).toString());
        for (RTColumn column : table.getAllColumns()) {
            if (column.getIsMultiValued()) {
                ReportingDatabase.define("CREATE TABLE IF NOT EXISTS " + column.getMultiValueTable().getTableName() + " ("
                        + table.resourceIdColumn + " BIGINT, " + column.getColumnName() + " BIGINT)");
            }
        }
    }

    static String sqlType(int dataType) {
        switch (dataType) {
        case INTEGER:
        case ENUM:
        case ID:
        case LONG_STRING:
            return "BIGINT";
        case FLOAT:
            return "DOUBLE";
        case DATE:
            return "TIMESTAMP";
        case BOOLEAN:
            return "VARCHAR(5)";
        default:
            return "VARCHAR(4000)";
        }
    }

    /** A column name from the field's name and id, e.g. "Base Form Amount" id 12 gives BASE_FORM_AMOUNT_12. */
    private static String columnName(String fieldName, long id) {
        String name = fieldName.toUpperCase().replaceAll("[^A-Z0-9]+", "_").replaceAll("^_+|_+$", "");
        if (name.length() > 30) {
            name = name.substring(0, 30);
        }
        if (name.isEmpty() || Character.isDigit(name.charAt(0))) {
            name = "F_" + name;
        }
        return name + "_" + id;
    }
}
