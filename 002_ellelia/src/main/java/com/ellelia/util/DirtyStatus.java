package com.ellelia.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;

/**
 * Tells whether a saved object (preferences, a project, a web site ...) changed since it was
 * loaded or saved. It keeps a checksum of the object's serialized form: the streams opened with
 * {@link #openInputStream(InputStream)} and {@link #openOutputStream(File)} record the checksum
 * of the bytes read or written, and {@link #isDirty(Object)} compares it with the checksum of
 * what the object's public <code>writeOn(SerializationOutput)</code> writes now.
 * <p>
 * When another format than the binary one is read or written (a creator is given), the
 * checksum of the binary form is taken at the first {@link #isDirty(Object)} call instead.
 */
public class DirtyStatus {

  private static final String NL_WRITE_ON = "writeOn"; //$NON-NLS-1$
  private static final int BUFFER_SIZE = 8192;

  private long _checksum = 0;
  private boolean _known = false;

  /**
   * Opens the binary input for the stream and records the checksum of its bytes.
   */
  public SerializationInput openInputStream(InputStream in) throws IOException {
    return openInputStream(in, null);
  }

  /**
   * Opens an input for the stream, with <code>creator</code> if given (another format), else
   * the binary one, and records the checksum of the bytes.
   */
  public SerializationInput openInputStream(InputStream in, SerializationInputCreator creator) throws IOException {
    byte[] bytes = readAll(in);
    ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
    if (creator != null) {
      _known = false;
      return creator.createInput(bis);
    }
    setChecksum(crc(bytes));
    return new ObjectSerializationInputStream(bis);
  }

  /**
   * Opens the binary output to the file; when it is closed, the checksum of the bytes written
   * is recorded.
   */
  public SerializationOutput openOutputStream(File file) throws IOException {
    return openOutputStream(file, null);
  }

  /**
   * Opens an output to the file, with the context's creator if it has one (another format),
   * else the binary one. When it is closed, the checksum is recorded.
   */
  public SerializationOutput openOutputStream(File file, SerializationOutputContext context) throws IOException {
    final CRC32 crc = new CRC32();
    OutputStream os = new CheckedOutputStream(new FileOutputStream(file), crc);
    final SerializationOutputCreator creator = context == null ? null : context.getOutputCreator();
    SerializationOutput out;
    try {
      out = creator != null ? creator.createOutput(os, context) : new ObjectSerializationOutputStream(os);
    } catch (IOException e) {
      os.close();
      throw e;
    }
    return new SerializationOutputDecorator(out) {
      @Override
      public void close() throws IOException {
        super.close();
        if (creator == null) {
          setChecksum(crc.getValue());
        } else {
          _known = false;
        }
      }
    };
  }

  /**
   * Records the checksum of the object's current binary form.
   */
  public void setChecksum(Object o) {
    try {
      setChecksum(computeChecksum(o));
    } catch (IOException e) {
      AppLogger.logException(e);
    }
  }

  public void setChecksum(long checksum) {
    _checksum = checksum;
    _known = true;
  }

  /**
   * @return whether the object's binary form differs from the one last loaded or saved
   */
  public boolean isDirty(Object o) {
    try {
      long now = computeChecksum(o);
      if (!_known) {
        setChecksum(now);
        return false;
      }
      return now != _checksum;
    } catch (IOException e) {
      AppLogger.logException(e);
      return true;
    }
  }

  /**
   * @return the checksum of what the object's writeOn(SerializationOutput) writes in the binary
   * format
   */
  public static long computeChecksum(Object o) throws IOException {
    CRC32 crc = new CRC32();
    SerializationOutput out = new ObjectSerializationOutputStream(new CheckedOutputStream(new NullOutputStream(), crc));
    try {
      Method m = o.getClass().getMethod(NL_WRITE_ON, SerializationOutput.class);
      m.invoke(o, out);
    } catch (NoSuchMethodException e) {
      throw new IOException(e);
    } catch (IllegalAccessException e) {
      throw new IOException(e);
    } catch (InvocationTargetException e) {
      Throwable t = e.getTargetException();
      if (t instanceof IOException) {
        throw (IOException) t;
      }
      throw new IOException(t);
    } finally {
      out.close();
    }
    return crc.getValue();
  }

  private static long crc(byte[] bytes) {
    CRC32 crc = new CRC32();
    crc.update(bytes, 0, bytes.length);
    return crc.getValue();
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte[] buf = new byte[BUFFER_SIZE];
    int n;
    while ((n = in.read(buf)) >= 0) {
      bos.write(buf, 0, n);
    }
    return bos.toByteArray();
  }
}
