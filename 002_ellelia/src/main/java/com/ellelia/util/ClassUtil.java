package com.ellelia.util;

import java.lang.reflect.Array;

public class ClassUtil {

  public static Class<?> forName(String className) throws ClassNotFoundException {
    return forName(className, true, null);
  }

  /**
   * Returns the <code>Class</code> object for the given name, which may be a
   * primitive type name and may end with one or more <code>[]</code> pairs
   * to denote an array type.
   * <p>
   * If <code>loader</code> is not null, the class is loaded through it and
   * initialized only if <code>initialize</code> is <code>true</code>.
   * Otherwise <code>Class.forName(name)</code> is used and the class is
   * always initialized.
   * </p>
   */
  public static Class<?> forName(String className, boolean initialize, ClassLoader loader) throws ClassNotFoundException {
    int idx = 0;
    int dimension = 0;

    // Counts "[]" pairs anywhere in the name. For example, "int[][]" gives dimension 2.
    while ((idx = className.indexOf("[]", idx)) >= 0) {
      dimension++;
      idx++;
    }

    String name = className;
    if (dimension > 0) {
      // The base name is everything before the first "[]". For example, "int[][]" gives "int".
      name = className.substring(0, className.indexOf("[]"));
    }

    Class<?> foundClass = null;
    // Primitive names are matched here because Class.forName cannot load them.
    for (int i = 0; i < primitives.length; i++) {
      Class<?> c = primitives[i];
      if (c.getName().equals(name)) {
        foundClass = c;
        break;
      }
    }

    if (foundClass == null) {
      if (loader != null) {
        foundClass = Class.forName(name, initialize, loader);
      } else {
        foundClass = Class.forName(name);
      }
    }

    if (dimension == 0)
      return foundClass;

    int[] dim = new int[dimension];
    // A zero-length array of the wanted dimensions is created only to obtain its class. For
    // example, "int" with dimension 2 gives int[][].class.
    return Array.newInstance(foundClass, dim).getClass();
  }
  /**
   * Returns the source-style name. For example, String[][] gives "java.lang.String[][]" rather
   * than "[[Ljava.lang.String;".
   */
  public static String getName(Class<?> cl) {
    if (cl == null) {
      return null;
    } else {
      StringBuffer ret = new StringBuffer();
      StringBuffer brackets = new StringBuffer();
      if (cl.isArray()) {
        while (cl.isArray()) {
          cl = cl.getComponentType();
          brackets.append("[]");
        }
        ret.append(cl.getName());
        ret.append(brackets.toString());
      } else {
        ret.append(cl.getName());
      }
      return ret.toString();
    }
  }

  /**
   * getInterfaces lists only the interfaces declared directly by cl, not those of its superclasses
   * or superinterfaces.
   */
  public static boolean implementsInterface(Class<?> cl, String theInterface){
    Class[] classes = cl.getInterfaces();
    for (int i = 0; i < classes.length; i++) {
      if (classes[i].getName().equals(theInterface))
        return true;
    }
    return false;
  }

  /**
   * Nested classes keep the binary '$' form, for example "Outer$Inner". A name with no dot is
   * returned whole.
   */
  public static String getSimpleClassName (Class<?> cl) {
    int lastDot = cl.getName().lastIndexOf(".");
    return cl.getName().substring(lastDot+1);
  }

  private static final Class<?>[] primitives = { boolean.class, byte.class, char.class, double.class, float.class, int.class, long.class, short.class, };

}
