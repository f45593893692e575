/*
 * Stores one recorded query result read from a text stream. The first line is the JDBC connection
 * URL, the second is the SQL query, and the remaining lines are the result data. VDBFileManager
 * supplies the per-URL query index and a data file for the query. Only when both exist does it
 * register the URL's directory, copy the remaining lines into the data file and index the query.
 */
package com.ellelia.stub.db.record;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

/**
 * Backend recorder for database data.
 */
public class VDBRecorder {

	public void storeData(BufferedReader data) {
		String jdbcConnectionURL = parseJDBCConnectionURL(data);
		// Both parse calls read from the same reader, so this one must come second. writeToFile
		// later copies only what is left after these two lines.
		String sql = parseSQLQuery(data);

		File queryIndexFile = VDBFileManager.getSQLQueriesIndexFile(jdbcConnectionURL, true);
		File sqlFile = VDBFileManager.getQueryFile(sql, jdbcConnectionURL);
		File databasesIndexFile = VDBFileManager.getDatabasesIndexFile(true);

		if (queryIndexFile != null && sqlFile != null) {
			VDBFileManager.updateDatabasesIndexFile(databasesIndexFile, sqlFile.getParentFile(), jdbcConnectionURL);
			VDBFileManager.writeToFile(sqlFile, data);
			VDBFileManager.updateQueryIndexFile(queryIndexFile, sqlFile, sql);
			Logger.getLogger().info(
					"received database monitored data: " + jdbcConnectionURL + "; " + sql + "; updated " + queryIndexFile.getName() + " and wrote to "
					+ sqlFile.getName());
		}
	}

	private String parseJDBCConnectionURL(BufferedReader reader) {
		try {
			return reader.readLine();
		} catch (IOException e) {
			Logger.getLogger().error("Failed to parse the database Connection URL", e);
			return null;
		}
	}

	private String parseSQLQuery(BufferedReader reader) {
		try {
			return reader.readLine();
		} catch (IOException e) {
			Logger.getLogger().error("Failed to parse the SQL Query", e);
			return null;
		}
	}
}
