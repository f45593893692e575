package com.ellelia.data.repository.orient;

import com.ellelia.data.repository.FieldType;
import com.ellelia.data.repository.IDataRecord;
import com.ellelia.data.repository.IDataRepository;
import com.ellelia.data.repository.IDataSetRecord;
import com.ellelia.data.repository.IRecordType;
import com.ellelia.data.repository.RepositoryException;
import com.ellelia.data.repository.RepositoryUpdateException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A data repository on an OrientDB server, reached through the server's HTTP interface.
 * A data set is a class of the database whose documents each hold a <code>key</code> field (a
 * map of key names to values) and a <code>value</code> field (the record, embedded or linked).
 */
public class OrientDataRepository implements IDataRepository
{
	private static final String NL_KEY = "key"; //$NON-NLS-1$
	private static final String NL_VALUE = "value"; //$NON-NLS-1$
	private static final String NL_RESULT = "result"; //$NON-NLS-1$
	private static final String NL_CLASS = "@class"; //$NON-NLS-1$
	private static final String NL_RID = "@rid"; //$NON-NLS-1$
	private static final String NL_PROPERTIES = "properties"; //$NON-NLS-1$
	private static final int TIMEOUT = 30000;

	private final OrientDataRepositoryConfiguration config;
	private boolean connected;

	public OrientDataRepository(OrientDataRepositoryConfiguration config)
	{
		this.config = config;
	}

	private String base()
	{
		return "http://" + config.getHost() + ":" + config.getPort() + "/"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private String db()
	{
		try
		{
			return URLEncoder.encode(String.valueOf(config.getDb()), "UTF-8").replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			return config.getDb();
		}
	}

	/* one HTTP exchange: {status, body} */
	private Object[] exchange(String method, String path, String body) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection)new URL(base() + path).openConnection();
		c.setConnectTimeout(TIMEOUT);
		c.setReadTimeout(TIMEOUT);
		c.setRequestMethod(method);
		String auth = config.getUsername() + ":" + (config.getPassword() == null ? "" : config.getPassword()); //$NON-NLS-1$ //$NON-NLS-2$
		c.setRequestProperty("Authorization", "Basic " //$NON-NLS-1$ //$NON-NLS-2$
			+ Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
		c.setRequestProperty("Accept", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
		if (body != null)
		{
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			try
			{
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			finally
			{
				out.close();
			}
		}
		int status = c.getResponseCode();
		InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null)
		{
			try
			{
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
				{
					bytes.write(buf, 0, n);
				}
			}
			finally
			{
				in.close();
			}
		}
		c.disconnect();
		return new Object[] {Integer.valueOf(status), new String(bytes.toByteArray(), StandardCharsets.UTF_8)};
	}

	private Object json(String method, String path, String body) throws RepositoryException
	{
		try
		{
			Object[] r = exchange(method, path, body);
			int status = ((Integer)r[0]).intValue();
			String text = (String)r[1];
			if (status == HttpURLConnection.HTTP_NOT_FOUND)
			{
				return null;
			}
			if (status >= 300)
			{
				throw new RepositoryException(status + " " + text); //$NON-NLS-1$
			}
			return text.trim().length() == 0 ? null : JsonReader.parse(text);
		}
		catch (IOException e)
		{
			throw new RepositoryException(e);
		}
		catch (IllegalArgumentException e)
		{
			throw new RepositoryException(e);
		}
	}

	@Override
	public synchronized boolean connect() throws RepositoryUpdateException
	{
		if (connected)
		{
			return true;
		}
		try
		{
			Object[] r = exchange("GET", "connect/" + db(), null); //$NON-NLS-1$ //$NON-NLS-2$
			int status = ((Integer)r[0]).intValue();
			if (status >= 300)
			{
				throw new RepositoryUpdateException(status + " " + r[1]); //$NON-NLS-1$
			}
			connected = true;
			return true;
		}
		catch (IOException e)
		{
			throw new RepositoryUpdateException(e);
		}
	}

	@Override
	public synchronized void disconnect()
	{
		connected = false;
	}

	@Override
	public void checkConnection() throws RepositoryException, RepositoryUpdateException
	{
		if (!connect())
		{
			throw new RepositoryUpdateException(String.valueOf(config.getHost()));
		}
		json("GET", "database/" + db(), null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/* the documents of the data set class */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> documents(String dataSetName) throws RepositoryException
	{
		if (dataSetName == null || !dataSetName.matches("[A-Za-z_][A-Za-z0-9_]*")) //$NON-NLS-1$
		{
			throw new RepositoryException(String.valueOf(dataSetName));
		}
		Object result = json("POST", "command/" + db() + "/sql", "SELECT FROM " + dataSetName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		List<Map<String, Object>> docs = new ArrayList<Map<String, Object>>();
		if (result instanceof Map && ((Map)result).get(NL_RESULT) instanceof List)
		{
			for (Object o : (List)((Map)result).get(NL_RESULT))
			{
				if (o instanceof Map)
				{
					docs.add((Map<String, Object>)o);
				}
			}
		}
		return docs;
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> loadDocument(String rid) throws RepositoryException
	{
		String id = rid.startsWith("#") ? rid.substring(1) : rid; //$NON-NLS-1$
		Object doc = json("GET", "document/" + db() + "/" + id, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return doc instanceof Map ? (Map<String, Object>)doc : null;
	}

	@Override
	public List<IDataSetRecord> getDataSetRows(String dataSetName, boolean includeValues) throws RepositoryException
	{
		List<IDataSetRecord> rows = new ArrayList<IDataSetRecord>();
		for (Map<String, Object> doc : documents(dataSetName))
		{
			rows.add(new DataSetRecord(doc));
		}
		return rows;
	}

	@Override
	public int getDataSetRowCount(String dataSetName) throws RepositoryException
	{
		return documents(dataSetName).size();
	}

	@Override
	public IDataSetRecord getDataSetRecord(String dataSetName, Map<String, String> keyValues) throws RepositoryException
	{
		for (IDataSetRecord row : getDataSetRows(dataSetName, false))
		{
			if (row.getKey().equals(keyValues))
			{
				return row;
			}
		}
		return null;
	}

	@Override
	public List<IDataSetRecord> getDataSetCriteria(String dataSetName) throws RepositoryException
	{
		return getDataSetRows(dataSetName, false);
	}

	@Override
	public IRecordType getDataSetRecordType(String dataSetName) throws RepositoryException
	{
		return getRecordType(dataSetName);
	}

	@Override
	public List<IRecordType> getDataSetValueRecordTypes(String dataSetName) throws RepositoryException
	{
		Set<String> names = new LinkedHashSet<String>();
		for (IDataSetRecord row : getDataSetRows(dataSetName, true))
		{
			IDataRecord value = row.getValue();
			if (value != null && value.getRecordType() != null)
			{
				names.add(value.getRecordType().getName());
			}
		}
		List<IRecordType> types = new ArrayList<IRecordType>();
		for (String name : names)
		{
			IRecordType type = getRecordType(name);
			if (type != null)
			{
				types.add(type);
			}
		}
		return types;
	}

	@Override
	@SuppressWarnings("unchecked")
	public IRecordType getRecordType(String name) throws RepositoryException
	{
		if (name == null)
		{
			return null;
		}
		Object cls = json("GET", "class/" + db() + "/" + name, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (!(cls instanceof Map))
		{
			return null;
		}
		Map<String, FieldType> fields = new LinkedHashMap<String, FieldType>();
		Object props = ((Map)cls).get(NL_PROPERTIES);
		if (props instanceof List)
		{
			for (Object p : (List)props)
			{
				if (p instanceof Map)
				{
					Object n = ((Map)p).get("name"); //$NON-NLS-1$
					Object t = ((Map)p).get("type"); //$NON-NLS-1$
					if (n != null)
					{
						fields.put(n.toString(), toFieldType(t == null ? null : t.toString()));
					}
				}
			}
		}
		return new RecordType(name, fields);
	}

	static FieldType toFieldType(String orientType)
	{
		if (orientType == null)
		{
			return FieldType.STRING;
		}
		if (orientType.endsWith("LIST") || orientType.endsWith("SET")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			return FieldType.LIST;
		}
		if ("EMBEDDED".equals(orientType) || "LINK".equals(orientType)) //$NON-NLS-1$ //$NON-NLS-2$
		{
			return FieldType.RECORD;
		}
		return FieldType.STRING;
	}

	/* a record type read from the server's schema */
	private static final class RecordType implements IRecordType
	{
		private final String name;
		private final Map<String, FieldType> fields;

		RecordType(String name, Map<String, FieldType> fields)
		{
			this.name = name;
			this.fields = fields;
		}

		@Override
		public String getName()
		{
			return name;
		}

		@Override
		public List<String> getFields()
		{
			return new ArrayList<String>(fields.keySet());
		}

		@Override
		public FieldType getFieldType(String field) throws RepositoryException
		{
			FieldType type = fields.get(field);
			if (type == null)
			{
				throw new RepositoryException(name + "." + field); //$NON-NLS-1$
			}
			return type;
		}
	}

	/* a record held as a document */
	private final class Record implements IDataRecord
	{
		private final Map<String, Object> doc;
		private final RecordType type;

		Record(Map<String, Object> doc)
		{
			this.doc = doc;
			Map<String, FieldType> fields = new LinkedHashMap<String, FieldType>();
			for (Map.Entry<String, Object> e : doc.entrySet())
			{
				if (!e.getKey().startsWith("@")) //$NON-NLS-1$
				{
					Object v = e.getValue();
					fields.put(e.getKey(), v instanceof List ? FieldType.LIST
						: v instanceof Map || isLink(v) ? FieldType.RECORD : FieldType.STRING);
				}
			}
			Object cls = doc.get(NL_CLASS);
			type = new RecordType(cls == null ? "" : cls.toString(), fields); //$NON-NLS-1$
		}

		@Override
		public IRecordType getRecordType()
		{
			return type;
		}

		@Override
		@SuppressWarnings("unchecked")
		public Object getField(String field) throws RepositoryException
		{
			if (!doc.containsKey(field))
			{
				throw new RepositoryException(type.getName() + "." + field); //$NON-NLS-1$
			}
			return convert(doc.get(field));
		}

		@Override
		public FieldType getFieldType(String field) throws RepositoryException
		{
			return type.getFieldType(field);
		}

		@Override
		public String getPrettyId()
		{
			Object rid = doc.get(NL_RID);
			return rid == null ? "" : rid.toString(); //$NON-NLS-1$
		}
	}

	private static boolean isLink(Object v)
	{
		return v instanceof String && ((String)v).matches("#\\d+:\\d+"); //$NON-NLS-1$
	}

	@SuppressWarnings("unchecked")
	private Object convert(Object v) throws RepositoryException
	{
		if (v instanceof Map)
		{
			return new Record((Map<String, Object>)v);
		}
		if (isLink(v))
		{
			Map<String, Object> doc = loadDocument((String)v);
			return doc == null ? null : new Record(doc);
		}
		if (v instanceof List)
		{
			List<Object> list = new ArrayList<Object>();
			for (Object o : (List)v)
			{
				list.add(convert(o));
			}
			return list;
		}
		return v == null ? null : v.toString();
	}

	/* an entry of a data set */
	private final class DataSetRecord implements IDataSetRecord
	{
		private final Map<String, Object> doc;

		DataSetRecord(Map<String, Object> doc)
		{
			this.doc = doc;
		}

		@Override
		@SuppressWarnings("unchecked")
		public Map<String, String> getKey() throws RepositoryException
		{
			Map<String, String> key = new LinkedHashMap<String, String>();
			Object k = doc.get(NL_KEY);
			if (k instanceof Map)
			{
				for (Map.Entry<String, Object> e : ((Map<String, Object>)k).entrySet())
				{
					if (!e.getKey().startsWith("@")) //$NON-NLS-1$
					{
						key.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
					}
				}
			}
			return key;
		}

		@Override
		public IDataRecord getValue() throws RepositoryException
		{
			Object v = convert(doc.get(NL_VALUE));
			return v instanceof IDataRecord ? (IDataRecord)v : null;
		}
	}
}
