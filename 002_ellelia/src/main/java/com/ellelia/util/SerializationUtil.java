package com.ellelia.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers for writing and reading values.
 * <p>
 * The methods on DataOutput/DataInput give the binary streams ({@link DataSerializationOutputStream},
 * {@link SerializationOutputAdapter} and their readers) one format: a string is an int length
 * (-1 for <code>null</code>) and its UTF-8 bytes, a list is an int count and its elements, and a
 * buffered object is an int length and the bytes the object wrote.
 * <p>
 * The methods on SerializationOutput/SerializationInput write arrays, lists, maps and enums
 * through any serialization format (binary or XML) as named lists.
 * <p>
 * Encrypted strings (stored passwords, database settings) are written with AES under the
 * program's own key, so that the program reads back what it saved.
 */
public class SerializationUtil {

  private static final int NULL_LENGTH = -1;
  private static final String NL_CIPHER = "AES/CBC/PKCS5Padding"; //$NON-NLS-1$
  private static final String NL_AES = "AES"; //$NON-NLS-1$
  /** The key and initial vector the program encrypts its own saved secrets with. */
  private static final byte[] STORE_KEY = "saved-settings-k".getBytes(StandardCharsets.US_ASCII); //$NON-NLS-1$
  private static final byte[] STORE_IV = "saved-value-iv-1".getBytes(StandardCharsets.US_ASCII); //$NON-NLS-1$

  private SerializationUtil() {}

  // ------------------------------------------------------------------ binary strings

  public static void writeUTF(DataOutput out, String s) throws IOException {
    writeBytes(out, s == null ? null : s.getBytes(StandardCharsets.UTF_8));
  }

  public static String readUTF(DataInput in) throws IOException {
    byte[] b = readBytes(in);
    return b == null ? null : new String(b, StandardCharsets.UTF_8);
  }

  /**
   * @param mapEmptyString whether an empty string is read back as <code>null</code>
   */
  public static String readUTF(DataInput in, boolean mapEmptyString) throws IOException {
    String s = readUTF(in);
    return mapEmptyString && s != null && s.length() == 0 ? null : s;
  }

  public static void writeUTF(DataOutput out, Collection<String> list) throws IOException {
    if (list == null) {
      out.writeInt(NULL_LENGTH);
      return;
    }
    out.writeInt(list.size());
    for (String s : list) {
      writeUTF(out, s);
    }
  }

  /**
   * Adds the strings of a list written by {@link #writeUTF(DataOutput, Collection)}.
   */
  public static void readUTF(DataInput in, Collection<String> list, boolean mapEmptyString) throws IOException {
    int n = in.readInt();
    for (int i = 0; i < n; i++) {
      list.add(readUTF(in, mapEmptyString));
    }
  }

  public static void writeString(DataOutput out, String s) throws IOException {
    writeUTF(out, s);
  }

  public static String readString(DataInput in) throws IOException {
    return readUTF(in);
  }

  public static void writeString(DataOutput out, Collection<String> list) throws IOException {
    writeUTF(out, list);
  }

  public static void readString(DataInput in, Collection<String> list) throws IOException {
    readUTF(in, list, false);
  }

  public static void writeLongString(DataOutput out, String s) throws IOException {
    writeUTF(out, s);
  }

  public static String readLongString(DataInput in) throws IOException {
    return readUTF(in);
  }

  /**
   * Writes the string encrypted.
   */
  public static void writeEncryptedString(DataOutput out, String s) throws IOException {
    writeBytes(out, s == null ? null : encrypt(s));
  }

  /**
   * Reads a string written by {@link #writeEncryptedString(DataOutput, String)}.
   */
  public static String readEncryptedString(DataInput in) throws IOException {
    byte[] b = readBytes(in);
    return b == null ? null : decrypt(b);
  }

  /**
   * Encrypts a value the program saves, with the program's own key.
   */
  public static byte[] encrypt(String s) throws IOException {
    try {
      return cipher(Cipher.ENCRYPT_MODE).doFinal(s.getBytes(StandardCharsets.UTF_8));
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
  }

  /**
   * Decrypts a value encrypted by {@link #encrypt(String)}.
   */
  public static String decrypt(byte[] b) throws IOException {
    try {
      return new String(cipher(Cipher.DECRYPT_MODE).doFinal(b), StandardCharsets.UTF_8);
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
  }

  private static Cipher cipher(int mode) throws GeneralSecurityException {
    Cipher c = Cipher.getInstance(NL_CIPHER);
    c.init(mode, new SecretKeySpec(STORE_KEY, NL_AES), new IvParameterSpec(STORE_IV));
    return c;
  }

  private static void writeBytes(DataOutput out, byte[] b) throws IOException {
    if (b == null) {
      out.writeInt(NULL_LENGTH);
    } else {
      out.writeInt(b.length);
      out.write(b);
    }
  }

  private static byte[] readBytes(DataInput in) throws IOException {
    int n = in.readInt();
    if (n < 0) {
      return null;
    }
    byte[] b = new byte[n];
    in.readFully(b);
    return b;
  }

  // ------------------------------------------------------------------ binary lists and objects

  public static void startList(DataOutput out, int count) throws IOException {
    out.writeInt(count);
  }

  public static int startList(DataInput in) throws IOException {
    return in.readInt();
  }

  /**
   * Writes the object into a buffer first, then the buffer's length and bytes, so that a reader
   * that fails on the object still finds the stream in order.
   */
  public static void writeBufferedObject(DataOutput out, SerializationOutput format,
      ParasoftExternalizable obj) throws IOException {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    SerializationOutput bufferOut;
    if (format instanceof SerializationOutputAdapter) {
      bufferOut = new SerializationOutputAdapter(new ObjectOutputStream(buffer));
    } else {
      bufferOut = new DataSerializationOutputStream(buffer);
    }
    bufferOut.setParent(format);
    obj.writeExternal(bufferOut);
    bufferOut.flush();
    writeBytes(out, buffer.toByteArray());
  }

  /**
   * Reads an object written by
   * {@link #writeBufferedObject(DataOutput, SerializationOutput, ParasoftExternalizable)} into
   * <code>obj</code>. If the object cannot read its data, the error is logged and the stream
   * goes on after the object. The listener is told about the object once it is read.
   */
  public static void readBufferedObject(DataInput in, SerializationInput format,
      ParasoftExternalizable obj, DeserializationListener listener) throws IOException {
    byte[] b = readBytes(in);
    if (b == null) {
      return;
    }
    SerializationInput bufferIn;
    if (format instanceof SerializationInputAdapter) {
      bufferIn = new SerializationInputAdapter(new ObjectInputStream(new ByteArrayInputStream(b)));
    } else {
      bufferIn = new DataSerializationInputStream(new ByteArrayInputStream(b));
    }
    bufferIn.setParent(format);
    try {
      obj.readExternal(bufferIn);
      if (listener != null) {
        listener.createdObject(obj);
      }
    } catch (ClassNotFoundException e) {
      AppLogger.logException(e);
    } catch (IOException e) {
      AppLogger.logException(e);
    } catch (RuntimeException e) {
      AppLogger.logException(e);
    }
  }

  // ------------------------------------------------------------------ arrays and lists, any format

  /**
   * Writes a string array as a list (<code>null</code> as an empty list).
   */
  public static void writeUTF(SerializationOutput out, String[] values, String name) throws IOException {
    writeUTF(out, values == null ? null : Arrays.asList(values), name);
  }

  private static void writeUTF(SerializationOutput out, List<String> values, String name) throws IOException {
    int n = values == null ? 0 : values.size();
    out.startList(name, n);
    for (int i = 0; i < n; i++) {
      out.prepareForListItem();
      out.writeUTF(values.get(i), name, (String) null);
    }
    out.endList();
  }

  /**
   * Reads a string array written by {@link #writeUTF(SerializationOutput, String[], String)}.
   */
  public static String[] readUTF(SerializationInput in, String name) throws IOException {
    int n = in.startList(name, 0);
    String[] ret = new String[n];
    for (int i = 0; i < n; i++) {
      in.prepareForListItem();
      ret[i] = in.readUTF(name, (String) null);
    }
    in.endList();
    return ret;
  }

  public static void writeInt(SerializationOutput out, Vector<Integer> values, String name) throws IOException {
    int n = values == null ? 0 : values.size();
    out.startList(name, n);
    for (int i = 0; i < n; i++) {
      out.prepareForListItem();
      out.writeInt(values.get(i).intValue(), name);
    }
    out.endList();
  }

  /**
   * Adds the integers written by {@link #writeInt(SerializationOutput, Vector, String)}.
   */
  public static void readInt(SerializationInput in, String name, Vector<Integer> values) throws IOException {
    int n = in.startList(name, 0);
    for (int i = 0; i < n; i++) {
      in.prepareForListItem();
      values.add(Integer.valueOf(in.readInt(name)));
    }
    in.endList();
  }

  public static void writeBoolean(SerializationOutput out, boolean[] values, String name) throws IOException {
    int n = values == null ? 0 : values.length;
    out.startList(name, n);
    for (int i = 0; i < n; i++) {
      out.prepareForListItem();
      out.writeBoolean(values[i], name);
    }
    out.endList();
  }

  /**
   * Reads an array written by {@link #writeBoolean(SerializationOutput, boolean[], String)}.
   */
  public static boolean[] readBoolean(SerializationInput in, String name) throws IOException {
    int n = in.startList(name, 0);
    boolean[] ret = new boolean[n];
    for (int i = 0; i < n; i++) {
      in.prepareForListItem();
      ret[i] = in.readBoolean(name);
    }
    in.endList();
    return ret;
  }

  public static void writeBoolean(SerializationOutput out, List<Boolean> values, String name) throws IOException {
    int n = values == null ? 0 : values.size();
    out.startList(name, n);
    for (int i = 0; i < n; i++) {
      out.prepareForListItem();
      out.writeBoolean(values.get(i).booleanValue(), name);
    }
    out.endList();
  }

  /**
   * Adds the values written by {@link #writeBoolean(SerializationOutput, List, String)}.
   */
  public static void readBoolean(SerializationInput in, String name, List<Boolean> values) throws IOException {
    int n = in.startList(name, 0);
    for (int i = 0; i < n; i++) {
      in.prepareForListItem();
      values.add(Boolean.valueOf(in.readBoolean(name)));
    }
    in.endList();
  }

  // ------------------------------------------------------------------ maps, any format

  public static void writeUTFStringStringMap(SerializationOutput out, Map<String, String> map,
      String listName, String keyName, String valueName) throws IOException {
    out.startList(listName, map == null ? 0 : map.size());
    if (map != null) {
      for (Map.Entry<String, String> e : map.entrySet()) {
        out.prepareForListItem();
        out.writeUTF(e.getKey(), keyName, (String) null);
        out.writeUTF(e.getValue(), valueName, (String) null);
      }
    }
    out.endList();
  }

  /**
   * Puts the entries written by {@link #writeUTFStringStringMap} into <code>map</code>.
   */
  public static void readUTFStringStringMap(SerializationInput in, String listName, String keyName,
      String valueName, Map<String, String> map) throws IOException {
    int n = in.startList(listName, 0);
    for (int i = 0; i < n; i++) {
      in.prepareForListItem();
      String key = in.readUTF(keyName, (String) null);
      String value = in.readUTF(valueName, (String) null);
      map.put(key, value);
    }
    in.endList();
  }

  public static void writeStringLongMap(SerializationOutput out, Map<String, Long> map,
      String listName, String keyName, String valueName) throws IOException {
    out.startList(listName, map == null ? 0 : map.size());
    if (map != null) {
      for (Map.Entry<String, Long> e : map.entrySet()) {
        out.prepareForListItem();
        out.writeUTF(e.getKey(), keyName, (String) null);
        out.writeLong(e.getValue().longValue(), valueName);
      }
    }
    out.endList();
  }

  public static void readStringLongMap(SerializationInput in, String listName, String keyName,
      String valueName, Map<String, Long> map) throws IOException {
    int n = in.startList(listName, 0);
    for (int i = 0; i < n; i++) {
      in.prepareForListItem();
      String key = in.readUTF(keyName, (String) null);
      map.put(key, Long.valueOf(in.readLong(valueName)));
    }
    in.endList();
  }

  public static void writeStringIntegerMap(SerializationOutput out, Map<String, Integer> map,
      String listName, String keyName, String valueName) throws IOException {
    out.startList(listName, map == null ? 0 : map.size());
    if (map != null) {
      for (Map.Entry<String, Integer> e : map.entrySet()) {
        out.prepareForListItem();
        out.writeUTF(e.getKey(), keyName, (String) null);
        out.writeInt(e.getValue().intValue(), valueName);
      }
    }
    out.endList();
  }

  public static void readStringIntegerMap(SerializationInput in, String listName, String keyName,
      String valueName, Map<String, Integer> map) throws IOException {
    int n = in.startList(listName, 0);
    for (int i = 0; i < n; i++) {
      in.prepareForListItem();
      String key = in.readUTF(keyName, (String) null);
      map.put(key, Integer.valueOf(in.readInt(valueName)));
    }
    in.endList();
  }

  /**
   * Writes a map whose keys and values are written with writeObject.
   */
  public static void writeObjectObjectMap(SerializationOutput out, Map<Object, Object> map,
      String listName, String keyName, String valueName) throws IOException {
    out.startList(listName, map == null ? 0 : map.size());
    if (map != null) {
      for (Map.Entry<Object, Object> e : map.entrySet()) {
        out.prepareForListItem();
        out.writeObject(e.getKey(), keyName);
        out.writeObject(e.getValue(), valueName);
      }
    }
    out.endList();
  }

  public static void readObjectObjectMap(SerializationInput in, String listName, String keyName,
      String valueName, Map<Object, Object> map) throws IOException, ClassNotFoundException {
    int n = in.startList(listName, 0);
    for (int i = 0; i < n; i++) {
      in.prepareForListItem();
      Object key = in.readObject(keyName);
      map.put(key, in.readObject(valueName));
    }
    in.endList();
  }

  // ------------------------------------------------------------------ enums, any format

  /**
   * Writes an enum value by its name.
   */
  public static <E extends Enum<E>> void writeEnumValue(SerializationOutput out, E value, String name,
      E defaultValue) throws IOException {
    out.writeUTF(value == null ? null : value.name(), name,
        defaultValue == null ? null : defaultValue.name());
  }

  /**
   * Reads an enum value written by {@link #writeEnumValue}; an unknown name gives the default.
   */
  public static <E extends Enum<E>> E readEnumValue(SerializationInput in, Class<E> c, String name,
      E defaultValue) throws IOException {
    String s = in.readUTF(name, defaultValue == null ? null : defaultValue.name());
    if (s == null) {
      return defaultValue;
    }
    try {
      return Enum.valueOf(c, s);
    } catch (IllegalArgumentException e) {
      AppLogger.logException(e);
      return defaultValue;
    }
  }
}
