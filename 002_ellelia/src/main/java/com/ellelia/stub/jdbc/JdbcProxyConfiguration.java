/*
 * Holds the settings for one JDBC proxy group: its id, virtualization mode, log level, log
 * destination and log file path, defaulting to PASSTHROUGH, level 1 and STDOUT. writeOn and
 * readFrom wrap a class envelope (start marker, byte version, class name) around the body that
 * writeExternal writes and readExternal reads. That body carries its own version byte and the five
 * named fields. readExternal reads the fields in the same order writeExternal writes them. equals
 * and hashCode cover all five fields.
 */
package com.ellelia.stub.jdbc;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class JdbcProxyConfiguration {

    /**
     * Written twice per object, once in the envelope by writeOn and once in the body by
     * writeExternal; readers reject any other value with UnsupportedVersion.
     */
    private static final int VERSION = 1;

    private String groupId;
    /**
     * These defaults hold for the first two constructors; readExternal overwrites every field.
     */
    private JdbcVirtualizeMode mode = JdbcVirtualizeMode.PASSTHROUGH;
    private int logLevel = 1;
    private JdbcLogType logType = JdbcLogType.STDOUT;
    private String logFilePath;

    /**
     * readFrom creates an instance with this constructor and then fills it through readExternal.
     */
    public JdbcProxyConfiguration() {

    }

    public JdbcProxyConfiguration(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Arguments are stored as given, with no null checks.
     */
    public JdbcProxyConfiguration(String groupId, JdbcVirtualizeMode mode, int logLevel, JdbcLogType logType, String logFilePath) {
        this.groupId = groupId;
        this.mode = mode;
        this.logLevel = logLevel;
        this.logType = logType;
        this.logFilePath = logFilePath;
    }

    /**
     * @return the groupId
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * @param groupId the groupId to set
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * @return the mode
     */
    public JdbcVirtualizeMode getMode() {
        return mode;
    }

    /**
     * @param mode the mode to set
     */
    public void setMode(JdbcVirtualizeMode mode) {
        this.mode = mode;
    }

    /**
     * @return the logLevel
     */
    public int getLogLevel() {
        return logLevel;
    }

    /**
     * @param logLevel the logLevel to set
     */
    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * @return the logType
     */
    public JdbcLogType getLogType() {
        return logType;
    }

    /**
     * @param logType the logType to set
     */
    public void setLogType(JdbcLogType logType) {
        this.logType = logType;
    }

    /**
     * @return the logFilePath
     */
    public String getLogFilePath() {
        return logFilePath;
    }

    /**
     * @param logFilePath the logFilePath to set
     */
    public void setLogFilePath(String logFilePath) {
        this.logFilePath = logFilePath;
    }

    public static int getVersion() {
        return VERSION;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Covers the same five fields as equals, with each null field contributing 0; enum hash
        // codes are identity-based, so the result can differ between JVM runs.
        result = prime * result + ((groupId == null) ? 0 : groupId.hashCode());
        result = prime * result + ((logFilePath == null) ? 0 : logFilePath.hashCode());
        result = prime * result + logLevel;
        result = prime * result + ((logType == null) ? 0 : logType.hashCode());
        result = prime * result + ((mode == null) ? 0 : mode.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        JdbcProxyConfiguration other = (JdbcProxyConfiguration) obj;
        if (groupId == null) {
            if (other.groupId != null) {
                return false;
            }
        } else if (!groupId.equals(other.groupId)) {
            return false;
        }
        if (logFilePath == null) {
            if (other.logFilePath != null) {
                return false;
            }
        } else if (!logFilePath.equals(other.logFilePath)) {
            return false;
        }
        if (logLevel != other.logLevel) {
            return false;
        }
        // Enum constants are singletons, so reference comparison is enough.
        if (logType != other.logType) {
            return false;
        }
        if (mode != other.mode) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // mode and logType are dereferenced here, so toString throws NullPointerException if
        // either is null.
        builder.append("Mode: ").append(mode.name());
        builder.append(", GroupId: ").append(groupId);
        builder.append(", Log Level: ").append(logLevel);
        builder.append(", Log Type: ").append(logType.name());
        return builder.toString();
    }

    /**
     * Reads the envelope in the order writeOn writes it. The version must be 1, else
     * UnsupportedVersion, and the class name must exactly match this class's fully qualified name,
     * else IOException. The body is then read into a fresh default instance.
     */
    public static JdbcProxyConfiguration readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
        in.startClass();
        int v = in.readByteVersion();
        if (v != VERSION) {
            throw new UnsupportedVersion(v);
        }

        String className = in.readClassName();
        if (!JdbcProxyConfiguration.class.getName().equals(className)) {
            throw new IOException("Wrong class name: " + className);
        }
        JdbcProxyConfiguration config = new JdbcProxyConfiguration();
        config.readExternal(in);
        in.endClass();
        return config;
    }

    /**
     * Final so subclasses cannot change the envelope layout that readFrom expects; writeExternal
     * supplies the body.
     */
    public final void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeByteVersion(VERSION);
        out.writeClassName();

        writeExternal(out);

        out.endClass();
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        final int version = in.readByteVersion();
        // Equivalent to version != VERSION, so the default branch below is not reachable while
        // VERSION is 1.
        if ((version > VERSION) || (version < VERSION)) {
            throw new UnsupportedVersion(version);
        }
        switch (version) {
        case 1:
            this.groupId = in.readString("groupId");
            // Enum.valueOf throws IllegalArgumentException for a name that is not a constant and
            // NullPointerException if the read string is null.
            this.mode = JdbcVirtualizeMode.valueOf(in.readString("mode"));
            this.logLevel = in.readInt("logLevel");
            this.logType = JdbcLogType.valueOf(in.readString("logType"));
            this.logFilePath = in.readString("logFilePath");
            break;

        default:
            throw new UnsupportedVersion(version);
        }
    }

    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        out.writeString(this.groupId, "groupId");
        // A null mode or logType is written as a null string rather than dereferenced.
        out.writeString((this.mode == null) ? null : this.mode.name(), "mode");
        out.writeInt(this.logLevel, "logLevel");
        out.writeString((this.logType == null) ? null : this.logType.name(), "logType");
        out.writeString(this.logFilePath, "logFilePath");
    }
}
