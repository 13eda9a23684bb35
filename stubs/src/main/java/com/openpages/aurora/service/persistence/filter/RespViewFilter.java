// Stand-in for the platform's responsive view lookup: views (not deleted) of the given flags, name, type, profile or id, read with their draft or published version.
package com.openpages.aurora.service.persistence.filter;

import com.openpages.aurora.common.objectid.RespViewId;
import com.openpages.aurora.common.objectid.RespViewTypeId;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.PersistentObject;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.metadata.ContentTypeId;

import java.util.List;

public class RespViewFilter extends PersistentObjectFilter {

    private final Boolean isDefault;
    private final Boolean isEnabled;
    private final Boolean isSuppliedByVendor;
    private final String name;
    private final String respViewState;
    private final ContentTypeId assetTypeId;
    private final ObjectProfileId objectProfileId;
    private final RespViewTypeId respViewTypeId;
    private final RespViewId respViewId;

    /** Each argument left null does not narrow the lookup; the state ("draft" or "published") picks the version read. */
    public RespViewFilter(Boolean isDefault, Boolean isEnabled, Boolean isSuppliedByVendor, String name, String respViewState,
            ContentTypeId assetTypeId, ObjectProfileId objectProfileId, RespViewTypeId respViewTypeId, RespViewId respViewId) {
        super("findRespViews");
        this.isDefault = isDefault;
        this.isEnabled = isEnabled;
        this.isSuppliedByVendor = isSuppliedByVendor;
        this.name = name;
        this.respViewState = respViewState;
        this.assetTypeId = assetTypeId;
        this.objectProfileId = objectProfileId;
        this.respViewTypeId = respViewTypeId;
        this.respViewId = respViewId;
    }

    @Override
    public List<PersistentObject> source(String table) {
        return withVersions(super.source(table), respViewState);
    }

    @Override
    public boolean accept(PersistentObject row) {
        return !isTrue(row, "isDeleted")
                && (isDefault == null || isDefault == !isTrue(row, "isNotDefault"))
                && (isEnabled == null || isEnabled == !isTrue(row, "isDisabled"))
                && (isSuppliedByVendor == null || isSuppliedByVendor == isTrue(row, "isSuppliedByVendor"))
                && (name == null || name.equals(row.getAttribute("name")))
                && same(assetTypeId, row.getAttribute("assetTypeId"))
                && same(objectProfileId, row.getAttribute("objectProfileId"))
                && same(respViewTypeId, row.getAttribute("respViewTypeId"))
                && same(respViewId, row.getAttribute("respViewId"))
                && super.accept(row);
    }

    private static boolean same(ObjectId wanted, Object value) {
        return wanted == null || value instanceof ObjectId && ((ObjectId) value).getId() == wanted.getId();
    }

    /**
     * The views, each carrying the version of the state asked for; a view without a version in
     * that state carries none. With no state, no version is read.
     */
    static List<PersistentObject> withVersions(List<PersistentObject> views, String state) {
        if (state == null) {
            return views;
        }
        for (PersistentObject view : views) {
            Object versionId = view.getAttribute("draft".equals(state) ? "draftVersionId" : "publishedVersionId");
            view.setAttribute("version", PersistenceManager.storedCopy("RespViewVersion_", (ObjectId) versionId));
        }
        return views;
    }
}
