package com.ellelia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads what {@link ObjectSerializationOutputStream} wrote. Classes of the objects read are
 * looked up with the given class loader (plug-ins and user classes), falling back to the
 * default lookup.
 */
public class ObjectSerializationInputStream extends SerializationInputAdapter {

  private final ObjectInputStream _in;

  public ObjectSerializationInputStream(InputStream in) throws IOException {
    this(in, null);
  }

  public ObjectSerializationInputStream(InputStream in, ClassLoader loader) throws IOException {
    this(new LoaderObjectInputStream(in, loader));
  }

  private ObjectSerializationInputStream(ObjectInputStream in) throws IOException {
    super(in);
    _in = in;
  }

  @Override
  public void close() throws IOException {
    _in.close();
  }

  /**
   * Sets the filter that accepts or refuses the classes of the objects read; set it before the
   * first object is read.
   */
  public void setObjectInputFilter(ObjectInputFilter filter) {
    _in.setObjectInputFilter(filter);
  }

  /**
   * An ObjectInputStream that resolves classes with a given class loader first.
   */
  private static final class LoaderObjectInputStream extends ObjectInputStream {

    private final ClassLoader _loader;

    LoaderObjectInputStream(InputStream in, ClassLoader loader) throws IOException {
      super(in);
      _loader = loader;
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
      if (_loader != null) {
        try {
          return Class.forName(desc.getName(), false, _loader);
        } catch (ClassNotFoundException e) {
          // fall back to the default lookup below
        }
      }
      return super.resolveClass(desc);
    }
  }
}
