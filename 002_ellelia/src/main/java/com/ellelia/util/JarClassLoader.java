package com.ellelia.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This class loads new classes from a jar file.
 *
 */
public class JarClassLoader extends ClassLoader
{
  /**
   * The jar file to load classes from.
   */
  protected ZipFile jarFile;


  /**
   * Constructor for jar files, given the file name.
   *
   * @param      aJarFileName  the name of the jar file.
   *
   */
  public JarClassLoader(String aJarFileName) throws IOException
  {
    this(new File(aJarFileName));
  }


  /**
   * Constructor for jar files.
   *
   * @param      aJarFile  the jar file.
   *
   */
  public JarClassLoader(File aJarFile) throws IOException
  {
    this(new ZipFile(aJarFile));
  }

  /**
   * The ZipFile stays open for the loader's lifetime; this class reads from it but never closes
   * it.
   */
  public JarClassLoader(ZipFile aJarFile)
  {
    jarFile = aJarFile;
  }

  /**
   * Loads the class data of the given zip archive entry.
   * Note that the loaded class is not resolved at this point (i.e. the
   * resolveClass(theClass) method will be called separately).
   *
   *
   * @param      entry  the entry in the jar file archive.
   * @return     the loaded class, as an array of bytes.
   *
   * @exception  ClassNotFoundException  if the class could not be found.
   */
  protected byte[] loadClassData(ZipEntry entry) throws ClassNotFoundException
  {
    // The buffer is allocated up front, so an entry of unknown size (getSize gives -1) or zero
    // size is rejected.
    int size = (int)entry.getSize();
    if (size <= 0) throw new ClassNotFoundException(entry.getName());

    byte[] data = new byte[size];
    try
    {
      InputStream iStream = jarFile.getInputStream(entry);
      try
      {
      // A read may return fewer bytes than asked for, so the loop continues at offset size - ct.
      // For example, with size 100, a first read of 60 leaves ct 40, and the next read fills from
      // offset 60.
      for (int ct = size, x; ct > 0; ct -= x)
      {
        if ((x = iStream.read(data, size - ct, ct)) < 0)
        {
          // The stream ended before the buffer was full, so the class data is incomplete.
          if (ct > 0) throw new ClassNotFoundException(entry.getName());
          else break;
        }
      }
      }
      finally
      {
        iStream.close();
      }
    }
    catch (IOException exception)
    {
      // I/O failures are reported as a missing class, named by the entry.
      throw new ClassNotFoundException(entry.getName());
    }
    return data;
  }


  /**
   * Loads a class of the given name from the associated zip archive entry.
   * Note that the loaded class is not resolved at this point (i.e. the
   * resolveClass(theClass) method will be called separately).
   *
   *
   * @param      className  the name of the class to load (in qualified name
   *             format, i.e. "com.foo.MyClass").
   * @return     the loaded class, as an array of bytes.
   *
   * @exception  ClassNotFoundException  if the class could not be found.
   */
  protected byte[] loadClassData(String className) throws ClassNotFoundException
  {
    String NL_CLASS = ".class"; //$NON-NLS-1$
    // For example, "com.foo.MyClass" becomes the entry "com/foo/MyClass.class".
    String entryName = className.replace('.', '/') + NL_CLASS;
    ZipEntry entry = jarFile.getEntry(entryName);
    if (entry == null) throw new ClassNotFoundException(className);
    else return loadClassData(entry);
  }


  /**
   * Loads a class of the given name. If the class is found in the JVM class
   * path, it is loaded from there. Otherwise, an attempt is made to load
   * the class from the associated zip archive.
   *
   * @param      className  the name of the class to load (in qualified name
   *             format, i.e. "com.foo.MyClass").
   * @param      resolve  the resolve specifier:
   *                         If true, resolve the class before returning.
   *                         If false, do not resolve the class.
   * @return     the loaded class.
   *
   * @exception  ClassNotFoundException  if the class could not be found.
   */
  @Override
  public synchronized Class<?> loadClass(String className,
                                         boolean resolve)
                                 throws ClassNotFoundException
  {
    // Lookup order is: classes this loader already defined, then the system class loader, then the
    // jar. A class on the system classpath therefore shadows its copy in the jar.
    Class<?> loadedClass = findLoadedClass(className);
    byte[] classData;

    if (loadedClass == null)
    {
      try
      {
        // System classes are returned directly, so the resolve flag is not applied to them.
        return findSystemClass(className);
      }
      catch (ClassNotFoundException exception)
      {
        classData = loadClassData(className);
        if (classData != null)
          loadedClass = defineClass(className, classData, 0, classData.length);
      }
    }

    if (loadedClass != null && resolve) resolveClass(loadedClass);
    return loadedClass;
  }


  /**
   * Loads a class of the given name and entry within the jar. If the class is
   * found in the JVM class path, it is loaded from there. Otherwise, an
   * attempt is made to load the class from the associated zip archive.
   *
   * @param      className  the name of the class to load (in qualified name
   *             format, i.e. "com.foo.MyClass").
   * @param      entry  the entry for the class.
   * @param      resolve  the resolve specifier:
   *                         If true, resolve the class before returning.
   *                         If false, do not resolve the class.
   * @return     the loaded class.
   *
   * @exception  ClassNotFoundException  if the class could not be found.
   */
  public synchronized Class<?> loadClass(String className,
                                         ZipEntry entry,
                                         boolean resolve)
                                 throws ClassNotFoundException
  {
    // The bytes come from the given entry regardless of its name. defineClass rejects them if the
    // class they declare differs from className. Both loadClass methods synchronize on the loader,
    // so the same name is not defined twice concurrently.
    Class<?> loadedClass = findLoadedClass(className);
    byte[] classData;

    if (loadedClass == null)
    {
      try
      {
        return findSystemClass(className);
      }
      catch (ClassNotFoundException exception)
      {
        classData = loadClassData(entry);
        if (classData != null)
          loadedClass = defineClass(className, classData, 0, classData.length);
      }
    }

    if (loadedClass != null && resolve) resolveClass(loadedClass);
    return loadedClass;
  }
}
