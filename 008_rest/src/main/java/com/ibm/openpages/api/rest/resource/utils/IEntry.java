/*
 * Contract for REST entries exposing a typed bean and an Atom entry.
 */
package com.ibm.openpages.api.rest.resource.utils;

import org.apache.wink.common.model.atom.AtomEntry;

public interface IEntry 
{
	public <T>T getType() throws Exception;
	
	public AtomEntry getAtomEntry() throws Exception;

}
