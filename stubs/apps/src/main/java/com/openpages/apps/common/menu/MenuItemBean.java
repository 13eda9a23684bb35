// Stand-in for the platform web layer's menu item: a label, an address and the items below it.
package com.openpages.apps.common.menu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MenuItemBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String label;

    private String url;

    private List<MenuItemBean> children = new ArrayList<MenuItemBean>();

    public MenuItemBean() { }

    public MenuItemBean(String id, String label, String url) { this.id = id; this.label = label; this.url = url; }

    public String getId() { return id; }

    public String getLabel() { return label; }

    public String getUrl() { return url; }

    public List<MenuItemBean> getChildren() { return children; }
}
