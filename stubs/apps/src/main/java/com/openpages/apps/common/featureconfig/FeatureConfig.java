// Stand-in for the platform's feature configuration: one saved configuration of a feature (id, feature, app, category, JSON value).
package com.openpages.apps.common.featureconfig;

import java.io.Serializable;

public class FeatureConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String featureID;

    private String appID;

    private String categoryID;

    private String value;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getFeatureID() { return featureID; }

    public void setFeatureID(String featureID) { this.featureID = featureID; }

    public String getAppID() { return appID; }

    public void setAppID(String appID) { this.appID = appID; }

    public String getCategoryID() { return categoryID; }

    public void setCategoryID(String categoryID) { this.categoryID = categoryID; }

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }
}
