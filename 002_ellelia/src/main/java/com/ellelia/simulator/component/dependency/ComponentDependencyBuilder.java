/*
 * Parses an XML dependency descriptor into a ComponentDependencySource that holds a
 * ComponentDependency and a base location, after validating it against a W3C XML Schema located by
 * ResourceFinder. The File entry point opens the file, hands the stream to the stream parser, then
 * requires a location and resolves it against the descriptor's directory. buildDependency uses the
 * same stream parser but returns only the dependency, so it skips that check and resolution.
 * Parser, I/O, configuration and date parsing failures surface as ComponentArchiveException.
 */
package com.ellelia.simulator.component.dependency;

import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.component.archive.ComponentArchiveException;
import com.ellelia.simulator.component.archive.ComponentDescriptor;
import com.ellelia.simulator.util.ExceptionUtil;
import com.ellelia.simulator.util.ResourceFinder;
import com.ellelia.util.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class builds a {@link ComponentDependencySource} or
 * {@link ComponentDependency} from the dependency descriptor xml file.
 */
public class ComponentDependencyBuilder implements ComponentDependencyConstants {
    
    /**
     * JAXP property names and a value, used to switch validation to W3C XML Schema and to name the
     * schema file.
     */
    static final String NL_JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage"; //$NON-NLS-1$
    static final String NL_W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema"; //$NON-NLS-1$
    static final String NL_JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource"; //$NON-NLS-1$
    
    /**
     * Default constructor.
     */
    public ComponentDependencyBuilder() {
        // nop
    }
    
    /**
     * Build a <code>ComponentDependencySource</code> object from the specified
     * file {@link File}.
     * 
     * @param ddFile
     *                A {@link File} representing the Dependency Descriptor.
     * @return A <code>ComponentDependencySource</code> object.
     * @throws ComponentArchiveException
     */
    public ComponentDependencySource buildDependencySource(File ddFile)
            throws ComponentArchiveException {
        FileInputStream ddInput = null;
        try {
            // The finally block closes the stream whether parsing succeeds or throws, and a
            // failure while closing is converted to ComponentArchiveException.
            ddInput = new FileInputStream(ddFile);
            ComponentDependencySource cdSource =
                    this.buildDependencySource(ddInput);
            String s = cdSource.getBaseLocation();
            // If parsing set no base location, the descriptor is rejected.
            if (s == null) {
                String NL_ERR = "Source not found"; //$NON-NLS-1$
                throw new ComponentArchiveException(NL_ERR);
            }
            // The install-root placeholder, matched ignoring case, is kept as written instead of
            // being resolved to a path.
            if (s.equalsIgnoreCase("${app.install.root}")) { //$NON-NLS-1$
                cdSource.setBaseLocation(s);
            } else {
                // changes the location to absolute path
                File location = new File(ddFile.getParentFile(), s);
                // A relative location is resolved against the descriptor's folder, e.g. ddFile
                // /opt/app/dd.xml with location lib gives /opt/app/lib.
                cdSource.setBaseLocation(location.getAbsolutePath());
            }
            return cdSource;
        } catch (FileNotFoundException e) {
            throw new ComponentArchiveException(e);
        } finally {
            if (ddInput != null) {
                try {
                    ddInput.close();
                } catch (IOException e) {
                    throw ExceptionUtil.toComponentArchiveException(e);
                }
            }
        }
    }
    
    /**
     * Build a <code>ComponentDependency</code> object from the specified
     * <code>InputStream</code>.
     * 
     * @param in
     *                The <code>InputStream</code>.
     * @return A <code>ComponentDependency</code> object.
     * @throws ComponentArchiveException
     */
    public ComponentDependency buildDependency(InputStream in)
            throws ComponentArchiveException {
        // Unlike the File overload, this neither requires nor resolves the base location, and it
        // discards the source.
        return this.buildDependencySource(in).getComponentDependency();
    }
    
    /**
     * Build a <code>ComponentDependencySource</code> object from the specified
     * <code>InputStream</code>.
     * 
     * @param in
     *                The <code>InputStream</code>.
     * @return A <code>ComponentDependencySource</code> object.
     * @throws ComponentArchiveException
     */
    protected ComponentDependencySource buildDependencySource(InputStream in)
            throws ComponentArchiveException {
        ComponentDependencySource cdSource = new ComponentDependencySource();
        ComponentDescriptor archiveDescriptor = new ComponentDescriptor();
        try {
            DocumentBuilderFactory builderFactory =
                    DocumentBuilderFactory.newInstance();
            // Validation, together with the schema language and source attributes set below,
            // checks the descriptor against the XSD instead of a DTD.
            builderFactory.setValidating(true);
            builderFactory.setNamespaceAware(true);
            // do not resolve external entities in the descriptor
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            builderFactory.setExpandEntityReferences(false);
            // Set the schema language
            builderFactory.setAttribute(NL_JAXP_SCHEMA_LANGUAGE,
                    NL_W3C_XML_SCHEMA);
            File schemaFile =
                    ResourceFinder.findSchema(
                            "lt-dependency-descriptor.xsd", this); //$NON-NLS-1$
            builderFactory.setAttribute(NL_JAXP_SCHEMA_SOURCE, schemaFile);

            DocumentBuilder docBuilder = builderFactory.newDocumentBuilder();
            // Each handler method only logs, so schema violations and warnings do not stop parsing
            // and the document is still read. A fatal error can still make parse throw, and that
            // exception is wrapped below.
            docBuilder.setErrorHandler(new ErrorHandler() {
                public void error(SAXParseException e) throws SAXException {
                    AppLogger.logException(e);
                }

                public void fatalError(SAXParseException e)
                        throws SAXException {
                    AppLogger.logException(e);
                }

                public void warning(SAXParseException e) throws SAXException {
                    AppLogger.logException(e);
                }
            });
            Document descriptorDoc = docBuilder.parse(in);
            archiveDescriptor.setDescroptorDoc(descriptorDoc);
            // Only the direct children of the document's root element are examined. Unknown or
            // nested elements are ignored.
            Node descriptorNode = descriptorDoc.getDocumentElement();
            NodeList list = descriptorNode.getChildNodes();
            for (int i = 0; i < list.getLength(); ++i) {
                Node node = list.item(i);
                // Text and comment nodes have names such as #text, so they match no branch. A
                // repeated element overwrites the value set by an earlier one.
                String name = node.getNodeName();
                if (name.equals("dependency-name")) { //$NON-NLS-1$
                    cdSource.getComponentDependency().setType(
                            node.getTextContent());
                } else if (name.equals("location")) { //$NON-NLS-1$
                    cdSource.setBaseLocation(node.getTextContent());
                } else if (name.equals("build-date")) { //$NON-NLS-1$
                    try {
                        // Uses the default-locale, default-style date format, so the build-date
                        // text that parses depends on the JVM locale.
                        DateFormat format = DateFormat.getDateInstance();
                        String dateValue = node.getTextContent();
                        ComponentDependencyVersion cdVersion =
                                new ComponentDependencyVersion();
                        // The build-date placeholder, matched ignoring case, takes the running
                        // application's build date. Without a Simulator instance the version is
                        // still attached but gets no build date.
                        if (dateValue.equalsIgnoreCase("${app.build.date}")) { //$NON-NLS-1$
                            Simulator sim = Simulator.instance();
                            if (sim != null) {
                                cdVersion.setBuildDate(sim.getApplication()
                                        .getAppBuildDate());
                            }
                        } else {
                            // DateFormat.parse reads from the start of the text and may ignore
                            // trailing characters; text it cannot begin to parse throws
                            // ParseException.
                            Date buildDate = format.parse(dateValue);
                            cdVersion.setBuildDate(buildDate);
                        }
                        // The version is attached only when a build-date element is present.
                        cdSource.getComponentDependency().setCdVersion(
                                cdVersion);
                    } catch (ParseException e) {
                        throw new ComponentArchiveException(e);
                    }
                }
            }
        } catch (IOException e) {
            throw new ComponentArchiveException(e);
        } catch (ParserConfigurationException e) {
            throw new ComponentArchiveException(e);
        } catch (SAXException e) {
            throw new ComponentArchiveException(e);
        }
        // Returns the source even when elements were absent; only callers that go through the File
        // overload get the location check.
        return cdSource;
    }
}
