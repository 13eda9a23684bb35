// Stand-in for the platform's QueryDefinitionListOptions: which saved searches to list (those of a profile view).
package com.openpages.sdk.search;

import com.openpages.sdk.admin.objectprofile.ProfileViewId;

import java.io.Serializable;

public class QueryDefinitionListOptions implements Serializable {

    private ProfileViewId profileViewId;

    public ProfileViewId getProfileViewId() {
        return profileViewId;
    }

    public void setProfileViewId(ProfileViewId profileViewId) {
        this.profileViewId = profileViewId;
    }
}
