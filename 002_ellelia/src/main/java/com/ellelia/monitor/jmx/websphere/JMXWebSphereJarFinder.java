package com.ellelia.monitor.jmx.websphere;

import com.ellelia.monitor.jmx.JMXJarFinder;
import com.ellelia.util.ParaSystem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implementation of the JMXJarFinder for WebSphere. <p>  
 * This class finds the adapter jars, and all WebSphere jars required for
 * establishing a connection using JMX. WebSphere jars are searched for
 * in the AppServer/runtimes directory.
 */
public class JMXWebSphereJarFinder extends JMXJarFinder {

    private static final String NL_APP_SERVER = "AppServer";
    private static final String NL_RUNTIMES = "runtimes";
    protected static final String NL_WSADAPTOR = "wsjmxadapter.jar";
    protected static final String NL_XERCES_IMPL = "xercesImpl.jar";
    protected static final String NL_ADMIN_CLIENT = "com.ibm.ws.admin.client";
    protected static final String NL_ORB_CLIENT = "com.ibm.ws.orb";
    protected static final String NL_USER_DIR = ParaSystem.getInstallRoot();
    /**
     * Joined to rootPath in getDependencyJars, so dependency jars are looked for under the
     * AppServer/runtimes directory of the install root.
     */
    private static final String NL_PREFIX = NL_FS + NL_APP_SERVER + NL_FS;

    protected final static String[] NL_ADAPTER_JARS = {NL_WSADAPTOR, NL_XERCES_IMPL};
    protected final static String[] NL_WEB_SPHERE_JARS = {NL_ADMIN_CLIENT};

    private File[] jmxJars;

    /**
     * Constructs a new jar finder.
     * 
     * @param installRoot the WebSphere install directory.
     */
    public JMXWebSphereJarFinder(String installRoot) {
        super(installRoot);
    }


    /**
     * Returns the first class path entry that ends with fileName and exists on disk, or null if
     * there is none. Entries that match but do not exist are skipped. Matching is by suffix, so
     * "myxercesImpl.jar" also matches "xercesImpl.jar".
     */
    private File findFromClassPath(String fileName) {
        File file = null;
        final String NL_JCP = "java.class.path";
        String classPath = System.getProperty(NL_JCP);

        StringTokenizer tokenizer = new StringTokenizer(classPath, File.pathSeparator);
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token.endsWith(fileName)) {
                file = new File(token);
                if (!file.exists()) {
                    file = null;
                } else {
                    break;
                }
            }
        }

        return file;
    }
    
    protected File[] getAdapterJars() {
        File[] files = new File[NL_ADAPTER_JARS.length];
        
        for (int i = 0; i < files.length; i++) {
            // No separator is inserted, so this path only points at the jar when the install root
            // ends with one.
            files[i] = new File(NL_USER_DIR + NL_ADAPTER_JARS[i]);
    
            // If the class path has no copy either, the non-existent install-root path is kept, so
            // the jar is reported as missing (false) in getDependencyResourceMap.
            if (!files[i].exists()) {
                File file = findFromClassPath(NL_ADAPTER_JARS[i]);
                if (file != null)  {
                    files[i] = file;
                }
            }
        }
        
        return files;
    }

    /**
     * Determines if a file is the server jar file.
     * 
     * @param file the file to check for WebSphere jars.
     * @return true if the file is correct jar, false otherwise.
     */
    public boolean acceptFile(File file) {
        boolean accepted = false;

        // The match is a name prefix, so both "com.ibm.ws.admin.client.jar" and any suffixed
        // variant are accepted.
        if (file.getName().indexOf(NL_ADMIN_CLIENT) == 0)
            accepted = true;

        return accepted;
    }


    /**
     * Gets the array of dependencies.
     */
    protected File[] getDependencyJars() {
        File dependencyRoot = new File(rootPath + NL_PREFIX + NL_RUNTIMES);

        Vector<File> foundJars = new Vector<File>();
        getFiles(dependencyRoot, foundJars);

        // The result is also kept in jmxJars, which is overwritten on each call.
        jmxJars = new File[foundJars.size()];

        for (int i = 0; i < jmxJars.length; i++) {
            jmxJars[i] = foundJars.elementAt(i);
        }

        return jmxJars;
    }

    /**
     * Gets map of resources from this jar finder.
     */
    public Map<String, Boolean> getDependencyResourceMap() {
        Map<String, Boolean> resources = new HashMap<String, Boolean>();

        for (int i = 0; i < adapterJars.length; i++) {
            resources.put(adapterJars[i].getName(), adapterJars[i].exists());
        }
        // If no admin client jar was found, a "com.ibm.ws.admin.client*.jar" placeholder marked
        // false is added, so the missing dependency still shows up in the map.
        if (dependencyJars.length > 0) {
            for (int i = 0; i < dependencyJars.length; i++) {
                resources.put(dependencyJars[i].getName(), dependencyJars[i].exists());
            }
        } else {
            String NL_JAR = "*.jar";
            resources.put(NL_ADMIN_CLIENT + NL_JAR, new Boolean(false));
        }
        return resources;
    }    
}
