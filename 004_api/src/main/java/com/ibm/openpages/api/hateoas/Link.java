package com.ibm.openpages.api.hateoas;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * HATEOAS link: the target URI and its relation, media type, content length and language. The
 * "with" methods set one attribute each and return this link, so a link is built in one chain.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "link")
public class Link
{
    @XmlAttribute(required = true)
    private String href;
    @XmlAttribute
    private String rel;
    @XmlAttribute
    private String type;
    @XmlAttribute
    private String length;
    @XmlAttribute
    private String language;

    /** Used by JAXB when unmarshalling. */
    protected Link()
    {
    }

    public Link(String href)
    {
        this.href = href;
    }

    public Link withRel(String rel)
    {
        this.rel = rel;
        return this;
    }

    public Link withType(String type)
    {
        this.type = type;
        return this;
    }

    public Link withLength(String length)
    {
        this.length = length;
        return this;
    }

    public Link withLanguage(String language)
    {
        this.language = language;
        return this;
    }
}
