// Stand-in for the platform web layer's page parameters: the context, primary, child and parent objects of a page.
package com.openpages.apps.common.state;

import java.io.Serializable;

public class PageParameters implements Serializable {

    private static final long serialVersionUID = 1L;

    private final PageParameter context;

    private final PageParameter primary;

    private final PageParameter child;

    private final PageParameter parent;

    public PageParameters(PageParameter context, PageParameter primary) { this(context, primary, null, null); }

    public PageParameters(PageParameter context, PageParameter primary, PageParameter child, PageParameter parent) { this.context = context; this.primary = primary; this.child = child; this.parent = parent; }

    public PageParameter getContext() { return context; }

    public PageParameter getPrimary() { return primary; }

    public PageParameter getChild() { return child; }

    public PageParameter getParent() { return parent; }
}
