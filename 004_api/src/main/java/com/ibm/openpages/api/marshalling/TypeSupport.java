package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Common base type of the marshalled resource types listed in {@link XmlSeeAlso}.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "typeSupport")
@XmlSeeAlso({
	// Listing the four subclasses here makes a JAXB context built for TypeSupport bind them as
	// well.
	AssociationNodeType.class,
	GroupType.class,
	QueryResultType.class,
	ResourceType.class
	})
public abstract class TypeSupport {




}
