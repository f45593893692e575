/*
 * Finds the .xsd files in the installed schemas directory or a build-tree fallback, parses each
 * with SAX through a TargetNamespaceHandler to learn its target namespace, and records
 * namespace-to-URL pairs in a GroupMap. setDefaultSchemas builds such a map and copies each pair
 * into the application's schema preferences. getSchemasDir throws IOException when neither
 * directory exists; addDefaultSchemas then shows the message unless the rule wizard is running.
 */
package webtool.app;

import com.ellelia.file.FileUtil;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.SchemaPreferenceProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.GroupMap;
import com.ellelia.util.ParaSystem;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;
import com.ellelia.xml.StopParsingException;
import com.ellelia.xml.TargetNamespaceHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Utility class for schema preference matters such as reading default schemas.
 */
public class SchemaPreferenceUtil
{
    private static final String NL_XSD = "xsd";
    private static final String NL_20 = "%20";
    private static final String NL_SCHEMAS = "schemas";
    private static final String NL_COM = "com";
    private static final String NL_PARASOFT = "parasoft";
    private static final String NL_XML = "xml";

  /** Installs the default schemas into the schema preferences. **/
  public static void setDefaultSchemas()
  {
    SchemaPreferenceProvider pref = AppPreferenceProvider.getSchemaPreferenceProvider();
    // With no schema preference provider registered, nothing is installed.
    if (pref != null)
    {
      GroupMap<Object> map = getDefaultSchemasMap();
      Set<Object> keySet = map.keySet();
      Iterator<Object> iter = keySet.iterator();
      while(iter.hasNext())
      {
        Object key = iter.next();
        Object value = map.get(key);
        // Keys are target namespaces and values are the file URL strings built in
        // addDefaultSchemas.
        pref.putSchemaLocationPairs(key, value);
      }
    }
  }

  /** Returns the default schemas as a GroupMap. */

  public static GroupMap<Object> getDefaultSchemasMap()
  {
    GroupMap<Object> map = new GroupMap<Object>(null, new HashMap<Object, Object>(), false);
    addDefaultSchemas(map);
    return map;
  }

  /** Adds the default schemas to any GroupMap, keyed by target namespace.
       Returns the number of default schemas added to the map. **/

  public static int addDefaultSchemas(GroupMap<Object> map)
  {
    int count=0;
    try {
      File schemasDir = getSchemasDir();
      // The filter checks only that the name ends in xsd in any case, so both A.XSD and a.xsd are
      // accepted.
      File[] schemas = schemasDir.listFiles(
          new FilenameFilter() {
            public boolean accept(File dir,String name) {
              return StringUtil.endsWithIgnoreCase(name,NL_XSD);
            } });
      for(int i=0;i<schemas.length;i++) {
        String systemId = FileUtil.toURLString(schemas[i]);
        // Spaces become %20 so the parser gets a usable system id, for example a directory "my
        // schemas" becomes "my%20schemas".
        String safeSystemId = StringUtil.replace(systemId," ",NL_20);
        // A location already present as a value is skipped, so running this twice on one map adds
        // each schema once and counts only new ones.
        if(map.containsValue(safeSystemId)) continue;
        TargetNamespaceHandler handler = new TargetNamespaceHandler();
        // Parse errors are logged and the loop goes on; a StopParsingException is ignored, and
        // either way the handler's namespace, if any, is used.
        try {
          XMLReader reader = XMLReaderFactory.createXMLReader();
          reader.setContentHandler(handler);
          reader.parse(safeSystemId);
        } catch(IOException e) {
          AppLogger.logException(e);
        } catch(SAXException e) {
          AppLogger.logException(e);
        } catch(StopParsingException e) {}
        // Files with no target namespace are neither added nor counted.
        if(handler.getTargetNamespace()==null || safeSystemId==null) continue;
        map.put(handler.getTargetNamespace(),safeSystemId);
        ++count;
      }
      return(count);
    } catch(IOException e) {
      // An IOException outside the per-file parse, such as a missing schemas directory, ends the
      // scan and the count added so far is returned.
      if(!WebtoolApp.getWebtoolApp().isRuleWizard())
        AppLogger.showMessage(Util.getMessage(e));
	  }
    return(count);
  }

  /** Returns the location of the installed schemas **/
  public static File getSchemasDir() throws IOException {
    // Looks in the install root first, then falls back to com/ellelia/xml/schemas under the build
    // root.
    File schemasDir = new File(ParaSystem.getInstallRoot(),NL_SCHEMAS);
    // Without an install-root schemas directory, the fallback is a path built from the NL_
    // constants under the build root.
    if(!schemasDir.exists()) {
      File bldroot = FileUtil.findBLDROOT();
      // With no build root there is no fallback to try.
      if(bldroot==null) {
        String error = WebtoolConstants.get("missing.directory.compound",
                                            new Object[] {schemasDir});
        throw new IOException(error);
      }
      // Fall back to the schemas in the source tree
      File sourceSchemas = new File(bldroot,
                                    NL_COM + File.separator +
                                    NL_PARASOFT + File.separator +
                                    NL_XML +  File.separator +
                                    NL_SCHEMAS);
      if(!sourceSchemas.exists()) {
        // Both error messages name the install-root directory, not the build-tree path that was
        // also checked.
        String error = WebtoolConstants.get("missing.directory.compound",
                                            new Object[] {schemasDir});
        throw new IOException(error);
      }
      schemasDir = sourceSchemas;
    }
    return schemasDir;
  }

}
