/*
 * Holds a URL plus an optional username and password, and serializes it as a class-name header
 * followed by a versioned body. readFrom reads the class name, instantiates that class
 * reflectively and lets readExternal fill its fields; writeOn mirrors this with writeClassName
 * then writeExternal, so both sides must keep the same order of calls. Only the URL reaches the
 * stream; the credentials live in memory and take part in equals.
 */
package com.ellelia.tool;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.IOException;
import java.net.URL;

/**
 * Tool usable that wraps a URL together with optional credentials.
 *
 */
public class URLUsable extends DefaultToolUsable {
    /**
     * Format version written before the body; readExternal accepts no other value.
     */
    private static final int VERSION = 1;

    private String username = null;
    private String password = null;
   
    /**
     * May be null; writeExternal then stores only a false flag and readExternal leaves it null.
     */
    protected URL url;
    
    public URLUsable(URL url) {
        this.url = url;
    }
    
    /**
     * Used by readFrom to build the object before its fields are read.
     *
     */
    protected URLUsable() {
        this(null);
    }
    
    /**
     * Get the URL instance of this object.
     *
     */
    public Object getSpecific() {
        return url;
    }
    
    /**
     * Set the user name used to access the URL.
     *
     */
    public void setUsername(String u) {
        username = u;
    }
    
    /**
     * Set the password used to access the URL.
     *
     */
    public void setPassword(String p) {
        password = p;
    }
    
    /**
     * Get the user name used to access the URL.
     *
     */
    public String getUsername() {
        return username;
    }
    
    /**
     * Get the password used to access the URL.
     *
     */
    public String getPassword() {
        return password;
    }
    
    /**
     * See Object.toString().
     *
     */
    public String toString() {
        // Throws NullPointerException when url is null, as after reading a stream whose flag was
        // false.
        return url.toString();    
    }
    
    public String getURL() {
        return url.toString();    
    }
    
    public URL getTheURL() {
        return url;    
    }
    
    public static URLUsable readFrom(SerializationInput input) throws IOException, ClassNotFoundException {
        input.startClass();

		// The stored name picks the concrete class, which needs a no-arg constructor;
		// instantiation failures are rethrown as IOException carrying only the message.
		String className = input.readClassName();
        URLUsable object = null;
        try {
            object = (URLUsable)Class.forName(className).newInstance();
            object.readExternal(input);
		} catch ( InstantiationException instEx ) {
			throw new IOException( instEx.getMessage() );
		} catch ( IllegalAccessException illAccEx ) {
			throw new IOException( illAccEx.getMessage() );
		}

        input.endClass();
        return object;
    }

    public void writeOn(SerializationOutput output) throws IOException {
        output.startClass(this);
        
        output.writeClassName();
        writeExternal(output);    
        
        output.endClass();
    }
    
    protected void readExternal(SerializationInput input) throws IOException, ClassNotFoundException {
        int version = input.readByteVersion();

        // Rejects every version except 1, both older and newer.
        if (version > VERSION || version < VERSION) {
            throw new UnsupportedVersion(version);
        }

        switch(version) {
			case 1:
                boolean writeUrl = input.readBoolean("writeUrl");
                if (writeUrl) {
                    url = new URL(input.readUTF("url"));
                }
		}
    }
    
    protected void writeExternal(SerializationOutput output) throws IOException {
        output.writeByteVersion(VERSION);
        // The flag comes before the URL so a null url round-trips: false writes nothing more,
        // while true is followed by the external form, which readExternal parses back with new
        // URL.
        boolean writeUrl = false;
        if (url != null) {
            writeUrl = true;
        }
        output.writeBoolean(writeUrl, "writeUrl");
        if (writeUrl) {
            output.writeUTF(url.toExternalForm(), "url");
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof URLUsable)) {
            return false;
        }

        URLUsable o = (URLUsable)obj;
        // Two objects with equal URLs but different credentials are unequal, even though the
        // credentials are never serialized.
        if (Util.equals(url, o.getTheURL()) && StringUtil.equals(username, o.getUsername()) && StringUtil.equals(password, o.getPassword())) {
            return true;
        }
        return false;
    }
}
