package com.ellelia.net;

import com.ellelia.file.FileProvider;
import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.DependencyVisitor;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Internal implementation of IBaseLocation that handles URLs.
 */
public class BaseURL extends BaseLocation
{
    private static final int VERSION = 1;

    /**
     * Left null by the no-arg constructor until readExternal sets it. Most methods dereference it.
     */
    URL url = null;

    /**
     * Constructor for a more limited BaseLocation.
     */
    public BaseURL()
    {
        super();
    }

    /**
     * Constructor.
     */
    public BaseURL(URL url)
    {
        super();
        // Rejects null so every other method can use url directly.
        if (url == null)
            throw new IllegalArgumentException();
        this.url = url;
    }

    /**
     * Get the url for the location.
     */
    public URL getURL()
    {
        return url;
    }

    /**
     * Open an input stream for the entity at the location.
     */
    public InputStream openInputStream() throws IOException
    {
        return URLUtil.openStream(url);
    }

    /**
     * Open a reader for the entity at the location.
     */
    public Reader openReader(String encoding) throws IOException
    {
        return URLUtil.createReader(url, encoding);
    }

    /**
     * Get a BaseLocation at a path relative to this location.
     */
    public BaseLocation resolvePath(String location)
    {
        try
        {
            // Resolves location against this URL using java.net.URL relative resolution. Returns
            // null if the result is malformed.
            return new BaseURL(new URL(url, location));
        }
        catch (MalformedURLException e)
        {
            // shouldn't happen, but if it does...
            AppLogger.logException(e);
        }
        return null;
    }

    /**
     * Get a unique string to identify the entity at the location as a relative or absolute path.
     */
    public String getIdentifier()
    {
        return URLUtil.toString(url);
    }

    /* (non-Javadoc)
     * @see com.ellelia.util.BaseLocation#writeExternal(com.ellelia.util.SerializationOutput)
     */
    protected void writeExternal(SerializationOutput out) throws IOException
    {
        // Order is version byte, superclass fields, then URL. readExternal must read in the same
        // order.
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
        out.writeUTF(url.toString(), "url");
    }

    /* (non-Javadoc)
     * @see com.ellelia.util.BaseLocation#readExternal(com.ellelia.util.SerializationInput)
     */
    protected void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        // Accepts only versions 1 through VERSION.
        if (version < 1 || version > VERSION)
            throw new UnsupportedVersion(version);
        super.readExternal(in);
        switch (version)
        {
        case 1:
            url = new URL(in.readUTF("url"));
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        // equals and hashCode both delegate to URLUtil so they stay consistent.
        if (obj instanceof BaseURL)
            return URLUtil.equals(url, ((BaseURL)obj).url);
        else
            return false;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        return URLUtil.hashCode(url);
    }

    /* (non-Javadoc)
     * @see com.ellelia.util.BaseLocation#getName()
     */
    public String getName()
    {
        // getFile includes any query, so "/a/b/c.xml" gives "c.xml" and "/a/b?x=1" gives "b?x=1".
        // With a trailing slash, as in "/a/b/", the whole path is returned.
        String name = url.getFile();
        int lastSlash = name.lastIndexOf('/');
        if (lastSlash >= 0 && lastSlash + 1 < name.length())
            name = name.substring(lastSlash + 1);
        return name;
    }

    /**
     * Determines if the location identified by this object exists or not.
     */
    public boolean exists()
    {
        URLConnectionHandle handle;
        try
        {
            handle = URLUtil.openConnection(url);
            int code = handle.getResponseCode();
            // Any HTTP status of 400 or above means missing. A code of -1 means the connection is
            // not HTTP.
            if (code >= HttpURLConnection.HTTP_BAD_REQUEST)
                return false;
            if (code != -1)
                return true;
            // this isn't an HTTP connection, see if it is to the local filesystem
            File file = FileUtil.getFile(url);
            if (file == null)
                return true;
            return file.exists();
        }
        catch (IOException e)
        {
            // file doesn't exist
            return false;
        }
    }

    public String getAbsolutePath()
    {
        return url.toString();
    }

    /**
     * Returns the path of location relative to this URL. If location is not a BaseURL, or has a
     * different host (compared case-insensitively), protocol or port, its string form is returned
     * instead.
     */
    public String getRelativePath(BaseLocation location)
    {
        String ret = url.toString();

        if(location == null)
        {
            AppLogger.firewall("BaseLocation is null!");
            return ret;
        }

        if(!(location instanceof BaseURL))
        {
            //Return the string version of the BaseLocation.
            return location.toString();
        }

        URL url2 = ((BaseURL) location).getURL();

        //Are we pointing at the same host and path prefix...
        if(
            !StringUtil.equalsIgnoreCase(url.getHost(), url2.getHost()) ||
            !StringUtil.equals (url.getProtocol(), url2.getProtocol()) ||
            url.getPort() != url2.getPort()
        )
        {   //No, different host, protocol, or port, give up!
            return location.toString();
        }

        String s1 = url.toString();
        String s2 = url2.toString();

        //Find the common prefix.
        int prefixLength = StringUtil.commonPrefix(s1, s2);

        //Without a common prefix there is no relative path.
        if(prefixLength <= 0)
            return location.toString();

        String file1 = url.getFile();
        String file2 = url2.getFile();

        //If neither URL has a file path, both point at the root.
        if( (file1.equals("") || file1.equals("/")) &&
            (file2.equals("") || file2.equals("/")) )
            return "./";

        StringBuilder result = new StringBuilder();
        
        //Move up one directory for every '/' in this URL after the common prefix.
        int index = prefixLength;
        while((index = s1.indexOf('/', index + 1)) > 0)
        {
            if(result.length() > 0)
                result.append("/");
            result.append("..");
        }
        //If the current URL is pointing to the root, we want to at least
        //append a '.'
        if(result.length() == 0)
            result.append(".");

        index = s2.lastIndexOf('/', prefixLength);
        //Now append from the location where we deviate in the relative path.
        result.append(s2.substring(index));

        return result.toString();
    }
    
    /**
     * Visits the superclass dependencies first, then this class.
     */
    public static void visitExternalDependencies(DependencyVisitor visitor)
    {
        BaseLocation.visitExternalDependencies(visitor);
        visitor.accept(BaseURL.class);
    }

    /**
     * Uses an instance of {@link RelativeLocation} to determine the
     * file to upload and resolves it. If the resolved location is a FileProvider,
     * the URL string of its file is returned; otherwise the string form of the
     * resolved location is returned.
     * @param rl The Relative Location class, usually attached to the step, to get the file to upload
     * @param resolver the VariableResolver
     * @return the string from the relative location or null if the rl is null, the rl is not resolved,
     * or the provided file is null.
     */
    public static String getAbsolutePathURL (RelativeLocation rl, VariableResolver resolver)
    {
        String ret = null;
        if (rl != null)
        {
            BaseLocation baseLocation = rl.getFile(resolver);
            if (baseLocation != null)
            {
                if (baseLocation instanceof FileProvider)
                {
                    File file = ((FileProvider) baseLocation).getFile();
                    if (file != null)
                        ret = FileUtil.toURLString(file);
                } else
                    ret = baseLocation.toString();
            }

        }

        return ret;
    }
}
