/*
 * Holds one extension's configuration: descriptor metadata (name, description, implementation
 * class, optional converter class, editor form and a version with an optional updater class)
 * parsed from an XML document by readFrom, plus a sorted name-to-value map of user settings. The
 * settings, version, class names and name go to and from the application's serialization streams
 * through writeOn and the static readFrom, which delegate to writeExternal and readExternal, and
 * each writer's field order must match its reader's. When saved data is reloaded, initialize runs
 * the descriptor's version updater on the saved configuration, copies its values, and trims them
 * to the keys the editor form declares. Equality, hashing and ordering use only the implementation
 * class name.
 */
package com.ellelia.extension;

import com.ellelia.api.IVersionUpdater;
import com.ellelia.api.ScriptingContext;
import com.ellelia.api.VersionUpdateException;
import com.ellelia.api.internal.IInternalCustomConfiguration;
import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.preferences.ClassInstanceManager;
import com.ellelia.scripting.CustomEditorModel;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchVariableResolver;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.ExceptionUtil;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationUtil;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.xml.XMLUtil;
import com.ellelia.xtest.common.text.UString;

import java.io.IOException;
import java.text.ParseException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class for all custom configurations
 */
public abstract class AbstractCustomConfiguration implements RelocatableBranch, Comparable<AbstractCustomConfiguration>, IInternalCustomConfiguration {

    /**
     * Class names that older saved data may carry; getCustomConfig maps each one to the matching
     * name among the three constants below before instantiating.
     */
    private static final String NL_CUSTOM_TRANSPORT_CONFIGURATION_OLD = "com.ellelia.api.transport.CustomTransportConfiguration";
    private static final String
            NL_CUSTOM_TRAFFIC_PROVIDER_CONFIGURATION_OLD =
            "com.ellelia.api.traffic.CustomTrafficProviderConfiguration";
    private static final String
            NL_CUSTOM_MESSAGE_LISTENER_CONFIGURATION_OLD =
            "com.ellelia.api.responder.CustomMessageListenerConfiguration";

    private static final String
            NL_CUSTOM_TRANSPORT_CONFIGURATION_NEW =
            "com.ellelia.extension.CustomTransportConfigurationImpl";
    private static final String
            NL_CUSTOM_TRAFFIC_PROVIDER_CONFIGURATION_NEW =
            "com.ellelia.extension.CustomTrafficProviderConfiguration";
    private static final String
            NL_CUSTOM_MESSAGE_LISTENER_CONFIGURATION_NEW =
            "com.ellelia.extension.CustomMessageListenerConfiguration";

    /**
     * Stream field name for the implementation class name, which writeOn writes ahead of the
     * object's own fields.
     */
    private static final String NL_CUSTOM_CLASS_NAME = "ConfigClassName";

    /**
     * Format version: writeOn writes VERSION - 1 as the outer version, writeExternal writes
     * VERSION as the inner version, and each reader rejects anything newer than what its writer
     * produces.
     */
    private static final int VERSION = 3;

    private static final String NL_VALUE = "value";
    private static final String NL_NAME = "name";
    private static final String NL_FORM = "form";
    private static final String NL_CLASS = "class";
    private static final String NL_CONVERTER = "messageConverterClass";
    private static final String NL_DESCRIPTION = "description";

    private String className;
    private String converterClassName = null;
    private String name;

    /**
     * Settings keyed by name, kept sorted by the TreeMap; initialize replaces it with a map
     * holding only the editor's keys, and setValues can install a caller's map as is.
     */
    protected Map<String/* name */, String/* value */> values = new TreeMap<String, String>();

    /**
     * Version of the stored settings; it is the first field of version 3 data and is reset to the
     * descriptor's version by readSpecificVersion and by initialize.
     */
    private int configVersion;

    /**
     * The transient fields come from the descriptor or the runtime and are not part of
     * writeExternal's output.
     */
    private transient String description;
    private transient SpecificVersion specificVersion;
    private transient CustomEditorModel editorConfig = new CustomEditorModel(this);
    private transient Branch parentBranch;

    public AbstractCustomConfiguration() {
        // Until readFrom parses a descriptor, the version is 0 and the updater is empty, so
        // updateConfigurationData runs no updater.
        specificVersion = new SpecificVersion(0, "");
    }

    public void setParentBranch(Branch parentBranch) {
        this.parentBranch = parentBranch;
    }

    public Branch getParentBranch() {
        return parentBranch;
    }

    public List<ApplyableConfiguration> getApplyableConfigurations() {
        // The returned list is a new one owned by the caller.
        List<ApplyableConfiguration> ret = new LinkedList<ApplyableConfiguration>();
        ret.addAll(editorConfig.getApplyableConfigurations());
        return ret;
    }

    public Set<String> getKeys() {
        return editorConfig.getKeys();
    }

    /**
     * Parses the descriptor's root element; getElementsByTagName searches all descendants, not
     * only direct children, so a matching element nested anywhere is found. The subclass hook runs
     * last, after the version has been read.
     */
    public void readFrom(Document doc, ClassLoader classloader) throws ExtensionParsingException {

        Element extension = doc.getDocumentElement(); // <extension>

        this.name = extension.getAttribute(NL_NAME);
        // A missing name attribute reads as an empty string, so the name falls back to a localized
        // placeholder and is never null after parsing.
        if (UString.isEmptyString(name)) {
            name = ExtensionConstants.get("untitled.extension");
        }

        ExtensionLocalization localization = new ExtensionLocalization(classloader);

        String descriptionKey = extension.getAttribute(NL_DESCRIPTION);
        description = localization.get(descriptionKey);

        NodeList classes = extension.getElementsByTagName(NL_CLASS); // <class>
        // Exactly one class element is required; zero or several abort parsing with an exception
        // naming the subclass's extension interface.
        if (classes.getLength() == 1) {
            Node clazz = classes.item(0);
            this.className = clazz.getTextContent();
        }
        else {
            throw new ExtensionParsingException(ExtensionConstants.get("class.element.expected", getExtensionInterfaceName()));
        }

        NodeList converters = extension.getElementsByTagName(NL_CONVERTER);
        // Optional: only the first converter element is used, and a match that is not an element
        // leaves the converter unset.
        if (converters.getLength() > 0) {
            Node converter = converters.item(0);
            if (converter instanceof Element) {
                this.converterClassName = converter.getTextContent();
            }
        }

        NodeList forms = extension.getElementsByTagName(NL_FORM); // <form>
        // Only the first form is read, with labels localized through the descriptor's class
        // loader; if the first match is not an element it is logged and no form is read.
        if (forms.getLength() > 0) {
            Node form = forms.item(0);
            if (form instanceof Element) {
                editorConfig.readFrom((Element) form, localization);
            }
            else {
                Logger.getLogger().error(
                        "Element.getElementsByTagName() for the element " + extension.getNodeName()
                                + " returned a node that is not an element: " + form);
            }
        }

        readSpecificVersion(extension);
        readExtensionSpecificFields(extension);

    }

    /**
     * No-op hook for subclasses to read their own elements; an override may throw to reject the
     * descriptor.
     */
    protected void readExtensionSpecificFields(Element extension) throws ExtensionParsingException {}

    /**
     * Returns an optional child element with a specified name. If more than one
     * is found, only the first element is returned and a warning message is
     * sent to a log.
     *
     * @param elementName   the name of a child element
     * @param parentElement a parent of a child element
     * @param isOptional    a flag indicating that it's possible that a child element
     *                      doesn't exist.
     */
    protected Element getElement(String elementName, Element parentElement, boolean isOptional)
            throws ExtensionParsingException {
        // Example: two matching children log a warning and the first is returned; none with
        // isOptional false throws; none with isOptional true, or a first match that is not an
        // element, returns null.
        NodeList nodeList = parentElement.getElementsByTagName(elementName);
        int len = nodeList.getLength();
        if (len > 0) {
            if (len > 1) {
                Logger.getLogger().warn(
                        new StringBuilder("The ").append(parentElement).append(" element should contain only one ")
                                .append(elementName).append(" element").toString());
            }
            Node node = nodeList.item(0);
            if (node instanceof Element) {
                return (Element) node;
            }
            else {
                Logger.getLogger().warn(
                        "Element.getElementsByTagName() for the element " + parentElement.getNodeName()
                                + " returned a node that is not an element: " + node);
            }
        }
        else {
            if (!isOptional) {
                throw new ExtensionParsingException(ExtensionConstants.get("required.element", elementName));
            }
        }

        return null;
    }

    /**
     * Returns a value of an attribute with a specified name from a specified
     * element.
     *
     * @param attributeName an attribute name
     * @param element       an element
     * @param isOptional    a flag indicating that it's possible that an attribute
     *                      value is empty
     * @return an attribute value.
     * @throws ExtensionParsingException if an attribute value is empty and is required.
     */
    public String getAttributeValue(String attributeName, Element element, boolean isOptional)
            throws ExtensionParsingException {
        // The DOM returns an empty string for an absent attribute, so an optional missing
        // attribute comes back empty, not null.
        String attributeValue = element.getAttribute(attributeName);
        if (!StringUtil.hasContent(attributeValue)) {
            if (!isOptional) {
                throw new ExtensionParsingException(ExtensionConstants.get("empty.attribute", attributeName,
                        element.getNodeName()));
            }
        }

        return attributeValue;
    }

    /**
     * Returns an element text content. An exception is thrown if the text
     * content is empty.
     *
     * @param element an element
     * @return an element text
     * @throws ExtensionParsingException if an element text is empty.
     */
    protected String getText(Element element) throws ExtensionParsingException {
        String textContent = XMLUtil.getText(element);
        if (!StringUtil.hasContent(textContent)) {
            throw new ExtensionParsingException(ExtensionConstants.get("empty.element", element.getNodeName()));
        }

        return textContent;
    }

    /**
     * Reads the optional version element; without it the version is 0 with no updater. Example:
     * id="4" gives version 4, while id="abc" stores version 0 and then throws.
     */
    private void readSpecificVersion(Element parentElement) throws ExtensionParsingException {
        int versionInt = 0;
        String versionUpdater = null;

        NumberFormatException exception = null;

        final Element version = getElement(SpecificVersion.NL_VERSION, parentElement, true);

        if (version != null) {

            versionUpdater = getAttributeValue(SpecificVersion.NL_UPDATER_CLASS, version, true);

            final String versionStr = getAttributeValue(SpecificVersion.NL_ID, version, true);

            if (StringUtil.hasContent(versionStr)) {
                try {
                    versionInt = Integer.parseInt(versionStr);
                }
                catch (NumberFormatException e) {
                    exception = e;
                }
            }
        }
        // Both the specific version and configVersion are set before the invalid-id exception is
        // raised, so a failed parse still leaves version 0 in place.
        specificVersion = new SpecificVersion(versionInt, versionUpdater);
        setVersion(specificVersion.getVersion());

        if (exception != null) {
            throw new ExtensionParsingException(ExtensionConstants.get("invalid.version"));
        }

    }

    /**
     * Holds the descriptor's version number and the class name of its updater; the values never
     * change after construction.
     */
    private class SpecificVersion {

        private static final String NL_VERSION = "version";
        private static final String NL_ID = "id";
        private static final String NL_UPDATER_CLASS = "updaterClass";

        private int _version;
        private String _versionUpdater;

        public SpecificVersion(int version, String versionUpdater_) {
            _version = version;
            _versionUpdater = versionUpdater_;
        }

        public int getVersion() {
            return _version;
        }

        public String getVersionUpdater() {
            return _versionUpdater;
        }
    }

    public int getSpecificVersion() {
        return specificVersion.getVersion();
    }

    public String getSpecificVersionUpdater() {
        return specificVersion.getVersionUpdater();
    }

    /**
     * Returns the live map, so changes the caller makes alter this configuration.
     */
    public Map<String/* name */, String/* value */> getValues() {
        return values;
    }

    /**
     * A null argument installs a new empty map; otherwise the given map itself is used, so later
     * changes through either reference are shared.
     */
    public void setValues(Map<String/* name */, String/* value */> configurationValues) {
        if (configurationValues == null) {
            this.values = new TreeMap<String, String>();
        }
        else {
            this.values = configurationValues;
        }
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

    public final int getVersion() {
        return configVersion;
    }

    protected final void setVersion(int version) {
        this.configVersion = version;
    }

    /**
     * Returns the stored value, resolving variable references against the batch context and parent
     * branch only when ctx is a BatchContext. If resolution throws ParseException, the unresolved
     * value is returned; a missing key passes null to the resolver.
     */
    public String get(String key, ScriptingContext ctx) {
        String value = values.get(key);
        if (ctx instanceof BatchContext) {
            BatchContext bc = (BatchContext) ctx;
            try {
                value = VariableResolverUtil.resolve(value, new BatchVariableResolver(bc), getParentBranch());
            }
            catch (ParseException e) {
                // ignore
            }
        }
        return value;
    }

    /**
     * Order matters: the updater and value copy must run first, because trimming copies from the
     * current values and would otherwise see the old map.
     */
    public void initialize(IInternalCustomConfiguration saved) {
        updateConfigurationData(saved);
        initializeEditorConfig();
    }

    /**
     * Rebuilds the map with exactly the editor form's keys. Example: saved values {a, b} with form
     * keys {b, c} give {b = saved b, c = null}, and a is dropped.
     */
    private void initializeEditorConfig() {
        Map<String/* name */, String/* value */> newValues = new TreeMap<String, String>();
        Set<String> avaliableNewKeys = this.getKeys();
        for (String key : avaliableNewKeys) {
            newValues.put(key, values.get(key));
        }

        this.values = newValues;
        this.editorConfig.initialize();
    }

    /**
     * Runs the descriptor's updater, when one is named and can be instantiated, on the saved
     * configuration with its stored version. Any failure is logged and shown to the user, but
     * loading continues: the saved values are still copied and the version is set to the
     * descriptor's version.
     */
    private void updateConfigurationData(final IInternalCustomConfiguration saved) {
        String updaterClass = getSpecificVersionUpdater();

        if (StringUtil.hasContent(updaterClass)) {
            IVersionUpdater updater = ClassInstanceManager.getManager().getInstance(updaterClass, IVersionUpdater.class);
            if (updater != null) {
                String error = null;
                try {
                    updater.updateVersion(saved.getVersion(), saved);
                }
                catch (VersionUpdateException vue) {
                    Logger.getLogger().warn(vue);
                    error = vue.getLocalizedMessage();
                }
                catch (Throwable t) {
                    Logger.getLogger().warn(t);
                    error = ExceptionUtil.getRootMessage(t);
                }
                if (error != null) {
                    AppLogger.showMessage(ExtensionConstants.get("failed.to.update.version", updaterClass, error));
                }
            }
        }
        setValues(saved.getValues());
        setVersion(getSpecificVersion());
    }

    /**
     * Name of the extension interface, used in parsing error messages.
     */
    protected abstract String getExtensionInterfaceName();

    /**
     * Ready only when both the implementation class name and the name have content;
     * CustomConfigurationProvider drops configurations that are not ready.
     */
    public boolean isReady() {
        if (StringUtil.hasContent(this.className) && StringUtil.hasContent(name)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Falls back to a localized placeholder when no name has been set; getDescription does the
     * same for the description.
     */
    public String getName() {
        if (name == null) {
            return ExtensionConstants.get("unsupported.extension");
        }
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        if (description == null) {
            return ExtensionConstants.get("unsupported.extension.details");
        }
        return description;
    }

    public String getClassName() {
        return className;
    }

    public void setClassNameJUnit(String className) {
        this.className = className;
    }

    public String getConverterClassName() {
        return converterClassName;
    }

    protected void setConverterClassName(String name) {
        this.converterClassName = name;
    }

    /**
     * Identity is the implementation class name only, so configurations with the same class but
     * different names or values are equal; hashCode and compareTo use the same key.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AbstractCustomConfiguration) {
            AbstractCustomConfiguration other = (AbstractCustomConfiguration) obj;

            return StringUtil.equals(this.className, other.className);
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (this.className == null) {
            return 0;
        }
        return this.className.hashCode();
    }

    public int compareTo(AbstractCustomConfiguration other) {
        return StringUtil.compareTo(this.className, other.className, false);
    }

    /**
     * Reads the object.
     */
    public static AbstractCustomConfiguration readFrom(SerializationInput in, Branch parent) throws IOException,
            ClassNotFoundException {

        // Reads in the order writeOn writes: outer version, config class name, implementation
        // class name, then the object's own fields. Any outer version above 2 (VERSION - 1) is
        // rejected.
        in.startClass();
        int tver = in.readIntVersion();
        if (tver > VERSION - 1) {
            throw new UnsupportedVersion(tver);
        }

        AbstractCustomConfiguration config;
        try {
            config = getCustomConfig(in);
        }
        catch (InstantiationException e) {
            // Reflection failures surface as IOException carrying only the original message.
            throw new IOException(e.getMessage());
        }
        catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }

        config.setParentBranch(parent);
        config.readExternal(in);
        in.endClass();
        return config;
    }

    private static AbstractCustomConfiguration getCustomConfig(SerializationInput in)
            throws InstantiationException, ClassNotFoundException, IOException, IllegalAccessException {
        // Older class names are rewritten to current ones; for example the old traffic provider
        // name becomes com.ellelia.extension.CustomTrafficProviderConfiguration.
        String configClassName = in.readClassName();
        if (configClassName.equals(NL_CUSTOM_TRAFFIC_PROVIDER_CONFIGURATION_OLD)) {
            configClassName = NL_CUSTOM_TRAFFIC_PROVIDER_CONFIGURATION_NEW;
        }
        else if (configClassName.equals(NL_CUSTOM_MESSAGE_LISTENER_CONFIGURATION_OLD)) {
            configClassName = NL_CUSTOM_MESSAGE_LISTENER_CONFIGURATION_NEW;
        }
        else if (configClassName.equals(NL_CUSTOM_TRANSPORT_CONFIGURATION_OLD)) {
            configClassName = NL_CUSTOM_TRANSPORT_CONFIGURATION_NEW;
        }
        AbstractCustomConfiguration config = null;
        // Prefers an instance freshly parsed from an installed descriptor whose implementation
        // class matches the stored one, so that descriptor's name, description and form are kept
        // and readExternal adds the saved fields. Only when none matches is the stored config
        // class created reflectively, without descriptor data. The search re-parses every
        // descriptor on each call.
        Iterator<AbstractCustomConfiguration>
                it =
                CustomConfigurationProvider.getAllExtensionConfigurations().iterator();
        // Must be read after the config class name to follow writeOn's order.
        String name = in.readUTF(NL_CUSTOM_CLASS_NAME);
        while (it.hasNext() && config == null) {
            AbstractCustomConfiguration c = it.next();
            if (c.getClassName().equals(name)) {
                config = c;
            }
        }
        return config != null ? config : (AbstractCustomConfiguration)
                Class.forName(configClassName).newInstance();
    }

    /**
     * Writes the object.
     */
    public final void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        // The outer version is VERSION - 1, that is 2, separate from the inner byte version 3
        // written by writeExternal.
        out.writeIntVersion(VERSION - 1);
        out.writeClassName();
        out.startBufferingWrites();
        out.writeUTF(className, NL_CUSTOM_CLASS_NAME);
        out.stopBufferingWrites();
        writeExternal(out);
        out.endClass();
    }

    /**
     * Reads the contextual information from the stream.
     */
    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        // Accepts inner versions 1 to 3. The cases fall through: version 3 reads configVersion and
        // the converter name, version 2 reads only the converter name, and version 1 reads
        // neither, leaving those fields as they were.
        int version = in.readByteVersion();
        if (version > VERSION || version < 1) {
            throw new UnsupportedVersion(version);
        }
        switch (version) {
            case 3:
                configVersion = in.readInt("configVersion");
            case 2:
                converterClassName = in.readUTF("converterClassName", true, (String) null);
            case 1:
                break;
        }
        className = in.readUTF("className");
        String savedName = in.readUTF(NL_NAME);
        // A name already set from the descriptor wins; the saved name is used only when the
        // current name is empty.
        if (!StringUtil.hasContent(this.name)) {
            this.name = savedName;
        }
        // Saved entries are read into the existing map rather than a new one.
        SerializationUtil.readUTFStringStringMap(in, "extensionConfigurationData", NL_NAME, NL_VALUE, values);
    }

    /**
     * Writes the contextual information to the stream.
     */
    protected void writeExternal(SerializationOutput out) throws IOException {
        // Always writes the version 3 layout in the order readExternal expects.
        out.writeByteVersion(VERSION);
        out.writeInt(configVersion, "configVersion");
        out.writeUTF(converterClassName, "converterClassName", (String) null);
        // The editor model is stored before the value map is written, so the written map reflects
        // the model's state at this point.
        editorConfig.store();
        out.writeUTF(className, "className");
        out.writeUTF(name, NL_NAME);
        SerializationUtil.writeUTFStringStringMap(out, values, "extensionConfigurationData", NL_NAME, NL_VALUE);
    }
}
