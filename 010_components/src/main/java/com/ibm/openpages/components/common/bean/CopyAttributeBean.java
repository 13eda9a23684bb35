package com.ibm.openpages.components.common.bean;

import com.openpages.sdk.repository.ResourceId;

import java.util.ArrayList;
import java.util.List;

/**
 * Transfer object for passing attributes related to copy operation
 * 
 */
public class CopyAttributeBean {
    // Copy Operation - parameter from bulk action menu's attribute
    private boolean copyAttachments;
    private boolean copyIssues;

    // Copy/Reparent Operation - parameter from bulk action menu's attribute
    private boolean copyTopObjectOnly;
    /**
     * Free-form string. This bean does not check it against any set of resolution types.
     */
    private String copyResolution;

    private String parentObjId;
    private String objectType;
    private String entityName;
    private String selection;
    private boolean failIfNeedLRPF = false;

    /**
     * Gets boolean indicating if attachments are to be copied
     * 
     * @return boolean
     */
    public boolean isCopyAttachments() {
        return copyAttachments;
    }

    public void setCopyAttachments(boolean copyAttachments) {
        this.copyAttachments = copyAttachments;
    }

    /**
     * Gets boolean indicating if Linked Issues item should to be copied
     * 
     * @return boolean
     */
    public boolean isCopyIssues() {
        return copyIssues;
    }

    public void setCopyIssues(boolean copyIssues) {
        this.copyIssues = copyIssues;
    }

    /**
     * Gets boolean indicating if Copy / Reparent operation is to be on top
     * object only. If false, the server is to copy or reparent children too.
     * 
     * @return boolean
     */
    public boolean isCopyTopObjectOnly() {
        return copyTopObjectOnly;
    }

    public void setCopyTopObjectOnly(boolean copyTopObjectOnly) {
        this.copyTopObjectOnly = copyTopObjectOnly;
    }

    /**
     * Gets the type of name conflict resolution.
     * 
     * @return
     */
    public String getCopyResolution() {
        return copyResolution;
    }

    public void setCopyResolution(String copyResolution) {
        this.copyResolution = copyResolution;
    }

    /**
     * Gets the destination parent object id
     * 
     * @return
     */
    public String getParentObjId() {
        return parentObjId;
    }

    public void setParentObjId(String parentObjId) {
        this.parentObjId = parentObjId;
    }

    /**
     * Gets the object type of the objects selected to be copied
     * 
     * @return
     */
    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    /**
     * Gets the entity name of the objects selected to be copied
     * 
     * @return
     */
    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /**
     * Gets the comma-separated selection IDs
     * 
     * @return
     */
    public String getSelection() {
        return selection;
    }

    /**
     * Gets the number of selected objects in the comma-separated selection
     * 
     * @return
     */
    public int getSelectionCount() {
        // Counts the comma-separated pieces without parsing them. "101,102,103" gives 3 and an
        // empty string gives 1. Trailing commas are dropped, so "1,2," gives 2. A null selection
        // throws NullPointerException.
        String[] selections = selection.split(",");
        return selections.length;
    }

    /**
     * Gets selection IDs to be copied by splitting up the comma-sep str
     * 
     * @return
     */
    public List<ResourceId> getSelectionIds() {
        // Parses every piece with Long.parseLong, keeps the input order and builds a new list on
        // each call. Spaces or empty pieces, as in "1, 2" or "1,,2", throw NumberFormatException,
        // and so does an empty selection.
        String[] selections = selection.split(",");
        List<ResourceId> ids = new ArrayList<ResourceId>();
        for (int i = 0; i < selections.length; i++) {
            ids.add(new ResourceId(Long.parseLong(selections[i])));
        }
        return ids;
    }

    /**
     * Kept as the raw string. Malformed input only surfaces when getSelectionCount or
     * getSelectionIds is called.
     */
    public void setSelection(String selection) {
        this.selection = selection;
    }

    /**
     * Gets boolean indicating if LRPF is needed
     * 
     * @return boolean
     */
    public boolean isFailIfNeedLRPF() {
        return failIfNeedLRPF;
    }

    /**
     * The parameter name differs from the field, but it sets the same flag, which defaults to
     * false.
     */
    public void setFailIfNeedLRPF(boolean failIfCountTooBig) {
        this.failIfNeedLRPF = failIfCountTooBig;
    }

}
