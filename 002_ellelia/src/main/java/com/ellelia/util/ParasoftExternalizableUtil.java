package com.ellelia.util;

import java.io.IOException;

public final class ParasoftExternalizableUtil {

    private ParasoftExternalizableUtil() {
    }

    /**
     * <p>
     * Stores the externalizable object
     *
     * @param <code>out</code> output stream.
     * @param <code>object</code> object to write.
     * @throws <code>IOException</code> in a case of some error during writing.
     */
    public static void writeOn(SerializationOutput out,
            ParasoftExternalizable object) throws IOException {
        // The write order here (start, version 1, class name, object data, end) must match the
        // read order in readFrom.
        out.startClass(object);

        // various versions of object data
        out.writeIntVersion(1);

        // object data
        {
            // write the classname
            out.writeClassName();

            // write the instance out
            object.writeExternal(out);
        }
        
        out.endClass();
    }

    /**
     * Creates the externalizable object
     *
     * @param <code>in</code> input stream.
     * @return object created
     * @throws <code>IOException</code> in a case of some error during reading.
     */
    public static ParasoftExternalizable readFrom(SerializationInput in)
        throws IOException, ClassNotFoundException {
        ParasoftExternalizable container = null;
        String className;

        in.startClass();

        // version constraints
        int version = in.readIntVersion();

        // get object data
        // resolve clasname, instantiate and extract object
        switch (version) {
            // Only version 1 is understood. Any other version throws UnsupportedVersion before the
            // class name is read.
            case 1:
                // read the className
                className = in.readClassName();

                // The named class needs an accessible no-argument constructor. Any failure becomes
                // an IOException that carries only the original message.
                try {
                    // construct the object
                    container =
                        (ParasoftExternalizable) Class.forName(className)
                            .newInstance();
                }
                catch (Exception e) {
                    throw new IOException(e.getMessage());
                }

                container.readExternal(in);
                break;

            default:
                throw new UnsupportedVersion(version);

        }
     
        in.endClass();
        return container;
    }
}
