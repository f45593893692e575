package com.ellelia.simulator.component.archive;

import com.ellelia.simulator.api.ComponentClassLoader;
import com.ellelia.simulator.component.dependency.ComponentDependencySource;
import com.ellelia.simulator.logger.Log;
import com.ellelia.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Loads component classes and resources from a list of jar files. Only the names in
 * interfaceClasses go to the system class loader; everything else is resolved from the bootstrap
 * loader or the jars.
 */
public class JarComponentClassLoader extends ClassLoader implements ComponentClassLoader {
    
    /**
     * The collection of JarFiles to find classes, resources, and lib files.
     */
    protected Vector<File> jarFiles;
    
    /**
     * The collection of interface classes to delegate loading 
     * to the system class loader.  All of the Simulator interface
     * classes are stored here, and all loading of interface classes is 
     * delegated to the system class loader.
     */
    protected Vector<String> interfaceClasses;
    
    /**
     * The source of all component dependencies.
     * Use this to help find lib files.
     */
    protected ComponentDependencySource cdSource;
    
    
    /**
     * Constructor for the JarComponentClassLoader.
     * @param cdSource The source of all component dependencies.
     * @param jarFiles The collection of JarFiles to find 
     * classes, resources, and lib files.
     * @param interfaceClasses The collection of interface classes to delegate loading 
     * to the system class loader.  All of the Simulator interface
     * classes are stored here, and all loading of interface classes is 
     * delegated to the system class loader.
     */
    public JarComponentClassLoader(
            ComponentDependencySource cdSource, 
            Vector<File> jarFiles, 
            Vector<String> interfaceClasses
            ) {
        // A null parent makes the bootstrap loader the only parent, so application classpath
        // classes are not visible here unless listed in interfaceClasses.
        super(null);
        this.cdSource = cdSource;
        // The caller's vector is kept, not copied, so later changes by the caller, or by
        // addClassPathJar and removeClassPathJar, affect every later lookup.
        this.jarFiles = jarFiles;
        this.interfaceClasses = interfaceClasses;
    }
    

    /**
     * @see java.lang.ClassLoader#loadClass(String)
     */
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        Class<?> clazz = null;
        // Interface classes must come from the system loader so that component code and the
        // Simulator see the same Class object. A copy defined from a jar would be a distinct type
        // and casts across the boundary would fail.
        if(interfaceClasses.contains(name)) {
            clazz = ClassLoader.getSystemClassLoader().loadClass(name);
        }
        else {
            // The standard path checks already-loaded classes, then the bootstrap parent, then
            // findClass, so a class is defined from the jars at most once.
            clazz = super.loadClass(name);
        }
        return clazz;         
    }

    
    /**
     * @see java.lang.ClassLoader#findLibrary(String)
     */
    protected String findLibrary(String libName) {
        String libPath = null;

        // The dependency base directory is searched before the default lookup, so a library there
        // wins over one the superclass would find.
        if (this.cdSource != null) {
          File dependencyDir = this.cdSource.getBaseDir();
          if (dependencyDir != null) {
            libPath = doFindLibrary(dependencyDir, libName);
          }
        }
        if (libPath == null) {
          // Reached when there is no dependency source, no base directory, or no matching file.
          libPath = super.findLibrary(libName);
        }
        return libPath;
    }


    /**
     * Finds native libraries in the dependency folder.
     * @param dir The File representing the directory in which to find
     * the libName.
     * @param libName The name of the library to find.
     * @return The path to the library name.
     */
    protected String doFindLibrary(File dir, String libName) {
        String path = null;    
        File[] files = dir.listFiles();
        // listFiles returns null for a path that is not a directory or cannot be read. That branch
        // simply yields no match.
        if (files == null) {
          return null;
        }
        for (int i = 0; i < files.length; i++) {
          // A subdirectory is searched before its own name is compared, so a deeper match is
          // returned ahead of a later sibling file.
          if (files[i].isDirectory()) {
            String found = doFindLibrary(files[i], libName);
            if (found != null) {
              path = found;
              break;
            }
          }
          if (files[i].getName().equals(System.mapLibraryName(libName))) {
            path = files[i].getAbsolutePath();
            break;
          }
        }
        return path;
    }


    /**
     * Searches the supplied jar files for a given resource. If found, the URL
     * of the resource is returned.
     * @param name The name of the resource.
     * @return A URL for the resource.
     */
    protected URL findResource(String name) {
        URL resource = null;
        if (jarFiles != null) {                
            Iterator<File> i = jarFiles.iterator();
            while (i.hasNext()) {
                File file = i.next();
                // Missing jars are skipped silently. A jar that fails to open is logged and the
                // search goes on with the next one.
                if (file.exists()) {
                    JarFile jarFile = null;
                    try {
                        jarFile = new JarFile(file);
                        JarEntry jarEntry = jarFile.getJarEntry(name);
                        // With no exact entry, any entry whose name ends with the requested name
                        // also matches, so a short name can be found under a package path.
                        if (jarEntry == null) {
                            Enumeration<JarEntry> e = jarFile.entries();
                            while (e.hasMoreElements()) {
                                JarEntry curEntry = e.nextElement();
                                if(curEntry.getName().endsWith(name)) {
                                    // The URL is built from the file path and entry name, so it
                                    // stays usable after the jar is closed below; opening it
                                    // reopens the jar.
                                    resource = new URL(getJarEntryUrl(file, curEntry));
                                }
                            }                                                        
                        } else {
                            resource = new URL(getJarEntryUrl(file, jarEntry));
                        }
                        if (resource != null) {
                            break;
                        }
                    } catch (IOException e) {
                        Log.general().error(e);
                    } finally {
                        if (jarFile != null) {
                            try {
                                jarFile.close();
                            } catch (IOException e) {
                                Log.general().error(e);
                            }
                        }
                    }
                } //if (file.exists()) 
            } //while(i.hasNext())
        } //if(jarFiles != null)
        return resource; 
    }


    /**
     * Searches the supplied jar files for a URL for given resource and
     * then returns the URL. Returns an Enumeration over the URLs.
     * @param name The name of the resource.
     * @return An Enumeration of URLs.
     */
    protected Enumeration<URL> findResources(String name) {
        // Every exact or suffix match from every jar is collected. An empty enumeration is
        // returned when nothing matches or jarFiles is null.
        Vector<URL> resourceURLs = new Vector<URL>();
        if (jarFiles != null) {                
            Iterator<File> i = jarFiles.iterator();
            while (i.hasNext()) {
                File file = i.next();
                if (file.exists()) {
                    JarFile jarFile = null;
                    try {
                        jarFile = new JarFile(file);
                        JarEntry jarEntry = jarFile.getJarEntry(name);
                        if (jarEntry == null) {
                            Enumeration<JarEntry> e = jarFile.entries();
                            while (e.hasMoreElements()) {
                                JarEntry curEntry = e.nextElement();
                                if(curEntry.getName().endsWith(name)) {
                                    resourceURLs.add(new URL(getJarEntryUrl(file, curEntry)));
                                }
                            }                                                        
                        } else {
                            resourceURLs.add(new URL(getJarEntryUrl(file, jarEntry)));
                        }
                    } catch (IOException e) {
                        Log.general().error(e);
                    } finally {
                        if (jarFile != null) {
                            try {
                                jarFile.close();
                            } catch (IOException e) {
                                Log.general().error(e);
                            }
                        }
                    }
                } //if (file.exists()) 
            } //while(i.hasNext())
        } //if(jarFiles != null)                
        return resourceURLs.elements();
    }


    /**
     * @see java.lang.ClassLoader#getResources(String)
     */
    public Enumeration<URL> getResources(String name) throws IOException {
        // Overridden so only the jars are searched; the bootstrap parent is not consulted.
        return findResources(name); 
    }
    
    
    /**
     * @see java.lang.ClassLoader#getResource(String)
     */
    public URL getResource(String name) {
        // Unlike getResourceAsStream, there is no fallback here. A name not in any jar gives null.
        return findResource(name);
    }


    /**
     * @see java.lang.ClassLoader#getResourceAsStream(String)
     */
    public InputStream getResourceAsStream(String name) {
        InputStream in = null;                
        if (jarFiles != null) {
            Iterator<File> i = jarFiles.iterator();
            while (i.hasNext()) {
                File file = i.next();
                if (file.exists()) {
                    InputStream is = null;
                    JarFile jarFile = null;
                    try {
                        jarFile = new JarFile(file);
                        JarEntry jarEntry = jarFile.getJarEntry(name);
                        // Only an exact entry name matches here. The first jar holding it wins.
                        if (jarEntry != null) {
                            is = jarFile.getInputStream(jarEntry);               
                            // The entry is copied into memory because the jar is closed in the
                            // finally block. The returned stream does not depend on the open jar.
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();                    
                            byte[] data = new byte[1024];
                            int len;
                            while ((len = is.read(data)) != -1) {
                                baos.write(data, 0, len);
                            }
                            byte[] resourceData = baos.toByteArray();
                            in = new ByteArrayInputStream(resourceData);
                            break;
                        }                            
                    } catch (IOException e) {
                        Log.general().error(e);
                    } finally {
                        if (jarFile != null) {
                            try {
                                jarFile.close();
                            } catch (IOException e) {
                                Log.general().error(e);
                            }
                        }
                    }                                                                             
                } //if (file.exists()) 
            } //while(i.hasNext())                      
        } //if(jarFiles != null)    
        if(in == null) {
            in = super.getResourceAsStream(name);
        }
        return in;
    }
    
    
    /**
     * Searches the supplied jar files for a named class. If the
     * class is found, its bytes are returned.
     * @param name The name of the class.
     * @return A byte array representing the class, or null if none
     * is found.
     */
    protected byte[] getClassData(String name) {
        String CLASS_SUFFIX = ".class";
        if (jarFiles != null) {                
            Iterator<File> i = jarFiles.iterator();
            while (i.hasNext()) {
                File file = i.next();
                if (file.exists()) {
                    InputStream is = null;
                    JarFile jarFile = null;
                    try {
                        jarFile = new JarFile(file);
                        // A binary class name maps to a jar path, e.g. "a.b.C" becomes
                        // "a/b/C.class" and "a.b.C$D" becomes "a/b/C$D.class".
                        String entryName = StringUtil.replace(name, ".", "/");
                        JarEntry jarEntry = jarFile.getJarEntry(entryName + CLASS_SUFFIX);
                        if (jarEntry != null) {
                            is = jarFile.getInputStream(jarEntry);                            
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();                    
                            byte[] data = new byte[1024];
                            int len;
                            while ((len = is.read(data)) != -1) {
                                baos.write(data, 0, len);
                            }
                            // The first jar containing the class wins; later jars are not opened.
                            return baos.toByteArray();
                        }     
                    } catch (IOException e) {
                        Log.general().error(e);
                    } finally {
                        if (jarFile != null) {
                            try {
                                jarFile.close();
                            } catch (IOException e) {
                                Log.general().error(e);
                            }
                        }
                    }                                                                             
                } //if (file.exists())                    
            } //while(i.hasNext())                    
        } //if(jarFiles != null)        
        return null;
    }


    /**
     * @see com.ellelia.simulator.api.ComponentClassLoader#isOnClassPath(String)
     */
    public boolean isOnClassPath(String name) {
        // Reads the full class bytes from the jars. Classes reachable only through the system or
        // bootstrap loader report false.
        if(getClassData(name) != null) {
            return true;
        }
        else {
            return false;
        }        
    }
    

    /**
     * @see java.lang.ClassLoader#findClass(String)
     */
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] classData = getClassData(name);
        Class<?> clazz = null;
        if (classData != null){
            // defineClass throws on malformed or conflicting data rather than returning null, so
            // the null check below only covers a class absent from every jar.
            clazz = defineClass(name, classData, 0, classData.length);
        }    
        if(clazz == null) {
            // The default implementation throws ClassNotFoundException.
            clazz = super.findClass(name);
        }
        return clazz;
    }
    

    /**
     * Returns the URL for the given JAR entry.
     * @param jarFile The File representing the JAR file which
     * contains the jarEntry. 
     * @param jarEntry The JarEntry for which to get its
     * URL.
     * @return The URL string for the JarEntry.
     */
    protected String getJarEntryUrl(File jarFile, JarEntry jarEntry) {
        // Builds a string of the form "jar:" + file URI of the jar + "!/" + entry name.
        final String JAR_FILE_PREFIX = "jar:";
        StringBuilder url = new StringBuilder(JAR_FILE_PREFIX);
        url.append(jarFile.toURI());
        url.append("!/");
        url.append(jarEntry.getName());
        return url.toString();
    }
    

    /**
     * Allows a JarFile instance to be added to the collection
     * of JarFiles used to find classes.
     * @param jarFile The runtime path to the jar file which should
     * be added to the classloader collection.
     * @return A boolean indicating if the jar was added; false if it
     * does not exist or this class loader already has an entry for it.
     */
    public boolean addClassPathJar(File jarFile) {
        boolean added = false;
        if (jarFile.exists()) {
            Iterator<?> iterator = jarFiles.iterator();
            File f;
            while (iterator.hasNext()) {
                f = (File) iterator.next();
                // Duplicates are detected by absolute path string, so two different spellings of
                // the same file are treated as separate jars.
                if (f.getAbsolutePath().equals(jarFile.getAbsolutePath())) {
                    return false;
                }
            }
            jarFiles.add(jarFile);
            added = true;
        }
        return added;
    }
    
    
    /**
     * Allows a JarFile instance to be removed from the collection
     * of JarFiles used to find classes.
     * @param jarFile The runtime path to the jar file which should
     * be removed from the classloader collection.
     * @return A boolean indicating if the file was successfully removed
     * from this class loader.
     */
    public boolean removeClassPathJar(File jarFile) {
        boolean removed = false;
        Iterator<File> i = jarFiles.iterator();
        File f;
        while (i.hasNext()) {
            f = i.next();
            if (f.getAbsolutePath().equals(jarFile.getAbsolutePath())) {
                removed = true;
                i.remove();
                break;
            }
        }
        return removed;
    }
}
