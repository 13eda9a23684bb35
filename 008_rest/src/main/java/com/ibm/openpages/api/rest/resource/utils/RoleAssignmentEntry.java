/*
 * Entry for role assignments whose getAtomEntry and getExtension both return null, so it supplies
 * no Atom entry or extension; it only passes link builders to BaseEntry.
 */
package com.ibm.openpages.api.rest.resource.utils;

import org.apache.wink.common.model.atom.AtomEntry;
import org.apache.wink.server.utils.LinkBuilders;
import org.w3c.dom.Element;

public class RoleAssignmentEntry extends BaseEntry
{	

	protected RoleAssignmentEntry(
				LinkBuilders linkBuilders)
	{
		super(linkBuilders);
	}	

	@Override
	public AtomEntry getAtomEntry() throws Exception 
	{
		return null;
	}

	@Override
	protected Element getExtension() throws Exception 
	{
		return null;
	}
}
