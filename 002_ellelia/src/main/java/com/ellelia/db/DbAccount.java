package com.ellelia.db;

import com.ellelia.file.FileProvider;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.GuiConstants;
import com.ellelia.net.ConnectionSettings;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Base64;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.util.resources.ResourceElement;
import com.ellelia.util.resources.ResourceVisitor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * The Class DbAccount has information about a DB connection.
 * 
 * 
 */
public class DbAccount implements ResourceElement, RelocatableBranch {
	
	/** The Constant VERSION. */
	private static final int VERSION = 8;

	/** The Constant STR_ANONYMOUS. */
	private static final String STR_ANONYMOUS = GuiConstants.get("anonymous");

	/** The exported file format version number. */
	private static final String NL_VERSION_NUMBER = "1";
	
	/** The exported file format version key. */
	private static final String NL_VERSION = "version";
	
	/** The exported Driver key. */
	private static final String NL_DRIVER = "driver";
	
	/** The exported URL key. */
	private static final String NL_URL = "url";
	
	/** The exported username key. */
	private static final String NL_USERNAME = "username";
	
	/** The exported password key. */
	private static final String NL_PASSWORD = "password";
	
	/** The exported close connection key. */
	private static final String NL_CLOSE_CONNECTION = "close.connection";
	
	/** The empty. */
	private static final String NL_EMPTY = "";
	
	/** The equal. */
	private static final String NL_EQUAL = "=";
	
	/** The newline. */
	private static final String NL_NEWLINE = "\n";
	
	/** The name. */
	private String name;

	/** The database tables. */
	private final Vector<DbTable> tables = new Vector<DbTable>();

	/** The use import flag. */
	private boolean useImport;

	/** The Imported database connection settings. */
	private final transient DbConfigSettings imported = new DbConfigSettings();

	/** The local database connection settings. */
	private DbConfigSettings local = new DbConfigSettings(); 

	/** The properties file. */
	private RelativeLocation propertiesFile;
	
	/** The branch that "owns" this DbAccount. */
	private transient Branch parentBranch;
	
	/** The old serialized query. */
	private String oldSerializedQuery = "";

	/**
	 * Instantiates a new db account.
	 */
	public DbAccount() {
		// The account starts with no parent branch; setParentBranch can attach one later.
		this(null);
	}

	/**
	 * Instantiates a new DB account.
	 * 
	 * @param parent
	 *            the parent
	 */
	public DbAccount(Branch parent) {
		parentBranch = parent;
	}

	/**
	 * Read the account from a serialized object
	 * @param in the stream to read
	 * @param parent the parent branch
	 * @return the account
	 * @throws IOException if an I/O error occurs
	 * @throws ClassNotFoundException if a class is no found
	 */
	public static DbAccount readFrom(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException {
		// This outer version must be exactly 1, matching writeOn. The field layout has its own
		// version, which readExternal reads next.
		in.startClass();
		int version = in.readByteVersion();
		if (version != 1) {
			throw new UnsupportedVersion(version);
		}
		DbAccount ret = new DbAccount(parent);
		ret.readExternal(in);
		in.endClass();
		return ret;
	}

	/**
	 * Read fields from a stream.
	 *
	 * @param in the stream to read
	 * @throws IOException the I/O error occured
	 * @throws ClassNotFoundException in one class cannot be found
	 */
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		// Accepts layout versions 1 to VERSION; the default branch of the switch below cannot be
		// reached after this check.
		int version = in.readByteVersion();
		if (version < 1 || version > VERSION) {
			throw new UnsupportedVersion(version);
		}
		// Cleared so that reading into an existing account replaces its tables rather than
		// appending to them.
		tables.clear();
		// The cases fall through on purpose. Each version reads its own fields and then continues
		// into the older cases. For example, version 6 reads closeConnection, the query list, the
		// old query, the tables and the name, and then the four encrypted strings after the
		// switch. Version 8 reads propertiesFile, useImport, local, the tables and the name, which
		// is the order writeExternal uses.
		switch (version) {
		case 8: // current version
		case 7:
			boolean usePropertiesFile = in.readBoolean("propertiesFile");
			if (usePropertiesFile) {
				// The location gets this account as its parent before loading. Read errors are
				// logged inside attemptLoadProperties, so a missing file does not stop
				// deserialization.
				propertiesFile = RelativeLocation.readFrom(in, this);
				attemptLoadProperties();
			}
			useImport = in.readBoolean("useImport");
			// Replaces the whole local settings object, including its close-connection flag.
			local = (DbConfigSettings)ConnectionSettings.readFrom(in);			
			
		case 6: // previous version
			// Versions 7 and 8 fall through to here, but their close flag is already inside the
			// local settings.
			if (version < 7) {
				local.setCloseConnection(in.readBoolean("closeConnection"));
			}
		case 5:
			if (version < 8) {
				// Only versions 5 to 7 have this list. Its entries are read and discarded just to
				// advance the stream.
				int size = in.readInt("sqlQueriesSize");
				for (int i = 0; i < size; i++) {
					FileUtil.readUTF(in, "sqlQuery");
				}
			}
		case 4:
			if (version < 8) {
				// Read back the old query for backward compatibility
				oldSerializedQuery = FileUtil.readUTF(in, "query");
				if (null == oldSerializedQuery) {
					oldSerializedQuery = "";
				}
			}
		case 3:
			// A zero or negative count reads no tables.
			for (int ct = in.readInt("tablesSize"); ct > 0; ct--) {
				DbTable table = DbTable.readFrom(in);
				tables.add(table);
			}
		case 2:
			// Unlike setName, the stored name is taken as is, without trimming or turning a blank
			// name into null.
			name = FileUtil.readUTF(in, "name");
		case 1:
			break;
		default:
			throw new UnsupportedVersion(version);
		}
		// Versions before 7 kept the connection fields as encrypted strings after everything else.
		// They go into the local settings object created with the account.
		if (version < 7) {
			local.setDriver(in.readEncryptedString("driver"));
			local.setUrl(in.readEncryptedString("url"));
			local.setUsername(in.readEncryptedString("username"));
			local.setPassword(in.readEncryptedString("password"));
		}
	}

	/**
	 * Write fields out to a stream.
	 *
	 * @param out the stream to write
	 * @throws IOException the I/O error occured
	 */
	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		// Must stay 1 to match the check in readFrom.
		out.writeByteVersion(1);
		writeExternal(out);
		out.endClass();
	}
	
	/**
	 * Write fields out to a stream.
	 *
	 * @param out the stream to write
	 * @throws IOException the I/O error occured
	 */
	protected void writeExternal(SerializationOutput out) throws IOException {
		// Always writes the version 8 layout. The order here must match case 8 of readExternal.
		// The old query is never written, so it does not survive a write and reread.
		out.writeByteVersion(VERSION);
		out.writeBoolean(propertiesFile != null, "propertiesFile");
		if (propertiesFile != null) {
			propertiesFile.writeOn(out);
		}		
		out.writeBoolean(useImport, "useImport");
		local.writeOn(out);
		out.writeInt(tables.size(), "tablesSize");
		for (Iterator<DbTable> it = tables.iterator(); it.hasNext();) {
			DbTable table = it.next();
			table.writeOn(out);
		}
		FileUtil.writeUTF(out, name, "name");
	}

	/**
	 * Gets the old serialized query. 
	 *
	 * @return the old serialized query
	 */
	public String getOldSerializedQuery() {
		return oldSerializedQuery != null ? oldSerializedQuery : "";
	}
	
	/**
	 * Gets the parent branch.
	 * 
	 * @return the parent branch
	 */
	public Branch getParentBranch() {
		return parentBranch;
	}

	/**
	 * @see RelocatableBranch#setParentBranch(Branch)
	 */
	public void setParentBranch(Branch parent) {
		parentBranch = parent;
	}

	/**
	 * To string.
	 * 
	 * @return the string
	 */
	public String toString() {
		// Precedence: name, then the imported URL when useImport is set, then the local URL, then
		// the anonymous label. With useImport set and no imported URL, the local URL is still
		// shown.
		String ret = STR_ANONYMOUS;
		if (name != null) {
			ret = name;
		} else if (useImport && imported.getUrl() != null) {
			ret = imported.getUrl();
		} else if (local.getUrl() != null) {
			ret = local.getUrl();
		}
		return ret;
	}

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the driver.
	 * 
	 * @return the driver
	 */
	public String getDriver() {
		// Like the other getters, this reads imported or local settings depending on useImport.
		// Only the driver is trimmed.
		String ret = useImport ? imported.getDriver() : local.getDriver();
		if (ret != null) {
			ret = ret.trim();
		}
		return ret;
	}

	/**
	 * Gets the URL.
	 * 
	 * @return the URL
	 */
	public String getURL() {
		return useImport ? imported.getUrl() : local.getUrl();
	}

	/**
	 * Gets the username.
	 * 
	 * @return the username
	 */
	public String getUsername() {
		return useImport ? imported.getUsername() : local.getUsername();
	}

	/**
	 * Gets the password.
	 * 
	 * @return the password
	 */
	public String getPassword() {
		return useImport ? imported.getPassword() : local.getPassword();
	}

	/**
	 * Sets the name.
	 * 
	 * @param name
	 *            the new name
	 */
	public void setName(String name) {
		// Blank or whitespace-only names are stored as null, so toString falls back to a URL.
		if (name != null) {
			name = name.trim();
			if (name.length() == 0) {
				name = null;
			}
		}
		this.name = name;
	}

	/**
	 * Sets the driver.
	 * 
	 * @param driver
	 *            the new driver
	 */
	public void setDriver(String driver) {
		// These setters always write the local settings. While useImport is true, the getters keep
		// returning the imported values.
		local.setDriver(driver);
	}

	/**
	 * Sets the URL.
	 * 
	 * @param url
	 *            the new URL
	 */
	public void setURL(String url) {
		local.setUrl(url);
	}

	/**
	 * Sets the username.
	 * 
	 * @param username
	 *            the new username
	 */
	public void setUsername(String username) {
		local.setUsername(username);
	}

	/**
	 * Sets the password.
	 * 
	 * @param password
	 *            the new password
	 */
	public void setPassword(String password) {
		local.setPassword(password);
	}

	/**
	 * Clear.
	 */
	public void clear() {
		tables.clear();
	}

	/**
	 * Adds the.
	 * 
	 * @param table
	 *            the table
	 */
	public void add(DbTable table) {
		tables.add(table);
	}

	/**
	 * Removes the.
	 * 
	 * @param table
	 *            the table
	 */
	public void remove(DbTable table) {
		tables.remove(table);
	}

	/**
	 * Gets the tables.
	 * 
	 * @return the tables
	 */
	public Vector<DbTable> getTables() {
		// Returns the live vector, so changes made by the caller change this account's tables.
		return tables;
	}

	/**
	 * Checks if is ready.
	 * 
	 * @return true, if is ready
	 */
	public boolean isReady() {
		return useImport ? imported.isReady() : local.isReady();
	}

	/**
	 * Checks if is using data source.
	 * 
	 * @param dataSources
	 *            the data sources
	 * @return true, if is using data source
	 */
	public boolean isUsingDataSource(Set<String> dataSources) {
		return useImport ? imported.isUsingDataSource(dataSources) : local.isUsingDataSource(dataSources);
	}

	/**
	 * Equals.
	 * 
	 * @param account
	 *            the account
	 * @return true, if equals
	 */
	public boolean equals(DbAccount account) {
		// This overloads Object.equals rather than overriding it, so collections do not call it.
		// It compares only name, imported and local. useImport, tables and the properties file are
		// ignored.
		if (account == null) {
			return false;
		}
		if (StringUtil.equals(name, account.name)) {
			if (Util.equals(imported, account.imported)) {
				return Util.equals(local, account.local);
			}
		}
		return false;
	}

	/**
	 * Gets the close connection flag.
	 * 
	 * @return the close connection flag
	 */
	public boolean getCloseConnection() {
		return useImport ? imported.getCloseConnection() : local.getCloseConnection();
	}

	/**
	 * Sets the close connection flag.
	 * 
	 * @param closeConnection
	 *            the new close connection flag
	 */
	public void setCloseConnection(boolean closeConnection) {
		local.setCloseConnection(closeConnection);
	}

	/**
	 * Checks if is using import.
	 * 
	 * @return true if using the import data
	 */
	public boolean getUseImport() {
		return useImport;
	}

	/**
	 * Sets the use import flag.
	 * 
	 * @param useImport
	 *            the new use import flag
	 */
	public void setUseImport(boolean useImport) {
		this.useImport = useImport;
	}

	/**
	 * Sets the properties file. Attempts to load the contents of the file.
	 *
	 * @param file the properties file.
	 */
	public void setPropertiesFile(RelativeLocation file) {
		// A null file clears the imported settings. A path that does not exist, or is a directory,
		// leaves them unchanged.
		propertiesFile = file;
		if (propertiesFile != null) {
			propertiesFile.setParentBranch(this);
			if (isValidLocation(propertiesFile)) {
				// attempt to populate settings
				try {
					attemptLoadProperties();
				} catch (IOException ioe) {
					Logger.getLogger().warn(ioe);
					// if there is a problem reading properties, clear all values of that object
					this.attemptPopulateProperties(new Properties());
				}
			}
		} else {
			// clear all values of that object
			this.attemptPopulateProperties(new Properties());
		}
	}
	
	/**
	 * Checks if is valid location.
	 * 
	 * @param propertiesFile
	 *            the properties file
	 * @return true, if is valid location
	 */
	private boolean isValidLocation(RelativeLocation propertiesFile) {
		// Valid only when the resolved location exists and, if it is backed by a File, is not a
		// directory.
		BaseLocation baseLocation = propertiesFile.getFile(VariableResolverUtil.getVariableResolver(this));
		boolean ret = baseLocation != null && baseLocation.exists();
		if (ret && baseLocation instanceof FileProvider) {
			File file = ((FileProvider)baseLocation).getFile();
			ret = !file.isDirectory();
		}
		return ret;
	}

	/**
	 * Attempt to save current settings to a .properties file.
	 *
	 * @param file
	 *            to which save the settings
	 * @throws IOException
	 *             is thrown if there's a problem
	 */
	public void attemptSaveProperties(File file) throws IOException {
		// Exports the local settings, never the imported ones. The version key marks the password
		// as Base64 encoded for isEncodedReader. A null value is written as the text null by
		// string concatenation. Open, write and close errors are logged or passed to the caller.
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(file));
			bw.write(DbAccount.NL_VERSION + NL_EQUAL + DbAccount.NL_VERSION_NUMBER + NL_NEWLINE);
			bw.write(DbAccount.NL_DRIVER + NL_EQUAL + local.getDriver() + NL_NEWLINE);
			bw.write(DbAccount.NL_URL + NL_EQUAL + local.getUrl() + NL_NEWLINE);
			bw.write(DbAccount.NL_USERNAME + NL_EQUAL + local.getUsername() + NL_NEWLINE);
			bw.write(DbAccount.NL_PASSWORD + NL_EQUAL + Base64.encode(local.getPassword()) + NL_NEWLINE);
			bw.write(DbAccount.NL_CLOSE_CONNECTION + NL_EQUAL + local.getCloseConnection() + NL_NEWLINE);
		} catch (FileNotFoundException fnfe) {
			AppLogger.logException(fnfe);
			throw fnfe;
		} catch (IOException ioe) {
			AppLogger.logException(ioe);
			throw ioe;
		} finally {
			if (bw != null) {
				bw.close();
			}
		}
	}

	/**
	 * Attempt to load properties from a file.
	 * 
	 * @throws IOException
	 *             is thrown if there's a problem reading the properties
	 */
	protected void attemptLoadProperties() throws IOException {
		// check for null
		if (this.propertiesFile != null) {
			// Errors opening or reading the file are logged, not rethrown, and the imported
			// settings are then cleared.
			InputStream is = null;
			Properties props = new Properties();
			try {
				is = this.propertiesFile.getFile(VariableResolverUtil.getVariableResolver(this)).openInputStream();
				props.load(is);
				attemptPopulateProperties(props);
			} catch (FileNotFoundException fnfe) {
				AppLogger.logException(fnfe);
				attemptPopulateProperties(new Properties());
			} catch (IOException ioe) {
				AppLogger.logException(ioe);
				attemptPopulateProperties(new Properties());
			} finally {
				if (is != null) {
					is.close();
				}
			}
		}
	}

	/**
	 * identifies whether the reader is expecting version 1 or version 0.
	 * 
	 * @param props
	 *            the properties object being checked
	 * @return true if it is version 1, false if it is version 0
	 */
	private boolean isEncodedReader(Properties props) {
		// A version key equal to "1" selects the encoded reader. A missing key or any other value
		// selects the version 0 reader.
		if (props.getProperty(DbAccount.NL_VERSION) != null && props.getProperty(DbAccount.NL_VERSION).equals(DbAccount.NL_VERSION_NUMBER)) {
			return true;
		}
		return false;
	}

	/**
	 * Attempt to populate properties settings using a Properties object.
	 * 
	 * @param props
	 *            the Properties object to read from
	 */
	private void attemptPopulateProperties(Properties props) {
		// The reader fills the imported settings only; local settings are never touched by a
		// properties file.
		IDbAccountPropertyReader reader = DbAccountPropertyReaderFactory.createReader(imported, props, isEncodedReader(props));
		reader.read();
	}

	/**
	 * Gets the imported properties file location.
	 *
	 * @return the properties file location
	 */
	public RelativeLocation getPropertiesFile() {
		return this.propertiesFile;
	}

	/**
	 * Gets the local DbConfigSettings object.
	 * 
	 * @return the local DbConfigSettings object.
	 */
	public DbConfigSettings getLocalDbConfigSettings() {
		return this.local;
	}

	/**
	 * Gets the imported DbConfigSettings object.
	 * 
	 * @return the imported DbConfigSettings object.
	 */
	public DbConfigSettings getImportedDbConfigSettings() {
		return this.imported;
	}
	
	/**
	 * Only the properties file is reported to the visitor.
	 */
	public void accept(ResourceVisitor visitor) {
		if (propertiesFile != null) {
			visitor.visit(propertiesFile);
		}
	}
}
