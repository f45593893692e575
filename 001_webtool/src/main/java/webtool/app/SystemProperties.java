package webtool.app;

import com.ellelia.preferences.SystemPropertiesPreferenceProvider;
import com.ellelia.scripting.jython.JythonUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

/**
 * The user's class path (jars and directories), from which user classes such as JMS providers,
 * custom tools and the classes that scripts call are loaded.
 */
public class SystemProperties implements SystemPropertiesPreferenceProvider
{
    private static final int VERSION = 1;

    private Vector<String> classpath = new Vector<String>();
    private transient ClassLoader classLoader;
    private transient boolean dirty = true;

    public SystemProperties()
    {
    }

    /**
     * @return the entries of the class path, as file names
     */
    public Vector getClasspath()
    {
        return classpath;
    }

    public void setClasspath(Vector vec)
    {
        classpath = new Vector<String>();
        if (vec != null)
            for (Object o : vec)
                classpath.add(String.valueOf(o));
        setDirty();
    }

    /**
     * Makes the class loader be built again when next asked for.
     */
    public void setDirty()
    {
        dirty = true;
    }

    /**
     * @return a class loader over the class path, with the program's loader as its parent
     */
    public synchronized ClassLoader getClassLoader()
    {
        if (dirty || classLoader == null)
            initClasspath();
        return classLoader;
    }

    /**
     * Builds the class loader over the present class path.
     */
    public synchronized void initClasspath()
    {
        Vector<URL> urls = new Vector<URL>();
        for (String entry : classpath) {
            try {
                urls.add(new File(entry).toURI().toURL());
            } catch (MalformedURLException e) {
                AppLogger.logException(e);
            }
        }
        classLoader = new URLClassLoader(urls.toArray(new URL[urls.size()]), SystemProperties.class.getClassLoader());
        dirty = false;
    }

    /**
     * Makes the classes of the class path loadable now.
     */
    public void loadClasses()
    {
        getClassLoader();
    }

    /**
     * Adds the class path to the path of the Jython interpreter.
     */
    public void updateJython()
    {
        if (JythonUtil.isJythonInitialzed())
            JythonUtil.updateJython(classpath);
    }

    public static SystemProperties readFrom(SerializationInput in) throws IOException
    {
        SystemProperties props = new SystemProperties();
        int version = in.readIntVersion();
        if (version != VERSION)
            throw new UnsupportedVersion(version);
        for (int n = in.readInt("classpath"); n > 0; n--) //$NON-NLS-1$
            props.classpath.add(in.readUTF("entry")); //$NON-NLS-1$
        return props;
    }

    public void writeOn(SerializationOutput out) throws IOException
    {
        out.writeIntVersion(VERSION);
        out.writeInt(classpath.size(), "classpath"); //$NON-NLS-1$
        for (String entry : classpath)
            out.writeUTF(entry, "entry"); //$NON-NLS-1$
    }
}
