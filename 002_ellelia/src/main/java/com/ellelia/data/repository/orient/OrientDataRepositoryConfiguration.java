/*
 * Holds the settings of one OrientDB repository and moves them between three forms: a preference
 * map under fixed keys, a versioned serialized form, and a copy with variables resolved.
 * getPreferences and setPreferences use the keys listed in KEYS. writeExternal and readExternal
 * use named fields in one fixed order. OrientDataRepository reads host, port, database and
 * credentials through the getters on every request.
 */
package com.ellelia.data.repository.orient;

import com.ellelia.data.repository.DataRepositoryType;
import com.ellelia.data.repository.IDataRepositoryConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;
import com.ellelia.util.VariableResolverUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The connection settings of an OrientDB data repository: the server's host and HTTP port, the
 * database, and the credentials. The password is saved with the program's own encryption.
 */
public class OrientDataRepositoryConfiguration implements IDataRepositoryConfiguration
{
	/**
	 * Serialized format version; readExternal accepts only this value.
	 */
	private static final int VERSION = 1;

	/** The standard port of the server's HTTP interface. */
	public static final int DEFAULT_PORT = 2480;

	public static final String NL_NAME = "repo_name"; //$NON-NLS-1$
	public static final String NL_TYPE = "repo_type"; //$NON-NLS-1$
	public static final String NL_HOST = "repo_host"; //$NON-NLS-1$
	public static final String NL_PORT = "repo_port"; //$NON-NLS-1$
	public static final String NL_DB = "repo_db"; //$NON-NLS-1$
	public static final String NL_USERNAME = "repo_username"; //$NON-NLS-1$
	public static final String NL_PASSWORD = "repo_password"; //$NON-NLS-1$

	/**
	 * Unmodifiable key list, in the same order in which getPreferences fills its map.
	 */
	private static final List<String> KEYS = Collections.unmodifiableList(Arrays.asList(
		NL_NAME, NL_TYPE, NL_HOST, NL_PORT, NL_DB, NL_USERNAME, NL_PASSWORD));

	private String id;
	private String name;
	private String host;
	/**
	 * Used until a port is set, and again whenever stored preferences lack a usable one.
	 */
	private int port = DEFAULT_PORT;
	private String db;
	private String username;
	private String password;

	public OrientDataRepositoryConfiguration()
	{
	}

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public void setId(String id)
	{
		this.id = id;
	}

	@Override
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public DataRepositoryType getType()
	{
		return DataRepositoryType.ORIENT;
	}

	public String getHost()
	{
		return host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public String getDb()
	{
		return db;
	}

	public void setDb(String db)
	{
		this.db = db;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	@Override
	public List<String> getPreferenceKeys()
	{
		return KEYS;
	}

	@Override
	public Map<String, String> getPreferences()
	{
		Map<String, String> prefs = new LinkedHashMap<String, String>();
		prefs.put(NL_NAME, name);
		// The type is always written as ORIENT, and setPreferences does not read it back.
		prefs.put(NL_TYPE, DataRepositoryType.ORIENT.name());
		prefs.put(NL_HOST, host);
		prefs.put(NL_PORT, Integer.toString(port));
		prefs.put(NL_DB, db);
		prefs.put(NL_USERNAME, username);
		// Unset fields go into the map as null values, and the password is put in as it is held.
		prefs.put(NL_PASSWORD, password);
		return prefs;
	}

	@Override
	public void setPreferences(Map<String, String> prefs)
	{
		// The id is not part of the preferences and keeps its current value.
		name = prefs.get(NL_NAME);
		host = prefs.get(NL_HOST);
		db = prefs.get(NL_DB);
		username = prefs.get(NL_USERNAME);
		password = prefs.get(NL_PASSWORD);
		String p = prefs.get(NL_PORT);
		try
		{
			// A missing, blank or non-numeric port falls back to 2480. Surrounding spaces are
			// trimmed, so " 2424 " gives 2424, while "abc" gives 2480.
			port = p == null || p.trim().length() == 0 ? DEFAULT_PORT : Integer.parseInt(p.trim());
		}
		catch (NumberFormatException e)
		{
			port = DEFAULT_PORT;
		}
	}

	@Override
	public IDataRepositoryConfiguration copyWithVariablesResolved(VariableResolver resolver, Branch branch)
		throws ParseException
	{
		OrientDataRepositoryConfiguration copy = new OrientDataRepositoryConfiguration();
		// Id, name and port are copied unchanged; only host, database, username and password go
		// through the resolver.
		copy.id = id;
		copy.name = name;
		copy.port = port;
		copy.host = resolve(host, resolver, branch);
		copy.db = resolve(db, resolver, branch);
		copy.username = resolve(username, resolver, branch);
		copy.password = resolve(password, resolver, branch);
		return copy;
	}

	private static String resolve(String value, VariableResolver resolver, Branch branch) throws ParseException
	{
		// Null values pass through unchanged, and a null resolver leaves every value as it is.
		if (value == null || resolver == null)
		{
			return value;
		}
		return VariableResolverUtil.resolve(value, resolver, branch);
	}

	@Override
	public void writeExternal(SerializationOutput out) throws IOException
	{
		// The fields must be written in the same order in which readExternal reads them.
		out.writeByteVersion(VERSION);
		out.writeString(id, "id"); //$NON-NLS-1$
		out.writeString(name, "name"); //$NON-NLS-1$
		out.writeString(host, "host"); //$NON-NLS-1$
		out.writeInt(port, "port"); //$NON-NLS-1$
		out.writeString(db, "db"); //$NON-NLS-1$
		out.writeString(username, "username"); //$NON-NLS-1$
		out.writeEncryptedString(password, "password"); //$NON-NLS-1$
	}

	@Override
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int version = in.readByteVersion();
		// Any other version stops reading with UnsupportedVersion before any field is changed.
		if (version != VERSION)
		{
			throw new UnsupportedVersion(version);
		}
		id = in.readString("id"); //$NON-NLS-1$
		name = in.readString("name"); //$NON-NLS-1$
		host = in.readString("host"); //$NON-NLS-1$
		port = in.readInt("port"); //$NON-NLS-1$
		db = in.readString("db"); //$NON-NLS-1$
		username = in.readString("username"); //$NON-NLS-1$
		password = in.readEncryptedString("password"); //$NON-NLS-1$
	}

	@Override
	public String toString()
	{
		// Shows the repository's name, or the text null when it has none.
		return String.valueOf(name);
	}
}
