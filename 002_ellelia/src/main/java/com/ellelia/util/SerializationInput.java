/*
 * Declares the reader side of the serialization format, with methods for primitives, several
 * string forms, version stamps, class markers and list markers. RelativeLocation.readFrom shows
 * the order a reader follows: startClass, readByteVersion, readClassName, the object's own
 * readExternal, then endClass. Most value reads take a varName, and readers pass the same name the
 * writer used, such as "path" and "backupPath". Through ISerializationDataProvider it also offers
 * put and get for side data.
 */
package com.ellelia.util;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;

/**
 * An interface to read serialized information.
 */
public interface SerializationInput extends ISerializationDataProvider, Closeable
{

   public int available() throws IOException;

   /**
    * Redeclares Closeable.close with the same IOException contract, so an input can be used in
    * try-with-resources.
    */
   public void close() throws IOException;

   public int read() throws IOException;

   public int read(byte[] bytes, String varName) throws IOException;

   public int read(byte[] bytes, int offset, int len, String varName) throws IOException;

   /**
    * readExternal reads the "resolveVariablePath" flag here for format versions 2 to 4; when set
    * at version 3 or later, a "backupPath" string follows.
    */
   public boolean readBoolean(String varName) throws IOException;

   public void readBufferedObject(ParasoftExternalizable external, DeserializationListener listener) throws IOException;

   public byte readByte(String varName) throws IOException;

   public char readChar(String varName) throws IOException;

   public double readDouble(String varName) throws IOException;

   public float readFloat(String varName) throws IOException;

   public void readFully(byte[] bytes, String varName) throws IOException;

   public void readFully(byte[] bytes, int offset, int len, String varName) throws IOException;

   public int readInt(String varName) throws IOException;

   public String readLine() throws IOException;

   public long readLong(String varName) throws IOException;

   public Object readObject(String varName) throws IOException, ClassNotFoundException;

   public short readShort(String varName) throws IOException;

   public int readUnsignedByte(String varName) throws IOException;

   public int readUnsignedShort(String varName) throws IOException;

   /**
    * RelativeLocation reads "backupPath" and "path" through this overload and passes each through
    * restoreFileSeparator, because writePath stored relative paths with backslash separators.
    */
   public String readUTF(String varName) throws IOException;

   public String readUTF(String varName, String defaultValue) throws IOException;

   public void readUTF(String varName, Collection<String> lines) throws IOException;

   public void readUTF(String varName, Collection<String> lines, int sizeLimit) throws IOException;

   public void readUTF(String varName, String defaultValue, Collection<String> lines) throws IOException;

   public void readUTF(String varName, String defaultValue, Collection<String> lines, int sizeLimit) throws IOException;

   public String readEncryptedString(String varName) throws IOException;

   public String readEncryptedString(String varName, String defaultValue) throws IOException;

   /**
    * Each typed read from here to readShort mirrors a name-only read above with an added
    * defaultValue; the byte, char and short defaults are passed as int.
    */
   public boolean readBoolean(String varName, boolean defaultValue) throws IOException;

   public byte readByte(String varName, int defaultValue) throws IOException;

   public char readChar(String varName, int defaultValue) throws IOException;

   public double readDouble(String varName, double defaultValue) throws IOException;

   public float readFloat(String varName, float defaultValue) throws IOException;

   public int readInt(String varName, int defaultValue) throws IOException;

   public long readLong(String varName, long defaultValue) throws IOException;

   public short readShort(String varName, int defaultValue) throws IOException;

   public long skip(long byteCount) throws IOException;

   public int skipBytes(int byteCount) throws IOException;

   /**
    * readFrom calls this before any version or class name read and calls endClass after
    * readExternal, matching the startClass and endClass calls around writeOn's output.
    */
   public void startClass() throws IOException;

   public void endClass() throws IOException;

   /**
    * readFrom loads the returned name with Class.forName, first rewriting one fixed name to
    * RelativeLocation's own.
    */
   public String readClassName() throws IOException;

   public int readIntVersion() throws IOException;

   public String readStringVersion() throws IOException;

   /**
    * readFrom requires this stamp to equal 1, while readExternal accepts 1 through VERSION;
    * writeByteVersion writes both stamps.
    */
   public byte readByteVersion() throws IOException;

   public short readShortVersion() throws IOException;
   
   /**
    * readString repeats the readUTF shapes, including the Collection<String> forms with an
    * optional sizeLimit.
    */
   public String readString(String varName) throws IOException;

   public String readString(String varName, String defaultValue) throws IOException;

   public void readString(String varName, Collection<String> lines) throws IOException;
   
   public void readString(String varName, Collection<String> lines, int sizeLimit) throws IOException;

   public void readString(String varName, String defaultValue, Collection<String> lines) throws IOException;

   public void readString(String varName, String defaultValue, Collection<String> lines, int sizeLimit) throws IOException;
   
   public String readLongString(String varName) throws IOException;

   public String readLongString(String varName, String defaultValue) throws IOException;

   /**
    * These overloads add a useLongString flag in front of the same parameter shapes as the plain
    * readUTF family.
    */
   public String readUTF(String varName, boolean useLongString) throws IOException;
   
   public String readUTF(String varName, boolean useLongString, String defaultValue) throws IOException ;
   
   public void readUTF(String varName, boolean useLongString, Collection<String> lines) throws IOException;
   
   public void readUTF(String varName, boolean useLongString, Collection<String> lines, int sizeLimit) throws IOException;
   
   public void readUTF(String varName, boolean useLongString, String defaultValue, Collection<String> lines) throws IOException;
   
   public void readUTF(String varName, boolean useLongString, String defaultValue, Collection<String> lines, int sizeLimit) throws IOException;
   
   
   /**
    * Like the typed reads, startList takes a varName, has a defaultValue overload and returns an
    * int.
    */
   public int startList(String varName) throws IOException;
   
   public int startList(String varName, int defaultValue) throws IOException;
   
   public void endList() throws IOException;
   
   public void prepareForListItem();
}
