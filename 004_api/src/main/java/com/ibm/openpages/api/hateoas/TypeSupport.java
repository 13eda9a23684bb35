package com.ibm.openpages.api.hateoas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * HATEOAS support. Applies a links attribute as first-class entity to type
 * objects.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "typeSupport")
public abstract class TypeSupport
{
    @XmlElement(name = "links", required = false)
    private List<Link> links;

    /** Adds the link to the link list, creating the list if needed. */
    public void addLink(Link link)
    {
        init();

        links.add(link);
    }

    public void addLinks(Iterable<Link> links)
    {
        init();

        // A null argument throws here, after init has already created the list.
        for (Link link : links)
        {
            this.links.add(link);
        }
    }

    public List<Link> getLinks()
    {
        // Returns a read-only view, so callers cannot change the list directly. Returns null, not
        // an empty list, when no link has been added or after clearLinks.
        return links != null ? Collections.unmodifiableList(links) : links;
    }

    public void clearLinks()
    {
        if (links != null)
        {
            links.clear();
        }

        // Resetting to null makes getLinks return null again, and the next add starts a fresh
        // list.
        links = null;
    }

    private void init()
    {
        if (links == null)
        {
            links = new ArrayList<Link>();
        }
    }
}
