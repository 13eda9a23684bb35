package com.ibm.openpages.api.query;

/**
 * Represents one page of results in a {@link ITabularResultSet}.
 */
public interface IPage extends Iterable<IResultSetRow>
{
}
