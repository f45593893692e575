/*
 * Holds the class path URLs for JDBC drivers and stores them in the preferences as a version
 * number, a count and one external URL string for each entry. readFrom builds a new object from
 * that stream, and writeOn writes it back in the same order.
 */
package webtool.app;

import com.ellelia.preferences.JDBCDriversPreferenceProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * The class path from which JDBC drivers are loaded.
 */
public class JDBCDriversPreferences implements JDBCDriversPreferenceProvider
{
    private static final int VERSION = 1;

    private URL[] classpathURLs = new URL[0];

    public JDBCDriversPreferences()
    {
    }

    public URL[] getClasspathURLs()
    {
        return classpathURLs;
    }

    public void setClasspathURLs(URL[] jdbcClasspathUrls)
    {
        // Null is replaced by an empty array, so the getter and writeOn never get a null array
        // from here.
        classpathURLs = jdbcClasspathUrls == null ? new URL[0] : jdbcClasspathUrls;
    }

    public static JDBCDriversPreferences readFrom(SerializationInput in) throws IOException
    {
        JDBCDriversPreferences prefs = new JDBCDriversPreferences();
        int version = in.readIntVersion();
        if (version != VERSION)
            throw new UnsupportedVersion(version);
        int size = in.readInt("size"); //$NON-NLS-1$
        Vector<URL> urls = new Vector<URL>();
        for (int i = 0; i < size; i++) {
            String url = in.readUTF("url"); //$NON-NLS-1$
            // A malformed entry is logged and dropped, so the array read back can be shorter than
            // the stored count; for example, a count of 3 with one bad URL leaves 2 URLs.
            try {
                urls.add(new URL(url));
            } catch (MalformedURLException e) {
                AppLogger.logException(e);
            }
        }
        prefs.classpathURLs = urls.toArray(new URL[urls.size()]);
        return prefs;
    }

    public void writeOn(SerializationOutput out) throws IOException
    {
        out.writeIntVersion(VERSION);
        out.writeInt(classpathURLs.length, "size"); //$NON-NLS-1$
        for (URL url : classpathURLs)
            out.writeUTF(url.toExternalForm(), "url"); //$NON-NLS-1$
    }
}
