package com.ellelia.net;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public abstract class ProxySettings {

    // Serialization version written by writeExternal.
    private static final int VERSION = 2;

    private boolean _deployable = false;

    /*
     * Returns a string indicating the protocol, e.g. HTTP or HTTPS
     */
    public abstract String getProtocolString();

    /*
     * Returns a string indicating the service that will (or will not) be
     * proxied.
     */
    public abstract String getServiceDisplayString();

    /*
     * Returns a string showing the proxy host and port.
     */
    public abstract String getProxyDisplayString();

    /*
     * Checks that the proxy settings are ready to use.
     */
    public abstract boolean isReady();

    public void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeIntVersion(1);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    /*
     * Specifies whether this should be used as the deployable proxy.
     */
    public boolean isDeployable() {
        return _deployable;
    }

    public void setDeployable(boolean deployable) {
        _deployable = deployable;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj instanceof ProxySettings) {
            ProxySettings other = (ProxySettings) obj;
            if (_deployable == other._deployable)
                return true;
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return _deployable ? 1231 : 1237;
    }

    /**
     * Reads a proxy settings object from the supplied stream and returns that
     * object.
     */
    public static ProxySettings readFrom(SerializationInput in)
            throws IOException, ClassNotFoundException {
        in.startClass();
        int tver = in.readIntVersion();
        if (tver != 1)
            throw new UnsupportedVersion(tver);

        String name = in.readClassName();
        ProxySettings obj;
        try {
            Class<ProxySettings> clazz = (Class<ProxySettings>) Class.forName(name);
            obj = clazz.newInstance();
        } catch (InstantiationException e) {
            throw new IOException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }
        obj.readExternal(in);
        in.endClass();

        return obj;
    }

    protected void readExternal(SerializationInput in)
            throws IOException, ClassNotFoundException {

        int version = in.readByteVersion();
        if (version > VERSION || version < 1)
            throw new UnsupportedVersion(version);

        switch (version) {
        case 1:
            // fall through
        case 2:
            _deployable = in.readBoolean("deployable", false); //$NON-NLS-1$
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }

    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        out.writeBoolean(_deployable, "deployable", false); //$NON-NLS-1$
    }

}
