package webtool.app;

import com.ellelia.file.FileUtil;
import com.ellelia.regex.RegularExpression;
import com.ellelia.util.JWhich;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import webtool.util.WebtoolCommonUtil;

/**
 * <code>DependencyUtil</code> provides static information about the
 * dependencies of java Packages. Both direct and indirect dependencies
 * are supported. Package dependencies are calculated from source code
 * files and also from built class files.
 *
 * If the system is using open source components that have classes
 * that do not come as source but as built class in a jar file, the
 * dependencies of packages will be calculated to also depend directly
 * or indirectly on that jar file.
 *
 */
public class DependencyUtil {

    private static final String   COMPARASOFT_DIR        = "ComParasoft";
    private static final String COM_LIBS_PATH = "com/libs";
    private static final String TARGET_CLASSES_PATH = "target/classes";
    private static final String DOT_JAR = ".jar";

    

    /**
     * A <code>Hashtable<code> of jar files whose name is key
     * and File object is value
     */
    private static Hashtable    jarMap                  = null;
    
    //initial map size of cache for runtime, source and all dependencies
    private static final int initialMapSize = 200;
    //expansion factor of cache of runtime, source and all dependencies
    private static final float expansionFactor = 0.5f;
   
    //cache for runtime, source and all dependencies
    private static final Hashtable runtimeDependencyMap = new Hashtable(initialMapSize, expansionFactor);
    private static final Hashtable sourceDependencyMap = new Hashtable(initialMapSize, expansionFactor);
    private static final Hashtable allDependencyMap = new Hashtable(initialMapSize, expansionFactor);
    
    
    
    /**
     * The match is the first run of word characters, dots and hyphens ending in ".jar". For a
     * resource ending in "/lib/xml-apis.jar!/org/a/B.class" that is "xml-apis.jar". Dots are
     * inside the class, so a name like "x-1.2.jar" yields "x-1.2.jar".
     */
    private static final String JAR_FROM_RESOURCE_PATTERN = "(\\w|-|\\.)+\\.jar";

    // regexp for finding the name of the jar file corresponding to a class file
    private static RegularExpression regexp_JarFromResource = null;
    

    static {
        // If setting up the matcher throws, the field stays null. getJarFromResource then fails
        // inside its own try and returns null for every resource.
        try {
            regexp_JarFromResource = RegularExpression.create();
            regexp_JarFromResource.setPattern(JAR_FROM_RESOURCE_PATTERN,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
       
    }

    /**
     * A <code>Hashtable</code> holding used to keep track of which
     * runtime dependencies are ignorable
     */
    private static final HashMap ignoreList = new HashMap();

   

    /**
     * a regexp for finding a dependency (class file variety) has at least two
     * levels of packaging
     */
    private static final String RUNTIME_DEPENDENCIES_PATTERN = "(([a-zA-Z&&[^L]&&[^I]&&[^Z]&&[^C]])(((\\w|-)+\\/)+))((\\w|-)+)";

    /**
     * Used with RUNTIME_DEPENDENCIES_PATTERN. A match cannot start at an upper-case L, I, Z or C,
     * so in a descriptor such as "(ILjava/lang/String;)V" it begins at "java/lang/String". Every
     * match has at least one slash, which getPackageFromClass relies on.
     */
    private static RegularExpression regexp_RuntimeDependencies = null;
    private static RegularExpression regexp_SourceDependencies = null;
    
    private static final String WEBTOOL_PKG = "webtool";
    private static final String WIZARD_PKG = "wizard";
    private static final String COM_PKG = "com";

    /**
     * Only wildcard imports of webtool, wizard or com packages match; single-class imports never
     * do. The leading class consumes one character that must not be a quote, bracket, parenthesis
     * or bar. So "import com.foo.bar.*;" yields " com.foo.bar.*", which becomes "com.foo.bar"
     * after trimming and dropping ".*".
     */
    private static final String SOURCE_DEPENDENCIES_PATTERN =
        "[^(\"|\\[)](" + WEBTOOL_PKG + "|" + WIZARD_PKG + "|" + COM_PKG + ")" + "\\." + "([0-9a-zA-Z_\\-]+\\.)+[\\*]";
    
    static {
    
        try {
            regexp_RuntimeDependencies = RegularExpression.create();
            regexp_RuntimeDependencies
                    .setPattern(RUNTIME_DEPENDENCIES_PATTERN, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            regexp_SourceDependencies = RegularExpression.create();
            regexp_SourceDependencies.setPattern(SOURCE_DEPENDENCIES_PATTERN, false);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both are fixed at class load. Later moves of the build output or of the sibling directory
     * are not seen.
     */
    private static final File bldOutputFolder = getBldOutputFolder();
    private static final File comParasoftRoot = getComParasoftRoot();


    //initial size of vectors holding dependencies for runtime, source and all dependencies
    final private static int initialVectorCapacity = 500;
    //the amount of space to grow by when vectors are too small
    final private static int capacityIncrement = 500;
    
    /**
     * Filled on first use and then reused, so jar files added later are not seen. getJarMap is
     * built from this same list.
     */
    private static Vector parasoftJarFiles = null;

    /* utility methods */

    /**
     * Returns a Hashtable of jar files name key and File object as value.
     * @return a Hashtable of jar files with String key and File value.
     */
    public static Hashtable getJarMap() {
        // Keys are bare file names, so of two jars with the same name in different directories
        // only the one listed last is kept.
        if( jarMap == null ) {
           jarMap = new Hashtable(100);
           
           Iterator iter = getParasoftJarFiles().iterator();
           while(iter.hasNext()) {
               File next = (File)iter.next();
               jarMap.put(next.getName(), next);
           }
        }
        return jarMap;
    }

    /**
     * get the root directory for the build output
     * 
     * @return File representing the bld output folder
     */
    private static File getBldOutputFolder() {
        // Class files are looked for under target/classes when that directory exists, otherwise
        // directly under the build root.
        File bldroot = FileUtil.findBLDROOT();
        File bldrootTargetClasses = new File(bldroot,TARGET_CLASSES_PATH);
        if(bldrootTargetClasses.exists() && bldrootTargetClasses.isDirectory()) {
            return bldrootTargetClasses;
        }
        return bldroot;
    }

    /**
     * get the root comParasoft directory
     * 
     * @return File representing the comparasoft root directory
     */
    private static File getComParasoftRoot() {
        File bldroot = FileUtil.findBLDROOT();

        // A sibling of the build root named exactly ComParasoft wins over the build root itself.
        // The comparison is case-sensitive and the first match in listing order is taken.
        File workspace = bldroot.getParentFile();
        if(workspace != null) {
            File[] workspaceFiles = workspace.listFiles();
            if(workspaceFiles != null) {
                
                for(int i=0; i<workspaceFiles.length; ++i) {
                    if(COMPARASOFT_DIR.equals(workspaceFiles[i].getName())) {
                        return workspaceFiles[i];
                    }
                }
            }
        }
        // Falls back to the build root only when it holds com/libs; otherwise null, which callers
        // treat as having no root.
        File bldrootComLibs = new File(bldroot,COM_LIBS_PATH);
        if(bldrootComLibs.exists() && bldrootComLibs.isDirectory()) {
            return bldroot;
        }
        //error, couldn't find comParasoft dir
        return null;
    }

    /**
     * get a vector for holding package dependencies
     * @return Vector holding package dependencies
     */
    private static Vector createVector() {
        return new Vector(initialVectorCapacity,capacityIncrement);
    }

    /**
     * Gets the jar file names in our product.
     * 
     * @return Vector of <code>File</code> objects corresponding to
     *         jar files.
     */
    public static Vector getParasoftJarFiles() {
        if (parasoftJarFiles == null) {
            Vector jars = createVector();

            if(comParasoftRoot != null) {
                File libDir = new File(comParasoftRoot, COM_LIBS_PATH);
                File[] list = libDir.listFiles();                
                
                for (int i = 0; list != null && i < list.length; i++) {
                    String fileName = list[i].getName();
                    if (fileName.endsWith(DOT_JAR)) {
                        jars.add(new File(comParasoftRoot,COM_LIBS_PATH + File.separatorChar + fileName));
                    }
                }
            }
            else {
                // Used only when no root was found. Since Java 9 the system class loader is not a
                // URLClassLoader, so there this adds nothing and an empty list is cached.
                ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
                if(systemClassLoader instanceof URLClassLoader) {
                    URLClassLoader systemURLClassLoader = (URLClassLoader) systemClassLoader;
                    URL[] classPathUrls = systemURLClassLoader.getURLs();
                                        
                    for (int i = 0; i < classPathUrls.length; i++) {
                        // Only existing regular files ending in ".jar" are kept; class path
                        // directories are skipped.
                        File file = FileUtil.getFile(classPathUrls[i]);
                        if (file.exists() && file.isFile()) {
                            String fileName = file.getName();
                            if ((fileName != null) && fileName.endsWith(DOT_JAR)) {
                                jars.add(file);
                            }
                        }
                    }
                    
                }
            }
            parasoftJarFiles = jars;
            return jars;
        } else {
            return parasoftJarFiles;
        }
    }

    /**
     * Gets the jar file for the given string that represents a class
     * file.
     * 
     * @param resource -
     *            class file of format "org/apache/crimson/Cap.class"
     *            that represents a jar file.
     * @return String name of jar file that represents given resource
     *         or null is resource is not from a jar file.
     */
    public static String getJarFromResource(final String resource) {
        // A null resource gives null, the same answer as a class loaded from a directory.
        if (resource == null) {
            return null;
        }

        try {
            regexp_JarFromResource.initializeMatch(resource);
            if (!regexp_JarFromResource.find()) {
                return null;
            }
            return regexp_JarFromResource.group();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gets a package name from a class name.
     * 
     * @param className - the class name.
     * @return String - the name of the package that the given class belongs
     *         to.
     */
    public static String getPackageFromClass(String className) {
        // Precondition: the name holds at least one '/' or '.'. "org/apache/crimson/Cap" gives
        // "org.apache.crimson". With neither separator, substring gets -1 and throws
        // StringIndexOutOfBoundsException.
        className = className.replace('/', '.');
        className = className.substring(0, className.lastIndexOf('.'));
        return className;
    }

    

    /** Helper method to determine if a given directory contains java source files.
     * Recursively looks until no directories are found or a base case .java is found.
     */
    public static boolean containsJavaFile(File directory) {
        if(directory.exists() && directory.isDirectory()) {
            final String DOT_JAVA = ".java"; 
            File [] subFiles = directory.listFiles();
            // Depth-first; stops at the first ".java" file at any depth. A missing path or a plain
            // file gives false.
            for(int index = 0; index < subFiles.length; ++index) {
                if(subFiles[index].isDirectory()) {
                    if(containsJavaFile(subFiles[index])) {
                        return true;
                    }                    
                }
                else if(subFiles[index].getName().endsWith(DOT_JAVA)) {
                    return true;
                }
            }         
        }
        return false;
    }
    
    /**
     * Gets a <code>Vector</code> of <code>String</code>s with names of packages in
     * Parasoft's product.
     * @return <code>Vector</code> over packages
     */
    public static Vector getParasoftPackages() {
        final String COM_PARASOFT_PATH = "com/ellelia";
        final String COM_PARASOFT_PKG = "com.ellelia";
        Vector packages = createVector();
        if(comParasoftRoot == null) {
            return packages;
        }
        File baseFile = new File(comParasoftRoot,COM_PARASOFT_PATH);
        if(!baseFile.exists() || !baseFile.isDirectory()) {
            return packages;
        }
        File[] subFiles = baseFile.listFiles();
        // Only direct children of com/ellelia are listed, so packages are one level deep. A child
        // counts if any .java file lies anywhere beneath it.
        for(int index = 0;index < subFiles.length; ++index) {
            if(subFiles[index].isDirectory() && containsJavaFile(subFiles[index])) {
                String packageName = COM_PARASOFT_PKG + "." + subFiles[index].getName();
                packages.add(packageName);
            }
        }
        return packages;
    }

    /**
     * get the File for the jar file that the given package is in.
     * Will return the first file found if multiple files for the
     * same package
     * 
     * @param packageName -
     *            the name of the given package
     * 
     * @return File - the file that contains the given package (null
     *         if none)
     */
    public static File getJarFileForPackage(String packageName) {
        Vector allJars = getParasoftJarFiles();
        Iterator iter = allJars.iterator();
        // Every jar is opened and scanned again on each call, with nothing cached. The first jar
        // in list order that holds the package wins.
        while(iter.hasNext()) {
            File nextFile = (File)iter.next();
            Vector packages = getPackagesForJarFile(nextFile);
            Iterator iter2 = packages.iterator();
            while(iter2.hasNext()) {
                String nextPackage = (String)iter2.next();
                if(nextPackage.equals(packageName)) {
                    return nextFile;
                }
            }
        }
        return null;
    }
        
    /**
     * Gets a <code>Vector</code> of <code>String</code> package name
     * for a jar file represented by <code>File</code>.
     * 
     * @param jarFile -
     *            <code>File</code> representing a jar or ear file containing a set of classes
     * @return <code>Vector</code> of <code>String</code> package names contained in
     *         given jar file.
     */
    public static Vector getPackagesForJarFile(File jarFile) {
        Vector packages = createVector();
        if(jarFile != null) {
            ZipFile zip = null;
            try {
                zip = new ZipFile(jarFile);

                Enumeration enumr = zip.entries();
                final String DOT_CLASS = ".class";
                while (enumr.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) enumr.nextElement();
                    String entryName = entry.toString();

                    // A package is added once per class it holds, so names repeat: three classes
                    // in a.b give "a.b" three times. Classes at the jar root have no slash and are
                    // skipped.
                    if (entryName.endsWith(DOT_CLASS)) {
                        int index = entryName.lastIndexOf('/');
                        if(index != -1) {
                            String packageName = entryName.substring(0,index);
                            packageName = packageName.replace('/','.');
                            packages.add(packageName);
                        }
                    }
                }
            } catch (ZipException e) {
                // On a read error the packages collected so far are returned. If the jar cannot be
                // opened, the result is empty.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (zip != null) {
                    try {
                        zip.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return packages;
    }
    
    /**
     * Gets a <code>Vector</code> of <code>String</code> package names
     * contained in given jar file.
     * @param jarFileName - file name of jar file from which to get packages
     * @return <code>Vector</code> of <code>String</code> package names contained in
     *         given jar file.
     */
    public static Vector getPackagesForJarFile(String jarFileName) {
        Vector jarFiles = getParasoftJarFiles();
        Iterator iter = jarFiles.iterator();
        
        File jarFile = null;
        while(iter.hasNext()) {
            File next = (File)iter.next();
            if(next.getName().equals(jarFileName)) {
                jarFile = next;
                break;
            }
        }
        // An unknown name leaves jarFile null, which yields an empty Vector.
        return getPackagesForJarFile(jarFile);
    }

    /**
     * Gets a <code>Vector</code> of <code>File</code> objects
     * corresponding to the jar files on the classpath.
     * 
     * @return a <code>Vector</code> of <code>File</code> objects
     *         corresponding to the jar files on the classpath.
     */
    public static Vector getJarFilesOnClassPath() {
        final String PATH_SEPARATOR_PROPERTY = "path.separator";
        final String CLASS_PATH_PROPERTY = "java.class.path";

        final String separator = System.getProperty(PATH_SEPARATOR_PROPERTY);
        final String classPath = System.getProperty(CLASS_PATH_PROPERTY);
        Vector jarFiles = createVector();

        // Tokens are taken literally. Only entries ending in ".jar" that exist are kept, and
        // relative ones are resolved against the working directory.
        StringTokenizer tokenizer = new StringTokenizer(classPath, separator);
        final String DOT_JAR = ".jar";
        while (tokenizer.hasMoreTokens()) {
            String next = tokenizer.nextToken();
            if (next.endsWith(DOT_JAR)) {
                File file = new File(next);
                if (file.exists()) {
                    jarFiles.add(file);
                }
            }
        }
        return jarFiles;
    }

    /**
     * Gets a <code>Vector</code> list of <code>String</code> objects
     * for the packages upon which the given package indirectly
     * depends. Depending is defined by the class files this package
     * depends on.
     * 
     * @param packageName - the name of the given package.
     * @return <code>Vector</code> of <code>String</code> objects for
     *         the packages upon which the given package depends.
     */
    public static Vector getAllRuntimeDependencies(String packageName) {
        // The cached Vector itself is returned, so a caller that changes it changes what later
        // calls get. Results reflect the ignore list at the first computation; adding or clearing
        // ignorable dependencies later does not refresh them.
        Vector dependencies = (Vector)allDependencyMap.get(packageName);

        // check the cache first
        if (dependencies == null) {
            dependencies = createVector();
            addAllRuntimeDependencies(dependencies, packageName);

            // don't include itself...
            dependencies.remove(packageName);
            // The package itself was added first as a visited marker and is removed before
            // caching.
            allDependencyMap.put(packageName, dependencies);
            return dependencies;
        }

        return dependencies;
    }

    /**
     * Adds the packages to the given <code>Vector</code> of
     * <code>String</code> objects for the packages upon which the
     * given package indirectly depends for the given
     * <code>Vector</code>. Depending is defined by the class files
     * this package directly or indirectly depends on. Ignorable
     * dependencies are not followed.
     * 
     * @param packageName -
     *            the name of the given package.
     * @param dependencies - the <code>Vector</code> to which the
     *            packages are added.
     */
    private static void addAllRuntimeDependencies(Vector dependencies,String packageName) {
        // Adding the package before following its dependees marks it visited, so cycles such as a
        // to b to a stop. A dependee judged ignorable is neither added nor followed, but it can
        // still be reached through another package.
        dependencies.add(packageName);
              
        Iterator iter = getDirectRuntimeDependencies(packageName).iterator();
        while(iter.hasNext()) {
            final String s = (String)iter.next();            
            if (!dependencies.contains(s)) {
                // The ignore check uses the immediate dependent, not the package the walk started
                // from.
                if(!isIgnorable(packageName, s)) {
                    addAllRuntimeDependencies(dependencies, s);
                }
            }
        }
    }
    
    /**
     * Gets a <code>Vector</code> list of <code>String</code> objects
     * for the packages upon which the given package direcly depends. Depending is defined by the
     * class files this package depends on.
     * 
     * @param packageName -
     *            the name of the given package.
     * @return <code>Vector</code> of <code>String</code> objects for
     *         the packages upon which the given package depends.
     */
    public static Vector getDirectRuntimeDependencies(String packageName){       
        Vector dependencies = (Vector)runtimeDependencyMap.get(packageName);
    
        // check the cache first
        if(dependencies == null) {
            dependencies = createVector();
    
            final String DOT_JAR = ".jar";
            // Names ending in ".jar" are treated as getJarMap keys. An unknown jar gives an empty
            // result, and that empty result is cached too.
            if(packageName.endsWith(DOT_JAR)) {            
                // just find whatever the jar depends on and add it to the list
                File jarFile = (File)getJarMap().get(packageName);
                if(jarFile != null) {                
                
                    addDependenciesFromJarFile(dependencies,jarFile);
                }
            }
            else {         
                // For example, "a.b" maps to the directory a/b under the build output folder. The
                // scan below recurses, so a package's direct dependencies include those of its
                // subpackages' class files.
                String packageFile = packageName.replace('.', File.separatorChar);
                try {
                    File file = new File(bldOutputFolder,packageFile);
                    addDirectRuntimeDependencies(dependencies,file);
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
            }
            
            // don't include itself...
            dependencies.remove(packageName);
            runtimeDependencyMap.put(packageName, dependencies);
            return dependencies;
        }    
        return dependencies;
    }
    
    /**
     * Helper method to get the dependencies for a given jar file
     * @param dependencies Vector to hold the set of dependencies
     * @param jarFile the jar file to get the dependencies for
     */
    private static void addDependenciesFromJarFile(Vector dependencies,File jarFile) {

        ZipFile zip = null;
        try {
            zip = new ZipFile(jarFile);

            Enumeration enumr = zip.entries();
            final String DOT_CLASS = ".class";
            while (enumr.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) enumr.nextElement();

                // Each class entry is read whole into a String and scanned with the same matcher
                // as class files on disk.
                if (entry.toString().endsWith(DOT_CLASS)) {
                    String contents = FileUtil.getContents(zip.getInputStream(entry));
                    addDependenciesFromContents(dependencies,contents);
                }
            }
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Adds all the direct runtime dependencies for a given file or
     * directory. If the file is a .class file, the runtime
     * dependencies are calculated based on that class. If the file is
     * a directory, recursively delves into all subdirectories or
     * files and calculates the runtime dependencies for .class files.
     * 
     * @param dependencies -
     *            the <code>Vector</code> collecting the dependencies
     *            for the file or directory represented by <code>File file</code>.
     * @param file -
     *            file or directory for which to collect
     *            dependencies.
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static void addDirectRuntimeDependencies(Vector dependencies,File file) throws FileNotFoundException, IOException {
        // A missing path adds nothing, so a package with no built classes gets an empty list.
        if(!file.exists()) {
            return;
        }
        if(file.isDirectory()) {
            File list[] = file.listFiles();
            for (int i = 0; i < list.length; i++) {                
                addDirectRuntimeDependencies(dependencies,list[i]);
            }            
            return;
        }
        final String DOT_CLASS = ".class";
        if (!file.getName().endsWith(DOT_CLASS)) {
            return;
        }
        String fileContents = WebtoolCommonUtil.getContents(file);
        addDependenciesFromContents(dependencies,fileContents);
    }

    /**
     * Adds the direct runtime dependencies obtained from the contents
     * of a class file to a given <code>Vector</code> of dependencies
     * 
     * @param dependencies  -
     *            the previous collected dependencies
     * @param contents -
     *            the contents of a file for which to collect
     *            dependencies
     */
    public static void addDependenciesFromContents(Vector dependencies, String contents) {
        try {            
            regexp_RuntimeDependencies.initializeMatch(contents);
            while (regexp_RuntimeDependencies.find()) {
                String nextMatch = regexp_RuntimeDependencies.group();

                //  remove class at end since this is actually a class name
                String packageName = getPackageFromClass(nextMatch);

                // if not already in list
                if (!dependencies.contains(packageName)) {

                    nextMatch = JWhich.getClassName(nextMatch);

                    String resource = JWhich.which(nextMatch);

                    // A class that JWhich cannot locate is dropped. A class found outside any jar
                    // is recorded by package. One found in a jar is recorded by jar file name, and
                    // only if that jar is in getJarMap. Since the jar name is stored instead of
                    // the package, further classes of that package are looked up again.
                    if (resource != null) {
                        String jar = getJarFromResource(resource);
                        if (jar == null) {
                            if(!dependencies.contains(packageName)) {
                                dependencies.add(packageName);
                            }
                        } else {
                            if ((getJarMap().get(jar)) != null) {
                                if(!dependencies.contains(jar)) {    
                                    dependencies.add(jar);
                                }                            
                            }
                            //else - this dependency is ignorable
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            // Any exception ends the scan of this content; entries already added stay.
            e.printStackTrace();
        }
    }

    /**
     * Gets a <code>Vector</code> of <code>String</code> objects of
     * packages upon which this java source package depends. A file in
     * this package contains an import of a given package.
     * 
     * @param packageName -
     *            the name of the given package
     * 
     * @exception IOException
     * @exception FileNotFoundException
     * 
     * @return <code>Vector</code> with <code>String</code> objects of
     *         packages upon which this java source package depends.
     */
    public static Vector getDirectSourceDependencies(String packageName) throws FileNotFoundException, IOException {
        // check the cache
        Vector dependencies = (Vector)sourceDependencyMap.get(packageName);
        if(dependencies == null) {
            dependencies = createVector();
    
            // Source files are looked for under the build root, beside target/classes if any.
            String packageFile = packageName.replace('.', File.separatorChar);
            File file = new File(FileUtil.findBLDROOT(),packageFile);
            addDirectSourceDependencies(dependencies,file);
    
            // don't include itself
            dependencies.remove(packageName);
            sourceDependencyMap.put(packageName, dependencies);
            return dependencies;
        }
        return dependencies;
        
    }
    
    /**
     * Adds all the direct source dependencies for a given file or
     * directory. If the file is a .java file, the direct source
     * dependencies are calculated based on that java source file. If
     * the file is a directory, recursively delves into all
     * subdirectories or files and calculates the source dependencies
     * for .java files.
     * 
     * @param dependencies -
     *            the <code>Vector</code> collecting the dependencies
     *            for the file or directory represented by <code>File file</code>.
     * @param file -
     *            file or directory for which to collect
     *            dependencies.
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static void addDirectSourceDependencies(Vector dependencies,File file) throws FileNotFoundException, IOException {
        if(file.isDirectory()) {
            File list[] = file.listFiles();
            for (int i = 0; i < list.length; i++) {                
                addDirectSourceDependencies(dependencies,list[i]);
            }
            
            return;
        }
        final String DOT_JAVA = ".java";
        if (!file.getName().endsWith(DOT_JAVA)) {
            return;
        }
        String fileContents = JavaFileUtil.removeCommentsAndStrings(file);
        addDirectSourceDependencies(dependencies,fileContents);
    }

    /**
     * Adds the direct source dependencies obtained from the contents
     * of a .java file to a given <code>Vector</code> of dependencies
     * 
     * @param dependencies  -
     *            the previous collected dependencies
     * @param fileContents -
     *            the contents of a file for which to collect
     *            dependencies
     */
    static void addDirectSourceDependencies(Vector dependencies, String fileContents) throws FileNotFoundException, IOException {
        try {                    
            regexp_SourceDependencies.initializeMatch(fileContents);
            while (regexp_SourceDependencies.find()) {
                // The pattern's first character is usually the space or line break before the
                // package name. Trimming drops it, leaving ".*" as the last two characters to cut.
                String nextMatch = regexp_SourceDependencies.group().trim();

                // strip the trailing ".*"
                nextMatch = nextMatch.substring(0, nextMatch.length() - 2);
                // Each package is recorded once, however many files import it.
                if (!dependencies.contains(nextMatch)) {
                    dependencies.add(nextMatch);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
     }

    /**
     * Adds a list of dependencies for the given package that can be
     * ignored.
     * 
     * @param dependent -
     *            the given dependent package
     * @param dependees -
     *            the list of dependee packages that can be ignored
     *            for the given dependent package. Only makes sense
     *            for a dependent on a jars file
     */
    public static void addIgnorableDependencies(final String dependent,final String[] dependees) {
        // Registrations accumulate across calls, and a repeated dependee is stored once. A null
        // dependees array throws NullPointerException in the loop.
        Vector ignorableDependencies = (Vector) ignoreList.get(dependent);
        
        if (ignorableDependencies == null) {
            ignorableDependencies = new Vector();
            ignoreList.put(dependent, ignorableDependencies);
        }
        for (int i = 0; i < dependees.length; i++) {
            if (!ignorableDependencies.contains(dependees[i])) {
                ignorableDependencies.add(dependees[i]);
            }
        }
    }

    /**
     * Checks whether a given dependent-dependee pair is being
     * ignored. <br>
     * (1) jars which are not among the known jar files are always
     * ignorable. <br>
     * (2) otherwise the pair is ignorable if it was registered with
     * {@link #addIgnorableDependencies(String, String[])}.
     * 
     * @param dependent -
     *            the given dependent pacakge
     * @param dependee -
     *            the given dependee pacakge
     * @return whether the dependent-dependee pair is ignorable
     */
    public static boolean isIgnorable(String dependent, String dependee) {
        boolean ret = false;

        // A jar name missing from getJarMap is ignorable for every dependent. Registered pairs are
        // consulted only for other names.
        if (dependee.endsWith(DOT_JAR) && getJarMap().get(dependee) == null) {
            ret = true;
        }
        else {
            Vector ignorableDependencies = (Vector) ignoreList.get(dependent);
            if (ignorableDependencies != null) {
                if (ignorableDependencies.contains(dependee)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    

    /**
     * Clears all ignorable dependencies
     */
    public static void clearIgnorableDependencies() {
        // Only the ignore list is cleared; cached dependency results keep what was computed under
        // the old list.
        ignoreList.clear();
    }

    /**
     * Decides which Dependency util action to do and how to display it
     */
    public static void main(String[] args) {
        // With no arguments the usage text is printed and the process exits with status 0.
        if(args.length == 0) {
            final String USAGE_TEXT = "Dependency Utility\n"
                + "Determines dependencies of packages or jar files.\n"
                + "Usage: com.ellelia.util.DependencyUtil [-options] package\n"
                + "or     com.ellelia.util.DependencyUtil [-options] jar-file\n"
                + "where options include:\n"
                + "     -i       for indirect dependency check (default)\n"
                + "     -d       for direct dependency check\n"
                + "     -r       for runtime (class file) check (default)\n"
                + "     -s       for source code check\n"
                + "     -j     for jar file containing given package";
            System.out.println(USAGE_TEXT);
            System.exit(0);
        }
        boolean indirect = true;
        boolean runtime = true;
        boolean findJar = false;
        final String D_FLAG = "-d";
        final String I_FLAG = "-i";
        final String J_FLAG = "-j";
        final String SOURCE_FLAG = "-s";
        final String R_FLAG = "-r";
        // Flags may appear anywhere and are set to null so the loop below skips them. For -d/-i
        // and -r/-s, the last one given applies to every package argument.
        for(int i = 0;i < args.length; ++i) {
            if(args[i].equals(D_FLAG)) {
                indirect = false;
                args[i] = null;
            }
            else if(args[i].equals(I_FLAG)) {
                indirect = true;
                args[i] = null;
            }
            else if(args[i].equals(R_FLAG)) {
                runtime = true;
                args[i] = null;
            }
            else if(args[i].equals(SOURCE_FLAG)) {
                runtime = false;
                args[i] = null;
            }
            else if(args[i].equals(J_FLAG)) {
                findJar = true;
                args[i] = null;
            }
        }
        try {
            for (int i = 0; i < args.length; i++) {
                if(args[i] != null) {
                    // -j overrides the other flags and prints the first jar holding the package.
                    if(!findJar) {
                        Vector packages = null;
                        // The indirect walk always uses class files, so -s only takes effect
                        // together with -d.
                        if(indirect) {
                            packages = getAllRuntimeDependencies(args[i]);
                        }
                        else {
                            if(runtime) {
                                packages = getDirectRuntimeDependencies(args[i]);
                            }
                            else {
                                packages = getDirectSourceDependencies(args[i]);
                            }
                        }
                        
                        final String TITLE = "Dependencies for "+ args[i];
                        System.out.println(TITLE);

                        Iterator iter = packages.iterator();
                        while (iter.hasNext()) {
                            System.out.println(iter.next());
                        }
                    }
                    else {                        
                        File jarFile = getJarFileForPackage(args[i]);
                        
                        String jar = null;

                        
                        if(jarFile != null) {
                            jar = jarFile.toString();
                        }

                        if (jar == null || jar.equals("")) {
                            final String MESSAGE = "No jar file found.";
                            System.out.println(MESSAGE);
                        } else {
                            System.out.println(jar);
                        }
                    }
                }                        
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
