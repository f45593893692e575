package com.ellelia.simulator.component.archive;

import com.ellelia.file.FileUtil;
import com.ellelia.simulator.util.ExceptionUtil;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Pairs an archive location with an optional in-memory copy of the jar bytes. Only the bytes are
 * serialized; the location is not.
 */
public class ComponentArchive implements ParasoftExternalizable {

    /**
     * readExternal accepts only version 1.
     */
    private static final int VERSION = 1;

    /**
     * Location of the component archive.
     */
    protected ComponentArchiveLocation caLoc;

    /**
     * Receives all of the bytes from this jar file.
     */
    protected byte jarBytes[];

    /** Default constructor is required. */
    public ComponentArchive() {
    }

    /**
     * Constructs a new instance with the specified location.
     * 
     * @param caLoc
     *            - the location of the component archive
     */
    public ComponentArchive(ComponentArchiveLocation caLoc) {
        this.caLoc = caLoc;
    }

    public ComponentArchiveLocation getLocation() {
        return caLoc;
    }

    public void setLocation(ComponentArchiveLocation caLoc) {
        this.caLoc = caLoc;
    }

    public boolean hasBytes() {
        if (jarBytes != null) {
            return true;
        }
        return false;
    }

    /** Clears any previously-loaded bytes. */
    public void clearBytes() {
        jarBytes = null;
    }

    /**
     * Returns the CRC-32 of the archive's bytes (loaded for the purpose if needed, then dropped
     * again), or -1 if the archive cannot be read.
     */
    public long getCheckSum() {
        boolean loaded = hasBytes();
        try {
            if (!loaded && caLoc != null) {
                loadBytes();
            }
        } catch (ComponentArchiveException e) {
            return -1;
        }
        if (jarBytes == null) {
            return -1;
        }
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(jarBytes);
        if (!loaded) {
            clearBytes();
        }
        return crc.getValue();
    }

    /**
     * Reads bytes from this instance's {@link #caLoc}.
     * 
     * @throws ComponentArchiveException
     */
    public void loadBytes() throws ComponentArchiveException {
        InputStream in = null;

        try {
            in = caLoc.getArchiveInputStream();
            // A null stream, for example when the location has no path, leaves any previously
            // loaded bytes unchanged.
            if (in != null) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    
                // Reads one byte at a time until -1 (end of stream), so the whole jar ends up held
                // in memory.
                int jarByte = in.read();
    
                while (jarByte != -1) {
                    buffer.write(jarByte);
                    jarByte = in.read();
                }
    
                jarBytes = buffer.toByteArray();
            }
        } catch (IOException e) {
            throw new ComponentArchiveException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // An exception thrown here from finally replaces any exception already
                    // propagating from the try block.
                    throw ExceptionUtil.toComponentArchiveException(e);
                }
            }
        }
    }

    /**
     * Saves this instance's {@link #jarBytes} to a file.
     * @param saveTo - {@link File} in which this instance's jar bytes are to be saved.
     * @return the given <code>File</code>, containing this instance's jar contents, or <code>null</code> if there were
     * no bytes available in this instance.
     * @throws ComponentArchiveException
     */
    public File saveFromBytes(File saveTo) throws ComponentArchiveException {
        File savedTo = null;
        FileOutputStream out = null;
        try {
            // With no loaded bytes nothing is written, saveTo is left untouched, and null is
            // returned.
            if (jarBytes != null) {
                // FileOutputStream truncates an existing file at this path.
                out = new FileOutputStream(saveTo);
                out.write(jarBytes);
                out.flush();
                savedTo = saveTo;
            }
        } catch (IOException e) {
            throw ExceptionUtil.toComponentArchiveException(e);
        }
        finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                throw ExceptionUtil.toComponentArchiveException(e);
            }
        }
        
        return savedTo;
    }

    @Override
    public synchronized void writeExternal(SerializationOutput out) throws IOException {
        out.writeIntVersion(VERSION);

        // A presence flag precedes the bytes so that null is restored as null rather than as an
        // empty array.
        if (jarBytes != null) {
            out.writeBoolean(true, "writeJarBytes");
            FileUtil.writeByteArray(out, jarBytes, "jarBytes");
        } else {
            out.writeBoolean(false, "writeJarBytes");
        }
    }

    @Override
    @SuppressWarnings("unused")
    public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        // read version
        int version = in.readIntVersion();

        switch (version) {
        case 1:
            if (in.readBoolean("writeJarBytes")) {
                jarBytes = FileUtil.readByteArray(in, "jarBytes");
            }
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }

    /**
     * Reads a ComponentArchive object from the serialization stream.
     * 
     * @param in
     *            the serialization stream
     * @return ComponentArchive
     * @throws IOException
     *             if an I/O error occurs
     * @throws ClassNotFoundException
     *             if the object could not be created
     */
    @SuppressWarnings("unused")
    public static ComponentArchive readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
        ComponentArchive test = null;
        in.startClass();
        String className = in.readClassName();
        try {
            // The stream picks the concrete type. The location is not restored and must be set
            // separately.
            test = (ComponentArchive) (Class.forName(className)).newInstance();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }

        test.readExternal(in);

        in.endClass();
        return test;
    }

    /**
     * Write content of this class.
     */
    public void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

}
