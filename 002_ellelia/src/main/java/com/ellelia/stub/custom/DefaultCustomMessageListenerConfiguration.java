package com.ellelia.stub.custom;

import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The saved configuration of a custom message listener, as read from a stub deployment: the
 * listener class, its name, the version of the extension that saved it, and its values.
 */
public class DefaultCustomMessageListenerConfiguration
    implements ICustomTransportMessageListenerConfiguration
{
    private String className;
    private String converterClassName;
    private String name;
    private int version;
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setConverterClassName(String converterClassName) {
        this.converterClassName = converterClassName;
    }

    public String getConverterClassName() {
        return converterClassName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public Map<String, String> getValues() {
        return values;
    }

    public String getString(String key) {
        return values.get(key);
    }

    public void setString(String key, String value) {
        values.put(key, value);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public Set<String> getKeys() {
        return values.keySet();
    }

    public String get(String key) {
        return values.get(key);
    }

    /**
     * Ready when the listener class and name are known.
     */
    public boolean isReady() {
        return StringUtil.hasContent(className) && StringUtil.hasContent(name);
    }

    /**
     * Takes over the class, name, version and values of <code>selected</code>.
     */
    public void initialize(ICustomTransportMessageListenerConfiguration selected) {
        if (selected == null || selected == this) {
            return;
        }
        className = selected.getClassName();
        converterClassName = selected.getConverterClassName();
        name = selected.getName();
        version = selected.getVersion();
        values.clear();
        values.putAll(selected.getValues());
    }

    /**
     * Saved data has no editor, so there are no sections.
     */
    public Map<String, Map<String, String>> getSections() {
        return Collections.emptyMap();
    }

    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append("<listener "); //$NON-NLS-1$
        sb.append(attribute("className", className)).append(' '); //$NON-NLS-1$
        sb.append(attribute("name", name)).append(' '); //$NON-NLS-1$
        sb.append(attribute("version", String.valueOf(version))); //$NON-NLS-1$
        sb.append('>');
        for (Map.Entry<String, String> entry : values.entrySet()) {
            sb.append("<field "); //$NON-NLS-1$
            sb.append(attribute("id", entry.getKey())).append(' '); //$NON-NLS-1$
            sb.append(attribute("value", entry.getValue())); //$NON-NLS-1$
            sb.append("/>"); //$NON-NLS-1$
        }
        sb.append("</listener>"); //$NON-NLS-1$
        return sb.toString();
    }

    private static String attribute(String attribute, String value) {
        return attribute + "=\"" + (value != null ? XMLUtil.toAttributeXML(value, true) : "") + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
