package com.ellelia.extension;

import com.ellelia.net.URLUtil;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Builds isolated class loaders for extensions.
 */
public class ExtensionClassLoaderFactory
{

    /**
     * Create classloader for extension.  
     */
    public static ClassLoader createClassLoader(URL parasoftExtension)
    {
        URL contextURL = null;
        URL [] urls = new URL[1];
        try
        {
            contextURL = getContextURL(parasoftExtension);
            urls[0] = contextURL;
        }
        catch (MalformedURLException e)
        {
            // ignore it; the class loader is then created without a context URL
        }
        // A null parent delegates only to the bootstrap loader, so application classes are not
        // visible through this loader.
        return new URLClassLoader(contextURL != null ? urls : new URL[0],null);
    }

    /**
     * For a jar URL returns the URL of the jar itself (the part before '!'),
     * for a file URL returns the URL of the parent directory of parasoftExtension,
     * otherwise returns null.
     */
    private static URL getContextURL(URL parasoftExtension) throws MalformedURLException
    {
        URL contextURL = null;
        // For jar:file:/ext/a.jar!/parasoft-extension.xml the path is
        // file:/ext/a.jar!/parasoft-extension.xml, and cutting at '!' leaves file:/ext/a.jar.
        // Without a '!' the whole path is used.
        if (StringUtil.equals(parasoftExtension.getProtocol(), NL_PROTOCOL_JAR) )
        {
            String path = parasoftExtension.getPath();
            int exclamationIndex = path.indexOf('!');
            if (exclamationIndex > -1)
            {
                path = path.substring(0,exclamationIndex);
            }
            contextURL = new URL(path);
        }
        else if (StringUtil.equals(parasoftExtension.getProtocol(),NL_PROTOCOL_FILE) )
        {

            // The path is decoded before it becomes a file name, and toURI() encodes the parent
            // directory again.
            String path = URLUtil.decode(parasoftExtension.getPath(), "UTF-8");
            File extensionFile = new File(path);
            File parentDir = extensionFile.getParentFile();
            URI parentURI = parentDir.toURI();
            contextURL = parentURI.toURL();
        }
        else
        {
            // Any other protocol leaves the result null.
            Logger.getLogger().warn("Unsupported url type for Parasoft Extension");
        }
        return contextURL;
    }

    private static final String NL_PROTOCOL_JAR = "jar";
    private static final String NL_PROTOCOL_FILE = "file";

}
