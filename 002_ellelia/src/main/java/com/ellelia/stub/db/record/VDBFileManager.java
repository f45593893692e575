package com.ellelia.stub.db.record;

import com.ellelia.file.BaseFile;
import com.ellelia.stub.ParaServlet;
import com.ellelia.stub.deployment.StubDeploymentManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

/**
 * This class contains many methods to manage the stubs and files for database
 * recording.
 */
public class VDBFileManager {
	// ------------------------------------------------------------------------
	// Constants
	// ------------------------------------------------------------------------

	public static final String NL_DATABASE_RECORDED_DIR_NAME = "database_recorded_data";
	public static final String NL_QUERY_INDEX_FILE = "query_index.txt";
	private static final String DATABASE_INDEX_FILE = "database_index.txt";
	private static final String DATABASE_DIR_PREFIX = "database_";
	private static final String DATA_FILE_PREFIX = "data_";
	private static final String MKDIR_ERROR = "Virtual DB directory does not exist and could not be created at ";
	private static final String EXT = ".csv";
	private static final String DEFAULT = "default";
	private static final String _defaultVirtualDBDir = System.getProperty("user.home") + "/workspace/parasoft/VirtualAssets/" + NL_DATABASE_RECORDED_DIR_NAME;
	private static String _virtualDBDir = null;

	// ------------------------------------------------------------------------
	// Public Static Methods
	// ------------------------------------------------------------------------

	/**
	 * Get the database recording directory.
	 *
	 * @return The database recording {@link File}.
	 */
	public static File getVirtualDBDirectory() {
		File ret = null;
		if (_virtualDBDir != null) {
			ret = new File(_virtualDBDir);
		}
		if (ret == null) {
			StubDeploymentManager manager = ParaServlet.getStubDeploymentManager();
			if (manager != null) {
				BaseFile baseStubLocation = manager.getBaseStubLocation();
				if (baseStubLocation != null) {
					File baseStubFile = baseStubLocation.getFile();
					if (baseStubFile != null) {
						ret = new File(baseStubFile, NL_DATABASE_RECORDED_DIR_NAME);
					}
				}
			}
		}
		if (ret == null) {
			ret = new File(_defaultVirtualDBDir);
		}
		return ret;
	}

	/**
	 * Set the database recording directory.
	 *
	 * @param dir
	 *            The input directory.
	 */
	public static void setStubsBaseDir(String dir) {
		_virtualDBDir = dir + File.separator + NL_DATABASE_RECORDED_DIR_NAME;
	}

	/**
	 * Get data file for the given SQL Query and JDBC Connection URL. Files are
	 * grouped into directories based on the JDBC Connection URL. All files are
	 * named using the hash code of the SQL Query. Each file stores a single
	 * set of data saved after its corresponding SQL Query is executed.
	 *
	 * @param query
	 *            The SQL query to save data for.
	 * @param dbURL
	 *            The JDBC connection url to access the backend database that
	 *            the query ran on.
	 * @return The data file to save the result set data to.
	 */
	public static File getQueryFile(String query, String dbURL) {
		File dir = getSQLQueriesDirectory(dbURL);
		if (dir == null) {
			return null;
		}

		File ret = new File(dir, DATA_FILE_PREFIX + getFileNameKey(query) + EXT);
		if (ret.exists()) {
			return ret;
		} else {
			try {
				if (!ret.createNewFile()) {
					return ret;
				}
			} catch (IOException e) {
				Logger.getLogger().error("Failed to create a query data file for " + dbURL + "; " + query + " at " + ret.getAbsolutePath());
				return null;
			}
		}
		return ret;
	}

	/**
	 * Get the directory where SQL Query files should be stored for the given
	 * JDBC Connection URL. This method ensures the directory exists.
	 *
	 * @param dbURL
	 *            The JDBC Connection URL used to access the database that ran
	 *            the queries of interest.
	 * @return The {@link File} directory.
	 */
	public static File getSQLQueriesDirectory(String dbURL) {
		File dir = prepareVDBDir();
		if (!dir.exists()) {
			return null;
		}

		File ret = new File(dir, DATABASE_DIR_PREFIX + getFileNameKey(dbURL));
		if (ret.exists() && ret.isDirectory()) {
			return ret;
		} else if (ret.mkdir()) {
			return ret;
		} else {
			Logger.getLogger().error("Failed to create a query data directory for " + dbURL + " at " + ret.getAbsolutePath());
			return null;
		}
	}

	/**
	 * Using the parent directory of all database query files, get the file
	 * that tracks which databases have been monitored.
	 *
	 * @param createIfNecessary
	 *            If <code>true</code> a database index file will be created if
	 *            none is found.
	 * @return The database index {@link File}.
	 */
	public static File getDatabasesIndexFile(boolean createIfNecessary) {
		File dir = createIfNecessary ? prepareVDBDir() : getVirtualDBDirectory();
		if (!dir.exists()) {
			return null;
		}

		File ret = new File(dir, DATABASE_INDEX_FILE);
		if (ret.exists()) {
			return ret;
		} else {
			try {
				if (!ret.createNewFile()) {
					return null;
				}
			} catch (IOException e) {
				Logger.getLogger().error("Failed to create a databases index file at " + ret.getAbsolutePath());
				return null;
			}
		}
		return ret;
	}

	/**
	 * Using the SQL Query Directory for the given JDBC Connection URL, get the
	 * index data file.
	 *
	 * @param dbURL
	 *            The JDBC Connection URL to access files within the database
	 *            VDB directory.
	 * @param create
	 *            If <code>true</code> the index file will be created if none
	 *            is found.
	 * @return The index {@link File}.
	 */
	public static File getSQLQueriesIndexFile(String dbURL, boolean create) {
		File file = new File(getSQLQueriesDirectory(dbURL), NL_QUERY_INDEX_FILE);
		if (file.exists()) {
			return file;
		} else {
			try {
				if (!create || !file.createNewFile()) {
					return null;
				}
			} catch (IOException e1) {
				Logger.getLogger().error("Failed to create a query index file for " + dbURL + " at " + file.getAbsolutePath());
				return null;
			}
		}
		return file;
	}

	/**
	 * Update the databases index file with an DB file directory for dbURL.
	 *
	 * @param indexFile
	 *            The index {@link File} to update.
	 * @param sqlDir
	 *            The {@link File} DB directory to be pointed to in the index
	 *            file.
	 * @param dbURL
	 *            The database connection string to be associated with the DB
	 *            file directory in the index file.
	 */
	public synchronized static void updateDatabasesIndexFile(File indexFile, File sqlDir, String dbURL) {
		if (indexFile == null || sqlDir == null) {
			return;
		}
		if (checkEntryExists(indexFile, dbURL)) {
			return;
		}

		PrintStream out = null;
		try {
			out = new PrintStream(new FileOutputStream(indexFile, true));
			out.print(dbURL);
			out.print(';');
			out.println(sqlDir.getName());
		} catch (FileNotFoundException e) {
			Logger.getLogger().error("Failed to open the databse index file " + indexFile.getAbsolutePath() + " for " + dbURL, e);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Update the index file with an SQL file for sql.
	 *
	 * @param indexFile
	 *            The index {@link File} to update.
	 * @param sqlFile
	 *            The {@link File} containing the result set data for the sql
	 *            query.
	 * @param sql
	 *            The SQL query used to generate the result set.
	 */
	public synchronized static void updateQueryIndexFile(File indexFile, File sqlFile, String sql) {
		if (indexFile == null || sqlFile == null) {
			return;
		}
		if (checkEntryExists(indexFile, sql)) {
			return;
		}

		PrintStream out = null;
		try {
			out = new PrintStream(new FileOutputStream(indexFile, true));
			out.print(sql);
			out.print(';');
			out.println(sqlFile.getName());
		} catch (FileNotFoundException e) {
			Logger.getLogger().error("Failed to open the query index file " + indexFile.getAbsolutePath() + " for " + sql, e);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Write the result set data to the file.
	 *
	 * @param sqlFile
	 *            The {@link File} to write the data in.
	 * @param data
	 *            The result set data to be written, line by line.
	 */
	public static void writeToFile(File sqlFile, BufferedReader data) {
		if (sqlFile == null) {
			return;
		}

		PrintStream out = null;
		try {
			out = new PrintStream(sqlFile);
			String line = data.readLine();
			while (line != null) {
				out.println(line);
				line = data.readLine();
			}
		} catch (FileNotFoundException e1) {
			Logger.getLogger().error("Failed to find resultset data file", e1);
		} catch (IOException e2) {
			Logger.getLogger().error("Failed to write into resultset data file", e2);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	// ------------------------------------------------------------------------
	// Private Static Methods
	// ------------------------------------------------------------------------

	private static File prepareVDBDir() {
		File dir = getVirtualDBDirectory();
		if (!dir.exists() && !dir.mkdirs()) {
			Logger.getLogger().error(MKDIR_ERROR + dir.getAbsolutePath());
		}

		return dir;
	}

	private static String getFileNameKey(String value) {
		if (null != value) {
			return Integer.toString(Math.abs(value.hashCode()), 32);
		}
		return DEFAULT;
	}

	private static boolean checkEntryExists(File indexFile, String entry) {
		if (entry == null) {
			Logger.getLogger().error("Received null entry to search for in the file");
			return false;
		}

		if (!entry.endsWith(";")) {
			entry = entry + ";";
		}

		BufferedReader br = null;
		boolean found = false;
		try {
			br = new BufferedReader(new FileReader(indexFile));
			String line = "";
			while (!found && line != null) {
				line = br.readLine();
				found = line != null && line.startsWith(entry);
			}
			br.close();
		} catch (FileNotFoundException e) {
			Logger.getLogger().error(e);
		} catch (IOException e) {
			Logger.getLogger().error(e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					Logger.getLogger().error(e);
				}
			}
		}
		return found;
	}
}
