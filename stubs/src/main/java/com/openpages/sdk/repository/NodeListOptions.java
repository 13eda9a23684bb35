// Stand-in for the platform's NodeListOptions: how an association tree is read (down to children or up to parents, which types, primary links only, ...).
package com.openpages.sdk.repository;

import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.search.SearchCriteria;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NodeListOptions implements Serializable {

    private boolean topDown = true;
    private final List<ContentTypeId> contentTypes = new ArrayList<ContentTypeId>();
    private boolean includePrimaryOnly;
    private boolean includeCustomProperties;
    private boolean retrieveLargeTextData;
    private boolean showLocks;
    private boolean doAclCheck = true;
    private LabelId labelId;
    private LevelOptions defaultLevelOptions;
    private SearchCriteria baseCriteria;

    public void setTopDown() {
        topDown = true;
    }

    public void setBottomUp() {
        topDown = false;
    }

    public boolean getIsTopDown() {
        return topDown;
    }

    public void includeContentType(ContentTypeId contentTypeId) {
        contentTypes.add(contentTypeId);
    }

    @SuppressWarnings("unchecked")
    public void includeContentTypes(ArrayList contentTypeIds) {
        contentTypes.addAll(contentTypeIds);
    }

    /** The object types the tree may hold; empty means all. */
    public List<ContentTypeId> getContentTypes() {
        return contentTypes;
    }

    public boolean getIncludePrimaryOnly() {
        return includePrimaryOnly;
    }

    public void setIncludePrimaryOnly(boolean includePrimaryOnly) {
        this.includePrimaryOnly = includePrimaryOnly;
    }

    public boolean getIncludeCustomProperties() {
        return includeCustomProperties;
    }

    public void setIncludeCustomProperties(boolean includeCustomProperties) {
        this.includeCustomProperties = includeCustomProperties;
    }

    public void setRetrieveLargeTextData(boolean retrieveLargeTextData) {
        this.retrieveLargeTextData = retrieveLargeTextData;
    }

    public void setShowLocks(boolean showLocks) {
        this.showLocks = showLocks;
    }

    public void setDoAclCheck(boolean doAclCheck) {
        this.doAclCheck = doAclCheck;
    }

    public LabelId getLabelId() {
        return labelId;
    }

    public void setLabelId(LabelId labelId) {
        this.labelId = labelId;
    }

    public void setDefaultLevelOptions(LevelOptions defaultLevelOptions) {
        this.defaultLevelOptions = defaultLevelOptions;
    }

    public SearchCriteria getBaseCriteria() {
        return baseCriteria;
    }

    public void setBaseCriteria(SearchCriteria baseCriteria) {
        this.baseCriteria = baseCriteria;
    }
}
