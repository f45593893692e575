/*
 * Wraps a java.io.File as a location that opens streams and readers, resolves relative paths
 * against itself and serializes itself. The URL, canonical path, name and absolute path are
 * computed on first request and cached in transient fields, so they are rebuilt after
 * deserialization instead of being written out. Equality and hashing compare the results of
 * FileUtil.attemptCanonicalFile, so instances reaching one file through different spellings of its
 * path can compare equal. Serialization writes a version byte, then the superclass state, then the
 * canonical path, and readExternal consumes them in that same order.
 */
package com.ellelia.file;

import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.DependencyVisitor;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Basic file location.
 *
 */
public class BaseFile
    extends BaseLocation
    implements FileProvider
{
    /**
     * Written as the first byte of the serialized form; readExternal rejects any other value.
     */
    private static final int VERSION = 1;
    File                     file;
    private transient URL    url;
    private transient String canonicalPath;
    private transient String name;
    private transient String absolutePath;

    /**
     * Leaves file null; only readExternal assigns it afterwards.
     */
    public BaseFile()
    {
    }

    public BaseFile(String file)
    {
        this(new File(file));
    }

    public BaseFile(File file)
    {
        if (file == null)
        {
            throw new IllegalArgumentException();
        }
        this.file = file;
    }

    // override
    public File getFile()
    {
        return file;
    }

    // override
    public InputStream openInputStream() throws IOException
    {
        return new FileInputStream(file);
    }

    // override
    public Reader openReader(String encoding) throws IOException
    {
        // A null encoding goes straight to FileReader; an unsupported encoding closes the stream
        // it opened and falls through to the same FileReader, which uses the platform default
        // encoding.
        if (encoding != null)
        {
            FileInputStream fis = null;
            try
            {
                fis = new FileInputStream(file);
                return new BufferedReader(new InputStreamReader(fis, encoding));
            }
            catch (UnsupportedEncodingException e)
            {
                if (fis != null)
                {
                    fis.close();
                }
            }
        }
        return new FileReader(file);
    }

    // override
    public BaseLocation resolvePath(String location)
    {
        // Backslashes become the local separator, so a relative "sub\a.txt" resolved from
        // /home/x/notes.txt gives /home/x/sub/a.txt.
        String cleanLoc = location.replace('\\', File.separatorChar);

        File ret = new File(cleanLoc);
        if (!ret.isAbsolute())
        {
            // A directory is itself the base for resolution, while a plain file resolves against
            // its parent folder.
            if (file.isDirectory())
            {
                ret = new File(file, cleanLoc);
            }
            else
            {
                ret = new File(file.getParentFile(), cleanLoc);
            }
        }
        return new BaseFile(FileUtil.attemptCanonicalFile(ret));
    }

    // override
    public URL getURL()
    {
        // If conversion fails, the exception is logged and null is returned, leaving url unset so
        // the next call tries again.
        if (url == null)
        {
            try
            {
                url = file.toURI().toURL();
            }
            catch (MalformedURLException e)
            {
                AppLogger.logException(e);
            }
        }
        return url;
    }

    // override
    public String getIdentifier()
    {
        return getCanonicalPath();
    }

    // override
    protected void writeExternal(SerializationOutput out)
        throws IOException
    {
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
        // The canonical path is written rather than the path as given, so a restored instance
        // holds the canonical form.
        out.writeUTF(getCanonicalPath(), "file");
    }

    // override
    protected void readExternal(SerializationInput in)
        throws IOException,
            ClassNotFoundException
    {
        int version = in.readByteVersion();
        // Only version 1 is accepted.
        if (version < VERSION || version > VERSION)
        {
            throw new UnsupportedVersion(version);
        }
        super.readExternal(in);
        switch (version)
        {
            case 1:
                file = new File(in.readUTF("file"));
                break;

            default:
                throw new UnsupportedVersion(version);
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof BaseFile)
        {
            File thisFile = FileUtil.attemptCanonicalFile(file);
            File otherFile = ((FileUtil.attemptCanonicalFile(((BaseFile)obj).file)));
            return thisFile.equals(otherFile);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return FileUtil.attemptCanonicalFile(file).hashCode();
    }

    // override
    public String getName()
    {
        if (name == null)
        {
            name = file.getName();
        }
        return name;
    }

    // override
    public boolean exists()
    {
        return file.exists();
    }

    // override
    public String getAbsolutePath()
    {
        if (absolutePath == null)
        {
            absolutePath = file.getAbsolutePath();
        }
        return absolutePath;
    }

    // override
    public String getRelativePath(BaseLocation location)
    {
        // Returns the path relative to the location when it is a FileProvider and FileUtil
        // succeeds; otherwise returns location.toString(), or this file's own path string when the
        // location is null.
        String ret = file.toString();
        if (location != null)
        {
            if (location instanceof FileProvider)
            {
                try
                {
                    return FileUtil.getRelativePath(file, ((FileProvider)location).getFile());
                }
                catch (IOException e)
                {
                    // fall back to location.toString()
                }
            }
            ret = location.toString();
        }
        else
        {
            AppLogger.firewall("BaseLocation is null!");
        }
        return ret;
    }

    // part of the serialization hierarchy
    public static void visitExternalDependencies(DependencyVisitor visitor)
    {
        // Superclass dependencies are reported before this class.
        BaseLocation.visitExternalDependencies(visitor);
        visitor.accept(BaseFile.class);
    }

    // cached canonical path of the file
    private String getCanonicalPath()
    {
        // Computed once; getIdentifier and writeExternal both read this cached value.
        if (canonicalPath == null)
        {
            canonicalPath = FileUtil.attemptCanonicalPath(file);
        }
        return canonicalPath;
    }
}
