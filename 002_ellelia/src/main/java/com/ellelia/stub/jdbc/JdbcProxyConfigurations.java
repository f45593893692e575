/*
 * Holds one JDBC proxy configuration per group id, pushes configurations to the JDBC proxy handler
 * when they are added, and saves or restores the whole set through the serialization streams.
 * Adding by group id reuses the stored entry or creates a new one, and both add paths then
 * publish. Removing drops only the map entry and publishes nothing. writeOn writes a version byte,
 * the class name, then a version-tagged list of configurations. readFrom reads them back in that
 * order, building the object through reflection before filling it. toXML runs writeOn into memory
 * and returns the result as a string.
 */
package com.ellelia.stub.jdbc;

import com.ellelia.stub.report.jdbc.JdbcProxyHandler;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationOutputContext;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.xml.XMLSerializationOutput;
import com.ellelia.xml.XMLSerializationOutputCreator;
import com.ellelia.xml.XMLUtil;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JdbcProxyConfigurations {

    private static final int VERSION = 1;

    /**
     * HashMap, so the order of group ids, of publishing and of the written list is unspecified.
     */
    private Map<String, JdbcProxyConfiguration> jdbcConfigurations = new HashMap<>();

    /**
     * Returns the map's live key view, so later adds and removes show through it.
     */
    public Set<String> getGroupIds() {
        return jdbcConfigurations.keySet();
    }

    public JdbcProxyConfiguration getJdbcProxyConfiguration(String groupId) {
        return jdbcConfigurations.get(groupId);
    }

    public void addJdbcProxyConfiguration(String groupId) {
        JdbcProxyConfiguration config;
        if (jdbcConfigurations.containsKey(groupId)) {
            config = jdbcConfigurations.get(groupId);
        } else {
            config = new JdbcProxyConfiguration(groupId);
            jdbcConfigurations.put(groupId, config);
        }

        publishConfiguration(config);
    }

    /**
     * If the group id is already stored, the stored entry is kept, but the passed config is still
     * the one published to the handler.
     */
    public void addJdbcProxyConfiguration(JdbcProxyConfiguration config) {
        if (!jdbcConfigurations.containsKey(config.getGroupId())) {
            jdbcConfigurations.put(config.getGroupId(), config);
        }
        publishConfiguration(config);
    }

    /**
     * The handler is not told about the removal.
     */
    public void removeJdbcProxyConfiguration(String groupId) {
        jdbcConfigurations.remove(groupId);
    }

    public Collection<JdbcProxyConfiguration> getJdbcConfigurations() {
        return jdbcConfigurations.values();
    }

    public void publishConfiguration(JdbcProxyConfiguration config) {
        JdbcProxyHandler.setJdbcProxyType(config);
    }

    public void publishAllConfigurations() {
        for (JdbcProxyConfiguration config : jdbcConfigurations.values()) {
            this.publishConfiguration(config);
        }
    }

    /**
     * Expects the layout written by writeOn: this version byte, the class name, then a second
     * version byte read by readExternal.
     */
    public static JdbcProxyConfigurations readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
        in.startClass();
        int tver = in.readByteVersion();
        if (tver != VERSION) {
            throw new UnsupportedVersion(tver);
        }

        String name = in.readClassName();
        JdbcProxyConfigurations jpc = null;
        try {
            @SuppressWarnings("unchecked")
            Class<JdbcProxyConfigurations> clazz = (Class<JdbcProxyConfigurations>) Class.forName(name);
            jpc = clazz.newInstance();
        } catch (InstantiationException e) {
            throw new IOException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }

        jpc.readExternal(in);
        in.endClass();
        return jpc;
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        final int version = in.readByteVersion();
        // Same as version != VERSION, so only version 1 reaches the switch.
        if ((version > VERSION) || (version < VERSION)) {
            throw new UnsupportedVersion(version);
        }
        switch (version) {
        case 1:
            // Entries are added to the existing map without clearing it, and nothing is published;
            // call publishAllConfigurations to push the loaded set.
            int size = in.startList("jdbcConfigurations");
            for (int i = 0; i < size; i++) {
                in.prepareForListItem();
                JdbcProxyConfiguration jpc = JdbcProxyConfiguration.readFrom(in);
                // A later item with the same group id replaces an earlier one.
                jdbcConfigurations.put(jpc.getGroupId(), jpc);
            }
            in.endList();
            break;

        default:
            throw new UnsupportedVersion(version);
        }
    }

    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        // The count goes first so the reader's startList knows how many items follow.
        out.startList("jdbcConfigurations", jdbcConfigurations.size());
        for (JdbcProxyConfiguration config : getJdbcConfigurations()) {
            out.prepareForListItem();
            config.writeOn(out);
        }
        out.endList();
    }

    public final void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeByteVersion(VERSION);
        out.writeClassName();

        writeExternal(out);

        out.endClass();
    }

    /**
     * synchronized stops concurrent toXML calls on one instance from overlapping; the map itself
     * is not guarded.
     */
    public synchronized String toXML() {
        SerializationOutput out = null;
        String productVersion = "0"; //$NON-NLS-1$
        String spVersion = "0"; //$NON-NLS-1$

        ByteArrayOutputStream os = new ByteArrayOutputStream();

        SerializationOutputContext soc = new SerializationOutputContext(productVersion, spVersion, new XMLSerializationOutputCreator(), "jdbcProxyConfigurations"); //$NON-NLS-1$

        try {
            out = new XMLSerializationOutput(os, soc);
            this.writeOn(out);
            out.flush();

            // The end tag for the root name given to the context is appended by hand before the
            // XML prolog is stripped.
            String xml = os.toString() + XMLUtil.closeElement("jdbcProxyConfigurations"); //$NON-NLS-1$

            return XMLUtil.stripXMLProlog(xml);
        } catch (IOException e) {
            ParasoftLogger.getLogger().error("Failed to serialize " + Util.debug(this), e); //$NON-NLS-1$
            // On failure the error is logged and an empty root element is returned instead of
            // null.
            return XMLUtil.createElement("jdbcProxyConfigurations", null); //$NON-NLS-1$
        }
    }
}
