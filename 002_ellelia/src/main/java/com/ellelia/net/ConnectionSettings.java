package com.ellelia.net;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolverUtil;

import java.io.IOException;
import java.util.Set;

/**
 * Simple class that encapsulates the fields necessary to establish a connection.
 * Often other objects will contain an instance of this class to provide the connection information.
 */
public class ConnectionSettings
{
    private static final int VERSION = 2;

    private String _uri;
    private String _username;
    private String _password;

    public ConnectionSettings()
    {
    }

    /**
     * This is a URI corresponding to the connection.
     */
    public String getUrl()
    {
        // Never returns null; an unset URI reads as "". The username and password getters can
        // return null.
        if (_uri == null)
            return "";
        return _uri;
    }

    /**
     * This is a URI corresponding to the connection.
     */
    public void setUrl(String uri)
    {
        _uri = uri;
    }

    /**
     * The username that will be used to connect.
     */
    public String getUsername()
    {
        return _username;
    }

    public void setUsername(String username)
    {
        _username = username;
    }

    /**
     * The password that corresponds to the username.
     */
    public String getPassword()
    {
        return _password;
    }

    public void setPassword(String password)
    {
        _password = password;
    }

    /**
     * Convenience method that returns true if the object is minimally
     * configured to establish a connection. Does not guarantee
     * that a connection can actually be made.
     */
    public boolean isReady()
    {
        // Only the URI is required. Credentials are optional.
        return StringUtil.hasContent(_uri);
    }

    /**
     * Copies all three fields from settings, which must not be null.
     */
    public void set(ConnectionSettings settings)
    {
        _uri = settings._uri;
        _username = settings._username;
        _password = settings._password;
    }

    public boolean isUsingDataSource(Set<String> columns)
    {
        if (VariableResolverUtil.isUsingAccessorForColumns(columns, _uri)
                || VariableResolverUtil.isUsingAccessorForColumns(columns, _username)
                || VariableResolverUtil.isUsingAccessorForColumns(columns, _password))
        {
            return true;
        }
        return false;
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof ConnectionSettings))
            return false;
        ConnectionSettings other = (ConnectionSettings)obj;
        // All three fields must match, with password, URI and username each compared.
        if (StringUtil.areDifferentStrings(_password, other._password))
            return false;
        if (StringUtil.areDifferentStrings(_uri, other._uri))
            return false;
        if (StringUtil.areDifferentStrings(_username, other._username))
            return false;
        return true;
    }

    /**
     * The class-level version must be 1. The concrete class is read from the stream and built
     * through its no-arg constructor, so subclasses round-trip. Class.forName failures propagate
     * as ClassNotFoundException.
     */
    public static ConnectionSettings readFrom(SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        in.startClass();
        { // class version
            int streamVersion = in.readIntVersion();
            if (streamVersion != 1)
                throw new UnsupportedVersion(streamVersion);
        }
        String name = in.readClassName();
        ConnectionSettings con;
        try
        {
            Class<?> clazz = Class.forName(name);
            con = (ConnectionSettings)clazz.newInstance();
        }
        catch (InstantiationException e) { throw new IOException(e.getMessage()); }
        catch (IllegalAccessException e) { throw new IOException(e.getMessage()); }
        con.readExternal(in);
        in.endClass();
        return con;
    }

    public void writeOn(SerializationOutput out)
        throws IOException
    {
        // Mirrors readFrom: start, int version 1, class name, fields, end.
        out.startClass(this);
        // class version
        out.writeIntVersion(1);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    protected void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        // This field-level version byte is separate from the class-level version. Versions 1 and 2
        // are accepted.
        int version = in.readByteVersion();
        if (version > VERSION || version < 1)
            throw new UnsupportedVersion(version);
        switch (version)
        {
        // Version 2 stores the password first, encrypted, ahead of the URI and username.
        case VERSION:
            _password = in.readEncryptedString("password");
            break;
        case 1:
            break;
        default:
            throw new UnsupportedVersion(version);
        }
        _uri = in.readUTF("uri");
        _username = in.readUTF("username");
        // version 1 stored the password unencrypted after the other fields
        if (version == 1)
            _password = in.readUTF("password");
    }

    protected void writeExternal(SerializationOutput out)
        throws IOException
    {
        // Always writes the current layout: encrypted password, then URI, then username.
        out.writeByteVersion(VERSION);
        out.writeEncryptedString(_password, "password");
        out.writeUTF(_uri, "uri");
        out.writeUTF(_username, "username");
    }
}
