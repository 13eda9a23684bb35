// Stand-in for the platform's TBCalcAuroraManager: the queue of asynchronous calculations (TBCalcQueue_ rows) and their audit log (TBCalcAuditLog_ rows) in the store; each object names the rules with entries on it in its calculation log field.
package com.openpages.aurora.service.calc;

import com.openpages.aurora.common.objectid.ResourceId;
import com.openpages.aurora.common.objectid.TBCalcQueueId;
import com.openpages.aurora.common.objectid.TBRuleDefinitionId;
import com.openpages.aurora.service.framework.TransactionManagerHelper;
import com.openpages.aurora.service.persistence.Criteria;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.PersistentObject;
import com.openpages.aurora.service.persistence.store.TBCalcAuditLog_;
import com.openpages.aurora.service.persistence.store.TBCalcQueue_;
import com.openpages.aurora.service.persistence.store.TBRuleDefinition_;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.repository.RepositoryStore;
import com.openpages.sdk.search.InCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.transaction.Synchronization;
import javax.transaction.Transaction;

/**
 * A queue row is free, or held by the processor whose lock id it carries ("lockId") until that
 * processor is done with it. Types below 100 ask to build the queue; 100 and up calculate or
 * refresh workflows.
 */
public class TBCalcAuroraManager {

    static final String QUEUE = TBCalcQueue_.class.getSimpleName();
    static final String AUDIT_LOG = TBCalcAuditLog_.class.getSimpleName();
    static final String RULE = TBRuleDefinition_.class.getSimpleName();

    /** The system field that names the rules with log entries on an object (the bulk run lists its failures by it). */
    static final String CALC_LOG_FIELD = "System Calculation Fields.Calculations With Logs";

    /** The lowest type of the rows that are no queue-building events. */
    static final int FIRST_CALCULATION_TYPE = 100;

    private static boolean queueTransactionLock;

    /** The rows whose adding transaction is still open: no processor sees them until it ends. */
    private static final Set<TBCalcQueueId> UNCOMMITTED = ConcurrentHashMap.newKeySet();

    private final AuroraAccessToken token;
    private final PersistenceManager pm = new PersistenceManager(17);

    public TBCalcAuroraManager(AuroraAccessToken token) {
        this.token = token;
    }

    /** Whether a queue transaction holds the queue (see TBCalcQueueTransactionWrapper). */
    public static synchronized boolean isQueueTransactionLockAquired() {
        return queueTransactionLock;
    }

    public static synchronized void lockQueueTransaction(boolean lock) {
        queueTransactionLock = lock;
    }

    /**
     * Adds the rows to the queue, free, made by the caller where they name no creator; the lock id of a processor
     * building the queue is kept with them. Gives the stored rows.
     */
    public List<TBCalcQueue_> addToQueue(List<TBCalcQueue_> items, UUID buildingLockId) throws Exception {
        List<TBCalcQueue_> added = new ArrayList<TBCalcQueue_>();
        for (TBCalcQueue_ item : items) {
            if (item.getCreatedBy() == null) {
                item.setCreatedBy(token.getActorId());
            }
            item.setAttribute("lockId", null);
            item.setAttribute("builtBy", buildingLockId == null ? null : buildingLockId.toString());
            added.add((TBCalcQueue_) pm.createObject(item));
        }
        Transaction transaction = TransactionManagerHelper.getTransactionManager().getTransaction();
        if (transaction != null) {
            List<TBCalcQueueId> ids = added.stream().map(TBCalcQueue_::getCalcQueueId).toList();
            UNCOMMITTED.addAll(ids);
            transaction.registerSynchronization(new Synchronization() {
                public void beforeCompletion() {
                }

                public void afterCompletion(int status) {
                    UNCOMMITTED.removeAll(ids);
                }
            });
        }
        return added;
    }

    /**
     * Takes the next free work for the processor: the free row of highest priority (oldest first),
     * with, for a calculation, the other free calculation rows of its resource. Only queue-building
     * rows if asked. A row added in a transaction is free once that transaction committed; the rows of a resource
     * another processor holds rows of wait until it is done, so that no calculation saves over a later one.
     */
    public synchronized List<TBCalcQueue_> pollQueue(UUID lockId, boolean buildersOnly) throws Exception {
        List<TBCalcQueue_> free = new ArrayList<TBCalcQueue_>();
        Set<ResourceId> held = new HashSet<ResourceId>();
        for (TBCalcQueue_ row : queue()) {
            if (row.getAttribute("lockId") != null) {
                held.add(row.getResourceId());
            }
        }
        for (TBCalcQueue_ row : queue()) {
            if (row.getAttribute("lockId") == null && !UNCOMMITTED.contains(row.getCalcQueueId())
                && !held.contains(row.getResourceId()) && (!buildersOnly || row.getType() < FIRST_CALCULATION_TYPE)) {
                free.add(row);
            }
        }
        free.sort(Comparator.comparingInt(TBCalcQueue_::getPriority).reversed()
            .thenComparing(row -> row.getCalcQueueId().getId()));
        List<TBCalcQueue_> taken = new ArrayList<TBCalcQueue_>();
        if (!free.isEmpty()) {
            TBCalcQueue_ first = free.get(0);
            taken.add(first);
            if (first.getType() == FIRST_CALCULATION_TYPE) {
                for (TBCalcQueue_ row : free.subList(1, free.size())) {
                    if (row.getType() == first.getType() && row.getResourceId().equals(first.getResourceId())) {
                        taken.add(row);
                    }
                }
            }
            for (TBCalcQueue_ row : taken) {
                row.setAttribute("lockId", lockId.toString());
                pm.updateObject(row);
            }
        }
        return taken;
    }

    /** Removes the rows a processor is done with. */
    public void donePollQueue(Set<TBCalcQueueId> ids) throws Exception {
        for (TBCalcQueueId id : ids) {
            pm.deleteObject(QUEUE, id);
        }
    }

    /** Frees every row a processor held. */
    public synchronized void unlockAllInQueue() throws Exception {
        for (TBCalcQueue_ row : queue()) {
            if (row.getAttribute("lockId") != null) {
                row.setAttribute("lockId", null);
                pm.updateObject(row);
            }
        }
    }

    /**
     * The ids of (at most max) rows: the row itself while it is queued, and the rows queued because of it, directly or
     * through rows in between.
     */
    public List<TBCalcQueueId> getDescendantQueueItemsFor(TBCalcQueueId id, int max) throws Exception {
        List<TBCalcQueue_> rows = queue();
        List<TBCalcQueueId> found = new ArrayList<TBCalcQueueId>();
        for (TBCalcQueue_ row : rows) {
            if (id.equals(row.getCalcQueueId()) && max > 0) {
                found.add(id);
            }
        }
        List<TBCalcQueueId> origins = new ArrayList<TBCalcQueueId>();
        origins.add(id);
        for (int i = 0; i < origins.size() && found.size() < max; i++) {
            for (TBCalcQueue_ row : rows) {
                if (origins.get(i).equals(row.getOriginCalcQueueId()) && !found.contains(row.getCalcQueueId())
                    && found.size() < max) {
                    found.add(row.getCalcQueueId());
                    origins.add(row.getCalcQueueId());
                }
            }
        }
        return found;
    }

    public void clearQueueBy(Set<TBRuleDefinitionId> ruleIds) throws Exception {
        for (TBCalcQueue_ row : queue()) {
            if (ruleIds.contains(row.getRuleId())) {
                pm.deleteObject(QUEUE, row.getCalcQueueId());
            }
        }
    }

    public List<TBCalcQueue_> getResourcesInQueue(Set<ResourceId> resourceIds) throws Exception {
        List<TBCalcQueue_> found = new ArrayList<TBCalcQueue_>();
        for (TBCalcQueue_ row : queue()) {
            if (resourceIds.contains(row.getResourceId())) {
                found.add(row);
            }
        }
        return found;
    }

    /** Moves the rows of the resources ahead of all others. */
    public void increasePriorityFor(Set<ResourceId> resourceIds) throws Exception {
        int highest = 0;
        List<TBCalcQueue_> rows = queue();
        for (TBCalcQueue_ row : rows) {
            highest = Math.max(highest, row.getPriority());
        }
        for (TBCalcQueue_ row : rows) {
            if (resourceIds.contains(row.getResourceId())) {
                row.setPriority(highest + 1);
                pm.updateObject(row);
            }
        }
    }

    public Map<TBRuleDefinitionId, Integer> getCalcQueueCounts(Set<TBRuleDefinitionId> ruleIds) throws Exception {
        return countByRule(queue(), ruleIds);
    }

    public Map<TBRuleDefinitionId, Integer> getCalcAuditLogsCounts(Set<TBRuleDefinitionId> ruleIds) throws Exception {
        return countByRule(auditLog(), ruleIds);
    }

    public void setCalcAuditLog(TBCalcAuditLog_ log) throws Exception {
        pm.createObject(log);
        writeLogField(log.getResourceId());
    }

    public List<TBCalcAuditLog_> getCalcAuditLogs(ResourceId resourceId, ErrorMessageId errorId) throws Exception {
        List<TBCalcAuditLog_> found = new ArrayList<TBCalcAuditLog_>();
        for (TBCalcAuditLog_ log : auditLog()) {
            if (resourceId.equals(log.getResourceId()) && errorId.equals(log.getErrorId())) {
                found.add(log);
            }
        }
        return found;
    }

    public void clearCalcAuditLog(ResourceId resourceId, ErrorMessageId errorId) throws Exception {
        for (TBCalcAuditLog_ log : getCalcAuditLogs(resourceId, errorId)) {
            pm.deleteObject(AUDIT_LOG, log.getObjectId());
        }
        writeLogField(resourceId);
    }

    /** Clears the resource's log of the rules, except the entries of the given error codes. */
    public void clearCalcAuditLog(ResourceId resourceId, Set<TBRuleDefinitionId> ruleIds, Set<Long> keptErrorIds)
            throws Exception {
        for (TBCalcAuditLog_ log : auditLog()) {
            if (resourceId.equals(log.getResourceId()) && ruleIds.contains(log.getRuleId())
                && (log.getErrorId() == null || !keptErrorIds.contains(Long.valueOf(log.getErrorId().getId())))) {
                pm.deleteObject(AUDIT_LOG, log.getObjectId());
            }
        }
        writeLogField(resourceId);
    }

    /**
     * Writes the names of the rules with log entries on the object into its multi-valued calculation log field (empty:
     * none), reading the log under the repository's lock so that the last write holds the latest log.
     */
    private void writeLogField(ResourceId resourceId) throws Exception {
        synchronized (RepositoryStore.getInstance()) {
            Set<String> names = new LinkedHashSet<String>();
            for (TBCalcAuditLog_ log : auditLog()) {
                PersistentObject rule = PersistenceManager.stored(RULE, log.getRuleId());
                if (resourceId.equals(log.getResourceId()) && rule != null) {
                    names.add(((TBRuleDefinition_) rule).getName());
                }
            }
            RepositoryStore.getInstance().setSystemField(resourceId, CALC_LOG_FIELD,
                names.isEmpty() ? null : String.join(InCondition.VALUE_SEPARATOR, names));
        }
    }

    private List<TBCalcQueue_> queue() throws Exception {
        List<TBCalcQueue_> rows = new ArrayList<TBCalcQueue_>();
        for (Object row : pm.query(QUEUE, new Criteria())) {
            rows.add((TBCalcQueue_) row);
        }
        return rows;
    }

    private List<TBCalcAuditLog_> auditLog() throws Exception {
        List<TBCalcAuditLog_> rows = new ArrayList<TBCalcAuditLog_>();
        for (Object row : pm.query(AUDIT_LOG, new Criteria())) {
            rows.add((TBCalcAuditLog_) row);
        }
        return rows;
    }

    private static Map<TBRuleDefinitionId, Integer> countByRule(Collection<? extends PersistentObject> rows,
            Set<TBRuleDefinitionId> ruleIds) {
        Map<TBRuleDefinitionId, Integer> counts = new HashMap<TBRuleDefinitionId, Integer>();
        for (TBRuleDefinitionId ruleId : ruleIds) {
            counts.put(ruleId, Integer.valueOf(0));
        }
        for (PersistentObject row : rows) {
            TBRuleDefinitionId ruleId = PersistentObject.toId(row.getAttribute("ruleId"), TBRuleDefinitionId.class);
            if (counts.containsKey(ruleId)) {
                counts.put(ruleId, Integer.valueOf(counts.get(ruleId).intValue() + 1));
            }
        }
        return counts;
    }
}
