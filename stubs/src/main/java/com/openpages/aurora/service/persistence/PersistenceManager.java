// Stand-in for the platform's persistence manager: keeps the rows of every store table in memory, by id, and answers criteria, filters and named tasks on them; a transaction that rolls back puts back the rows it changed as they were.
package com.openpages.aurora.service.persistence;

import com.openpages.aurora.cache.UserGroupCache;
import com.openpages.aurora.service.framework.TransactionManagerHelper;
import com.openpages.aurora.service.persistence.filter.PersistentObjectFilter;
import com.openpages.aurora.service.persistence.filter.PersistentObjectTask;
import com.openpages.aurora.service.persistence.filter.ResourceGlobalSearchFilter;
import com.openpages.aurora.service.persistence.store.Resource_;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PersistenceManager {

    private static final String STORE_PACKAGE = "com.openpages.aurora.service.persistence.store.";

    /** Rows of each table by id; one lock guards them all. */
    private static final Map<String, LinkedHashMap<Long, PersistentObject>> TABLES = new HashMap<>();

    /** The SQL the reporting database is written and read with, by object table or reusable name. */
    private static final Properties SQL = new Properties();

    /** Set once the seed rows are in; they stay whatever transaction loaded them. */
    private static boolean loaded;

    static {
        try (InputStream in = PersistenceManager.class.getResourceAsStream("/platform/reporting-sql.properties")) {
            SQL.load(in);
        } catch (IOException | NullPointerException e) {
            throw new ExceptionInInitializerError("platform/reporting-sql.properties cannot be read: " + e);
        }
        StoreSeed.load();
        loaded = true;
    }

    /** Every service code (1, 12, 13, 17, 18) reaches the one store. */
    public PersistenceManager(int serviceCode) {
    }

    // ---- SQL of the reporting database

    public static ObjectTableMap getObjectTableMap(String objectTable) throws UndefinedQueryException {
        String insert = SQL.getProperty(objectTable + ".insert");
        if (insert == null) {
            throw new UndefinedQueryException("No object table " + objectTable);
        }
        return new ObjectTableMap(objectTable, new IUDObj(insert));
    }

    public static String getReusableSQL(String name) {
        String sql = SQL.getProperty(name);
        if (sql == null) {
            throw new IllegalArgumentException("No reusable SQL " + name);
        }
        return sql;
    }

    // ---- ids

    public ObjectId getNewId(String table) throws UndefinedORMapException {
        return PersistentObject.toId(ObjectId.next(), prototype(table).getIdClass());
    }

    // ---- create

    public Object createObject(String table, HashMap<String, Object> params) throws UndefinedORMapException {
        return insert(table, params).copy();
    }

    /** The flag asks for the stored row back, which every create returns. */
    public Object createObject(String table, HashMap<String, Object> params, boolean returnObject) throws UndefinedORMapException {
        return createObject(table, params);
    }

    /** Stores a row built with its setters, as the platform's own managers do. */
    public PersistentObject createObject(PersistentObject row) throws UndefinedORMapException {
        return insert(row.getClass().getSimpleName(), row.attributes()).copy();
    }

    public ObjectId createAndGetObjectId(String table, HashMap<String, Object> params) throws UndefinedORMapException {
        return insert(table, params).getObjectId();
    }

    /** Stores a new row of the table from the attributes; a missing id is taken from the id sequence. */
    public static PersistentObject insert(String table, Map<String, Object> params) throws UndefinedORMapException {
        PersistentObject row = prototype(table);
        row.attributes().putAll(params);
        if (row.getAttribute(row.getIdAttribute()) == null) {
            row.setAttribute(row.getIdAttribute(), PersistentObject.toId(ObjectId.next(), row.getIdClass()));
        }
        Date now = new Date();
        for (String stamp : new String[] { "createdDate", "modifiedDate", "registeredOn", "installedOn" }) {
            if (row.attributes().get(stamp) == null && hasGetter(row, stamp)) {
                row.setAttribute(stamp, now);
            }
        }
        row.normalize();
        synchronized (TABLES) {
            remember(table, row.getObjectId().getId());
            row.onCreate();
            table(table).put(row.getObjectId().getId(), row);
        }
        return row;
    }

    /** Stores the attributes as a row of the table, in place of any row of the same id. */
    public static PersistentObject save(String table, Map<String, Object> attributes) {
        try {
            return insert(table, attributes);
        } catch (UndefinedORMapException e) {
            throw new IllegalStateException(e);
        }
    }

    public static PersistentObject save(PersistentObject row) {
        return save(row.getClass().getSimpleName(), row.attributes());
    }

    // ---- read

    public Object getObject(String table, ObjectId id) throws PersistentObjectNotFoundException, GetObjectFailedException, UndefinedORMapException {
        prototype(table);
        PersistentObject row = stored(table, id);
        if (row == null) {
            throw new PersistentObjectNotFoundException(table + " " + id);
        }
        return row.copy();
    }

    /** The one row whose attributes equal the given values. */
    public Object getObject(String table, HashMap<String, Object> params) throws PersistentObjectNotFoundException, GetObjectFailedException, UndefinedORMapException {
        prototype(table);
        for (PersistentObject row : rowsOf(table)) {
            if (keyMatches(row, params)) {
                return row;
            }
        }
        throw new PersistentObjectNotFoundException(table + " " + params);
    }

    public ArrayList query(String table, Criteria criteria) throws UndefinedORMapException, UndefinedQueryException, QueryFailedException {
        return query(table, null, criteria, false);
    }

    /** Rows matching the criteria in its order; the named query and the flag need nothing more here. */
    @SuppressWarnings("rawtypes")
    public ArrayList query(String table, String queryName, Criteria criteria, boolean flag) throws UndefinedORMapException, UndefinedQueryException, QueryFailedException {
        prototype(table);
        ArrayList<PersistentObject> rows = new ArrayList<>();
        for (PersistentObject row : queryRows(table)) {
            if (criteria == null || criteria.matches(row)) {
                rows.add(row);
            }
        }
        if (criteria != null && criteria.hasOrder()) {
            rows.sort(criteria.ordering());
        }
        for (PersistentObject row : rows) {
            row.setCount(rows.size());
        }
        return rows;
    }

    /** Rows the filter selects, sorted, counted and cut to the page it asks for. */
    @SuppressWarnings("rawtypes")
    public ArrayList queryFiltered(String table, PersistentObjectFilter filter) throws UndefinedORMapException, UndefinedQueryException, QueryFailedException {
        prototype(table);
        List<PersistentObject> rows = new ArrayList<>();
        for (PersistentObject row : filter.source(table)) {
            if (filter.accept(row)) {
                rows.add(row);
            }
        }
        Criteria order = filter.getSortOrder() != null && filter.getSortOrder().hasOrder() ? filter.getSortOrder() : filter.getDefaultOrder();
        if (order != null) {
            rows.sort(order.ordering());
        }
        List<PersistentObject> aggregated = filter.aggregate(rows);
        if (aggregated != rows || !filter.getAppliesPaging()) {
            return new ArrayList<>(aggregated);
        }
        int count = rows.size();
        int from = filter.getIsPagingEnabled() ? Math.max(filter.getStartRow(), 1) - 1 : 0;
        int to = filter.getLastRow() > 0 ? Math.min(count, filter.getLastRow()) : count;
        if (filter.getMaxRows() > 0) {
            to = Math.min(to, from + filter.getMaxRows());
        }
        ArrayList<PersistentObject> page = new ArrayList<>(rows.subList(Math.min(from, to), to));
        for (PersistentObject row : page) {
            row.setCount(count);
        }
        return page;
    }

    /**
     * Runs the filter's SQL on the reporting database connection given; each row it returns is the
     * resource of that id, with the row's score.
     */
    @SuppressWarnings("rawtypes")
    public ArrayList queryFilteredUseConn(String table, ResourceGlobalSearchFilter filter, Connection connection) throws QueryFailedException {
        ArrayList<PersistentObject> rows = new ArrayList<>();
        try (PreparedStatement statement = connection.prepareStatement(filter.getSql())) {
            statement.setInt(1, filter.getRownumLimit());
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    PersistentObject resource = stored(table, new ObjectId(rs.getLong(1)));
                    PersistentObject row = resource != null ? resource.copy() : new Resource_();
                    row.setAttribute(Resource_.RESOURCE_ID, PersistentObject.toId(rs.getLong(1), com.openpages.sdk.repository.ResourceId.class));
                    row.setAttribute("score", rs.getInt(2));
                    rows.add(row);
                }
            }
        } catch (SQLException e) {
            throw new QueryFailedException("Search query failed: " + filter.getSql(), e);
        }
        return rows;
    }

    // ---- update

    public Object updateObject(PersistentObject row) throws PersistentObjectNotFoundException, UndefinedORMapException {
        String table = row.getClass().getSimpleName();
        ObjectId id = row.getObjectId();
        synchronized (TABLES) {
            PersistentObject stored = id == null ? null : table(table).get(id.getId());
            if (stored == null) {
                throw new PersistentObjectNotFoundException(table + " " + id);
            }
            PersistentObject updated = stored.copy();
            // attributes the caller set replace the stored ones; the rest stay as stored
            updated.attributes().putAll(row.attributes());
            if (hasGetter(updated, "modifiedDate")) {
                updated.setAttribute("modifiedDate", new Date());
            }
            updated.normalize();
            updated.onUpdate();
            remember(table, id.getId());
            table(table).put(id.getId(), updated);
            return updated.copy();
        }
    }

    /** The flag asks for the stored row back, which every update returns. */
    public Object updateObject(PersistentObject row, boolean returnObject) throws PersistentObjectNotFoundException, UndefinedORMapException {
        return updateObject(row);
    }

    public Object updateObject(PersistentObject row, boolean returnObject, boolean withChildren) throws PersistentObjectNotFoundException, UndefinedORMapException {
        return updateObject(row);
    }

    /** Saves the row's own attributes under the named update, leaving rows attached to it alone. */
    public void updateSelective(PersistentObject row, String updateName, boolean flag, List<?> attributes) throws PersistentObjectNotFoundException, UndefinedORMapException {
        PersistentObject own = row.copy();
        own.attributes().remove("version");
        updateObject(own);
    }

    // ---- delete

    public void deleteObject(String table, ObjectId id) throws UndefinedORMapException {
        prototype(table);
        synchronized (TABLES) {
            remember(table, id.getId());
            table(table).remove(id.getId());
        }
    }

    /** Marks the row of the id given with the other parameters (isDeleted, modifiedBy) and keeps it; an unknown id marks nothing. */
    public void deleteObject(String table, HashMap<String, Object> params) throws UndefinedORMapException {
        PersistentObject row = prototype(table);
        row.attributes().putAll(params);
        try {
            updateObject(row);
        } catch (PersistentObjectNotFoundException e) {
            // nothing to mark
        }
    }

    public void deleteObjects(String table, Criteria criteria) throws UndefinedORMapException {
        prototype(table);
        synchronized (TABLES) {
            for (PersistentObject row : table(table).values()) {
                if (criteria.matches(row)) {
                    remember(table, row.getObjectId().getId());
                }
            }
            table(table).values().removeIf(criteria::matches);
        }
    }

    /** Deletes the rows the criteria selects under the named delete. */
    public void deleteObjects(String table, String deleteName, Criteria criteria) throws UndefinedORMapException {
        deleteObjects(table, criteria);
    }

    // ---- named tasks

    public Object executeTask(String table, PersistentObjectTask task) throws Exception {
        return StoreTasks.run(table, task);
    }

    /** The flag asks for the task's result, which every task returns. */
    public Object executeTask(String table, PersistentObjectTask task, boolean returnResult) throws Exception {
        return executeTask(table, task);
    }

    // ---- the store, for the store rows and filters of the stand-in

    /** The stored row itself (not a copy), or null. */
    public static PersistentObject stored(String table, ObjectId id) {
        if (id == null) {
            return null;
        }
        synchronized (TABLES) {
            return table(table).get(id.getId());
        }
    }

    /** A copy of the stored row, or null. */
    public static PersistentObject storedCopy(String table, ObjectId id) {
        PersistentObject row = stored(table, id);
        return row == null ? null : row.copy();
    }

    /** The stored rows whose attribute equals the value, as kept (not copies). */
    public static List<PersistentObject> storedWhere(String table, String attribute, Object value) {
        List<PersistentObject> rows = new ArrayList<>();
        synchronized (TABLES) {
            for (PersistentObject row : table(table).values()) {
                Integer c = Condition.compare(row.getAttribute(attribute), value, false);
                if (c != null && c == 0) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** Copies of every row of the table, in the order stored. */
    public static List<PersistentObject> rowsOf(String table) {
        List<PersistentObject> rows = new ArrayList<>();
        synchronized (TABLES) {
            for (PersistentObject row : table(table).values()) {
                rows.add(row.copy());
            }
        }
        return rows;
    }

    public static void remove(String table, ObjectId id) {
        synchronized (TABLES) {
            remember(table, id.getId());
            table(table).remove(id.getId());
        }
    }

    /** The name of an object type, from the metadata. */
    public static String contentTypeName(ObjectId contentTypeId) {
        ContentType type = MetadataCache.getContentType(PersistentObject.toId(contentTypeId, ContentTypeId.class));
        return type == null ? null : type.getName();
    }

    /** The name of a user or group, from the user store. */
    public static String actorName(ObjectId actorId) {
        return actorId == null ? null : UserGroupCache.getActor(PersistentObject.toId(actorId, com.openpages.aurora.common.objectid.ActorId.class)).getName();
    }

    /** Tags are queried joined with their associations: one row per tagged resource. */
    private static List<PersistentObject> queryRows(String table) {
        if (!"Tag_".equals(table)) {
            return rowsOf(table);
        }
        List<PersistentObject> rows = new ArrayList<>();
        for (PersistentObject association : rowsOf("TagAssociation_")) {
            PersistentObject tag = stored("Tag_", (ObjectId) association.getAttribute("tagId"));
            if (tag != null) {
                PersistentObject row = tag.copy();
                row.setAttribute("resourceId", association.getAttribute("resourceId"));
                row.setAttribute("labelId", association.getAttribute("labelId"));
                row.setAttribute("associateTypeId", association.getAttribute("associateTypeId"));
                rows.add(row);
            }
        }
        return rows;
    }

    private static boolean keyMatches(PersistentObject row, Map<String, Object> params) {
        for (Map.Entry<String, Object> param : params.entrySet()) {
            Object value = row.getKey(param.getKey());
            if (param.getValue() == null ? value != null : !equal(value, param.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static boolean equal(Object value, Object expected) {
        if (value == null) {
            return false;
        }
        Integer c = Condition.compare(value, expected, false);
        return c != null && c == 0;
    }

    /**
     * Keeps a copy of the row (null where there is none) when the thread's transaction first changes it, put back
     * should the transaction roll back; the rows it did not change stay as other transactions left them.
     */
    private static void remember(String table, long id) {
        if (!loaded) {
            return;
        }
        Undo before = TransactionManagerHelper.enlist(TABLES, Undo::new);
        if (before != null && !before.containsKey(List.of(table, id))) {
            PersistentObject row = table(table).get(id);
            before.put(List.of(table, id), row == null ? null : row.copy());
        }
    }

    /** The rows a transaction changed, by table and id, as they were before. */
    private static class Undo extends LinkedHashMap<List<Object>, PersistentObject> implements Runnable {
        public void run() {
            synchronized (TABLES) {
                forEach((key, row) -> {
                    if (row == null) {
                        table((String) key.get(0)).remove(key.get(1));
                    } else {
                        table((String) key.get(0)).put((Long) key.get(1), row);
                    }
                });
            }
        }
    }

    private static LinkedHashMap<Long, PersistentObject> table(String table) {
        return TABLES.computeIfAbsent(table, t -> new LinkedHashMap<>());
    }

    private static boolean hasGetter(PersistentObject row, String attribute) {
        try {
            row.getClass().getMethod("get" + Character.toUpperCase(attribute.charAt(0)) + attribute.substring(1));
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /** A new, empty row of the table's store class. */
    static PersistentObject prototype(String table) throws UndefinedORMapException {
        try {
            return (PersistentObject) Class.forName(STORE_PACKAGE + table).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new UndefinedORMapException("No store table " + table);
        }
    }
}
