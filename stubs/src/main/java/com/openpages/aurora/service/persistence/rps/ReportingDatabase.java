// Stand-in for the platform's reporting database: an in-memory H2 database in Oracle mode with the shared tables (enum values, locks, long texts, associations) and the functions its SQL calls.
package com.openpages.aurora.service.persistence.rps;

import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeSummary;
import com.openpages.sdk.metadata.EnumType;
import com.openpages.sdk.metadata.EnumVal;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ReportingDatabase {

    /** One lock for the database's tables and the descriptions of them. */
    static final Object LOCK = new Object();

    private static final String URL = "jdbc:h2:mem:reporting;MODE=Oracle;DB_CLOSE_DELAY=-1";

    private static boolean initialized;

    private ReportingDatabase() {
    }

    /** A new connection to the database, made with its shared tables on first use. */
    public static Connection open() throws SQLException {
        Connection connection = DriverManager.getConnection(URL, "sa", "");
        synchronized (LOCK) {
            if (!initialized) {
                initialize(connection);
                initialized = true;
            }
        }
        return connection;
    }

    private static void initialize(Connection connection) throws SQLException {
        String writer = ReportingWriter.class.getName();
        try (Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE IF NOT EXISTS enumvals (enumvalid BIGINT, enumtypeid BIGINT, name VARCHAR(4000))");
            statement.execute("CREATE TABLE IF NOT EXISTS locks (resourceid BIGINT, inheritedfrom BIGINT, checkoutlock BIGINT, lockedby VARCHAR(255))");
            statement.execute("CREATE TABLE IF NOT EXISTS propertyvals_clob (propertyvals_clob_id BIGINT PRIMARY KEY, clob_value CLOB)");
            statement.execute("CREATE TABLE IF NOT EXISTS resrelationships (parentid BIGINT, childid BIGINT, setid INT,"
                    + " parentcontenttype BIGINT, childcontenttype BIGINT, is_not_primary INT)");
            statement.execute("CREATE SCHEMA IF NOT EXISTS OP_RPS_AUX");
            statement.execute("CREATE ALIAS IF NOT EXISTS OP_RPS_AUX.IS_REL_PARENT_CHILD FOR \"" + writer + ".isRelParentChild\"");
            statement.execute("CREATE ALIAS IF NOT EXISTS CONTAINS FOR \"" + writer + ".contains\"");
            statement.execute("CREATE ALIAS IF NOT EXISTS OP_RPS_AUX.READ_ACCESS FOR \"" + writer + ".readAccess\"");
        }
        try (PreparedStatement insert = connection.prepareStatement("INSERT INTO enumvals (enumvalid, enumtypeid, name) VALUES (?, ?, ?)")) {
            Set<Long> enumTypes = new HashSet<>();
            for (PropertyType field : allFields()) {
                EnumType enumType = field.getEnumType();
                if (enumType != null && enumType.getEnumTypeId() != null && enumTypes.add(enumType.getEnumTypeId().getId())) {
                    for (EnumVal value : enumType.getValues()) {
                        insert.setLong(1, value.getEnumValId().getId());
                        insert.setLong(2, enumType.getEnumTypeId().getId());
                        insert.setString(3, value.getName());
                        insert.executeUpdate();
                    }
                }
            }
        }
    }

    /** Every field of every object type, with the core and system fields and the parts of currency fields. */
    static List<PropertyType> allFields() {
        List<PropertyType> fields = new ArrayList<>();
        List<BundleType> bundles = new ArrayList<>();
        bundles.add(MetadataCache.getBundleType(RTDefinitionCache.CORE_ATTRIBUTES));
        bundles.add(MetadataCache.getBundleType(RTDefinitionCache.SYSTEM_FIELDS));
        for (ContentTypeSummary summary : MetadataCache.getContentTypes()) {
            ContentType type = MetadataCache.getContentType(summary.getContentTypeId());
            if (type != null && type.getBundleTypes() != null) {
                bundles.addAll(type.getBundleTypes());
            }
        }
        for (BundleType bundle : bundles) {
            if (bundle != null && bundle.getPropertyTypes() != null) {
                for (PropertyType field : bundle.getPropertyTypes()) {
                    fields.add(field);
                    if (field.getNestedBundleType() != null && field.getNestedBundleType().getPropertyTypes() != null) {
                        fields.addAll(field.getNestedBundleType().getPropertyTypes());
                    }
                }
            }
        }
        return fields;
    }

    /** Runs a statement that makes a table; names only, no values. */
    static void define(String ddl) {
        try (Connection connection = open(); Statement statement = connection.createStatement()) {
            statement.execute(ddl);
        } catch (SQLException e) {
            throw new IllegalStateException("Reporting table cannot be made: " + ddl, e);
        }
    }
}
