// Stand-in for the platform's HierFindResourceOptions: a search for objects by type and conditions, optionally along the associations of a scope object (up or down, some levels), with sorting and paging.
package com.openpages.sdk.repository;

import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.search.ContentTypeCriteria;
import com.openpages.sdk.search.QuerySortOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HierFindResourceOptions implements Serializable, Cloneable {

    private List<ContentTypeCriteria> criteriaList = new ArrayList<ContentTypeCriteria>();
    private List<QuerySortOrder> sortOrders = new ArrayList<QuerySortOrder>();
    private ContentTypeId returnType;
    private ResourceId scopeResourceId;
    private ContentTypeId scopeType;
    private ResourceId[] scopeResourceIds;
    private String scopeFolderPath;
    private SetId setId;
    private LabelId labelId;
    private Integer level;
    private boolean isTopDown = true;
    private boolean isLevelExplicit;
    private boolean honorPrimaryAssociation;
    private boolean indirectAssociation;
    private int checkAclFor;
    private boolean useRLSCheck = true;
    private boolean pagingOn;
    private int pageNum = 1;
    private int resultsPerPage = Integer.MAX_VALUE;
    private int maxResults = Integer.MAX_VALUE;
    private boolean includeTotalCount;
    private boolean returnOnlyCounts;
    private boolean includeACLs;
    private boolean includeActiveWorkflows;
    private boolean includeCalcStatus;
    private boolean includeCustomProperties = true;
    private boolean includeFirstLastIds;
    private boolean includeLockedObjects = true;
    private boolean includeLocks;
    private int includeParentInfo;
    private boolean includeSubFolders = true;
    private boolean includeVersion = true;
    private boolean isMaterializeLargeText = true;
    private List<PropertyTypeId> returnProperties;

    public List<ContentTypeCriteria> getCriteriaList() {
        return criteriaList;
    }

    public void addCriteria(ContentTypeCriteria criteria) {
        criteriaList.add(criteria);
    }

    /** Puts the criteria in place of any criteria for the same object type. */
    public void setCriteria(ContentTypeCriteria criteria) {
        ContentTypeCriteria existing = getCriteria(criteria.getContentTypeId());
        if (existing != null) {
            criteriaList.set(criteriaList.indexOf(existing), criteria);
        }
        else {
            criteriaList.add(criteria);
        }
    }

    public ContentTypeCriteria getCriteria(ContentTypeId contentTypeId) {
        for (ContentTypeCriteria criteria : criteriaList) {
            if (criteria.getContentTypeId() != null && criteria.getContentTypeId().equals(contentTypeId)) {
                return criteria;
            }
        }
        return null;
    }

    public List<QuerySortOrder> getSortOrders() {
        return sortOrders;
    }

    public void addSortOrder(QuerySortOrder sortOrder) {
        sortOrders.add(sortOrder);
    }

    public void setSortOrders(List<QuerySortOrder> sortOrders) {
        this.sortOrders = sortOrders == null ? new ArrayList<QuerySortOrder>() : sortOrders;
    }

    /** The type of the objects returned; without one, the type of the first criteria. */
    public ContentTypeId getReturnType() {
        if (returnType == null && !criteriaList.isEmpty()) {
            return criteriaList.get(0).getContentTypeId();
        }
        return returnType;
    }

    public void setReturnType(ContentTypeId returnType) {
        this.returnType = returnType;
    }

    /** The object type of the scope object (as set, else looked up), or null without one. */
    public ContentTypeId getScopeType() {
        if (scopeType != null) {
            return scopeType;
        }
        if (scopeResourceId == null) {
            return null;
        }
        ResourceSummary scope = RepositoryStore.getInstance().peek(scopeResourceId);
        return scope == null ? null : scope.getContentTypeId();
    }

    public void setScopeType(ContentTypeId scopeType) {
        this.scopeType = scopeType;
    }

    /** Limits the search to the objects in the folder (its path). */
    public void setScopeFolderId(ResourceId folderId) {
        Resource folder = folderId == null ? null : RepositoryStore.getInstance().peek(folderId);
        this.scopeFolderPath = folder == null ? null : folder.getFullPath();
    }

    /** A copy whose criteria, sort orders and scope lists can be changed without changing these options. */
    @Override
    public Object clone() {
        try {
            HierFindResourceOptions copy = (HierFindResourceOptions) super.clone();
            copy.criteriaList = new ArrayList<ContentTypeCriteria>(criteriaList);
            copy.sortOrders = new ArrayList<QuerySortOrder>(sortOrders);
            copy.scopeResourceIds = scopeResourceIds == null ? null : scopeResourceIds.clone();
            copy.returnProperties = returnProperties == null ? null : new ArrayList<PropertyTypeId>(returnProperties);
            return copy;
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public ResourceId getScopeResourceId() {
        return scopeResourceId;
    }

    public void setScopeResourceId(ResourceId scopeResourceId) {
        this.scopeResourceId = scopeResourceId;
    }

    public ResourceId[] getScopeResourceIds() {
        return scopeResourceIds;
    }

    public void setScopeResourceIds(ResourceId[] scopeResourceIds) {
        this.scopeResourceIds = scopeResourceIds;
    }

    public String getScopeFolderPath() {
        return scopeFolderPath;
    }

    public void setScopeFolderPath(String scopeFolderPath) {
        this.scopeFolderPath = scopeFolderPath;
    }

    public SetId getSetId() {
        return setId;
    }

    public void setSetId(SetId setId) {
        this.setId = setId;
    }

    public LabelId getLabelId() {
        return labelId;
    }

    public void setLabelId(LabelId labelId) {
        this.labelId = labelId;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public boolean getIsTopDown() {
        return isTopDown;
    }

    public void setIsTopDown(boolean isTopDown) {
        this.isTopDown = isTopDown;
    }

    public boolean getIsLevelExplicit() {
        return isLevelExplicit;
    }

    public void setIsLevelExplicit(boolean isLevelExplicit) {
        this.isLevelExplicit = isLevelExplicit;
    }

    public boolean getHonorPrimaryAssociation() {
        return honorPrimaryAssociation;
    }

    public void setHonorPrimaryAssociation(Boolean honorPrimaryAssociation) {
        this.honorPrimaryAssociation = honorPrimaryAssociation != null && honorPrimaryAssociation;
    }

    public void setIndirectAssociation(boolean indirectAssociation) {
        this.indirectAssociation = indirectAssociation;
    }

    public int getCheckAclFor() {
        return checkAclFor;
    }

    public void setCheckAclFor(int checkAclFor) {
        this.checkAclFor = checkAclFor;
    }

    public boolean getUseRLSCheck() {
        return useRLSCheck;
    }

    public void setUseRLSCheck(boolean useRLSCheck) {
        this.useRLSCheck = useRLSCheck;
    }

    public boolean getPagingOn() {
        return pagingOn;
    }

    public void setPagingOn(boolean pagingOn) {
        this.pagingOn = pagingOn;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getResultsPerPage() {
        return resultsPerPage;
    }

    public void setResultsPerPage(int resultsPerPage) {
        this.resultsPerPage = resultsPerPage;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public boolean getIncludeTotalCount() {
        return includeTotalCount;
    }

    public void setIncludeTotalCount(boolean includeTotalCount) {
        this.includeTotalCount = includeTotalCount;
    }

    public boolean getReturnOnlyCounts() {
        return returnOnlyCounts;
    }

    public void setReturnOnlyCounts(boolean returnOnlyCounts) {
        this.returnOnlyCounts = returnOnlyCounts;
    }

    public void setIncludeACLs(boolean includeACLs) {
        this.includeACLs = includeACLs;
    }

    public boolean getIncludeActiveWorkflows() {
        return includeActiveWorkflows;
    }

    public void setIncludeActiveWorkflows(boolean includeActiveWorkflows) {
        this.includeActiveWorkflows = includeActiveWorkflows;
    }

    public boolean getIncludeCalcStatus() {
        return includeCalcStatus;
    }

    public void setIncludeCalcStatus(boolean includeCalcStatus) {
        this.includeCalcStatus = includeCalcStatus;
    }

    public boolean getIncludeCustomProperties() {
        return includeCustomProperties;
    }

    public void setIncludeCustomProperties(boolean includeCustomProperties) {
        this.includeCustomProperties = includeCustomProperties;
    }

    public void setIncludeFirstLastIds(boolean includeFirstLastIds) {
        this.includeFirstLastIds = includeFirstLastIds;
    }

    public boolean getIncludeLockedObjects() {
        return includeLockedObjects;
    }

    public void setIncludeLockedObjects(boolean includeLockedObjects) {
        this.includeLockedObjects = includeLockedObjects;
    }

    public boolean getIncludeLocks() {
        return includeLocks;
    }

    public void setIncludeLocks(boolean includeLocks) {
        this.includeLocks = includeLocks;
    }

    public void setIncludeParentInfo(int includeParentInfo) {
        this.includeParentInfo = includeParentInfo;
    }

    public boolean getIncludeSubFolders() {
        return includeSubFolders;
    }

    public void setIncludeSubFolders(boolean includeSubFolders) {
        this.includeSubFolders = includeSubFolders;
    }

    public void setIncludeVersion(boolean includeVersion) {
        this.includeVersion = includeVersion;
    }

    public void setIsMaterializeLargeText(boolean isMaterializeLargeText) {
        this.isMaterializeLargeText = isMaterializeLargeText;
    }

    public void setReturnProperties(List<PropertyTypeId> returnProperties) {
        this.returnProperties = returnProperties;
    }
}
