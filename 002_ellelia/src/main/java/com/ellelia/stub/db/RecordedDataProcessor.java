/*
 * Callback fed recorded SQL results: RecordedDataReader calls reset before a full merge, then
 * mergeResultData once per query.
 */
package com.ellelia.stub.db;

import com.ellelia.stub.db.sql.SqlQueryResultProvider;

public interface RecordedDataProcessor
{

    public void mergeResultData( String query, SqlQueryResultProvider provider );

    public void reset();

}
