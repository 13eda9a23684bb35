// Stand-in for the platform's named store tasks (the stored procedures of the store): tags, workflow states and logs, rule deletes.
package com.openpages.aurora.service.persistence;

import com.openpages.aurora.common.objectid.LabelId;
import com.openpages.aurora.common.objectid.TagId;
import com.openpages.aurora.service.persistence.filter.PersistentObjectTask;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.repository.ResourceId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class StoreTasks {

    /** A tag name already in use. */
    static final int TAG_EXISTS = -1700;
    /** No tag of the id given. */
    static final int TAG_NOT_FOUND = -1701;
    /** Tags put on objects count for the current reporting period. */
    static final long CURRENT_LABEL = -1L;

    private StoreTasks() {
    }

    static Object run(String table, PersistentObjectTask task) throws Exception {
        Map<String, Object> params = task.getParameters();
        switch (table + "." + task.getTaskName()) {
        case "Tag_.addTag":
            return addTag(params);
        case "Tag_.modifyTag":
            modifyTag(params);
            return null;
        case "Tag_.tagsAssociateDisassociate":
            associate(params);
            return null;
        case "WFProcessDefinition_.softDelete":
            set("WFProcessDefinition_", (ObjectId) params.get("wfProcessDefinitionId"), "isDeleted", true);
            return null;
        case "WFProcessInstance_.setState":
            set("WFProcessInstance_", (ObjectId) params.get("wfProcessInstanceId"), "state", params.get("state"));
            return null;
        case "WFProcessLog_.addProcessLog":
            return PersistenceManager.insert("WFProcessLog_", params).copy();
        case "TBRuleDefinition_.softDeleteList":
            for (long id : ids(params.get("idList"))) {
                set("TBRuleDefinition_", new ObjectId(id), "isDeleted", true);
            }
            return null;
        case "TBRuleDefinition_.hardDeleteList":
            for (long id : ids(params.get("idList"))) {
                deleteRule(new ObjectId(id));
            }
            return null;
        default:
            throw new UndefinedQueryException("No task " + task.getTaskName() + " on " + table);
        }
    }

    private static Object addTag(Map<String, Object> params) throws Exception {
        String name = (String) params.get("name");
        if (findTag(name) != null) {
            throw new TaskFailedException("Tag exists: " + name, TAG_EXISTS, new ArrayList<>(Collections.singletonList(name)), null);
        }
        HashMap<String, Object> row = new HashMap<>();
        row.put("name", name);
        row.put("description", params.get("description"));
        row.put("color", params.get("color"));
        row.put("isEnabled", params.containsKey("isEnabled") ? params.get("isEnabled") : Boolean.TRUE);
        row.put("createdBy", params.get("actorId"));
        row.put("modifiedBy", params.get("actorId"));
        return PersistenceManager.insert("Tag_", row).copy();
    }

    private static void modifyTag(Map<String, Object> params) throws Exception {
        ObjectId tagId = (ObjectId) params.get("tagId");
        PersistentObject tag = PersistenceManager.stored("Tag_", tagId);
        if (tag == null) {
            throw new TaskFailedException("No tag " + tagId, TAG_NOT_FOUND, new ArrayList<>(Collections.singletonList(String.valueOf(tagId))), null);
        }
        if (params.containsKey("name")) {
            PersistentObject other = findTag((String) params.get("name"));
            if (other != null && !other.getObjectId().equals(tagId)) {
                throw new TaskFailedException("Tag exists: " + params.get("name"), TAG_EXISTS, new ArrayList<>(Collections.singletonList(params.get("name"))), null);
            }
        }
        PersistentObject updated = tag.copy();
        for (String attribute : new String[] { "name", "description", "color", "isEnabled" }) {
            if (params.containsKey(attribute)) {
                updated.setAttribute(attribute, params.get(attribute));
            }
        }
        updated.setAttribute("modifiedBy", params.get("actorId"));
        new PersistenceManager(1).updateObject(updated);
    }

    /** Puts every listed tag on every listed resource, or takes the listed tags off them. */
    private static void associate(Map<String, Object> params) throws Exception {
        long[] resources = ids(params.get("resourceIds"));
        boolean associate = params.containsKey("associateTagIds");
        long[] tags = ids(associate ? params.get("associateTagIds") : params.get("disassociateTagIds"));
        for (long tag : tags) {
            if (PersistenceManager.stored("Tag_", new ObjectId(tag)) == null) {
                throw new TaskFailedException("No tag " + tag, TAG_NOT_FOUND, new ArrayList<>(Collections.singletonList(String.valueOf(tag))), null);
            }
        }
        for (long resource : resources) {
            for (long tag : tags) {
                List<PersistentObject> existing = new ArrayList<>();
                for (PersistentObject row : PersistenceManager.storedWhere("TagAssociation_", "tagId", tag)) {
                    if (Objects.equals(Condition.compare(row.getAttribute("resourceId"), resource, false), 0)) {
                        existing.add(row);
                    }
                }
                if (associate && existing.isEmpty()) {
                    HashMap<String, Object> row = new HashMap<>();
                    row.put("tagId", new TagId(tag));
                    row.put("resourceId", new ResourceId(resource));
                    row.put("associateTypeId", params.get("associateTypeId"));
                    row.put("labelId", new LabelId(CURRENT_LABEL));
                    PersistenceManager.insert("TagAssociation_", row);
                } else if (!associate) {
                    for (PersistentObject row : existing) {
                        PersistenceManager.remove("TagAssociation_", row.getObjectId());
                    }
                }
            }
        }
    }

    private static PersistentObject findTag(String name) {
        for (PersistentObject tag : PersistenceManager.rowsOf("Tag_")) {
            if (name != null && name.equalsIgnoreCase((String) tag.getAttribute("name"))) {
                return tag;
            }
        }
        return null;
    }

    /** A rule definition goes with its versions, their actions and action properties, and its calculation fields. */
    private static void deleteRule(ObjectId ruleId) {
        for (PersistentObject version : PersistenceManager.storedWhere("TBRuleDefinitionVer_", "ruleDefinitionId", ruleId)) {
            for (PersistentObject action : PersistenceManager.storedWhere("TBRuleDefinitionAction_", "ruleDefinitionVerId", version.getObjectId())) {
                for (PersistentObject property : PersistenceManager.storedWhere("TBRuleDefinitionActionProperty_", "ruleActionId", action.getObjectId())) {
                    PersistenceManager.remove("TBRuleDefinitionActionProperty_", property.getObjectId());
                }
                PersistenceManager.remove("TBRuleDefinitionAction_", action.getObjectId());
            }
            PersistenceManager.remove("TBRuleDefinitionVer_", version.getObjectId());
        }
        for (PersistentObject field : PersistenceManager.storedWhere("TBCalcPropertyDefCache_", "ruleId", ruleId)) {
            PersistenceManager.remove("TBCalcPropertyDefCache_", field.getObjectId());
        }
        PersistenceManager.remove("TBRuleDefinition_", ruleId);
    }

    private static void set(String table, ObjectId id, String attribute, Object value) throws Exception {
        PersistentObject row = PersistenceManager.stored(table, id);
        if (row == null) {
            throw new PersistentObjectNotFoundException(table + " " + id);
        }
        PersistentObject updated = row.copy();
        updated.setAttribute(attribute, value);
        new PersistenceManager(1).updateObject(updated);
    }

    /** Ids written as "1,2,3". */
    private static long[] ids(Object list) {
        if (list == null || list.toString().trim().isEmpty()) {
            return new long[0];
        }
        return Arrays.stream(list.toString().split(",")).map(String::trim).mapToLong(Long::parseLong).toArray();
    }
}
