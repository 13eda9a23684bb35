// Stand-in for the platform's profile resource association: a report or page shown in a profile (4 report, 8 inline report).
package com.openpages.sdk.admin.objectprofile;

import com.openpages.sdk.repository.ResourceId;

import java.io.Serializable;

public class ObjectProfileResourceAssociation implements Serializable {

    private final ResourceId resourceId;
    private final int type;
    private final boolean tabEnabled;
    private final int tabOrder;
    private final String homePagePanelsConfiguration;

    public ObjectProfileResourceAssociation(ResourceId resourceId, int type, boolean tabEnabled, int tabOrder,
            String homePagePanelsConfiguration) {
        this.resourceId = resourceId;
        this.type = type;
        this.tabEnabled = tabEnabled;
        this.tabOrder = tabOrder;
        this.homePagePanelsConfiguration = homePagePanelsConfiguration;
    }

    public ResourceId getResourceId() {
        return resourceId;
    }

    public int getType() {
        return type;
    }

    public boolean getIsTabEnabled() {
        return tabEnabled;
    }

    public int getTabOrder() {
        return tabOrder;
    }

    public String getHomePagePanelsConfiguration() {
        return homePagePanelsConfiguration;
    }
}
