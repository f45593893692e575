package webtool.app;

import com.ellelia.util.AppLogger;
import com.ellelia.xml.XMLUtil;

import java.io.InputStream;
import java.net.URL;

import webtool.app.update.ServicePackParser;

/**
 * The installed service pack, described by the service pack descriptor (sp.xml) found on the
 * class path or set explicitly. Without a descriptor no service pack is installed.
 */
public final class ServicePack
{
    private static final String NL_SP_XML = "sp.xml"; //$NON-NLS-1$

    private static URL descriptor = null;
    private static String version = null;
    private static boolean read = false;

    private ServicePack()
    {
    }

    /**
     * @return the name of the descriptor resource
     */
    public static String getServicePackFileName()
    {
        return NL_SP_XML;
    }

    /**
     * Uses the given descriptor instead of the one on the class path.
     */
    public static synchronized void setSpDescriptorFile(URL url)
    {
        descriptor = url;
        read = false;
        version = null;
    }

    /**
     * @return the version of the installed service pack, or null if none is installed
     */
    public static synchronized String getVersion()
    {
        if (!read) {
            read = true;
            version = readVersion();
        }
        return version;
    }

    private static String readVersion()
    {
        InputStream is = null;
        try {
            if (descriptor != null)
                is = descriptor.openStream();
            else
                is = ClassLoader.getSystemResourceAsStream(NL_SP_XML);
            if (is == null)
                return null;
            ServicePackParser parser = new ServicePackParser(XMLUtil.buildDocument(is));
            return parser.getSpVersion().toString();
        } catch (Exception e) {
            AppLogger.logException(e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        }
    }
}
