/*
 * Maps a resource process type to email subject and content keys.
 */
package com.ibm.openpages.api.service.local.resource.process;

public interface IResourceEmailUtil {

	String getSubjectStringKey(int resourceProcessType);
	
	String getContentStringKkey(int resourceProcessType);

}
