package com.ibm.openpages.api.query;

import com.ibm.openpages.api.resource.IField;

/**
 * Represents a row in a {@link ITabularResultSet}.
 * 
 */
public interface IResultSetRow extends Iterable<IField>
{
	/**
	 * @return The field at the specified 0-based index.
	 */
	IField getField( int index );
}
