package com.ellelia.xml;

import com.ellelia.util.Base64;
import com.ellelia.util.ISerializationDataProvider;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationDataProviderImpl;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationOutputContext;
import com.ellelia.util.SerializationUtil;
import com.ellelia.util.StringUtil;
import com.ellelia.util.XMLSerializationConstants;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Writes serialized values as XML elements. The constructor opens the root element and close()
 * ends it, so every start tag written in between must be closed by endClass or endList.
 */
public class XMLSerializationOutput implements SerializationOutput {

	private XMLSerializationWriter writer;

	//If you set this value to true, values equal to their defaults are
	//still written to the xml. Otherwise such values are skipped, which
	//saves space since the read methods return the default value when
	//nothing is read.
	//TODO: De-hard code this value, and factor it better. 
	public static boolean serializeDefaultValues = false;
	
	/**
	 * One counter shared by all value types. It advances on every unnamed write, even when the
	 * value is then skipped as a default.
	 */
	private int defaultNameCount;
	/**
	 * Backs put, get and setParent; nothing stored here is written to the output.
	 */
	private SerializationDataProviderImpl dataProvider = new SerializationDataProviderImpl();
	
	public XMLSerializationOutput(OutputStream out,
			SerializationOutputContext context) throws IOException {
		writer = new XMLSerializationWriter(out);

		//Initialize the first line of the xml file.
		writer.writeLine("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

		//Adds all attributes that goes in the header of the xml.
		List<XMLAttribute> attributes = new ArrayList<XMLAttribute>();
		attributes.add(new XMLAttribute("xmlVersion",
			String.valueOf(5)));

		String productVersion = context.getProductVersion();
		// Header attributes are omitted when the context returns null.
		if (productVersion != null) {
			attributes.add(new XMLAttribute("productVersion", productVersion));
		}

		String spVersion = context.getServicePackVersion();
		if (spVersion != null) {
			attributes.add(new XMLAttribute("servicePackVersion", spVersion));
		}

		writer.writeXMLStartTag(context.getXmlRootElementName(), attributes );
	}

	public void close() throws IOException {
		try {
			writer.writeCurrentXMLEndTag();
		} finally {
			writer.close();
		}
	}

	public void flush() throws IOException {
		writer.flush();
	}
	
	public void reset() throws IOException {
	}

	public void write(byte[] b, int offset, int length, String name) throws IOException {
		// I am not sure this is the use case...
		byte[] toWrite = new byte[length];
		// Copies b[offset] through b[offset+length-1]. A range past the end of b throws
		// ArrayIndexOutOfBoundsException.
		for (int i = offset; i < offset + length; i++) {
			toWrite[i - offset] = b[i];
		}
		write(toWrite, name);
	}

	/**
	 * Writes an int tag with the specified value in the contents.
	 * <pre>
	 * &lt;int&gt;value&lt;/int&gt;
	 * </pre>
	 * You should try to use the overloaded write methods below to write
	 * most of your values.
	 * @param i The value to write.
	 * @throws IOException
	 */
	public void write(int i) throws IOException {
		writer.writeXMLTag("int", String.valueOf(i));
	}

	public void writeBufferedObject(ParasoftExternalizable externalizable) throws IOException {
		// The object writes its fields straight through this output.
		externalizable.writeExternal(this);
	}

	public void writeBytes(String s, String name) throws IOException {
		// getBytes() uses the platform default charset, so the stored bytes depend on the writing
		// JVM.
		byte[] bytes = s.getBytes();
		write(bytes, name);
	}

	public void writeChar(int c, String name) throws IOException {
		//In this case we write the default value of 0 for a char write.
		writeChar(c, name, 0);
	}

	public void writeChar(int c, String name, int defaultVal) throws IOException {
		if (isEmpty(name)) {
			name = getDefaultName("char");
		}

		//Only performs the write if the values are different.
		if (serializeDefaultValues || c != defaultVal) {
			// The char is written as its numeric code: 'A' becomes 65.
			writer.writeXMLTag(name, String.valueOf(c));
		}
	}
	
	public void writeChars(String str, String name) throws IOException {
		
		if( isEmpty( name ) ){
			name = "";
		}
		for( int i = 0; i < str.length(); i++ ){
			// One element per character, each named name + "Char"; with an empty name every
			// element is "Char". Characters equal to 0 are skipped as defaults.
			writeChar( str.charAt( i ), name + "Char" );
		}
		
	}

	public void endClass() throws IOException {
		writer.writeCurrentXMLEndTag();
	}

	public void endList() throws IOException {
		writer.writeCurrentXMLEndTag();
	}

	public void startClass(Object obj) throws IOException {
		String prettyName = "";
		String className = obj.getClass().getName();
		int idx = className.lastIndexOf('.');
		if (idx > -1) {
			// The simple name becomes the element name; the className attribute keeps the full
			// name.
			prettyName = className.substring(idx + 1);
			//Replace the $ characters of inner classes with _ since
			//they are not legal in XML names.
			prettyName = prettyName.replace('$', '_');
		}

		List<XMLAttribute> attributes = new ArrayList<XMLAttribute>();
		attributes.add(new XMLAttribute("className", className));

		writer.writeXMLStartTag(prettyName, attributes);
	}

	public void startList(String name, int size) throws IOException {
		//Pass in a default of zero.
		startList(name, size, 0);
	}
	
	public void startList(String name, int size, int defaultSize) throws IOException {
		// A null name becomes "nulls" through string concatenation.
		name += "s";
		boolean writeIfEmpty = false;
		
		List<XMLAttribute> attributes = new ArrayList<XMLAttribute>();
		// The size attribute is written only when it differs from defaultSize, and only then is
		// writeIfEmpty set.
		if (size != defaultSize) {
			attributes.add(new XMLAttribute("size", String.valueOf(size)));
			writeIfEmpty = true;
		}
			
		writer.writeXMLStartTag(name, attributes, writeIfEmpty);
	}

	public void prepareForListItem() {
		// Marks the next element written as a list item.
		writer.incrementListIndexAttributeForNextXMLElement();
	}

	//Versions are recorded by the writer rather than written as tags.
	public void writeByteVersion(int b) throws IOException {
		writer.addVersion(String.valueOf(b));
	}

	public void writeIntVersion(int i) throws IOException {
		writer.addVersion(String.valueOf(i));
	}

	public void writeShortVersion(int s) throws IOException {
		writer.addVersion(String.valueOf(s));
	}

	public void writeStringVersion(String version) throws IOException {
		writer.addVersion(version);
	}
	
	/**
	 * The classname is peristed in the startXXX() methods. 
	 * @throws IOException
	 */
	public void writeClassName() throws IOException {
		//Data is persisted in the class start tags.
	}

	public void write(byte[] data, String name) throws IOException {
		String encodedString = Base64.encode(data);
		writeString(encodedString, name);
	}
	
	/**
	 * Write the properties with default values.
	 * If default values are the same, do not write. 
	 */
	
	public void writeBoolean(boolean b, String name) throws IOException {
		writeBoolean(b, name, false);
	}

	public void writeBoolean(boolean b, String name, boolean defaultVal) throws IOException {
		if (isEmpty(name)) {
			name = getDefaultName("boolean");
		}
		
		//Only performs the write if the values are different.
		if (serializeDefaultValues || b != defaultVal) {
			writer.writeXMLTag(name, String.valueOf(b));
		}
	}

	public void writeByte(int b, String name) throws IOException {
		writeByte(b, name, 0);
	}

	public void writeByte(int b, String name, int defaultVal) throws IOException {
		if (isEmpty(name)) {
			name = getDefaultName("byte");
		}
		if (serializeDefaultValues || b != defaultVal) {
			writer.writeXMLTag(name, String.valueOf(b));
		}
	}

	public void writeDouble(double d, String name) throws IOException {
		writeDouble(d, name, 0.0d);
	}

	public void writeDouble(double d, String name, double defaultVal) throws IOException {
		if (isEmpty(name)) {
			name = getDefaultName("double");
		}
		// Double.compare treats -0.0 as different from 0.0 and NaN as equal to NaN. So -0.0 is
		// written, and NaN is skipped when the default is NaN.
		if (serializeDefaultValues || Double.compare(d, defaultVal) != 0) {
			writer.writeXMLTag(name, String.valueOf(d));
		}
	}

	public void writeEncryptedString(String str, String name) throws IOException {
		writeEncryptedString(str, name, null);
	}

	public void writeEncryptedString(String str, String name, String defaultVal) throws IOException {
		// Compares the plain string before encryption; with the null default, only a null string
		// is skipped. The element name is defaulted later in writeGeneralString.
		if (serializeDefaultValues || !StringUtil.equals(str, defaultVal)) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			try {
				SerializationUtil.writeEncryptedString(dos, str);
			} finally {
				// Closing flushes the DataOutputStream into baos before toByteArray reads it.
				dos.close();
			}
			byte[] bytes = baos.toByteArray();
			String encodedString = Base64.encode(bytes);
			writeString(encodedString, name);
		}
	}
	
	public void writeFloat(float f, String name) throws IOException {
		writeFloat(f, name, 0.0f);
	}
	
	public void writeFloat(float f, String name, float defaultVal) throws IOException {
		if (isEmpty(name)) {
			name = getDefaultName("float");
		}
		// Same comparison rules as writeDouble: -0.0 differs from 0.0.
		if (serializeDefaultValues || Float.compare(f, defaultVal) != 0) {
			writer.writeXMLTag(name, String.valueOf(f));
		}
	}
	
	public void writeInt(int i, String name) throws IOException {
		writeInt(i, name, 0);
	}
	
	public void writeInt(int i, String name, int defaultVal) throws IOException {
		if (isEmpty(name)) {
			name = getDefaultName("int");
		}
		if (serializeDefaultValues || i != defaultVal) {
			writer.writeXMLTag(name, String.valueOf(i));
		}
	}
	
	public void writeLong(long l, String name) throws IOException {
		writeLong(l, name, 0l);
	}
	
	public void writeLong(long l, String name, long defaultVal) throws IOException {
		if (isEmpty(name)) {
			name = getDefaultName("long");
		}
		if (serializeDefaultValues || l != defaultVal) {
			writer.writeXMLTag(name, String.valueOf(l));
		}
	}
	

	
	public void writeLongString(String str, String name) throws IOException {
		writeString(str, name);
	}
	
	public void writeLongString(String str, String name, String defaultStr)
			throws IOException {
		writeString(str, name, defaultStr);
	}
	
	public void writeObject(Object obj, String name) throws IOException {		
		//Convert the object into a byte array.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		try {
			oos.writeObject(obj);
		} finally {
			// Closing flushes buffered serialization data into baos before toByteArray. A
			// non-Serializable object throws NotSerializableException here.
			oos.close();
		}
		//Write the object as a byte array.
		byte[] bytes = baos.toByteArray();
		// Stored as a Base64 text element through write(byte[], String).
		write(bytes, name);
	}
	
	public void writeShort(int s, String name) throws IOException {
		writeShort(s, name, 0);
	}
	
	public void writeShort(int s, String name, int defaultVal) throws IOException {
		if (isEmpty(name)) {
			name = getDefaultName("short");
		}
		if (serializeDefaultValues || s != defaultVal) {
			writer.writeXMLTag(name, String.valueOf(s));
		}
	}
	
	public void writeString(String str, String name) throws IOException {
		writeString(str, name, XMLSerializationConstants.READ_WRITE_STRING_DEFAULT_VALUE);
	}

	public void writeString(String str, String name, String defaultVal) throws IOException {
		//handle nulls
		str = disambiguateNullAndTheNullValue(str);
		
		// Used only for a real null, since a literal "null" was already prefixed above.
		String nullStr = "null";
		
		writeGeneralString(str, name, defaultVal, nullStr);
	}

	public void writeString(Collection<String> list, String name)
			throws IOException {
		writeString(list, name, 0);
	}

	public void writeString(Collection<String> list, String name, int defaultListSize)
			throws IOException {
		writeString(list, name, XMLSerializationConstants.READ_WRITE_STRING_DEFAULT_VALUE, defaultListSize);
	}
	
	public void writeString(Collection<String> list, String name, String defaultVal) throws IOException {
		writeString(list, name, defaultVal, 0);
	}
	
	public void writeString(Collection<String> list, String name, String defaultVal, int defaultListSize)
			throws IOException {
		//handle nulls for each.
		ArrayList<String> newList = new ArrayList<String>();
		if (list != null) {
			for (String str : list) {
				newList.add(disambiguateNullAndTheNullValue(str));
			}
		}
		
		String nullStr = "null";
		
		writeGeneralString(newList, name, defaultVal, nullStr, defaultListSize);
	}
	
	/**
	 * This is different from writeString in that if a null value is encountered,
	 * an empty string is written instead.
	 */
	public void writeUTF(String str, String name) throws IOException {
		writeUTF(str, name, "");
	}
	
	public void writeUTF(String str, String name, String defaultVal) throws IOException {
		// Null is mapped to "" before the default check, so null and "" both match the "" default
		// and are skipped. Unlike writeString, no marker separates them.
		if (str == null) {
			str = "";
		}

		if (defaultVal == null) {
			defaultVal = "";
		}
		
		String nullStr = "";
		
		writeGeneralString(str, name, defaultVal, nullStr);
	}
	
	public void writeUTF(Collection<String> list, String name) throws IOException {
		writeUTF(list, name, 0);	
	}

	public void writeUTF(Collection<String> list, String name, int defaultListSize) throws IOException {
		writeUTF(list, name, "", defaultListSize);	
	}

	public void writeUTF(Collection<String> list, String name,
			String defaultVal) throws IOException {
		writeUTF(list, name, defaultVal, 0);
	}
	
	public void writeUTF(Collection<String> list, String name,
			String defaultVal, int defaultListSize) throws IOException {
		
		// A null list is treated as empty here, as in the writeString list variant.
		ArrayList<String> newList = new ArrayList<String>();
		if (list != null) {
			for (String str : list) {
				if (str == null) {
					str = "";
				}
				newList.add(str);
			}
		}
		
		if (defaultVal == null) {
			defaultVal = "";
		}

		String nullStr = "";
		
		writeGeneralString(newList, name, defaultVal, nullStr, defaultListSize);
	}
	
	public void startBufferingWrites() {
		writer.startBufferingWrites();
	}
	
	public void stopBufferingWrites() {
		writer.stopBufferingWrites();
	}

	/**
	 * Save the string to the xml and base 64 encode it if it contains illegal
	 * xml chars. Note, this means the string passed in should not be
	 * base64 encoded before passing it here. This method does the encoding work.
	 */
	private void writeGeneralString(String str, String name, String defaultVal, String nullStr ) throws IOException {
		
		if (isEmpty(name))
			name = getDefaultName("string");
		
		//Only performs the write if the values are different.
		if (serializeDefaultValues || !StringUtil.equals(str, defaultVal)) {
			if (str == null) {
				str = nullStr;
			}
			
			List<XMLAttribute> attributes = null;
			
			//base64 encode it before adding it to output.
			if (StringUtil.hasIllegalXMLChars(str)) {
				str = Base64.encode(str.getBytes("UTF-8"));
				attributes = new ArrayList<XMLAttribute>();
				attributes.add(new XMLAttribute("encoding", "base64"));
			}
			
			writer.writeXMLTag(name, attributes, str);
		}
	}
	
	private void writeGeneralString(Collection<String> list, String name, String defaultVal, String nullStr, int defaultListSize) throws IOException {
		int size = 0;
		if (list != null) {
			size = list.size();
		}
		// A list is written if it has items or its size differs from the default. An empty list
		// with default size 0 writes nothing unless serializeDefaultValues is set.
		if (serializeDefaultValues || size > 0 || size != defaultListSize) {
			// startList appends "s", so items named "tag" sit inside a "tags" element.
			startList(name, size, defaultListSize);
			if (list != null) {
				for (String str : list) {
					prepareForListItem();
					// With an empty name, each item gets its own generated name, such as
					// "string3", "string4".
					writeGeneralString(str, name, defaultVal, nullStr);
				}
			}
			endList();
		}
	}
	
	//Utility method for naming elements.
	private boolean isEmpty(String str) {
		return (str == null || str.length() == 0);
	}
	
	//Gets a default element Name.
	private String getDefaultName(String name) {
		// Post-increment, so the first generated name ends in 0: an unnamed boolean then an
		// unnamed int give "boolean0" and "int1".
		return name + (defaultNameCount++);
	}
	
/**
* This method performs some disambiguation if we have a String 
* value that is "null" or if it starts with "_str_"
* <br>
* For example:<br><br>
* "null" will become "_str_null", to avoid being translated 
* to an actual <code>null</code> value.<br>
* "_str_something" will become "_str__str_something", so that the 
* marker can be told apart from one added here.
* <p>
* Some of the algorithms are simpler if we do this.
* 
* @param io The value to escape.
* @return Returns the escaped String.
*/
private String disambiguateNullAndTheNullValue(String io) {
	String ret = io;
	// Only a literal "null" or a value already starting with the marker is prefixed; a real null
	// passes through and is written later as "null". For example, "null" becomes "_str_null".
	if (StringUtil.equals(io, "null") ||
		StringUtil.startsWith(io, "_str_")) {
		ret = "_str_" + io;
	}
	return ret;
}

	public void put(Object name, Object obj) {
		dataProvider.put(name, obj);
	}

	public Object get(Object name) {
		return dataProvider.get(name);
	}

	public void setParent(ISerializationDataProvider parent) {
		dataProvider.setParent(parent);
	}
	

}
