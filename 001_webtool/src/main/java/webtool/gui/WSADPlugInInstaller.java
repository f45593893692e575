/*
 * Integrates the application into a WSAD workbench as an Eclipse plug-in, and can later rewrite
 * that plug-in's menu actions to match the application's current tools. getMenu builds a submenu
 * whose items call install(version) or updatePluginToolset. Installation writes a link file into
 * the workbench's eclipse/links directory pointing at the application home. It then unpacks
 * wsad.zip into the home, fills in the install root in the plug-in's docs and registration data,
 * and registers either through regedit on Windows or through a workbench.extension file elsewhere.
 * The chosen eclipse directory is stored with setWSADInstallDir, which install(version) and
 * uninstall read before falling back to the Windows registry. The plug-in directory, link file and
 * registration directory are all named from the lower-cased application name, so they change
 * whenever that name changes.
 */
package webtool.gui;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.ImageUtil;
import com.ellelia.gui.MultilineLabel;
import com.ellelia.gui.TextFieldPanel;
import com.ellelia.nativecode.NativeCodeException;
import com.ellelia.nativecode.NativeRegistry;
import com.ellelia.tool.ActionKey;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ReverseIterator;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;

/**
 * Holds only static members and keeps no state of its own; every path is recomputed from App and
 * WebtoolApp on each call.
 */
public class WSADPlugInInstaller {

  /**
   * Localized texts are looked up once, when the class loads.
   */
  private static final String                 STR_IBM_WEB_SPHERE_STUDIO  = WebtoolConstants.get("ibm.websphere.studio.application");
  private static final String                 STR_INSTALL_PLUG_IN        = WebtoolConstants.get("install.plug.in.for");
  private static final String                 STR_INSTALL_PLUG_IN2       = WebtoolConstants.get("install.plug.in.for2");
  private static final String                 STR_UPDATE_PLUG_IN         = WebtoolConstants.get("update.plug.in.toolset");
  private static final String                 STR_SELECT_DIRECTORY       = WebtoolConstants.get("select.directory");
  private static final String                 STR_INTEGRATION_FAILED     = WebtoolConstants.get("integration.failed");
  private static final String                 STR_WEB_SPHERE_STUDIO_APPLICATION   = WebtoolConstants.get("websphere.studio.application.developer");
  private static final String                 STR_INTEGRATED             = WebtoolConstants.get("integrated");
  private static final String                 STR_TOOLSET_IN_WEB_SPHERE  = WebtoolConstants.get("toolset.in.websphere.studio");
  private static final String                 STR_UPDATED                = WebtoolConstants.get("updated2");
  private static final String                 STR_UPDATE_FAILED2         = WebtoolConstants.get("update.failed2");

  /**
   * These values only fill the prompt text in install(String version); nothing else branches on
   * them.
   */
  private static final String                 VERSION_5_0                = "5.0";
  private static final String                 VERSION_5_1                = "5.1";

  private static final String                 LINKS_DIR                  = "links";
  private static final String                 OS_NAME_PROPERTY           = "os.name";
  /**
   * Matched with startsWith against os.name, so for example "Windows 10" counts as Windows.
   */
  private static final String                 WINDOWS_OS_PREFIX          = "Win";
  private static final String                 ECLIPSE_DIR                = "eclipse";
  private static final String                 WSAD_UNREGISTER_REG_FILE   = "wsad_unregister.reg";
  private static final String                 REGEDIT_COMMAND            = "regedit";
  private static final String                 REGEDIT_SILENT_FLAG        = "-s";
  private static final String                 WORKBENCH_EXTENSION_FILE   = "workbench.extension";

  /**
   * NORTH and CENTER are BorderLayout constraint names; REG_DIR_PREFIX is the absolute
   * registration root used off Windows.
   */
  private final static String                 NORTH                      = "North",
  CENTER = "Center", PATH_PREFIX = "path=", WSAD_ZIP_FILE = "wsad.zip", PLUGINS_DIR = "plugins", INSTALL_ROOT_FILE = "install.root", INSTALL_ROOT_VARIABLE = "$INSTALL_ROOT", DOC_ZIP_FILE = "doc.zip", DOCS_DIR = "docs",
      DOCS_ENTRY_PREFIX = DOCS_DIR + "/", WSAD_REG_FILE = "wsad.reg", INSTALLDIR_PREFIX = "installdir=", NAME_PREFIX = "name=", PLUG_IN_SUFFIX = " Plug-in\n", VERSION_LINE = "version=1.0\n",
      REGISTRY_ECLIPSE_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\WebSphere Studio\\2.0\\", REGISTRY_PRODUCT_KEY = "product\\com.ibm.wsappdev.ga.win32", INSTALLDIR_KEY = "installdir", PARASOFT_PREFIX = "com.ellelia.",
      PLUG_IN_VERSION_SUFFIX = "_1.0.0", LINK_SUFFIX = ".link", REG_DIR_PREFIX = "/etc/WebSphere_Studio/2.0/extension/com.ellelia.", WSAD_SUFFIX = ".wsad";

  /**
   * Returns the JMenu as a JMenuItem so callers can add it to any menu; each listener runs its
   * install or update on the event thread, so the dialogs it opens block that thread.
   */
  public static JMenuItem getMenu() {
    JMenu supMenu = new JMenu(STR_IBM_WEB_SPHERE_STUDIO);
    JMenuItem menuItem = new JMenuItem(STR_INSTALL_PLUG_IN);
    menuItem.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        install(VERSION_5_0);
      }

    });
    supMenu.add(menuItem);

    menuItem = new JMenuItem(STR_INSTALL_PLUG_IN2);
    menuItem.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        install(VERSION_5_1);
      }

    });
    supMenu.add(menuItem);

    menuItem = new JMenuItem(STR_UPDATE_PLUG_IN);
    menuItem.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        updatePluginToolset();
      }

    });
    supMenu.add(menuItem);

    return supMenu;
  }

  /**
   * Silent install into the directory found in the registry; off Windows that lookup yields null,
   * so nothing happens.
   */
  public static void install() {
    String dir = getInstallDirFromRegistry();
    if (dir != null)
      install(dir, true);
  }

  /**
   * Uses the stored eclipse directory first, then the registry one; both end in the eclipse
   * folder, so links/<link file> resolves the same way install wrote it.
   */
  public static void uninstall() {
    String dir = WebtoolApp.getWebtoolApp().getWSADInstallDir();
    if (dir == null)
      dir = getInstallDirFromRegistry();
    if (dir == null)
      return;

    File link = new File(new File(dir), LINKS_DIR + File.separator + getLinkFile());
    // The delete result is ignored, so a missing link is not an error.
    link.delete();

    if (System.getProperty(OS_NAME_PROPERTY).startsWith(WINDOWS_OS_PREFIX)) {
      try {
        File home = new File(WebtoolApp.getWebtoolApp().getHome());
        File unreg = new File(home, ECLIPSE_DIR + File.separator + WSAD_UNREGISTER_REG_FILE);
        Process proc = Runtime.getRuntime().exec(new String[] { REGEDIT_COMMAND, REGEDIT_SILENT_FLAG, unreg.getAbsolutePath() });
        // Waits for regedit so the unregistration has finished before uninstall returns.
        proc.waitFor();
      } catch (IOException e) {
        AppLogger.logException(e);
      } catch (InterruptedException e) {
        AppLogger.logException(e);
      }
    } else {
      File reg = new File(getRegDir());
      File ext = new File(reg, WORKBENCH_EXTENSION_FILE);
      // The directory is only removed when the extension file existed; File.delete fails on a
      // directory that still holds other files.
      if (ext.exists()) {
        ext.delete();
        reg.delete();
      }
    }
  }

  /**
   * With a path, reports whether the link file exists under path/links. With null, it looks up the
   * registry directory and, if a link is there, records that directory as the install dir, but it
   * returns false in either case.
   */
  public static boolean isInstalled(String path) {
    if (path == null) {
      path = getInstallDirFromRegistry();
      if (path != null) {
        File link = new File(new File(path), LINKS_DIR + File.separator + getLinkFile());
        if (link.exists())
          WebtoolApp.getWebtoolApp().setWSADInstallDir(path);
      }
      return false;
    }

    File link = new File(new File(path), LINKS_DIR + File.separator + getLinkFile());
    return link.exists();
  }

  /**
   * Shows a prompt prefilled with the stored or registry directory; OK runs a non-silent install
   * of the typed text, while Cancel or closing the dialog returns false.
   */
  static boolean install(String version) {
    JPanel p = new JPanel();
    BorderLayout layout = new BorderLayout();
    layout.setVgap(10);
    p.setLayout(layout);

    // The version string is only substituted into the localized prompt.
    String s = WebtoolConstants.get("please.select.ibm.compound", version);
    MultilineLabel label = new MultilineLabel(s);

    final String dir0 = WebtoolApp.getWebtoolApp().getWSADInstallDir();
    final String dir = dir0 == null ? getInstallDirFromRegistry() : dir0;

    final TextFieldPanel tf = new TextFieldPanel("", dir == null ? "" : dir, STR_SELECT_DIRECTORY);
    tf.setBrowseDir(true);
    tf.getTextField().setColumns(30);

    p.add(NORTH, label);
    p.add(CENTER, tf);

    if (JOptionPane.showConfirmDialog(App.getApp().getConsole(), p, STR_SELECT_DIRECTORY, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
      return install(tf.getText(), false);

    return false;
  }

  /**
   * Performs the installation; silent suppresses every dialog but still logs failures. Returns
   * true only after the link, the unpacked files, the docs and the registration have all been
   * written.
   */
  private static boolean install(String dir, boolean silent) {
    File eclipse = new File(dir);

    // Accepts either the workbench root or its eclipse folder: "C:/WSAD" becomes
    // "C:/WSAD/eclipse", while "C:/WSAD/eclipse" is kept as it is.
    if (!eclipse.getName().equals("eclipse"))
      eclipse = new File(eclipse, "eclipse");

    // From here on dir is the absolute eclipse path, and this is the value later stored with
    // setWSADInstallDir.
    dir = eclipse.getAbsolutePath();

    if (!eclipse.exists()) {
      if (!silent)
        JOptionPane.showMessageDialog(App.getApp().getConsole(), WebtoolConstants.get("directory.does.not.compound", dir), STR_INTEGRATION_FAILED, JOptionPane.ERROR_MESSAGE);
      return false;
    }

    File links = new File(eclipse, LINKS_DIR);

    // Accepts an existing or newly created links entry, but fails if an existing entry named links
    // is a plain file.
    if (!(links.exists() || links.mkdir()) || !links.isDirectory()) {
      if (!silent)
        JOptionPane.showMessageDialog(App.getApp().getConsole(), WebtoolConstants.get("unable.to.access.compound", links.getAbsolutePath()), STR_INTEGRATION_FAILED, JOptionPane.ERROR_MESSAGE);
      return false;
    }

    try {
      File home = new File(WebtoolApp.getWebtoolApp().getHome());
      // Forward slashes are used in every generated file: for example C:\Tools\App becomes
      // C:/Tools/App.
      String installroot = home.getAbsolutePath().replace('\\', '/');

      // Link file named com.ellelia.<lowercased app name>.link, holding "path=<installroot>" with
      // no trailing newline.
      FileWriter fw = new FileWriter(new File(links, getLinkFile()));
      try {
        fw.write(PATH_PREFIX + installroot);
      } finally {
        fw.close();
      }

      // Each entry is extracted under the home directory by its own name, overwriting files
      // already there, so every install restores fresh copies of the plug-in files, including
      // wsad.reg.
      ZipFile zip = new ZipFile(new File(home, WSAD_ZIP_FILE));
      try {
        Enumeration entries = zip.entries();

        while (entries.hasMoreElements()) {
          ZipEntry entry = (ZipEntry) entries.nextElement();
          String name = entry.getName();
          File file = new File(home, name);

          if (entry.isDirectory())
            file.mkdirs();
          else {
            File parent = file.getParentFile();
            // Parents are created here as well, because a file entry can come before its directory
            // entry or have none.
            if (!parent.exists())
              parent.mkdirs();

            int c;
            InputStream in = zip.getInputStream(entry);
            OutputStream out = new FileOutputStream(file);

            try {
              // Copies byte by byte. The two streams are closed separately, so a failed close of
              // the output is logged and the input is still closed.
              while ((c = in.read()) != -1)
                out.write(c);
            } finally {
              try {
                out.close();
              } catch (IOException ioe) {
                AppLogger.logException(ioe);
              }

              try {
                in.close();
              } catch (IOException ioe) {
                AppLogger.logException(ioe);
              }
            }
          }
        }
      } finally {
        // Closed even when extraction throws; the IOException then reaches the outer catch and the
        // install reports failure.
        zip.close();
      }

      /* Set install root in plug-in */
      File plugin = new File(home, ECLIPSE_DIR + File.separator + PLUGINS_DIR + File.separator + getPlugInDir());

      // The plug-in directory is expected to come from wsad.zip. install.root receives the home
      // path as File.toString gives it, not the slash-converted form, followed by a newline.
      fw = new FileWriter(new File(plugin, INSTALL_ROOT_FILE));
      fw.write(home + "\n");
      fw.close();

      /* Replace the install root placeholder in the docs and pack them into doc.zip */
      String from = INSTALL_ROOT_VARIABLE;
      // doc.zip is created in the plug-in directory before the docs folder is read.
      ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(plugin, DOC_ZIP_FILE)));
      File docs = new File(plugin, DOCS_DIR);

      try {
        File[] doc = docs.listFiles();
        // Each doc is patched, stored as docs/<name> using the platform default charset, and
        // deleted only after its entry has been written.
        for (int i = 0; i < doc.length; i++) {
          BufferedReader reader = new BufferedReader(new FileReader(doc[i]));
          String output = null;

          try {
            output = patch(reader, from, installroot);
          } finally {
            reader.close();
          }

          if (output != null) {
            zos.putNextEntry(new ZipEntry(DOCS_ENTRY_PREFIX + doc[i].getName()));
            zos.write(output.toString().getBytes());
            doc[i].delete();
          } else
            AppLogger.firewall("Unable to read file");
        }
      } finally {
        zos.close();
      }

      // Succeeds only once every doc has been deleted and the folder is empty.
      docs.delete();

      /* Register plug-in */
      if (System.getProperty(OS_NAME_PROPERTY).startsWith(WINDOWS_OS_PREFIX)) {
        // wsad.reg is patched in place and then imported. deleteOnExit removes it when the JVM
        // ends, and the next install extracts it again from wsad.zip.
        File reg = new File(home, ECLIPSE_DIR + File.separator + WSAD_REG_FILE);

        reg.deleteOnExit();

        BufferedReader reader = new BufferedReader(new FileReader(reg));
        String s = null;

        try {
          s = patch(reader, from, installroot);
        } finally {
          reader.close();
        }

        if (s != null) {
          FileWriter writer = new FileWriter(reg);
          writer.write(s);
          writer.close();
        } else
          AppLogger.firewall("Unable to read file");

        try {
          // regedit -s imports the file without prompting. An interrupt restores the thread's flag
          // and is rethrown as an IOException, so the outer catch reports the failure.
          Process proc = Runtime.getRuntime().exec(new String[] { REGEDIT_COMMAND, REGEDIT_SILENT_FLAG, reg.getAbsolutePath() });
          proc.waitFor();
        } catch (IOException e) {
          AppLogger.logException(e);
          throw e;
        } catch (InterruptedException e) {
          AppLogger.logException(e);
          Thread.currentThread().interrupt();
          throw new IOException(e.toString());
        }
      } else {
        // For example, an application named "MyTool" gives REG_DIR_PREFIX + "mytool.wsad". mkdirs
        // returns false when the directory already exists, and then the extension file is not
        // rewritten.
        File reg = new File(getRegDir());

        try {
          if (reg.mkdirs()) {
            FileWriter writer = new FileWriter(new File(reg, WORKBENCH_EXTENSION_FILE));
            try {
              // Writes three lines: installdir=<install root>, name=<application name> Plug-in,
              // and version=1.0.
              writer.write(INSTALLDIR_PREFIX + installroot + "\n");
              writer.write(NAME_PREFIX + getName() + PLUG_IN_SUFFIX);
              writer.write(VERSION_LINE);
            } finally {
              writer.close();
            }
          }
        } catch (IOException e) {
          AppLogger.logException(e);
          throw e;
        }
      }

      // Recorded only after registration succeeds, so a failed install keeps the previous value.
      WebtoolApp.getWebtoolApp().setWSADInstallDir(dir);

      if (!silent)
        JOptionPane.showMessageDialog(App.getApp().getConsole(), STR_WEB_SPHERE_STUDIO_APPLICATION, STR_INTEGRATED, JOptionPane.INFORMATION_MESSAGE);

      return true;
    } catch (IOException e) {
      AppLogger.logException(e);
      if (!silent)
        JOptionPane.showMessageDialog(App.getApp().getConsole(), WebtoolConstants.get("integration.failed.compound", e.getMessage()), STR_INTEGRATION_FAILED, JOptionPane.ERROR_MESSAGE);
    }

    return false;
  }

  /**
   * Reads every line and substitutes the placeholder using StringUtil.replace, skipping lines that
   * do not contain it. Each line is re-terminated with "\n", so CRLF endings become LF and a final
   * newline is always present. For example, "root=$INSTALL_ROOT/lib" with to "C:/App" gives
   * "root=C:/App/lib\n".
   */
  private static String patch(BufferedReader reader, String from, String to) throws IOException {
    StringBuffer buffer = new StringBuffer();
    String s;

    while ((s = reader.readLine()) != null) {
      if (s.indexOf(from) < 0)
        buffer.append(s + "\n");
      else
        buffer.append(StringUtil.replace(s, from, to) + "\n");
    }

    return buffer.toString();
  }

  /**
   * Windows only: reads the installdir value under the product key through NativeRegistry and
   * appends the eclipse folder, so "C:\WSAD" becomes "C:\WSAD\eclipse". A native failure is logged
   * and null is returned, as it is off Windows or when the value is absent.
   */
  private static String getInstallDirFromRegistry() {
    if (System.getProperty(OS_NAME_PROPERTY).startsWith(WINDOWS_OS_PREFIX)) {
      try {
        String key = REGISTRY_ECLIPSE_KEY + REGISTRY_PRODUCT_KEY;
        String dir = NativeRegistry.getRegistryKey(key, INSTALLDIR_KEY);

        if (dir == null)
          return null;

        return dir + File.separator + ECLIPSE_DIR;
      } catch (NativeCodeException e) {
        AppLogger.logException(e);
      }
    }

    return null;
  }

  /**
   * Every derived directory and file name depends on this value, so renaming the application hides
   * files written under the old name from uninstall and isInstalled.
   */
  private static String getName() {
    return App.getApp().getName();
  }

  /**
   * E.g. an application named "MyTool" gives "com.ellelia.mytool_1.0.0".
   */
  private static String getPlugInDir() {
    return PARASOFT_PREFIX + getName().toLowerCase() + PLUG_IN_VERSION_SUFFIX;
  }

  /**
   * For example, "MyTool" gives PARASOFT_PREFIX + "mytool.link", placed in eclipse/links.
   */
  private static String getLinkFile() {
    return PARASOFT_PREFIX + getName().toLowerCase() + LINK_SUFFIX;
  }

  /**
   * This is an absolute Unix-style path and does not depend on the home directory.
   */
  private static String getRegDir() {
    return REG_DIR_PREFIX + getName().toLowerCase() + WSAD_SUFFIX;
  }

  /**
   * DefaultTool stands in for tools without an icon; icons are saved as images/<name>.gif.
   */
  private static final String DEFAULT_TOOL_ICON        = "DefaultTool", IMAGES_DIR = "images", GIF_SUFFIX = ".gif";

  /**
   * Element and attribute names from the Eclipse plugin.xml schema; IFILE_CLASS_NAME marks the
   * entries this class generates and later removes.
   */
  private static final String OBJECT_CONTRIBUTION_TAG = "objectContribution", OBJECT_CLASS_ATTR = "objectClass", ACTION_TAG = "action", SELECTION_TAG = "selection",
      CLASS_ATTR = "class", EXTENSION_TAG = "extension", POINT_ATTR = "point", POPUP_MENUS_POINT = "org.eclipse.ui.popupMenus", ACTION_SET_TAG = "actionSet",
      PLUGIN_XML_FILE = "plugin.xml", IFILE_CLASS_NAME = "org.eclipse.core.resources.IFile";

  /**
   * Updates toolset for WSAD menu actions.
   */
  static void updatePluginToolset() {
    /* Collect tools */
    Vector tools = new Vector();
    // Icon names are de-duplicated, so each icon image is saved once even when several tools share
    // it.
    Vector icons = new Vector();
    MIMEManager mime = WebtoolApp.getWebtoolApp().getMIME();
    Vector<MIMEType> types = mime.getTypes();
    // Only tools that have manager keys and at least one matching file extension are carried into
    // the toolset.
    Iterator it = WebtoolApp.getWebtoolApp().getTools();

    while (it.hasNext()) {
      Tool tool = (Tool) it.next();
      ActionKey[] keys = tool.getManagerKeys();

      if (keys != null) {
        Vector ext = new Vector();

        // Each key is tested against every MIME type, and each accepted type's extensions become
        // glob patterns, so a type with {"htm","html"} gives "*.htm" and "*.html". Duplicates
        // across keys or types are kept.
        for (int i = 0; i < keys.length; i++) {
          Iterator<MIMEType> typeIt = types.iterator();

          while (typeIt.hasNext()) {
            MIMEType type = typeIt.next();

            if (keys[i].accepts(type)) {
              String[] s = type.getExtensions();

              if (s != null) {
                for (int j = 0; j < s.length; j++) {
                  ext.add("*." + s[j]);
                }
              }
            }
          }
        }

        if (ext.size() > 0) {
          String icon = tool.getIconName();

          if (icon == null)
            icon = DEFAULT_TOOL_ICON;

          if (!icons.contains(icon))
            icons.add(icon);

          // The name, icon and patterns are read back later as tool.name, tool.icon and tool.ext.
          tools.add(new WSADPlugInTool(tool.getName(), icon, ext));
        }
      }
    }

    try {
      // plugin.xml is rewritten before the icons are saved, so a failure there skips the icons and
      // shows the error dialog.
      updatePlugin(tools);
      /* Create icons for toolset */
      File images = new File(new File(WebtoolApp.getWebtoolApp().getHome()), ECLIPSE_DIR + File.separator + PLUGINS_DIR + File.separator + getPlugInDir() + File.separator + IMAGES_DIR);
      it = icons.iterator();

      while (it.hasNext()) {
        String iconName = (String) it.next();
        Icon icon = App.getAppIcon(iconName);

        // Icons that are not ImageIcon instances, including null, are skipped without an error.
        if (icon instanceof ImageIcon)
          ImageUtil.saveAs(new File(images, iconName + GIF_SUFFIX), ((ImageIcon) icon).getImage());
      }

      JOptionPane.showMessageDialog(App.getApp().getConsole(), STR_TOOLSET_IN_WEB_SPHERE, STR_UPDATED, JOptionPane.INFORMATION_MESSAGE);
    } catch (Exception e) {
      AppLogger.logException(e);
      JOptionPane.showMessageDialog(App.getApp().getConsole(), WebtoolConstants.get("update.failed.compound", e.getMessage()), STR_UPDATE_FAILED2, JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Updates toolset in WSAD plug-in.
   */
  private static void updatePlugin(Vector tools) throws IOException, SAXException, ParserConfigurationException, DOMException {
    File plugin = new File(
      new File(WebtoolApp.getWebtoolApp().getHome()),
      ECLIPSE_DIR + File.separator + PLUGINS_DIR + File.separator + getPlugInDir() + File.separator + PLUGIN_XML_FILE
    );
    /* Parse plug-in XML */
    InputSource source = FileUtil.createInputSource(plugin);
    // External general and parameter entities and external DTD loading are switched off before
    // parsing plugin.xml.
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

    DocumentBuilder builder = factory.newDocumentBuilder();
    Document doc = builder.parse(source);

    /* Delete old entries */
    NodeList list = doc.getElementsByTagName(OBJECT_CONTRIBUTION_TAG);

    for (int i = list.getLength() - 1; i >= 0; i--) {
      Node objContrib = list.item(i);
      NamedNodeMap attr = objContrib.getAttributes();

      for (int j = 0; j < attr.getLength(); j++) {
        Node node = attr.item(j);

        if (node.getNodeName().equalsIgnoreCase(OBJECT_CLASS_ATTR)) {
          if (node.getNodeValue().equalsIgnoreCase(IFILE_CLASS_NAME)) {
            objContrib.getParentNode().removeChild(objContrib);
            break;
          }
        }
      }
    }

    // This list is fetched after the first removal pass, so actions inside removed contributions
    // are already detached. Actions with an IFile selection child are the ones createActions made,
    // which lets repeated updates replace entries instead of adding duplicates.
    list = doc.getElementsByTagName(ACTION_TAG);

    for (int i = list.getLength() - 1; i >= 0; i--) {
      Node action = list.item(i);
      NodeList children = action.getChildNodes();

      selections:
      for (int j = 0; j < children.getLength(); j++) {
        Node child = children.item(j);

        if (child.getNodeName().equals(SELECTION_TAG)) {
          NamedNodeMap attr = child.getAttributes();

          for (int k = 0; k < attr.getLength(); k++) {
            Node node = attr.item(k);

            if (node.getNodeName().equalsIgnoreCase(CLASS_ATTR)) {
              if (node.getNodeValue().equalsIgnoreCase(IFILE_CLASS_NAME)) {
                action.getParentNode().removeChild(action);
                break selections;
              }
            }
          }
        }
      }
    }

    /* Append popup menu entries to the first popup menus extension */
    list = doc.getElementsByTagName(EXTENSION_TAG);

    // Only the first extension whose point is the popup menus point receives the new
    // contributions. They are appended in reverse array order, so [A, B, C] are added as C, B, A.
    extensions:
    for (int i = 0; i < list.getLength(); i++) {
      Node extension = list.item(i);
      NamedNodeMap attr = extension.getAttributes();

      for (int j = 0; j < attr.getLength(); j++) {
        Node node = attr.item(j);

        if (node.getNodeName().equalsIgnoreCase(POINT_ATTR)) {
          if (node.getNodeValue().equalsIgnoreCase(POPUP_MENUS_POINT)) {
            Element[] menus = createPopupMenus(doc, tools);

            if (menus != null) {
              for (int k = menus.length - 1; k >= 0; k--) {
                extension.appendChild(menus[k]);
              }
            }

            break extensions;
          }
        }
      }
    }

    /* Append action entries */
    list = doc.getElementsByTagName(ACTION_SET_TAG);

    // Only the first actionSet receives the actions, again in reverse order; if plugin.xml has no
    // actionSet, no actions are added.
    int i = 0;
    if (i < list.getLength()) {
      Node actionSet = list.item(i);
      Element[] actions = createActions(doc, tools);

      if (actions != null) {
        for (int j = actions.length - 1; j >= 0; j--) {
          actionSet.appendChild(actions[j]);
        }
      }
    }

    // Writes the modified document back over plugin.xml through XMLUtil.serialize.
    XMLUtil.serialize(new FileWriter(plugin), doc);
  }

  private static final String WSAD_INFIX = "_wsad_", ENTRY_SUFFIX = "entry", GROUP_NAME = "group1", ID_ATTR = "id", WSAD_ID_INFIX = "_wsad_ID", NAME_FILTER_ATTR = "nameFilter", MENU_TAG = "menu", PATH_ATTR = "path",
      ADDITIONS_PATH = "additions", LABEL_ATTR = "label", SEPARATOR_TAG = "separator", NAME_ATTR = "name", MENUBAR_PATH_ATTR = "menubarPath", WSAD_POPUP_ACTION_SUFFIX = ".wsad.PopupAction",
      ENABLES_FOR_ATTR = "enablesFor", ENABLES_FOR_VALUE = "1";

  /**
   * Groups tools by glob pattern, building one objectContribution per distinct pattern. For
   * example, A(*.htm, *.html) and B(*.html) give *.htm -> [A] and *.html -> [A, B]. The id suffix
   * i follows the Hashtable's key enumeration order.
   */
  private static Element[] createPopupMenus(Document doc, Vector tools) throws DOMException {
    /* Key extension, value tools */
    Hashtable objContrib = new Hashtable();
    Iterator it = tools.iterator();

    while (it.hasNext()) {
      WSADPlugInTool tool = (WSADPlugInTool) it.next();
      Iterator extIt = tool.ext.iterator();

      while (extIt.hasNext()) {
        String ext = (String) extIt.next();
        Vector v = (Vector) objContrib.get(ext);

        if (v == null) {
          v = new Vector();
          objContrib.put(ext, v);
        }

        // When a tool lists the same pattern more than once, this check adds it only once under
        // that pattern.
        if (!v.contains(tool))
          v.add(tool);
      }
    }

    String name = getName().toLowerCase();
    Element[] menus = new Element[objContrib.size()];
    Enumeration en = objContrib.keys();
    int i = 0;

    while (en.hasMoreElements()) {
      String ext = (String) en.nextElement();
      // For the name "mytool" this gives "mytool_wsad_mytoolentry", and each action's menubarPath
      // becomes "mytool_wsad_mytoolentry/group1".
      String menupath = name + WSAD_INFIX + name + ENTRY_SUFFIX;
      String group = GROUP_NAME;
      Vector v = (Vector) objContrib.get(ext);

      menus[i] = doc.createElement(OBJECT_CONTRIBUTION_TAG);
      menus[i].setAttribute(ID_ATTR, name + WSAD_ID_INFIX + i);
      menus[i].setAttribute(NAME_FILTER_ATTR, ext);
      menus[i].setAttribute(OBJECT_CLASS_ATTR, IFILE_CLASS_NAME);
      /* Menu: additions (WSAD pre-defined) */
      Element menu = doc.createElement(MENU_TAG);
      menu.setAttribute(ID_ATTR, menupath);
      menu.setAttribute(PATH_ATTR, ADDITIONS_PATH);
      menu.setAttribute(LABEL_ATTR, getName());

      Element separator = doc.createElement(SEPARATOR_TAG);
      separator.setAttribute(NAME_ATTR, group);

      menu.appendChild(separator);
      menus[i].appendChild(menu);

      /* Popup action */
      ReverseIterator iterator = new ReverseIterator(v);

      while (iterator.hasNext()) {
        WSADPlugInTool tool = (WSADPlugInTool) iterator.next();
        // Spaces become underscores and letters become lower case, so "Check Links" gives
        // "check_links". createActions builds the same id, so a tool's popup action and its
        // action-set action share that id.
        String toolId = tool.name.replace(' ', '_').toLowerCase();
        Element action = doc.createElement(ACTION_TAG);

        action.setAttribute(ID_ATTR, PARASOFT_PREFIX + name + "." + toolId);
        action.setAttribute(LABEL_ATTR, tool.name);
        action.setAttribute(MENUBAR_PATH_ATTR, menupath + "/" + group);
        action.setAttribute(CLASS_ATTR, PARASOFT_PREFIX + name + WSAD_POPUP_ACTION_SUFFIX);
        // enablesFor "1" enables the action only when exactly one resource is selected.
        action.setAttribute(ENABLES_FOR_ATTR, ENABLES_FOR_VALUE);
        menus[i].appendChild(action);
      }

      i++;
    }

    return menus;
  }

  private static final String WSAD_MENU_ACTION_SUFFIX = ".wsad.MenuAction", TOOLIP_ATTR = "tooltip", GROUP_SUFFIX = "Group",
    TOOLBAR_PATH_ATTR = "toolbarPath", ICON_ATTR = "icon", IMAGES_PREFIX = IMAGES_DIR + "/";

  /**
   * Builds one action per tool, in the order of tools, for the first actionSet. menubarPath uses
   * the name without lower-casing, so "MyTool" gives "MyTool/MyToolGroup", and the toolbarPath is
   * "MyTool".
   */
  private static Element[] createActions(Document doc, Vector tools) throws DOMException {
    String name = getName().toLowerCase();
    Element[] actions = new Element[tools.size()];

    for (int i = 0; i < actions.length; i++) {
      WSADPlugInTool tool = (WSADPlugInTool) tools.elementAt(i);
      String toolId = tool.name.replace(' ', '_').toLowerCase();

      actions[i] = doc.createElement(ACTION_TAG);
      actions[i].setAttribute(LABEL_ATTR, tool.name);
      actions[i].setAttribute(TOOLIP_ATTR, tool.name);
      actions[i].setAttribute(MENUBAR_PATH_ATTR, getName() + "/" + getName() + GROUP_SUFFIX);
      actions[i].setAttribute(TOOLBAR_PATH_ATTR, getName());

      actions[i].setAttribute(CLASS_ATTR, PARASOFT_PREFIX + name + WSAD_MENU_ACTION_SUFFIX);

      // tool.icon names a GIF under images/, matching the files updatePluginToolset saves.
      if (tool.icon != null)
        actions[i].setAttribute(ICON_ATTR, IMAGES_PREFIX + tool.icon + GIF_SUFFIX);

      actions[i].setAttribute(ID_ATTR, PARASOFT_PREFIX + name + "." + toolId);
      actions[i].setAttribute(ENABLES_FOR_ATTR, ENABLES_FOR_VALUE);

      Iterator it = tool.ext.iterator();

      while (it.hasNext()) {
        String ext = (String) it.next();
        // One IFile selection per pattern restricts the action to files with those names. These
        // children also let updatePlugin find and remove the action on the next update.
        Element selection = doc.createElement(SELECTION_TAG);
        selection.setAttribute(CLASS_ATTR, IFILE_CLASS_NAME);
        selection.setAttribute(NAME_ATTR, ext);
        actions[i].appendChild(selection);
      }
    }

    return actions;
  }
}
