/*
 * Links a profile to a resource by resource id and ResourceType. It also holds a tab flag, a tab
 * order number and a home-page panels configuration string. ProfileType.ResourceAssociations keeps
 * these in a list. The empty propOrder lets the elements appear in any order.
 */
package com.ibm.openpages.api.service.local.configuration.profile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resourceAssociation", propOrder = {

})
public class ResourceAssociation {

    // Required in the schema, but null is possible until set or unmarshalled, since JAXB checks
    // this only under schema validation.
    @XmlElement(required = true)
    protected String id;
    @XmlElement(required = true)
    protected String resourceId;
    @XmlElement(required = true)
    protected ResourceType resourceType;
    // Primitives: tabEnabled is false and tabOrder is 0 when their elements are missing, and both
    // are always written.
    protected boolean tabEnabled;
    protected int tabOrder;
    // Kept as one opaque string; its contents are not parsed here.
    @XmlElement(required = true)
    protected String homePagePanelsConfiguration;

    
    public String getId() {
        return id;
    }

    
    public void setId(String value) {
        this.id = value;
    }

    
    public String getResourceId() {
        return resourceId;
    }

    
    public void setResourceId(String value) {
        this.resourceId = value;
    }

    
    public ResourceType getResourceType() {
        return resourceType;
    }

    
    public void setResourceType(ResourceType value) {
        this.resourceType = value;
    }

    
    public boolean isTabEnabled() {
        return tabEnabled;
    }

    
    public void setTabEnabled(boolean value) {
        this.tabEnabled = value;
    }

    
    public int getTabOrder() {
        return tabOrder;
    }

    
    public void setTabOrder(int value) {
        this.tabOrder = value;
    }

    
    public String getHomePagePanelsConfiguration() {
        return homePagePanelsConfiguration;
    }

    
    public void setHomePagePanelsConfiguration(String value) {
        this.homePagePanelsConfiguration = value;
    }

}
