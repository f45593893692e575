/*
 * Reads serialized data from an XML stream. It inspects the root element's attributes once, picks
 * one of five version-specific readers, and forwards its reading, list, class and key-value calls
 * to that reader. The xmlVersion attribute selects the reader, and a missing attribute means
 * version 1. productVersion and servicePackVersion are kept so that an UnsupportedVersion error,
 * or any caller of the expected-version getters, can see which release wrote the data. The
 * listener given to the constructor is only stored and handed back; all parsing and read position
 * live in the chosen reader.
 */
package com.ellelia.xml;

import com.ellelia.util.DeserializationListener;
import com.ellelia.util.DeserializationListenerProvider;
import com.ellelia.util.ExpectedVersionProvidingSerializationInput;
import com.ellelia.util.ISerializationDataProvider;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * Implements both provider interfaces itself. The listener comes from the constructor argument and
 * the expected versions from the root attributes, while all parsing state stays in versionedInput.
 */
public class XMLSerializationInput
	implements DeserializationListenerProvider, ExpectedVersionProvidingSerializationInput
{
	/**
	 * Chosen once in the constructor and never replaced. Because every parsing call goes through
	 * it, its version decides how names, defaults and string values are treated.
	 */
	private VersionedXMLSerializationInput versionedInput;
	private DeserializationListener listener;
	/**
	 * Stored as read from the root element, possibly null, and reported back unchanged through the
	 * expected-version getters.
	 */
	private String productVersion;
	private String spVersion;

	public XMLSerializationInput(InputStream in, DeserializationListener listener)
		throws IOException
	{
		// All three attributes are read from this reader before setUsedElement is called, and the
		// chosen versioned reader is then built over the same reader object.
		XMLSerializationReader reader = new XMLSerializationReader(in);
		// Used when the root carries no xmlVersion attribute, so such input is read with the
		// version 1 rules.
		int serializationVersion = 1;
		String version = reader.getAttributeValue("xmlVersion");
		// Assigned before the switch so that an UnsupportedVersion thrown below can query them
		// through setExpectedVersion(this).
		this.productVersion = reader.getAttributeValue("productVersion");
		this.spVersion = reader.getAttributeValue("servicePackVersion");
		reader.setUsedElement();
		if (version != null)
		{
			serializationVersion = VersionedXMLSerializationInput.parseInt(version);
		}
		// For example, xmlVersion="3" selects XMLSerializationInputVersion3, while "6" or "0"
		// falls to default and throws, so the caller never receives an instance.
		switch (serializationVersion)
		{
		case 1: versionedInput = new XMLSerializationInputVersion1(reader); break;
		case 2: versionedInput = new XMLSerializationInputVersion2(reader); break;
		case 3: versionedInput = new XMLSerializationInputVersion3(reader); break;
		case 4: versionedInput = new XMLSerializationInputVersion4(reader); break;
		case 5: versionedInput = new XMLSerializationInputVersion5(reader); break;
		default:
			UnsupportedVersion uv = new UnsupportedVersion(serializationVersion);
			uv.setExpectedVersion(this);
			throw uv;
		}
		// Reached only when a supported version was found; on the unsupported path the constructor
		// has already thrown.
		this.listener = listener;
	}

	/**
	 * The stream-style calls below pass straight to the versioned reader, which owns the read
	 * position; close is forwarded the same way.
	 */
	@Override
	public int available() throws IOException
	{
		return versionedInput.available();
	}

	@Override
	public void close() throws IOException
	{
		versionedInput.close();
	}

	@Override
	public int read() throws IOException
	{
		return versionedInput.read();
	}

	@Override
	public int read(byte[] b, int off, int len, String name) throws IOException
	{
		return versionedInput.read(b, off, len, name);
	}

	/**
	 * Uses the listener passed as the argument, not the one stored by the constructor. Callers
	 * that want the stored one must pass getDeserializationListener() themselves.
	 */
	@Override
	public void readBufferedObject(ParasoftExternalizable externalizable,
			DeserializationListener listener) throws IOException
	{
		versionedInput.readBufferedObject(externalizable, listener);
	}

	@Override
	public char readChar(String name) throws IOException
	{
		return versionedInput.readChar(name);
	}

	@Override
	public char readChar(String name, int defaultValue) throws IOException
	{
		return versionedInput.readChar(name, defaultValue);
	}

	@Override
	public void readFully(byte[] data, String name) throws IOException
	{
		versionedInput.readFully(data, name);
	}

	@Override
	public void readFully(byte[] b, int off, int len, String name)
			throws IOException
	{
		versionedInput.readFully(b, off, len, name);
	}

	@SuppressWarnings("deprecation")
	@Override
	public String readLine() throws IOException
	{
		return versionedInput.readLine();
	}

	@Override
	public int readUnsignedByte(String name) throws IOException
	{
		return versionedInput.readUnsignedByte(name);
	}

	@Override
	public int readUnsignedShort(String name) throws IOException
	{
		return versionedInput.readUnsignedShort(name);
	}

	@Override
	public long skip(long size) throws IOException
	{
		return versionedInput.skip(size);
	}

	@Override
	public int skipBytes(int num) throws IOException
	{
		return versionedInput.skipBytes(num);
	}

	/**
	 * Returns the constructor's listener unchanged, possibly null; this class never consults it
	 * itself.
	 */
	@Override
	public DeserializationListener getDeserializationListener()
	{
		return listener;
	}

	/**
	 * Wrapper for the xml input functions. Allows for easier upgrade
	 */

	@Override
	public byte readByteVersion() throws IOException
	{
		return versionedInput.readByteVersion();
	}

	@Override
	public int readIntVersion() throws IOException
	{
		return versionedInput.readIntVersion();
	}

	@Override
	public short readShortVersion() throws IOException
	{
		return versionedInput.readShortVersion();
	}

	@Override
	public String readStringVersion() throws IOException
	{
		return versionedInput.readStringVersion();
	}

	@Override
	public String readClassName() throws IOException
	{
		return versionedInput.readClassName();
	}
	

	/**
	 * This wrapper keeps no nesting state. Any tracking of startClass/endClass and
	 * startList/endList balance happens, if at all, in the versioned reader.
	 */
	@Override
	public void startClass() throws IOException
	{
		versionedInput.startClass();
	}

	@Override
	public void endClass() throws IOException
	{
		versionedInput.endClass();
	}

	/**
	 * Returns whatever item count the versioned reader reports; the overload with defaultListSize
	 * passes the extra size through unchanged.
	 */
	@Override
	public int startList(String listName) throws IOException
	{
		return versionedInput.startList(listName);
	}

	@Override
	public int startList(String listName, int defaultListSize)
			throws IOException
	{
		return versionedInput.startList(listName, defaultListSize);
	}

	@Override
	public void endList() throws IOException
	{
		versionedInput.endList();
	}

	@Override
	public void prepareForListItem()
	{
		versionedInput.prepareForListItem();
	}
	
	@Override
	public int read(byte[] b, String name) throws IOException
	{
		return versionedInput.read(b, name);
	}

	/**
	 * Every overload that takes a default passes it through. Whether a missing value yields that
	 * default depends on the chosen version; XMLSerializationInputVersion1, for example, reports
	 * no support for unwritten default values.
	 */
	@Override
	public boolean readBoolean(String name) throws IOException
	{
		return versionedInput.readBoolean(name);
	}

	@Override
	public boolean readBoolean(String name, boolean defaultValue)
			throws IOException
	{
		return versionedInput.readBoolean(name, defaultValue);
	}

	@Override
	public byte readByte(String name) throws IOException
	{
		return versionedInput.readByte(name);
	}

	/**
	 * The byte, short and char overloads take their default as an int; any narrowing is left to
	 * the versioned reader.
	 */
	@Override
	public byte readByte(String name, int defaultValue) throws IOException
	{
		return versionedInput.readByte(name, defaultValue);
	}

	@Override
	public double readDouble(String name) throws IOException
	{
		return versionedInput.readDouble(name);
	}

	@Override
	public double readDouble(String name, double defaultValue)
			throws IOException
	{
		return versionedInput.readDouble(name, defaultValue);
	}

	/**
	 * Forwarded unchanged; any decoding of the stored text happens in the versioned reader.
	 */
	@Override
	public String readEncryptedString(String name) throws IOException
	{
		return versionedInput.readEncryptedString(name);
	}

	@Override
	public String readEncryptedString(String name, String defaultValue)
			throws IOException
	{
		return versionedInput.readEncryptedString(name, defaultValue);
	}

	@Override
	public float readFloat(String name) throws IOException
	{
		return versionedInput.readFloat(name);
	}

	@Override
	public float readFloat(String name, float defaultValue) throws IOException
	{
		return versionedInput.readFloat(name, defaultValue);
	}

	@Override
	public int readInt(String name) throws IOException
	{
		return versionedInput.readInt(name);
	}

	@Override
	public int readInt(String name, int defaultValue) throws IOException
	{
		return versionedInput.readInt(name, defaultValue);
	}

	@Override
	public long readLong(String name) throws IOException
	{
		return versionedInput.readLong(name);
	}

	@Override
	public long readLong(String name, long defaultValue) throws IOException
	{
		return versionedInput.readLong(name, defaultValue);
	}

	@Override
	public String readLongString(String name) throws IOException
	{
		return versionedInput.readLongString(name);
	}

	@Override
	public String readLongString(String name, String defaultValue)
			throws IOException
	{
		return versionedInput.readLongString(name, defaultValue);
	}

	@Override
	public Object readObject(String name) throws IOException,
			ClassNotFoundException
	{
		return versionedInput.readObject(name);
	}

	@Override
	public short readShort(String name) throws IOException
	{
		return versionedInput.readShort(name);
	}

	@Override
	public short readShort(String name, int defaultValue) throws IOException
	{
		return versionedInput.readShort(name, defaultValue);
	}

	@Override
	public String readString(String name) throws IOException
	{
		return versionedInput.readString(name);
	}

	@Override
	public String readString(String name, String defaultValue) throws IOException
	{
		return versionedInput.readString(name, defaultValue);
	}

	/**
	 * These Collection overloads return nothing; the caller supplies and owns retList.
	 */
	@Override
	public void readString(String name, Collection<String> retList) throws IOException
	{
		versionedInput.readString(name, retList);
	}

	@Override
	public void readString(String name, Collection<String> retList, int defaultListSize) throws IOException
	{
		versionedInput.readString(name, retList, defaultListSize);
	}

	@Override
	public void readString(String name, String defaultValue, Collection<String> retList) throws IOException
	{
		versionedInput.readString(name, defaultValue, retList);
	}

	@Override
	public void readString(String name, String defaultValue, Collection<String> retList, int defaultListSize) throws IOException
	{
		versionedInput.readString(name, defaultValue, retList, defaultListSize);
	}

	/**
	 * String handling differs by version. The version 5 reader's disambiguateNullAndTheNullValue
	 * strips a leading "_str_" marker, while the version 1 reader's returns its input unchanged.
	 */
	@Override
	public String readUTF(String name, boolean mapEmptyString) throws IOException
	{
		return versionedInput.readUTF(name, mapEmptyString);
	}

	@Override
	public String readUTF(String name, boolean mapEmptyString, String defaultValue) throws IOException
	{
		return versionedInput.readUTF(name, mapEmptyString, defaultValue);
	}

	@Override
	public String readUTF(String name) throws IOException
	{
		return versionedInput.readUTF(name);
	}

	@Override
	public String readUTF(String name, String defaultValue) throws IOException
	{
		return versionedInput.readUTF(name, defaultValue);
	}

	@Override
	public void readUTF(String name, Collection<String> retList) throws IOException
	{
		versionedInput.readUTF(name, retList);
	}

	@Override
	public void readUTF(String name, Collection<String> retList, int defaultListSize) throws IOException
	{
		versionedInput.readUTF(name, retList, defaultListSize);
	}

	@Override
	public void readUTF(String name, String defaultValue, Collection<String> retList) throws IOException
	{
		versionedInput.readUTF(name, defaultValue, retList);
	}

	@Override
	public void readUTF(String name, String defaultValue, Collection<String> retList, int defaultListSize) throws IOException
	{
		versionedInput.readUTF(name, defaultValue, retList, defaultListSize);
	}

	@Override
	public void readUTF(String name, boolean mapEmptyString, Collection<String> retList) throws IOException
	{
		versionedInput.readUTF(name, mapEmptyString, retList);
	}

	@Override
	public void readUTF(String name, boolean mapEmptyString, Collection<String> retList, int defaultListSize) throws IOException
	{
		versionedInput.readUTF(name, mapEmptyString, retList, defaultListSize);
	}

	@Override
	public void readUTF(String name, boolean mapEmptyString, String defaultValue, Collection<String> retList) throws IOException
	{
		versionedInput.readUTF(name, mapEmptyString, defaultValue, retList);
	}

	@Override
	public void readUTF(String name, boolean mapEmptyString, String defaultValue, Collection<String> retList, int defaultListSize) throws IOException
	{
		versionedInput.readUTF(name, mapEmptyString, defaultValue, retList, defaultListSize);
	}

	/**
	 * Reports the productVersion root attribute. It is set before the version switch, so it is
	 * available to an UnsupportedVersion raised there.
	 */
	@Override
	public String getExpectedMajorMinorVersion()
	{
		return productVersion;
	}

	/**
	 * Reports the servicePackVersion root attribute as read, possibly null.
	 */
	@Override
	public String getExpectedSubminorVersion()
	{
		return spVersion;
	}

	/**
	 * put and get share the versioned reader's storage; this wrapper holds no map of its own.
	 */
	@Override
	public void put(Object key, Object value)
	{
		versionedInput.put(key, value);
	}

	@Override
	public Object get(Object key)
	{
		return versionedInput.get(key);
	}

	/**
	 * The parent is handed to the versioned reader; this wrapper keeps no reference to it.
	 */
	@Override
	public void setParent(ISerializationDataProvider parent)
	{
		versionedInput.setParent(parent);
	}
}
