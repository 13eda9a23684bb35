// Stand-in for the platform's reporting publisher: writes each saved object, association and lock of the repository into the reporting database, so queries see what the API made.
package com.openpages.aurora.service.persistence.rps;

import com.openpages.aurora.cache.UserGroupCache;
import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.AssetTypeId;
import com.openpages.aurora.common.valueobject.ActorVO;
import com.openpages.aurora.service.framework.ServiceContext;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.PersistentObject;
import com.openpages.aurora.service.persistence.UndefinedORMapException;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.EnumType;
import com.openpages.sdk.metadata.EnumVal;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.Acl;
import com.openpages.sdk.repository.RepositoryStore;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceNotFoundException;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ReportingWriter {

    /** All rows are written for the current reporting period. */
    static final long CURRENT_PERIOD = -1L;
    /** Associations are kept in the default set. */
    static final int DEFAULT_SET = 1;
    private static final String NOT_ORPHAN = "Not Orphan";
    private static final String DIRECT_ORPHAN = "Direct Orphan";
    private static final int MAX_DEPTH = 255;

    /** Object type of each object written. */
    private static final Map<Long, Long> TYPES = new ConcurrentHashMap<>();
    /** Associations as {parent, child, primary (1) or not (0)}, oldest first. */
    private static final List<long[]> ASSOCIATIONS = new CopyOnWriteArrayList<>();
    /** Users holding a lock, by object. */
    private static final Map<Long, String> LOCKS = new ConcurrentHashMap<>();
    /** Long text rows written for each object. */
    private static final Map<Long, List<Long>> LONG_TEXTS = new HashMap<>();

    private ReportingWriter() {
    }

    // ---- objects

    public static void saveResource(long resourceId, long contentTypeId, String name, String description, String fullPath,
            long parentFolderId, Map<Long, Object> valuesByPropertyTypeId) {
        synchronized (ReportingDatabase.LOCK) {
            Map<Long, Object> values = valuesByPropertyTypeId == null ? Collections.emptyMap() : valuesByPropertyTypeId;
            Long previousType = TYPES.put(resourceId, contentTypeId);
            RTResourceTable table = contentTypeId > 0 ? RTDefinitionCache.table(contentTypeId) : null;
            try (Connection connection = ReportingDatabase.open()) {
                connection.setAutoCommit(false);
                if (previousType != null) {
                    deleteRow(connection, previousType, resourceId);
                }
                if (table != null) {
                    insertRow(connection, table, resourceId, name, description, fullPath, values);
                }
                connection.commit();
            } catch (SQLException e) {
                throw new IllegalStateException("Object " + resourceId + " cannot be written to the reporting database", e);
            }
            saveResourceRow(resourceId, contentTypeId, name, description, fullPath, parentFolderId, values);
        }
    }

    public static void deleteResource(long resourceId) {
        synchronized (ReportingDatabase.LOCK) {
            Long type = TYPES.remove(resourceId);
            LOCKS.remove(resourceId);
            ASSOCIATIONS.removeIf(a -> a[0] == resourceId || a[1] == resourceId);
            try (Connection connection = ReportingDatabase.open()) {
                connection.setAutoCommit(false);
                if (type != null) {
                    deleteRow(connection, type, resourceId);
                }
                update(connection, "DELETE FROM locks WHERE resourceid = ?", resourceId);
                writeAssociations(connection);
                connection.commit();
            } catch (SQLException e) {
                throw new IllegalStateException("Object " + resourceId + " cannot be removed from the reporting database", e);
            }
            PersistenceManager.remove("Resource_", new ObjectId(resourceId));
            writeRelations();
        }
    }

    // ---- associations

    /** The first parent an object gets is its primary parent. */
    public static void saveAssociation(long parentId, long childId) {
        synchronized (ReportingDatabase.LOCK) {
            for (long[] association : ASSOCIATIONS) {
                if (association[0] == parentId && association[1] == childId) {
                    return;
                }
            }
            ASSOCIATIONS.add(new long[] { parentId, childId, parents(childId, false).isEmpty() ? 1 : 0 });
            associationsChanged(childId);
        }
    }

    /** When the primary parent goes, the oldest other parent becomes primary. */
    public static void deleteAssociation(long parentId, long childId) {
        synchronized (ReportingDatabase.LOCK) {
            boolean removed = ASSOCIATIONS.removeIf(a -> a[0] == parentId && a[1] == childId);
            if (removed && parents(childId, true).isEmpty()) {
                for (long[] association : ASSOCIATIONS) {
                    if (association[1] == childId) {
                        association[2] = 1;
                        break;
                    }
                }
            }
            associationsChanged(childId);
        }
    }

    private static void associationsChanged(long childId) {
        try (Connection connection = ReportingDatabase.open()) {
            connection.setAutoCommit(false);
            writeAssociations(connection);
            Long type = TYPES.get(childId);
            RTResourceTable table = type == null ? null : RTDefinitionCache.table(type);
            if (table != null) {
                update(connection, "UPDATE " + table.getTableName() + " SET " + RTResourceTable.ORPHAN_STATUS_COLUMN + " = ? WHERE "
                        + table.resourceIdColumn + " = ?", orphanStatus(childId), childId);
            }
            connection.commit();
        } catch (SQLException e) {
            throw new IllegalStateException("Associations cannot be written to the reporting database", e);
        }
        writeRelations();
    }

    private static void writeAssociations(Connection connection) throws SQLException {
        update(connection, "DELETE FROM resrelationships");
        for (long[] association : ASSOCIATIONS) {
            update(connection, "INSERT INTO resrelationships (parentid, childid, setid, parentcontenttype, childcontenttype, is_not_primary)"
                    + " VALUES (?, ?, ?, ?, ?, ?)", association[0], association[1], DEFAULT_SET, TYPES.get(association[0]),
                    TYPES.get(association[1]), association[2] == 1 ? 0 : 1);
        }
    }

    /** Fills each relation table made so far with the ancestor/descendant pairs of its two types, at each distance. */
    static void writeRelations() {
        synchronized (ReportingDatabase.LOCK) {
            try (Connection connection = ReportingDatabase.open()) {
                connection.setAutoCommit(false);
                for (Map.Entry<String, long[]> relation : RTDefinitionCache.relations().entrySet()) {
                    long parentType = relation.getValue()[0];
                    long childType = relation.getValue()[1];
                    update(connection, "DELETE FROM " + relation.getKey());
                    for (Map.Entry<Long, Long> ancestor : TYPES.entrySet()) {
                        if (ancestor.getValue() != parentType) {
                            continue;
                        }
                        for (long[] descendant : descendants(ancestor.getKey())) {
                            Long type = TYPES.get(descendant[0]);
                            if (type != null && type == childType) {
                                update(connection, "INSERT INTO " + relation.getKey() + " (" + RTRelation.PARENT_COLUMN + ", " + RTRelation.CHILD_COLUMN
                                        + ", " + RTRelation.LABEL_ID_COLUMN + ", distance, is_primary) VALUES (?, ?, ?, ?, ?)",
                                        ancestor.getKey(), descendant[0], CURRENT_PERIOD, descendant[1], descendant[2] == 1 ? "Y" : "N");
                            }
                        }
                    }
                }
                connection.commit();
            } catch (SQLException e) {
                throw new IllegalStateException("Relations cannot be written to the reporting database", e);
            }
        }
    }

    /** Descendants as {id, distance, reached by primary links only (1) or not (0)}, once per such triple. */
    private static Set<List<Long>> descendantsOf(long ancestor) {
        Set<List<Long>> found = new LinkedHashSet<>();
        List<long[]> frontier = new ArrayList<>();
        frontier.add(new long[] { ancestor, 0, 1 });
        for (int depth = 1; depth <= MAX_DEPTH && !frontier.isEmpty(); depth++) {
            List<long[]> next = new ArrayList<>();
            for (long[] node : frontier) {
                for (long[] association : ASSOCIATIONS) {
                    if (association[0] == node[0]) {
                        long primary = node[2] == 1 && association[2] == 1 ? 1 : 0;
                        if (found.add(List.of(association[1], (long) depth, primary))) {
                            next.add(new long[] { association[1], depth, primary });
                        }
                    }
                }
            }
            frontier = next;
        }
        return found;
    }

    private static List<long[]> descendants(long ancestor) {
        List<long[]> rows = new ArrayList<>();
        for (List<Long> descendant : descendantsOf(ancestor)) {
            rows.add(new long[] { descendant.get(0), descendant.get(1), descendant.get(2) });
        }
        return rows;
    }

    private static List<Long> parents(long childId, boolean primaryOnly) {
        List<Long> parents = new ArrayList<>();
        for (long[] association : ASSOCIATIONS) {
            if (association[1] == childId && (!primaryOnly || association[2] == 1)) {
                parents.add(association[0]);
            }
        }
        return parents;
    }

    private static String orphanStatus(long resourceId) {
        return parents(resourceId, false).isEmpty() ? DIRECT_ORPHAN : NOT_ORPHAN;
    }

    // ---- locks

    /** A null user unlocks the object. */
    public static void setLock(long resourceId, String lockedByUserName) {
        synchronized (ReportingDatabase.LOCK) {
            if (lockedByUserName == null) {
                LOCKS.remove(resourceId);
            } else {
                LOCKS.put(resourceId, lockedByUserName);
            }
            try (Connection connection = ReportingDatabase.open()) {
                connection.setAutoCommit(false);
                update(connection, "DELETE FROM locks WHERE resourceid = ?", resourceId);
                if (lockedByUserName != null) {
                    update(connection, "INSERT INTO locks (resourceid, inheritedfrom, checkoutlock, lockedby) VALUES (?, ?, ?, ?)",
                            resourceId, resourceId, null, lockedByUserName);
                }
                Long type = TYPES.get(resourceId);
                RTResourceTable table = type == null ? null : RTDefinitionCache.table(type);
                if (table != null) {
                    update(connection, "UPDATE " + table.getTableName() + " SET " + RTResourceTable.IS_LOCKED_COLUMN + " = ? WHERE "
                            + table.resourceIdColumn + " = ?", lockedByUserName == null ? 0 : 1, resourceId);
                }
                connection.commit();
            } catch (SQLException e) {
                throw new IllegalStateException("Lock of " + resourceId + " cannot be written to the reporting database", e);
            }
        }
    }

    // ---- functions the reporting SQL calls

    /**
     * OP_RPS_AUX.IS_REL_PARENT_CHILD: 'Y' when the parent is an ancestor of the child in the set,
     * through primary links only when asked; a null object gives the result asked for it.
     */
    public static String isRelParentChild(Long parentId, Long childId, Long reportingPeriodId, String primaryOnly, String connectByUp,
            String resultForNullResource, Long setId, String parentPushedDown) {
        if (parentId == null || childId == null) {
            return resultForNullResource;
        }
        Set<Long> seen = new HashSet<>();
        List<Long> frontier = Collections.singletonList(childId);
        while (!frontier.isEmpty()) {
            List<Long> next = new ArrayList<>();
            for (long node : frontier) {
                for (long parent : parents(node, "Y".equals(primaryOnly))) {
                    if (parent == parentId) {
                        return "Y";
                    }
                    if (seen.add(parent)) {
                        next.add(parent);
                    }
                }
            }
            frontier = next;
        }
        return "N";
    }

    /**
     * OP_RPS_AUX.READ_ACCESS: 'Y' when the user the thread's service call runs for (its context's token) may read the
     * object, by a permission on every object or by a role; the system (no token) reads all.
     */
    public static String readAccess(Long resourceId) {
        AuroraAccessToken token = ServiceContext.getContext().getAccessToken();
        if (token == null) {
            return "Y";
        }
        try {
            Acl acl = RepositoryStore.getInstance().getEffectiveAcl(token.getName(),
                    token.getActorId() == null ? null : new com.openpages.sdk.security.ActorId(token.getActorId().getId()), new ResourceId(resourceId));
            return acl.getCanRead() == 1 ? "Y" : "N";
        } catch (ResourceNotFoundException e) {
            return "N";
        }
    }

    /** CONTAINS(text, words): above 0 when the text holds the words, case aside. */
    public static Integer contains(String text, String words) {
        // Unlike Oracle Text's CONTAINS, which scores a match from 0 to 100 against a text index
        // and reads its second argument as a query of words and operators, this gives 1 when the
        // words appear anywhere in the text as a case-insensitive substring and 0 otherwise,
        // including when either argument is null.
        return text != null && words != null && text.toUpperCase().contains(words.toUpperCase()) ? 1 : 0;
    }

    // ---- rows

    private static void deleteRow(Connection connection, long type, long resourceId) throws SQLException {
        RTResourceTable table = RTDefinitionCache.table(type);
        if (table == null) {
            return;
        }
        update(connection, "DELETE FROM " + table.getTableName() + " WHERE " + table.resourceIdColumn + " = ?", resourceId);
        for (RTColumn column : table.getAllColumns()) {
            if (column.getIsMultiValued()) {
                update(connection, "DELETE FROM " + column.getMultiValueTable().getTableName() + " WHERE " + table.resourceIdColumn + " = ?", resourceId);
            }
        }
        List<Long> texts = LONG_TEXTS.remove(resourceId);
        if (texts != null) {
            for (long text : texts) {
                update(connection, "DELETE FROM propertyvals_clob WHERE propertyvals_clob_id = ?", text);
            }
        }
    }

    private static void insertRow(Connection connection, RTResourceTable table, long resourceId, String name, String description,
            String fullPath, Map<Long, Object> values) throws SQLException {
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> row = new ArrayList<>();
        Map<RTColumn, List<Long>> multiValues = new HashMap<>();
        for (RTColumn column : table.getAllColumns()) {
            Object value;
            switch (column.getColumnName()) {
            case RTResourceTable.REPORTING_PERIOD_COLUMN:
                value = CURRENT_PERIOD;
                break;
            case RTResourceTable.READ_ACCESS_COLUMN:
                continue;
            case RTResourceTable.IS_LOCKED_COLUMN:
                value = LOCKS.containsKey(resourceId) ? 1 : 0;
                break;
            case RTResourceTable.ORPHAN_STATUS_COLUMN:
                value = orphanStatus(resourceId);
                break;
            default:
                Object given = fieldValue(column, resourceId, name, description, fullPath, values);
                if (column.getIsMultiValued()) {
                    List<Long> ids = enumIds(column.getPropertyTypeId(), given);
                    multiValues.put(column, ids);
                    value = ids.isEmpty() ? null : join(ids);
                } else {
                    value = sqlValue(connection, column, given, resourceId);
                }
            }
            columns.append(columns.length() > 0 ? ", " : "").append(column.getColumnName());
            marks.append(marks.length() > 0 ? ", " : "").append('?');
            row.add(value);
        }
        update(connection, "INSERT INTO " + table.getTableName() + " (" + columns + ") VALUES (" + marks + ")", row.toArray());
        for (Map.Entry<RTColumn, List<Long>> multiValue : multiValues.entrySet()) {
            for (long id : multiValue.getValue()) {
                update(connection, "INSERT INTO " + multiValue.getKey().getMultiValueTable().getTableName() + " (" + table.resourceIdColumn + ", "
                        + multiValue.getKey().getColumnName() + ") VALUES (?, ?)", resourceId, id);
            }
        }
    }

    /**
     * The value of a column's field: the object's id, name, description and path for those fields, else the value given;
     * the path (Location) is the one below the root folder of the object's type, as the reporting queries read it.
     */
    private static Object fieldValue(RTColumn column, long resourceId, String name, String description, String fullPath, Map<Long, Object> values) {
        if (RTDefinitionCache.CORE_ATTRIBUTES.equals(column.bundleName) && RTDefinitionCache.RESOURCE_ID.equals(column.fieldName)) {
            return resourceId;
        }
        if (RTDefinitionCache.SYSTEM_FIELDS.equals(column.bundleName) && column.parentPropertyTypeId == null) {
            switch (column.fieldName) {
            case "Name":
                return name;
            case "Description":
                return description;
            case "Location":
                Object path = values.containsKey(column.getPropertyTypeId().getId()) ? values.get(column.getPropertyTypeId().getId()) : fullPath;
                String root = TYPES.containsKey(resourceId) ? MetadataCache.getContentType(new ContentTypeId(TYPES.get(resourceId))).getRootFolderPath() : null;
                return path instanceof String && root != null && ((String) path).startsWith(root + "/") ? ((String) path).substring(root.length()) : path;
            default:
                break;
            }
        }
        if (values.containsKey(column.getPropertyTypeId().getId()) || column.parentPropertyTypeId == null) {
            return values.get(column.getPropertyTypeId().getId());
        }
        return currencyPart(column, values.get(column.parentPropertyTypeId.getId()));
    }

    /** A part of a currency value: a number is the base amount; an object gives each part by its getter (getBaseAmount ...). */
    private static Object currencyPart(RTColumn column, Object currency) {
        if (currency == null) {
            return null;
        }
        if (currency instanceof Number) {
            return column.getColumnName().endsWith("_ba") ? currency : null;
        }
        try {
            Method getter = currency.getClass().getMethod("get" + column.fieldName.replaceAll("[^A-Za-z0-9]", ""));
            return getter.invoke(currency);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static Object sqlValue(Connection connection, RTColumn column, Object value, long resourceId) throws SQLException {
        if (value == null || "".equals(value)) {
            return column.dataType == RTDefinitionCache.LONG_STRING ? 0L : null;
        }
        switch (column.dataType) {
        case RTDefinitionCache.INTEGER:
        case RTDefinitionCache.ID:
            return number(value).longValue();
        case RTDefinitionCache.FLOAT:
            return number(value).doubleValue();
        case RTDefinitionCache.DATE:
            return new Timestamp(value instanceof Calendar ? ((Calendar) value).getTimeInMillis() : ((Date) value).getTime());
        case RTDefinitionCache.BOOLEAN:
            return String.valueOf(Boolean.TRUE.equals(PersistentObject.toBoolean(value)));
        case RTDefinitionCache.ENUM: {
            List<Long> ids = enumIds(column.getPropertyTypeId(), value);
            return ids.isEmpty() ? null : ids.get(0);
        }
        case RTDefinitionCache.LONG_STRING: {
            long id = ObjectId.next();
            update(connection, "INSERT INTO propertyvals_clob (propertyvals_clob_id, clob_value) VALUES (?, ?)", id, value.toString());
            LONG_TEXTS.computeIfAbsent(resourceId, r -> new ArrayList<>()).add(id);
            return id;
        }
        default:
            return value instanceof ObjectId ? ((ObjectId) value).getId() : value.toString();
        }
    }

    private static Number number(Object value) {
        if (value instanceof ObjectId) {
            return ((ObjectId) value).getId();
        }
        if (value instanceof Number) {
            return (Number) value;
        }
        return Double.valueOf(value.toString().trim());
    }

    /** Enum value ids from values given as enum values, ids, numeric values or names; one or several. */
    private static List<Long> enumIds(PropertyTypeId fieldId, Object value) {
        List<Object> items = new ArrayList<>();
        if (value instanceof Collection) {
            items.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
        } else if (value instanceof String && ((String) value).contains("|")) {
            Collections.addAll(items, (Object[]) ((String) value).split("\\|"));
        } else if (value != null) {
            items.add(value);
        }
        PropertyType field = MetadataCache.getPropertyType(fieldId);
        EnumType enumType = field == null ? null : field.getEnumType();
        List<Long> ids = new ArrayList<>();
        for (Object item : items) {
            Long id = enumId(enumType, item);
            if (id != null) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static Long enumId(EnumType enumType, Object item) {
        if (item instanceof EnumVal) {
            return ((EnumVal) item).getEnumValId().getId();
        }
        if (item instanceof ObjectId) {
            return ((ObjectId) item).getId();
        }
        String text = item.toString().trim();
        if (enumType != null) {
            for (EnumVal value : enumType.getValues()) {
                if (value.getName().equals(text)) {
                    return value.getEnumValId().getId();
                }
            }
        }
        if (!text.matches("-?\\d+")) {
            return null;
        }
        long number = Long.parseLong(text);
        if (enumType != null) {
            for (EnumVal value : enumType.getValues()) {
                if (value.getEnumValId().getId() == number) {
                    return number;
                }
            }
            for (EnumVal value : enumType.getValues()) {
                if (value.getValue() != null && value.getValue() == number) {
                    return value.getEnumValId().getId();
                }
            }
        }
        return number;
    }

    private static String join(List<Long> ids) {
        StringBuilder sb = new StringBuilder();
        for (long id : ids) {
            sb.append(sb.length() > 0 ? "|" : "").append(id);
        }
        return sb.toString();
    }

    // ---- the repository's view of the object for the store

    private static void saveResourceRow(long resourceId, long contentTypeId, String name, String description, String fullPath,
            long parentFolderId, Map<Long, Object> values) {
        PersistentObject previous = PersistenceManager.stored("Resource_", new ObjectId(resourceId));
        Map<String, Object> row = new HashMap<>();
        row.put("resourceId", new ResourceId(resourceId));
        row.put("assetTypeId", contentTypeId > 0 ? new AssetTypeId(contentTypeId) : null);
        row.put("resourceType", contentTypeId > 0 ? 2 : 1);
        row.put("name", name);
        row.put("description", description);
        row.put("fullPath", fullPath);
        row.put("parentFolderId", new ResourceId(parentFolderId));
        row.put("title", systemField("Title", values));
        Date now = new Date();
        Object creator = actor(systemField("Created By", values));
        Object created = systemField("Creation Date", values);
        row.put("creator", creator != null ? creator : (previous == null ? null : previous.getAttribute("creator")));
        row.put("creationDate", created != null ? created : (previous == null ? now : previous.getAttribute("creationDate")));
        Object modifier = actor(systemField("Last Modified By", values));
        Object modified = systemField("Last Modification Date", values);
        row.put("checkedInBy", modifier != null ? modifier : row.get("creator"));
        row.put("checkedInDate", modified != null ? modified : now);
        try {
            PersistenceManager.insert("Resource_", row);
        } catch (UndefinedORMapException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object systemField(String name, Map<Long, Object> values) {
        PropertyType field = MetadataCache.getPropertyType(RTDefinitionCache.SYSTEM_FIELDS + "." + name);
        return field == null ? null : values.get(field.getPropertyTypeId().getId());
    }

    /** An actor id for a value given as an id or a user name. */
    private static ActorId actor(Object value) {
        if (value == null || value instanceof ObjectId) {
            return PersistentObject.toId(value, ActorId.class);
        }
        ActorVO actor = UserGroupCache.getActor(value.toString());
        return actor == null ? null : actor.getActorId();
    }

    private static void update(Connection connection, String sql, Object... parameters) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            statement.executeUpdate();
        }
    }
}
