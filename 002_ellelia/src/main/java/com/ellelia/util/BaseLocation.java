/*
 * Abstract base for a resource location that can be opened, resolved against, and related to other
 * locations. writeOn frames an instance with a version byte and a class name, and readFrom reads
 * that header, creates the named class reflectively, and then lets the instance read its own body
 * through readExternal.
 */
package com.ellelia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

public abstract class BaseLocation {

    private static final int    VERSION               = 1;

    private static final String NL_CPN_BASEURL        = "com.ellelia.net.BaseURL";
    private static final String NL_CPU_BASEURL        = "com.ellelia.util.BaseURL";
    private static final String NL_CPF_BASEFILE       = "com.ellelia.file.BaseFile";
    private static final String NL_CPU_BASEFILE       = "com.ellelia.util.BaseFile";

    /**
     * Constructor BaseLocation
     */
    public BaseLocation() {
    }

    public abstract BaseLocation resolvePath(String filename);

    public abstract URL getURL();

    public abstract InputStream openInputStream() throws IOException;

    public abstract Reader openReader(String encoding) throws IOException;

    public abstract String getName();

    @Override
    public String toString() {
        // Debug and log output therefore shows each subclass's getIdentifier result.
        return getIdentifier();
    }

    public abstract String getIdentifier();

    public abstract String getAbsolutePath();

    public abstract String getRelativePath(BaseLocation location);

    public abstract boolean exists();

    public boolean hasRelativePath() {
        return true;
    }

    /**
     * This body version byte is separate from the header version that writeOn writes; readExternal
     * reads it back first, so writes and reads must keep the same order.
     */
    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
    }

    public final void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeByteVersion(VERSION);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        final int version = in.readByteVersion();
        switch (version) {
        case 1:
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }

    public static BaseLocation readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
        in.startClass();
        final int tver = in.readByteVersion();
        if (tver != VERSION) {
            throw new UnsupportedVersion(tver);
        }
        String className = in.readClassName();
        // Class names in the util package are redirected to the file and net packages before
        // loading, so a stream naming either form produces the same class.
        if (NL_CPU_BASEFILE.equals(className)) {
            className = NL_CPF_BASEFILE;
        } else if (NL_CPU_BASEURL.equals(className)) {
            className = NL_CPN_BASEURL;
        }
        BaseLocation location;
        try {
            final Class<?> locationClass = Class.forName(className);
            // A missing class surfaces as ClassNotFoundException, while access and instantiation
            // failures, such as a class with no public no-argument constructor, are wrapped in
            // IOException.
            location = (BaseLocation)locationClass.newInstance();
        } catch (IllegalAccessException e) {
            throw new java.io.IOException(e);
        } catch (InstantiationException e) {
            throw new java.io.IOException(e);
        }
        location.readExternal(in);
        in.endClass();
        return location;
    }

    public static void visitExternalDependencies(DependencyVisitor visitor) {
        visitor.accept(BaseLocation.class);
    }

}
