// Stand-in for the platform's QueryDefinition: a saved search (filter) of one object type: its name, visibility (1 private, 8 public) and search options.
package com.openpages.sdk.search.definition;

import com.openpages.sdk.admin.objectprofile.ProfileViewId;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.common.QueryDefinitionId;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.repository.HierFindResourceOptions;

import java.io.Serializable;

public class QueryDefinition implements Serializable {

    public static final int PRIVATE = 1;
    public static final int PUBLIC = 8;

    private QueryDefinitionId queryDefinitionId;
    private ContentTypeId contentTypeId;
    private String name;
    private int visibility = PRIVATE;
    private String owner;
    private ProfileViewId profileViewId;
    private HierFindResourceOptions options;

    public QueryDefinition() {
    }

    public QueryDefinition(ContentTypeId contentTypeId, String name, HierFindResourceOptions options) {
        this.contentTypeId = contentTypeId;
        this.name = name;
        this.options = options;
    }

    public QueryDefinitionId getQueryDefinitionId() {
        return queryDefinitionId;
    }

    public void setQueryDefinitionId(QueryDefinitionId queryDefinitionId) {
        this.queryDefinitionId = queryDefinitionId;
    }

    public ObjectId getObjectId() {
        return queryDefinitionId;
    }

    public ContentTypeId getContentTypeId() {
        return contentTypeId;
    }

    public void setContentTypeId(ContentTypeId contentTypeId) {
        this.contentTypeId = contentTypeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public ProfileViewId getProfileViewId() {
        return profileViewId;
    }

    public void setProfileViewId(ProfileViewId profileViewId) {
        this.profileViewId = profileViewId;
    }

    public HierFindResourceOptions getOptions() {
        return options;
    }

    public void setOptions(HierFindResourceOptions options) {
        this.options = options;
    }
}
