/*
 * Discovers extension descriptors: every resource with the descriptor file name visible to the
 * provider's class loader is parsed as XML, its type attribute is mapped to a configuration type,
 * and the requested configuration class is instantiated and filled from the descriptor when it
 * fits that type. Results are collected per class, skipping duplicates by implementation class
 * name and configurations that are not ready. Each lookup re-reads and re-parses all descriptors
 * and returns new instances; nothing is cached. The class loader for lookups comes from a static
 * provider that setProvider can replace.
 */
package com.ellelia.extension;

import com.ellelia.api.Application;
import com.ellelia.api.ICustomConfiguration;
import com.ellelia.api.message.ICustomXMLConverterConfiguration;
import com.ellelia.api.tool.ICustomToolConfiguration;
import com.ellelia.api.transport.ICustomTransportConfiguration;
import com.ellelia.extension.message.CustomMessageFormatConfiguration;
import com.ellelia.extension.tool.CustomToolConfiguration;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.SystemPropertiesPreferenceProvider;
import com.ellelia.stub.custom.ICustomTransportMessageListenerConfiguration;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class CustomConfigurationProvider {

    /**
     * Resource name searched on the class loader; each match is one extension descriptor.
     */
    private static final String NL_PARASOFT_EXTENSION_XML = "parasoft-extension.xml";

    /**
     * Accepted values of the descriptor's type attribute, compared by getType without regard to
     * case.
     */
    protected static final String NL_TYPE_TRANSPORT = "transport";

    protected static final String NL_TYPE_TRAFFIC_PROVIDER = "trafficProvider";

    protected static final String NL_TYPE_MESSAGE_LISTENER = "messageListener";

    protected static final String NL_TYPE_MESSAGE_FORMAT = "messageFormat";

    protected static final String NL_TYPE_TOOL = "tool";

    private static final String NL_TYPE = "type";

    /**
     * Shared by all lookups; its class loader decides which descriptors and resources are visible.
     */
    private static SystemPropertiesPreferenceProvider
            _provider =
            AppPreferenceProvider.getSystemPropertiesPreferenceProvider();

    /**
     * Parses extension descriptors and returns the ready configurations of the given class.
     */
    public static <T extends AbstractCustomConfiguration> List<T> getExtensionConfigurations(Class<T> theClass) {
        // A parse error in one descriptor is shown to the user and the loop moves on, so one bad
        // descriptor does not hide the others.
        List<T> list = new ArrayList<T>();

        Enumeration<URL> descriptors = getResources(NL_PARASOFT_EXTENSION_XML);

        // getResources returns null when the lookup fails with IOException, which is treated like
        // having no extensions.
        if (descriptors == null) {
            // there are no extensions
            return list;
        }

        while (descriptors.hasMoreElements()) {
            URL url = descriptors.nextElement();
            Logger.getLogger().debug("Found extension: " + url);
            try {
                // A null result means the descriptor declares a type the requested class does not
                // fit.
                T config = readConfig(url, theClass);
                if (config != null) {
                    // contains uses equals, which compares implementation class names, so a later
                    // descriptor for the same class is skipped and the first found wins.
                    if (list.contains(config)) {
                        Logger.getLogger().warn(
                                "Extension " + config.getName() + " at " + url + " has already been loaded");
                    }
                    else {
                        if (!config.isReady()) {
                            Logger.getLogger().warn(
                                    "Extension " + config.getName() + " at " + url + " loaded but not ready");
                        }
                        else {
                            Logger.getLogger()
                                    .debug("Extension " + config.getName() + " configured successfully from " + url);
                            list.add(config);
                        }
                    }
                }
                else {
                    // ignore -- encountered an extension for a different component
                }
            }
            catch (ExtensionParsingException e) {
                String message = ExtensionConstants.get("error.occurred.reading", url.toString());
                String detailedMessage = e.getMessage();
                Application.showMessage(message + ": " + "\r\n" + detailedMessage);
            }
        }

        return list;
    }

    /**
     * Parses all descriptors five times, once per configuration class, and concatenates the
     * results in the order transport, traffic provider, message listener, message format, tool.
     */
    public static List<AbstractCustomConfiguration> getAllExtensionConfigurations() {
        List<AbstractCustomConfiguration> configs = new ArrayList<AbstractCustomConfiguration>();
        configs.addAll(getExtensionConfigurations(CustomTransportConfigurationImpl.class));
        configs.addAll(getExtensionConfigurations(CustomTrafficProviderConfiguration.class));
        configs.addAll(getExtensionConfigurations(CustomMessageListenerConfiguration.class));
        configs.addAll(getExtensionConfigurations(CustomMessageFormatConfiguration.class));
        configs.addAll(getExtensionConfigurations(CustomToolConfiguration.class));
        return configs;
    }

    /**
     * Linear search over freshly parsed message format configurations; returns null when no id
     * matches.
     */
    public static CustomMessageFormatConfiguration getMessageFormatConfiguration(int configId) {
        for (CustomMessageFormatConfiguration config : getExtensionConfigurations(CustomMessageFormatConfiguration.class)) {
            if (config.getId() == configId) {
                return config;
            }
        }

        return null;
    }

    /**
     * Returns null rather than throwing when the type does not fit. Example: type="tool" maps to
     * ICustomToolConfiguration, so a requested class that does not implement it gives null. The
     * instance comes from the no-arg constructor, and any failure there, errors included, is
     * wrapped in ExtensionParsingException.
     */
    public static <T extends AbstractCustomConfiguration> T readConfig(URL url, Class<T> theClass)
            throws ExtensionParsingException {

        T config = null;
        Document doc = getDocument(url);
        Class<? extends ICustomConfiguration> extensionType = getType(doc);

        if (extensionType.isAssignableFrom(theClass))
        {
            try {
                config = theClass.newInstance();
            }
            catch (Throwable t) {
                throw new ExtensionParsingException(t);
            }
            // A class loader built from the descriptor's URL is what readFrom uses for
            // localization.
            config.readFrom(doc, ExtensionClassLoaderFactory.createClassLoader(url));
        }

        return config;
    }

    /**
     * Opens and parses the descriptor; I/O, parser setup and XML errors are all wrapped in
     * ExtensionParsingException. The stream is closed in every case, and a failure to close is
     * only logged.
     */
    private static Document getDocument(URL url) throws ExtensionParsingException {
        InputStream stream = null;
        try {
            stream = url.openStream();
            return XMLUtil.buildDocument(stream);
        }
        catch (IOException e) {
            throw new ExtensionParsingException(e);
        }
        catch (ParserConfigurationException e) {
            throw new ExtensionParsingException(e);
        }
        catch (SAXException e) {
            throw new ExtensionParsingException(e);
        }
        finally {
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (IOException e) {
                    Logger.getLogger().warn("Failed to close the input stream from " + url, e);
                }
            }
        }
    }

    private static Class<? extends ICustomConfiguration> getType(Document doc) throws ExtensionParsingException {
        Class<? extends ICustomConfiguration> type = null;

        Element extension = doc.getDocumentElement(); // <extension>

        // the type attribute must be one of transport, trafficProvider,
        // messageListener, messageFormat or tool
        String typeStr = extension.getAttribute(NL_TYPE);
        // A missing attribute reads as an empty string and matches nothing, so it throws like an
        // unknown value; matching ignores case, so "Transport" is accepted.
        if (NL_TYPE_TRANSPORT.equalsIgnoreCase(typeStr)) {
            type = ICustomTransportConfiguration.class;
        }
        else if (NL_TYPE_TRAFFIC_PROVIDER.equalsIgnoreCase(typeStr)) {
            type = CustomTrafficProviderConfiguration.class;
        }
        else if (NL_TYPE_MESSAGE_LISTENER.equalsIgnoreCase(typeStr)) {
            type = ICustomTransportMessageListenerConfiguration.class;
        }
        else if (NL_TYPE_MESSAGE_FORMAT.equalsIgnoreCase(typeStr)) {
            type = ICustomXMLConverterConfiguration.class;
        }
        else if (NL_TYPE_TOOL.equalsIgnoreCase(typeStr)) {
            type = ICustomToolConfiguration.class;
        }
        else {
            throw new ExtensionParsingException(ExtensionConstants.get("type.attribute.must.be.provided",
                    NL_TYPE_TRANSPORT, NL_TYPE_TRAFFIC_PROVIDER, NL_TYPE_MESSAGE_FORMAT, NL_TYPE_TOOL));
        }

        return type;
    }

    /**
     * Looks up one resource through the current provider's class loader and returns whatever
     * ClassLoader.getResourceAsStream gives, null when not found.
     */
    public static InputStream getResourceAsStream(final String resource) {
        return _provider.getClassLoader().getResourceAsStream(resource);
    }

    private static Enumeration<URL> getResources(final String filename) {
        try {
            return _provider.getClassLoader().getResources(filename);
        }
        catch (IOException e) {
            // nothing to do
        }

        return null;
    }

    /**
     * Later lookups use the new provider's class loader.
     */
    public static void setProvider(SystemPropertiesPreferenceProvider provider) {
        _provider = provider;
    }

}
