/*
 * Parses the config file for two things. The first is the allowed entries from Dependency
 * elements, including files pulled in through import attributes. The second is the class
 * attributes that name webtool or com.ellelia classes. checkConfigFile cuts each class name down
 * to a package prefix and collects, once each, the prefixes missing from the allowed list. The
 * file lives under the app folder of webtoolDir and is either plain .xml or a .cfg that
 * SerializationUtil reads as a string. The allowed list is filled lazily, once per instance.
 */
package webtool.app;

import com.ellelia.file.FileUtil;
import com.ellelia.util.SerializationUtil;
import com.ellelia.util.SortableVector;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Checks that the webtool and com.ellelia class references in a config file fall only within
 * packages allowed by a dependency configuration.
 */
public class ApplicationDependencyChecker extends DependencyChecker {
  /**
   * This prefix has no trailing dot, so readClassReferences also collects names such as
   * "com.elleliafoo.X", which checkConfigFile then skips.
   */
  private static final String NL_COM_PARASOFT = "com.ellelia";
  private static final String NL_ORG_XML_SAX = "org.xml.sax.driver";
  private static final String NL_ORG_APACHE_XERCES = "org.apache.xerces.parsers.SAXParser";
  private static final String NL_DEPENDENCY = "Dependency";
  private static final String NL_PACKAGE_NAME = "package";
  private static final String NL_JAR = "jar";
  private static final String NL_CLASS_NAME = "class";
  private static final String NL_XML = ".xml";
  private static final String NL_CFG = ".cfg";
  private static final String NL_WEBTOOL = "webtool";
  private static final String NL_APP = "app";
  
  protected String configFileName = "";
  
  public ApplicationDependencyChecker(String configFileName) {
    this.configFileName = configFileName;
    // Sets a JVM-wide system property; XMLReaderFactory.createXMLReader reads org.xml.sax.driver
    // to pick Xerces as the SAX parser.
    System.setProperty(NL_ORG_XML_SAX,NL_ORG_APACHE_XERCES);
    this.directCheck = false;
  }
  
  protected void fillAllowableDependencies() throws FileNotFoundException, IOException {
    // The list becomes non-null before reading starts, so a read that fails part way leaves it
    // partly filled, and later calls do not read again.
    if (this.allowableDependencies != null) {
      return;
    }
    this.allowableDependencies = new Vector<>();
    
    readAllowableDependencies();
  }
  
	protected void readAllowableDependencies() throws FileNotFoundException, IOException {
    readAllowableDependencies(configFileName);
  }
  
  protected void readAllowableDependencies(String configFileName) throws FileNotFoundException, IOException {
    // The default location is webtoolDir/app/configFileName.
    File configFileDir = new File(this.webtoolDir, NL_APP);
    File configFile   = new File(configFileDir, configFileName);
    InputSource configSource;
    
    // If an .xml name is not found under the app folder, it is tried as a path on its own; if
    // neither exists, the app-folder file is still used and parsing reports the error. A name such
    // as "rules.txt" matches neither branch and adds nothing.
    if (configFileName.endsWith(NL_XML)) {
      if (!configFile.exists()) {
        File c2 = new File(configFileName);
        if (c2.exists()) {
          configFile = c2;
        }
      }

      configSource = FileUtil.createInputSource(configFile);
      readAllowableDependencies(configSource);
      
    } else if (configFileName.endsWith(NL_CFG)) {
      DataInputStream in = null;
      try {
        in = new DataInputStream(new FileInputStream(configFile));
        // The .cfg branch has no path fallback. The system id set below lets the parser resolve
        // relative references against the file's own URL.
        String src = SerializationUtil.readEncryptedString(in);
        configSource = new InputSource(new StringReader(src));
        configSource.setSystemId(FileUtil.toURLString(configFile));
        readAllowableDependencies(configSource);
      } finally {
        if (in != null) {
          in.close();
        }
      }
    }
  }

  protected void readAllowableDependencies(final InputSource source) throws IOException, FileNotFoundException {
    try {
      XMLReader reader = XMLReaderFactory.createXMLReader();
      // do not resolve external entities
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DefaultHandler handler = new DefaultHandler() {
      public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        if ( localName.equals( NL_DEPENDENCY ) ){
          // Only the first attribute present is used, in the order package, jar, import:
          // <Dependency package="webtool.x" jar="a.jar"/> adds just "webtool.x".
          String packageName = atts.getValue(NL_PACKAGE_NAME);
          if(packageName != null) {
            allowableDependencies.add( packageName );
          } else {
            String jarName = atts.getValue(NL_JAR);
            if (jarName != null) {
              allowableDependencies.add( jarName );
            } else {
              String NL_IMPORT = "import";
              String importName = atts.getValue(NL_IMPORT);
              if(importName != null) {
                try {
                  // An import names another config file, which is resolved by the same .xml/.cfg
                  // rules and adds to the same list. An I/O failure is printed and parsing of the
                  // current file continues.
                  readAllowableDependencies(importName);
                } catch ( IOException e ){
                  e.printStackTrace();
                }
              }
            }
          }
        }
      }
    };

    reader.setContentHandler( handler );

    reader.parse( source );
    } catch ( SAXException e ){
      // SAX errors reach callers as IOException carrying only the message.
      throw new IOException( e.getMessage() );
    }         
  }
  
  public Vector checkConfigFile() throws IOException, FileNotFoundException {
   
    // These locals hide the fields and add a trailing dot, so a collected name like "webtoolkit.A"
    // matches neither prefix and is ignored.
    final String NL_WEBTOOL = "webtool.";  
    final String NL_COM_PARASOFT = "com.ellelia.";
    
    fillAllowableDependencies();
    Vector violations = new Vector();
    Vector classReferences = readClassReferences();
    if (classReferences != null) {
      Iterator iter = classReferences.iterator();
      while (iter.hasNext()) {
        String className = (String)iter.next();
        
        if (className.startsWith(NL_WEBTOOL)) {
          // For "webtool.app.AppContext", dot1 is 7 and dot2 is 11, giving "webtool.app".
          // "webtool.Foo" has no second dot and is skipped.
          int dot1 = className.indexOf('.');
          if(dot1 != -1) {
            int dot2 = className.indexOf('.', dot1+1);
            if(dot2 != -1) {
              String packageName = className.substring(0, dot2);
              // Entries must equal the prefix exactly. The violations check keeps each missing
              // prefix only once, however many classes share it.
              if (!allowableDependencies.contains(packageName)) {
                if (!violations.contains(packageName)) {
                  violations.add(packageName);
                }
              }
            }
          }
        } else if (className.startsWith(NL_COM_PARASOFT)) {
          // com.ellelia references keep three segments, for example
          // "com.ellelia.util.SortableVector" becomes "com.ellelia.util". A class sitting
          // directly in com.ellelia has no third dot and is ignored.
          int dot1 = className.indexOf('.');
          int dot2 = className.indexOf('.', dot1+1);
          if (dot2 != -1) {
            int dot3 = className.indexOf('.', dot2+1);
            if (dot3 != -1) {
              String packageName = className.substring(0, dot3);
              if (!allowableDependencies.contains(packageName)) {
                if (!violations.contains(packageName)) {
                  violations.add(packageName);
                }
              }
            }
          }
        }
      }
      return violations;
    }
    // Returns an empty vector when no class references were read, including when the file
    // extension matched neither branch.
    return violations;
  }
  
  public Vector readClassReferences() throws IOException, FileNotFoundException {
    File configFileDir = new File(this.webtoolDir, NL_APP);
    File configFile   = new File(configFileDir, configFileName);
    InputSource configSource;
    Vector classReferences = null;
   
    if (configFileName.endsWith(NL_XML)) {
      if (!configFile.exists()) {
        File c2 = new File(configFileName);
        if (c2.exists()) {
          configFile = c2;
        }
      }

      configSource = FileUtil.createInputSource(configFile);
      classReferences = readClassReferences(configSource);
      
    } else if (configFileName.endsWith(NL_CFG)) {
      DataInputStream in = null;
      try {
        in = new DataInputStream(new FileInputStream(configFile));
        String src = SerializationUtil.readEncryptedString(in);
        configSource = new InputSource(new StringReader(src));
        configSource.setSystemId(FileUtil.toURLString(configFile));
        classReferences = readClassReferences(configSource);
      } finally {
        if (in != null) {
          in.close();
        }
      }
    }
    // Null when the extension is neither .xml nor .cfg.
    return classReferences;
  }

  public Vector readClassReferences(final InputSource source) throws IOException {
    final SortableVector classReferences  = new SortableVector();
    try {
      XMLReader reader = XMLReaderFactory.createXMLReader();
      // do not resolve external entities
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DefaultHandler handler = new DefaultHandler() {
        // Every element is checked for a class attribute, whatever its tag, and duplicate names
        // are kept.
        public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
          String className = atts.getValue(NL_CLASS_NAME);
          if(className != null) {
            if (className.startsWith(NL_WEBTOOL) || className.startsWith(NL_COM_PARASOFT)) {
              classReferences.add(className);
            }
          }
        }
      };

      reader.setContentHandler( handler );
      reader.parse( source );
      return classReferences;
    } catch ( SAXException e ){
      throw new IOException( e.getMessage() );
    }
  }
}
