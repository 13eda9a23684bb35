/*
 * Sets the minimal target contract: handlers look up field definitions by system name, then add
 * the fields they build.
 */
package com.ibm.openpages.api.service.local.resource.fieldhandler;

import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.resource.IField;

public interface IUpdatable {
	void addField(IField field);
	IFieldDefinition getFieldDefinition(String systemName);
}
