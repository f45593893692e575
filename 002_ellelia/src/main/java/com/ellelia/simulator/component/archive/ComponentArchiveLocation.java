package com.ellelia.simulator.component.archive;

import com.ellelia.file.FileUtil;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class holds on to the path of a component archive jar file, either
 * absolute or relative to the base location.
 */
public class ComponentArchiveLocation implements ParasoftExternalizable {

    /**
     * The version 3 layout matches version 1. Version 2 adds an isBuiltIn flag after the version
     * marker, which is read and ignored.
     */
    private static final int VERSION = 3;

    protected Branch parent;

    /**
     * When true, jarFilePath holds a path relative to the base location of the parent branch.
     */
    protected boolean isRelativeFilePath = false;

    protected String jarFilePath;

    /** Default constructor */
    public ComponentArchiveLocation() {
        this(null);
    }

    /**
     * Constructor
     * 
     * @param parent
     *            This object's parent branch
     */
    public ComponentArchiveLocation(Branch parent) {
        this.parent = parent;
    }

    /**
     * Sets the parent branch
     * 
     * @param parent
     *            the parent branch
     */
    public void setParentBranch(Branch parent) {
        this.parent = parent;
    }

    /**
     * Gets the parent branch
     * 
     * @return The parent branch of this object
     */
    public Branch getParentBranch() {
        return parent;
    }

    /**
     * Set the jar file path using a java.io.File
     * 
     * @param jarFile
     *            java.io.File pointing to the jar
     */
    public void setJarFilePath(File jarFile) {
        // The stored form follows the current mode. Set the mode first, or call
        // setIsRelativeFilePath afterwards to convert the stored path.
        if (isRelativeFilePath) {
            jarFilePath = convertToRelative(jarFile.getAbsolutePath());
        } else {
            jarFilePath = jarFile.getAbsolutePath();
        }
    }

    /**
     * Get the path to the jar file
     * 
     * @return the path to the jar file, relative if {@link #getIsRelativeFilePath()} is true
     */
    public String getJarFilePath() {
        return jarFilePath;
    }

    public boolean getIsRelativeFilePath() {
        return isRelativeFilePath;
    }

    /**
     * Switching modes converts an existing path in place, so it keeps naming the same file.
     */
    public void setIsRelativeFilePath(boolean isRelativeFilePath) {
        this.isRelativeFilePath = isRelativeFilePath;
        if (jarFilePath != null) {
            if (isRelativeFilePath) {
                jarFilePath = convertToRelative(jarFilePath);
            } else {
                jarFilePath = convertToAbsolute(jarFilePath);
            }
        }
    }

    /**
     * Convert an absolute file path to a path which is relative to the base
     * location. If we are unable to convert, return the original path.
     */
    public String convertToRelative(String absPath) {
        String relPath = absPath;
        // Needs a parent from which a base location can be found. The base URL comes from getURL,
        // otherwise from parsing the identifier as a URL.
        BaseLocation base = BranchUtil.getBaseLocation(parent);
        URL url = base.getURL();
        if (url == null) {
            try {
                url = new URL(base.getIdentifier());
            } catch (MalformedURLException e) {
                // A malformed identifier is logged, and the path is then returned unchanged.
                AppLogger.logException(e);
            }
        }
        if (url != null) {
            // Only the file part of the URL is used as the base directory.
            relPath = FileUtil.resolveFileName(true, new File(url.getFile()), new File(absPath));
        }
        return relPath;
    }

    /**
     * Convert a relative file path to an absolute path based on the base
     * location. If we are unable to convert, return the original path.
     */
    public String convertToAbsolute(String relPath) {
        File pathTest = new File(relPath);
        // Only convert Relative->Absolute when relPath is truly relative
        if (!pathTest.isAbsolute()) {
            BaseLocation base = BranchUtil.getBaseLocation(parent);
            URL url = base.getURL();
            if (url == null) {
                try {
                    url = new URL(base.getIdentifier());
                } catch (MalformedURLException e) {
                    AppLogger.logException(e);
                }
            }
            // Without a usable base URL, the relative path is returned as it is.
            if (url != null) {
                return FileUtil.resolveFileName(false, new File(url.getFile()), new File(relPath));
            }
        }
        return relPath;
    }

    public InputStream getArchiveInputStream() throws ComponentArchiveException {
        InputStream in = null;
        if (jarFilePath != null) {
            try {
                File jarFile = null;
                // Relative paths are resolved against the base location each time a stream is
                // opened.
                if (isRelativeFilePath) {
                    jarFile = new File(convertToAbsolute(jarFilePath));
                } else {
                    jarFile = new File(jarFilePath);
                }
                in = new FileInputStream(jarFile);
            } catch (IOException e) {
                throw new ComponentArchiveException(e);
            }
        } else {
            // Returns null when no path is set, so callers must check for it.
            AppLogger.firewall("Unexpected jar file path!");
        }
        return in;
    }

    /**
     * Set the configuration that owns this object.
     * 
     * @param config
     *            The configuration object
     */
    public void setConfiguration(SimulatorConfiguration config) {
    }

    /**
     * @see com.ellelia.util.ParasoftExternalizable#writeExternal(com.ellelia.util.SerializationOutput)
     */
    @Override
    public synchronized void writeExternal(SerializationOutput out) throws IOException {
        out.writeIntVersion(VERSION);

        // isRelativeFilePath is written only together with a path. Without a path, only the false
        // flag is stored.
        if (jarFilePath != null) {
            out.writeBoolean(true, "writeJarFilePath");
            out.writeBoolean(isRelativeFilePath, "isRelativeFilePath");
            out.writeUTF(jarFilePath, "jarFilePath");
        } else {
            out.writeBoolean(false, "writeJarFilePath");
        }
    }

    /**
     * @see com.ellelia.util.ParasoftExternalizable#readExternal(com.ellelia.util.SerializationInput)
     */
    @Override
    @SuppressWarnings("unused")
    public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        // read version
        int version = in.readIntVersion();
        // Newer versions are rejected. Versions below 1 fall to default and read nothing.
        if (version > VERSION) {
            throw new UnsupportedVersion(version);
        }
        switch (version) {
        case 3:
            // fall through
        case 2:
            if (version == 2) {
                // Only version 2 streams carry this flag. It is consumed to keep the stream
                // aligned, and isBuiltIn still returns false.
                in.readBoolean("isBuiltIn");
            }
            // fall through
        case 1:
            if (in.readBoolean("writeJarFilePath")) {
                isRelativeFilePath = in.readBoolean("isRelativeFilePath");
                jarFilePath = in.readUTF("jarFilePath");
            }
            break;
        default:
            break;
        }
    }

    /**
     * Reads a ComponentArchiveLocation object from the serialization stream.
     * 
     * @param in
     *            the serialization stream
     * @param parent
     *            the parent branch of this object
     * @return ComponentArchiveLocation
     * @throws IOException
     *             if an I/O error occurs
     * @throws ClassNotFoundException
     *             if the object could not be created
     */
    @SuppressWarnings("unused")
    public static ComponentArchiveLocation readFrom(SerializationInput in, Branch parent) throws IOException,
            ClassNotFoundException {
        ComponentArchiveLocation loc = null;
        in.startClass();
        String className = in.readClassName();
        try {
            loc = (ComponentArchiveLocation) (Class.forName(className)).newInstance();
            // The parent comes from the caller, not from the stream.
            loc.setParentBranch(parent);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }

        loc.readExternal(in);

        in.endClass();
        return loc;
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

    /**
     * Is this object built in?
     * 
     * @return Always false in this class
     */
    public boolean isBuiltIn() {
        return false;
    }

    /**
     * @return the path to the component jar file
     */
    @Override
    public String toString() {
        // A null path is shown as an empty string.
        return jarFilePath != null ? jarFilePath : "";
    }
}
