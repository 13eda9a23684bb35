package com.ibm.openpages.api.rest.resource.utils;

import org.apache.wink.common.model.synd.SyndPerson;

/**
 * Interface for resource constants
 */
public interface ResourceConstants 
{
	/**
	 * Constant that contains the System SyndPerson
	 */
	public SyndPerson SYSTEM = new SyndPerson("System");

	/**
	 * OpenPages URN
	 */
	public final static String OPENPAGES_URN = "urn:com:ibm:openpages"; 

	/**
	 * Mediatype for the WADL
	 */
	public static final String WADL_MEDIATYPE = "application/vnd.sun.wadl+xml";
	
    /**
     * Link relation for associations.
     */
    public static final String LINK_RELATION_ASSOCIATIONS = "http://ibm.com/openpages/ns/link/v1/associations";
    
    /**
     * Link relation for the parent association.
     */
    public static final String LINK_RELATION_PARENT = LINK_RELATION_ASSOCIATIONS + "/parent";
    
    /**
     * Link relation for the child association.
     */
    public static final String LINK_RELATION_CHILD = LINK_RELATION_ASSOCIATIONS + "/child";

    /**
     * Link relation for the source association.
     */
    public static final String LINK_RELATION_SOURCE = LINK_RELATION_ASSOCIATIONS + "/source";
	
    /**
     * Like the other String constants here, this is a compile-time constant that callers inline,
     * so changing it requires recompiling them.
     */
    public static final String OP_QUERY_XML_MEDIA_TYPE = "application/opquery+xml";
    
    /**
     * A compile-time constant, inlined into callers, so changing it requires recompiling them.
     */
    public static final boolean RELATIVIZE = true;
}
