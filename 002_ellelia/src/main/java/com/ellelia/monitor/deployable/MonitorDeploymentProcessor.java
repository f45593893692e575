/*
 * Scans a monitors directory for JAR files and turns each one into a MonitorArchive. For each JAR,
 * the descriptor entry is parsed and checked against a schema, and its name, description and class
 * name are copied onto the archive. The monitor is then test-created through MonitorFactory.
 * Failures at any step become error strings on that archive rather than exceptions, so one bad JAR
 * does not stop the scan. The scanned list is held in monitorArchives, filled lazily by
 * getMonitorArchives or replaced by each processDirectory call.
 */
package com.ellelia.monitor.deployable;

import com.ellelia.monitor.MonitorConstants;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.util.ResourceFinder;
import com.ellelia.util.ParaSystem;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class MonitorDeploymentProcessor implements MonitorArchiveConstants {

  public static final String NL_MONITORS_DIR = "monitors";

  final static String NL_JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
  final static String NL_W3C_XML_SCHEMA       = "http://www.w3.org/2001/XMLSchema";
  final static String NL_JAXP_SCHEMA_SOURCE   = "http://java.sun.com/xml/jaxp/properties/schemaSource";

  private static final String STR_UNKNOWN_ERROR            = MonitorConstants.get("unknown.error");
  
  private static final String STR_NO_MONITOR_NAME          = MonitorConstants.get("no.monitor.name.in.descriptor");
  
  private static final String STR_NO_MONITOR_DESCRIPTION   = MonitorConstants.get("no.monitor.description.in.descriptor");

  
  /**
   * Shared result list: processDirectory clears and refills it, and getMonitorArchives treats an
   * empty list as not yet scanned.
   */
  protected Vector<MonitorArchive> monitorArchives = new Vector<MonitorArchive>();

  public Vector<MonitorArchive> getMonitorArchives() {
    // Scan the default directory lazily on first access
    if (monitorArchives.isEmpty()) {
      // An empty list looks the same as one never scanned, so a directory holding no JARs is
      // listed again on every call.
      processDefaultDirectory();
    }
    return monitorArchives;
  }

  /**
   * Scan the default deployable directory for monitor JAR files
   */
  public void processDefaultDirectory() {
    processDirectory(new File(ParaSystem.getInstallRoot(), NL_MONITORS_DIR));
  }

  /**
   * Scan the deployable directory for monitor JAR files
   * @param dir
   */
  public void processDirectory(File dir) {
    // A missing directory leaves the previous list untouched.
    if (!dir.exists()) {
      return;
    }
    // Find all monitors
    final String NL_JAR = ".jar"; //$NON-NLS-1$
    File[] files = dir.listFiles( new FileFilter() {
        @Override
        public boolean accept(File file) {
          // Matches only all-lowercase or all-uppercase suffixes: a.jar and b.JAR pass, c.Jar does
          // not.
          return (file.getName().endsWith( NL_JAR ) || 
              file.getName().endsWith( NL_JAR.toUpperCase() )) ? true
              : false;
        };
      } );
    if (files == null) {
      return;
    }
    // Clearing happens only after listing succeeds, so an unreadable directory also keeps the old
    // list. Each matching file yields exactly one archive, whether it failed or not.
    this.monitorArchives.removeAllElements();
    for( int i = 0; i < files.length; i++ ) {
      this.monitorArchives.add( processArchive(files[i]) );
    }
  }
  
  /**
   * Read the descriptor of a monitor JAR and test loading its monitor; problems are recorded
   * as errors of the returned archive.
   * @param file the monitor JAR file
   */
  protected MonitorArchive processArchive(File file) {
    MonitorArchive archive = new MonitorArchive();
    archive.setJarFile(file);
    JarFile jar = null;
    try {
      boolean descriptorFound = false;
      jar = new JarFile(file);
      Enumeration<JarEntry> e = jar.entries();
      while(e.hasMoreElements()) {
        JarEntry entry = (JarEntry) e.nextElement();
        // Only an entry with exactly this path counts, and the loop keeps going after a match, so
        // later entries are still scanned.
        if(entry.getName().equals(DESCRIPTOR_FILE_NAME)) {
          descriptorFound = true;
          InputStream descriptorStream = jar.getInputStream(entry);
          DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
          builderFactory.setValidating(true);
          builderFactory.setNamespaceAware(true);
          // External entities are turned off so parsing a descriptor cannot pull in outside
          // content.
          builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          builderFactory.setAttribute( NL_JAXP_SCHEMA_LANGUAGE, NL_W3C_XML_SCHEMA );  
          File schemaFile = ResourceFinder.findSchema(DESCRIPTOR_SCHEMA_NAME, this);
          builderFactory.setAttribute( NL_JAXP_SCHEMA_SOURCE, schemaFile );
          DocumentBuilder docBuilder = builderFactory.newDocumentBuilder();
          // Validation errors and fatal errors are rethrown so the outer catch records them on the
          // archive; warnings are ignored.
          docBuilder.setErrorHandler(new ErrorHandler() {
            public void warning(SAXParseException ex) {
            }
            public void error(SAXParseException ex) throws SAXException {
              throw ex;
            }
            public void fatalError(SAXParseException ex) throws SAXException {
              throw ex;
            }
          });
          Document descriptorDoc = docBuilder.parse(descriptorStream);
          // A descriptor without this element leaves monitorNode null, and the exception thrown on
          // the next line is recorded by the outer catch.
          Node monitorNode = descriptorDoc.getElementsByTagName(EL_MONITOR).item(0);
          NamedNodeMap attributes = monitorNode.getAttributes();
          Node nameNode = attributes.getNamedItem(EL_MONITOR_ATTR_NAME);
          Node descriptionNode = attributes.getNamedItem(EL_MONITOR_ATTR_DESCRIPTION);
          String name = nameNode == null ? null : nameNode.getTextContent();
          String description = descriptionNode == null ? null : descriptionNode.getTextContent();
          if (name == null || name.length() == 0) { 
            throw new MonitorArchiveException(STR_NO_MONITOR_NAME );
          }
          if (description == null || description.length() == 0) { 
            throw new MonitorArchiveException(STR_NO_MONITOR_DESCRIPTION);
          }
          archive.setName(name);
          archive.setDescription(description);
          // Find class
          NodeList subNodes = monitorNode.getChildNodes();
          for(int i = 0; i < subNodes.getLength(); i++) {
            Node subNode = subNodes.item(i);
            if (subNode.getNodeName().equals(EL_MONITOR_CLASS)) {
              // If several class elements are present, the last one wins.
              archive.setClassName(subNode.getTextContent());
            }
          }
        }
      }
      if (!descriptorFound) {
        String errorMessage = MonitorConstants.get("component.descriptor.not.found", new Object[]{DESCRIPTOR_FILE_NAME, file.getAbsolutePath()});
        archive.addError(errorMessage);
      } else {
        // Test loading monitor
        MonitorFactory factory = new MonitorFactory(archive);
        try {
          // Only MonitorArchiveException is handled here; any other throwable reaches the outer
          // catch, which records it the same way.
          factory.createMonitor();
        } catch(MonitorArchiveException e1){
          // Record the load failure as an archive error
          archive.addError(getError(e1));
        }
      }
    } catch(Throwable t) {
      archive.addError(getError(t));
    } finally {
      try {
        if (jar != null) {
          jar.close();
        }
      } catch(IOException e2) {
        // A close failure is only logged; it is not added to the archive's errors.
        Log.general().error(e2);
      }
    }
    return archive;
  }
  
  protected String getError(Throwable t) {
    String error = STR_UNKNOWN_ERROR;
    // Uses the message when it is non-null and non-empty, otherwise the exception's class name;
    // for example, an IOException with no message gives java.io.IOException.
    if (t.getMessage() != null && (t.getMessage() == null || t.getMessage().length() != 0)) {
      error = t.getMessage();
    } else {
      error = t.getClass().getName();
    }
    return error;
  }
  
}
