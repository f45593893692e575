/*
 * Reads values back from an XML serialization through an XMLSerializationReader, matching each
 * requested value to the element the reader is positioned on by name and, when a list index
 * applies, by an "index" attribute. Subclasses supply the rules for each format: whether a missing
 * element means a default value, the default element name for each type, list index tracking,
 * container begin and end handling, and how a written "null" is told apart from a real null.
 * Numbers are parsed from element text, while byte arrays, objects and encrypted strings are
 * Base64-decoded. Class versions set by startClass are used up one dotted part at a time. Keyed
 * data is passed on to a SerializationDataProviderImpl.
 */
package com.ellelia.xml;

import com.ellelia.util.AppLogger;
import com.ellelia.util.Base64;
import com.ellelia.util.DeserializationListener;
import com.ellelia.util.ISerializationDataProvider;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationDataProviderImpl;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationUtil;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UtilConstants;
import com.ellelia.util.XMLSerializationConstants;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;

abstract class VersionedXMLSerializationInput implements SerializationInput {
	/**
	 * Each input keeps its reader for all reads and gets its own data provider.
	 */
	VersionedXMLSerializationInput(XMLSerializationReader r) {
		reader = r;
		dataProvider = new SerializationDataProviderImpl();
	}

	/**
	 * When true, an element with a different name is treated as an unwritten value and the
	 * caller's default is returned. When false, hasNode throws an IOException on a name mismatch,
	 * and readEncryptedString decodes even a null string.
	 */
	protected abstract boolean supportsUnwrittenDefaultValues();

	protected abstract String getCurrentVersion();

	protected abstract void setCurrentVersion(String value);

	/**
	 * startClass always passes true; startList passes whether the list element was found at the
	 * current index.
	 */
	protected abstract void onBeginContainerElement(boolean hasData);

	/**
	 * The result decides whether endContainerElement asks the reader to move past the end tag.
	 */
	protected abstract boolean onEndContainerElement();

	protected abstract void incrementListIndex();

	protected abstract int getListIndex();

	protected abstract String getDefaultName(String type);

	/**
	 * readString applies this to every value after the "null" text has already been turned into a
	 * Java null.
	 */
	protected abstract String disambiguateNullAndTheNullValue(String readValue);

	public int available() throws IOException {
		return 0;
	}

	public void close() throws IOException {
		reader.close();
	}

	/**
	 * Looks for an element named "int" at the current list index. Unlike readInt there is no
	 * default, so a missing element raises an IOException.
	 */
	public int read() throws IOException {
		if (hasNode("int")) {
			return parseInt(getTextForCurrentNode());
		}
		throw new IOException("Unable to read int");
	}

	/**
	 * Decodes the element into a temporary array of exactly len bytes, then copies it into b
	 * starting at off. The return value is always len.
	 */
	public int read(byte[] b, int off, int len, String name) throws IOException {
		byte[] bytes = new byte[len];
		read(bytes, name);
		for (int i = 0; i < len; i++) {
			b[i + off] = bytes[i];
		}
		return len;
	}

	/**
	 * Read a buffered object.
	 */
	public void readBufferedObject(ParasoftExternalizable externalizable, DeserializationListener listener)
			throws IOException {
		try {
			// The object reads its own fields through this input. A ClassNotFoundException is
			// logged rather than thrown, and the listener is not used.
			externalizable.readExternal(this);
		} catch (ClassNotFoundException ex) {
			AppLogger.logException(ex);
		}
	}

	/**
	 * @see java.io.DataInput#readChar()
	 */
	public char readChar(String name) throws IOException {
		return readChar(name, 0);
	}

	/**
	 * A char is stored as its numeric code, so the text "65" reads as 'A'. A missing element
	 * yields defaultChar narrowed to char.
	 */
	public char readChar(String name, int defaultChar) throws IOException {
		if (isEmpty(name)) {
			name = getDefaultName("char");
		}
		char ret = (char) defaultChar;

		if (hasNode(name)) {
			ret = (char) parseInt(getTextForCurrentNode());
		}

		return ret;
	}

	/**
	 * @see java.io.DataInput#readFully(byte[])
	 */
	public void readFully(byte[] data, String name) throws IOException {
		read(data, name);
	}

	/**
	 * @see java.io.DataInput#readFully(byte[],int,int)
	 */
	public void readFully(byte[] b, int off, int len, String name) throws IOException {
		read(b, off, len, name);
	}

	/**
	 * @see java.io.DataInput#readLine()
	 */
	public String readLine() throws IOException {
		// This should never be called.
		AppLogger.firewall("Should not call readLine");
		return null;
	}

	/**
	 * @see java.io.DataInput#readUnsignedByte()
	 */
	public int readUnsignedByte(String name) throws IOException {
		// Masking drops the sign extension, so a stored byte of -1 reads as 255.
		return readByte(name) & 0xFF;
	}

	/**
	 * @see java.io.DataInput#readUnsignedShort()
	 */
	public int readUnsignedShort(String name) throws IOException {
		// Masking drops the sign extension, so a stored short of -1 reads as 65535.
		return readShort(name) & 0xFFFF;
	}

	public long skip(long size) throws IOException {
		return 0;
	}

	/**
	 * @see java.io.DataInput#skipBytes(int)
	 */
	public int skipBytes(int num) throws IOException {
		return 0;
	}

	/**
	 * Each version reader takes the next dotted part of the version set by startClass. For
	 * "3.1.7", successive calls return 3, 1 and 7. Because the last part has no dot it is never
	 * removed, so later calls keep returning 7. A class with no version attribute gives an
	 * IOException.
	 */
	public byte readByteVersion() throws IOException {
		String text = getNextVersionPart();
		if (text != null) {
			return parseByte(text);
		}
		throw new IOException("Unable to read version");
	}

	public int readIntVersion() throws IOException {
		String text = getNextVersionPart();
		if (text != null) {
			return parseInt(text);
		}
		throw new IOException("Unable to read version");
	}

	public short readShortVersion() throws IOException {
		String text = getNextVersionPart();
		if (text != null) {
			try {
				return Short.parseShort(text);
			}
			catch (NumberFormatException nfe) {
				throw createNumberFormatIOException(text);
			}
		}
		throw new IOException("Unable to read version");
	}

	/**
	 * Unlike the numeric version readers, this returns null when no version is left instead of
	 * throwing.
	 */
	public String readStringVersion() throws IOException {
		return getNextVersionPart();
	}

	public String readClassName() throws IOException {
		return currentClassName;
	}

	/**
	 * The order matters: the reader must be positioned on the class element before its className
	 * and version attributes are read, and they are read before the element is marked used. The
	 * version must be in place before any read…Version call.
	 */
	public void startClass() throws IOException {
		reader.positionToReadValue();
		onBeginContainerElement(true);
		currentClassName = reader.getAttributeValue("className");
		setCurrentVersion(reader.getAttributeValue("version"));
		reader.setUsedElement();
	}

	public void endClass() throws IOException {
		endContainerElement();
	}

	public int startList(String listName) throws IOException {
		return startList(listName, 0);
	}

	/**
	 * The list element name is listName plus "s", so "item" looks for "items", and a null name
	 * looks for "nulls". If the element is missing, or its size attribute is absent or empty,
	 * defaultListSize is returned. A non-numeric size raises an IOException.
	 */
	public int startList(String listName, int defaultListSize) throws IOException {
		int ret = defaultListSize;
		String tagName = new StringBuilder(String.valueOf(listName)).append("s").toString();
		int listIndex = getListIndex();
		boolean hasNode = hasNode(tagName, listIndex);

		onBeginContainerElement(hasNode);

		if (hasNode) {
			String length = reader.getAttributeValue("size");
			reader.setUsedElement();
			if (StringUtil.hasContent(length)) {
				ret = parseInt(length);
			}
		}

		return ret;
	}

	public void endList() throws IOException {
		endContainerElement();
	}

	/**
	 * Callers advance the list index before each item so that hasNode checks the item's index
	 * attribute against the right value.
	 */
	public void prepareForListItem() {
		incrementListIndex();
	}

	/**
	 * The Base64 text of the element is decoded and b.length bytes are copied into b, which sets
	 * how many bytes are read. A failed decode raises an IOException naming the element.
	 */
	public int read(byte[] b, String name) throws IOException {
		String encodedString = readString(name);
		byte[] bytes = Base64.decode(encodedString);
		if (bytes != null) {
			for (int i = 0; i < b.length; i++) {
				b[i] = bytes[i];
			}
		} else {
			throw new IOException(new StringBuilder("Unable to read byte array for ").append(name).toString());
		}
		return b.length;
	}

	public boolean readBoolean(String name) throws IOException {
		return readBoolean(name, false);
	}

	public boolean readBoolean(String name, boolean defaultBool) throws IOException {
		if (isEmpty(name)) {
			name = getDefaultName("boolean");
		}
		boolean ret = defaultBool;

		if (hasNode(name)) {
			// Boolean.valueOf gives true only for "true" in any letter case; any other text reads
			// as false.
			ret = Boolean.valueOf(getTextForCurrentNode()).booleanValue();
		}
		return ret;
	}

	public byte readByte(String name) throws IOException {
		return readByte(name, 0);
	}

	public byte readByte(String name, int defaultByte) throws IOException {
		if (isEmpty(name)) {
			name = getDefaultName("byte");
		}
		byte ret = (byte) defaultByte;

		if (hasNode(name)) {
			// Text outside the byte range, such as "200", fails Byte.parseByte and is reported as
			// an IOException.
			ret = parseByte(getTextForCurrentNode());
		}
		return ret;
	}

	public double readDouble(String name) throws IOException {
		return readDouble(name, 0);
	}

	public double readDouble(String name, double defaultDouble) throws IOException {
		if (isEmpty(name)) {
			name = getDefaultName("double");
		}
		double ret = defaultDouble;

		if (hasNode(name)) {
			String text = getTextForCurrentNode();
			try {
				ret = Double.parseDouble(text);
			}
			catch (NumberFormatException nfe) {
				throw createNumberFormatIOException(text);
			}
		}
		return ret;
	}

	public String readEncryptedString(String name) throws IOException {
		return readEncryptedString(name, null);
	}

	/**
	 * An absent string returns defaultValue without decoding only when the subclass supports
	 * unwritten defaults. Otherwise the Base64 bytes are read as a data stream by
	 * SerializationUtil.readEncryptedString.
	 */
	public String readEncryptedString(String name, String defaultValue) throws IOException {
		String ret = defaultValue;

		String encodedString = readString(name);
		if (encodedString != null || !supportsUnwrittenDefaultValues()) {
			byte[] bytes = Base64.decode(encodedString);
			if (bytes != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				DataInputStream dis = new DataInputStream(bais);
				try {
					ret = SerializationUtil.readEncryptedString(dis);
				} finally {
					dis.close();
				}
			} else {
				throw new IOException(new StringBuilder("Unable to read encrypted string for ").append(name).toString());
			}
		}

		return ret;
	}

	public float readFloat(String name) throws IOException {
		return readFloat(name, 0.0F);
	}

	public float readFloat(String name, float defaultFloat) throws IOException {
		if (isEmpty(name)) {
			name = getDefaultName("float");
		}
		float ret = defaultFloat;

		if (hasNode(name)) {
			String text = getTextForCurrentNode();
			try {
				ret = Float.parseFloat(text);
			}
			catch (NumberFormatException nfe) {
				throw createNumberFormatIOException(text);
			}
		}

		return ret;
	}

	public int readInt(String name) throws IOException {
		return readInt(name, 0);
	}

	public int readInt(String name, int defaultInt) throws IOException {
		if (isEmpty(name)) {
			name = getDefaultName("int");
		}
		int ret = defaultInt;

		if (hasNode(name)) {
			ret = parseInt(getTextForCurrentNode());
		}
		return ret;
	}

	public long readLong(String name) throws IOException {
		return readLong(name, 0);
	}

	public long readLong(String name, long defaultLong) throws IOException {
		if (isEmpty(name)) {
			name = getDefaultName("long");
		}
		long ret = defaultLong;

		if (hasNode(name)) {
			String text = getTextForCurrentNode();
			try {
				ret = Long.parseLong(text);
			}
			catch (NumberFormatException nfe) {
				throw createNumberFormatIOException(text);
			}
		}

		return ret;
	}

	public String readLongString(String name) throws IOException {
		return readLongString(name, null);
	}

	public String readLongString(String name, String defaultValue) throws IOException {
		return readString(name, defaultValue);
	}

	/**
	 * The element holds Java serialization bytes encoded as Base64. There is no default, so a
	 * failed decode always throws.
	 */
	public Object readObject(String name) throws IOException, ClassNotFoundException {
		String encodedString = readString(name);
		byte[] bytes = Base64.decode(encodedString);
		if (bytes != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			ObjectInputStream ois = new ObjectInputStream(bais);
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		}

		throw new IOException(new StringBuilder("Unable to read object for ").append(name).toString());
	}

	public short readShort(String name) throws IOException {
		return readShort(name, 0);
	}

	public short readShort(String name, int defaultShort) throws IOException {
		if (isEmpty(name)) {
			name = getDefaultName("short");
		}
		short ret = (short) defaultShort;

		if (hasNode(name)) {
			String text = getTextForCurrentNode();
			try {
				ret = Short.parseShort(text);
			}
			catch (NumberFormatException nfe) {
				throw createNumberFormatIOException(text);
			}
		}

		return ret;
	}

	public String readString(String name) throws IOException {
		return readString(name, XMLSerializationConstants.READ_WRITE_STRING_DEFAULT_VALUE);
	}

	/**
	 * Element text equal to "null" becomes null first. The subclass then decides the final value,
	 * so it can tell a written null apart from the literal string.
	 */
	public String readString(String name, String defaultValue) throws IOException {
		String ret = readGeneralString(name, true, defaultValue, "null");
		ret = disambiguateNullAndTheNullValue(ret);
		return ret;
	}

	public void readString(String name, Collection<String> retList) throws IOException {
		readString(name, retList, 0);
	}

	public void readString(String name, Collection<String> retList, int defaultListSize) throws IOException {
		readString(name, XMLSerializationConstants.READ_WRITE_STRING_DEFAULT_VALUE, retList, defaultListSize);
	}

	public void readString(String name, String defaultValue, Collection<String> retList) throws IOException {
		readString(name, defaultValue, retList, 0);
	}

	/**
	 * Strings are first collected into a temporary list so each one can be disambiguated before it
	 * reaches the caller's collection.
	 */
	public void readString(String name, String defaultValue, Collection<String> retList, int defaultListSize)
			throws IOException {
		// read in the list, disambiguate , then add to the list
		ArrayList<String> list = new ArrayList<String>();
		readGeneralString(name, true, defaultValue, "null", list, defaultListSize);
		for (String str : list) {
			str = disambiguateNullAndTheNullValue(str);
			retList.add(str);
		}
	}

	public String readUTF(String name, boolean mapEmptyString) throws IOException {
		return readUTF(name, mapEmptyString, "");
	}

	/**
	 * For readUTF the null marker is the empty string. With mapEmptyString true an empty element
	 * reads as null, while the text "null" stays a string.
	 */
	public String readUTF(String name, boolean mapEmptyString, String defaultValue) throws IOException {
		return readGeneralString(name, mapEmptyString, defaultValue, "");
	}

	public String readUTF(String name) throws IOException {
		return readUTF(name, "");
	}

	public String readUTF(String name, String defaultValue) throws IOException {
		return readUTF(name, false, defaultValue);
	}

	public void readUTF(String name, Collection<String> retList) throws IOException {
		readUTF(name, retList, 0);
	}

	public void readUTF(String name, Collection<String> retList, int defaultListSize) throws IOException {
		readUTF(name, "", retList, defaultListSize);
	}

	public void readUTF(String name, String defaultValue, Collection<String> retList) throws IOException {
		readUTF(name, defaultValue, retList, 0);
	}

	public void readUTF(String name, String defaultValue, Collection<String> retList, int defaultListSize)
			throws IOException {
		readUTF(name, false, defaultValue, retList, defaultListSize);
	}

	public void readUTF(String name, boolean mapEmptyString, Collection<String> retList) throws IOException {
		readUTF(name, mapEmptyString, retList, 0);
	}

	public void readUTF(String name, boolean mapEmptyString, Collection<String> retList, int defaultListSize)
			throws IOException {
		readUTF(name, mapEmptyString, "", retList, defaultListSize);
	}

	public void readUTF(String name, boolean mapEmptyString, String defaultValue, Collection<String> retList)
			throws IOException {
		readUTF(name, mapEmptyString, defaultValue, retList, 0);
	}

	public void readUTF(String name, boolean mapEmptyString, String defaultValue, Collection<String> retList,
			int defaultListSize) throws IOException {
		readGeneralString(name, mapEmptyString, defaultValue, "", retList, defaultListSize);
	}

	/**
	 * This uses the current list index, so inside a list item the element's index attribute must
	 * match it.
	 */
	private String readGeneralString(String name, boolean mapToNull, String defaultValue, String nullValue)
			throws IOException {
		return readGeneralString(name, mapToNull, defaultValue, nullValue, getListIndex());
	}

	/**
	 * A missing element returns defaultValue as given. The null mapping applies only to text
	 * actually read from an element.
	 */
	private String readGeneralString(String name, boolean mapToNull, String defaultValue, String nullValue,
			int indexAttributeValue) throws IOException {
		if (isEmpty(name)) {
			name = getDefaultName("string");
		}
		String ret = defaultValue;

		if (hasNode(name, indexAttributeValue)) {
			ret = getDecodedTextForCurrentNode();
			if (mapToNull && nullValue.equals(ret)) {
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * Items are matched by their position 0 to size-1, not by the list index counter. For
	 * size="3", elements named listName with index 0, 1 and 2 are read, between the startList and
	 * endList calls.
	 */
	private void readGeneralString(String listName, boolean mapToNull, String defaultValue, String nullValue,
			Collection<String> retList, int defaultListSize) throws IOException {
		int size = startList(listName, defaultListSize);

		for (int i = 0; i < size; i++) {
			retList.add(readGeneralString(listName, mapToNull, defaultValue, nullValue, i));
		}

		endList();
	}

	private String getTextForCurrentNode() throws IOException {
		return getTextForCurrentNode(false);
	}

	/**
	 * The element is marked used before any decoding. Text is Base64-decoded and read as UTF-8
	 * only when decoding is asked for and the encoding attribute is exactly "base64".
	 */
	private String getTextForCurrentNode(boolean decode) throws IOException {
		String encoding = reader.getAttributeValue("encoding");
		String ret = reader.getCurrentElementText();

		reader.setUsedElement();

		if (decode && (encoding != null) && encoding.equals("base64")) {
			byte[] bytes = Base64.decode(ret);
			ret = new String(bytes, "UTF-8");
		}

		return ret;
	}

	private String getDecodedTextForCurrentNode() throws IOException {
		return getTextForCurrentNode(true);
	}

	private boolean hasNode(String expectedNodeName) throws IOException {
		return hasNode(expectedNodeName, getListIndex());
	}

	/**
	 * Passing NONE skips the index check. Otherwise the element's index attribute must be present
	 * and parse to the same value, and a non-numeric index raises an IOException. On a name
	 * mismatch the result is false when unwritten defaults are supported; if not, an IOException
	 * reports the expected and found names.
	 */
	private boolean hasNode(String expectedNodeName, int indexAttributeValue) throws IOException {
		boolean ret = false;

		reader.positionToReadValue();
		String nodeName = reader.getCurrentElementName();

		if (expectedNodeName.equals(nodeName)) {
			if (indexAttributeValue != NONE) {
				String index = reader.getAttributeValue("index");
				if (StringUtil.hasContent(index) && (indexAttributeValue == parseInt(index))) {
					ret = true;
				}
			} else {
				ret = true;
			}
		} else if (!supportsUnwrittenDefaultValues()) {
			throw new IOException(new StringBuilder("Expected type ").append(expectedNodeName).append(", but got type ")
					.append(nodeName).toString());
		}

		return ret;
	}

	/**
	 * The version is split at its first dot, and the remainder is stored back as the current
	 * version for the next call.
	 */
	private String getNextVersionPart() {
		String versionStr = null;

		String currentVersion = getCurrentVersion();

		if (currentVersion != null) {
			int idx = currentVersion.indexOf('.');
			if (idx > -1) {
				versionStr = currentVersion.substring(0, idx);
				setCurrentVersion(currentVersion.substring(idx + 1));
			} else {
				versionStr = currentVersion;
			}
		}

		return versionStr;
	}

	private byte parseByte(String text) throws IOException {
		try {
			return Byte.parseByte(text);
		}
		catch (NumberFormatException nfe) {
			throw createNumberFormatIOException(text);
		}
	}

	/**
	 * Turns a NumberFormatException into an IOException with a localized message, so callers deal
	 * with only one exception type.
	 */
	static int parseInt(String text) throws IOException {
		try {
			return Integer.parseInt(text);
		}
		catch (NumberFormatException nfe) {
			throw createNumberFormatIOException(text);
		}
	}

	/**
	 * The message comes from the "unable.to.parse.as.number" resource with the bad text as its
	 * only argument.
	 */
	private static IOException createNumberFormatIOException(String text) {
		String[] obj = { text };
		return new IOException(UtilConstants.get("unable.to.parse.as.number", obj));
	}

	private boolean isEmpty(String str) {
		if (str == null || str.length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * The reader moves past the end tag only when the subclass reports that the container element
	 * was actually read.
	 */
	private void endContainerElement() throws IOException {
		boolean readElement = onEndContainerElement();

		if (readElement) {
			reader.movePastEndElement();
		}
	}

	/**
	 * @see ISerializationDataProvider#put(Object, Object)
	 */
	public void put(Object key, Object data) {
		dataProvider.put(key, data);
	}

	/**
	 * @see ISerializationDataProvider#get(Object)
	 */
	public Object get(Object key) {
		return dataProvider.get(key);
	}

	/**
	 * @see ISerializationDataProvider#setParent(ISerializationDataProvider)
	 */
	public void setParent(ISerializationDataProvider parent) {
		dataProvider.setParent(parent);
	}

	private XMLSerializationReader reader;
	/**
	 * Used as an index value that tells hasNode to ignore the index attribute.
	 */
	protected static final int NONE = -1;
	/**
	 * Set from the className attribute by startClass and returned by readClassName. It stays null
	 * until the first startClass.
	 */
	private String currentClassName;
	private SerializationDataProviderImpl dataProvider;
}
