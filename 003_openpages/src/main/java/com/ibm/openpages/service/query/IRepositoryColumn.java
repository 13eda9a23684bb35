/*
 * Read-only view of one result column: name, function flag and property.
 */
package com.ibm.openpages.service.query;

import com.openpages.sdk.repository.Property;

public interface IRepositoryColumn {

	 String getName();
	 boolean getIsFunctionColumn();
	 Property getProperty();
}
