package webtool.app;
import com.ellelia.app.App;
import com.ellelia.app.AppLicenseValidator;
import com.ellelia.app.AttributeProvider;
import com.ellelia.app.EmbeddedException;
import com.ellelia.app.NamedObjectHandler;
import com.ellelia.app.ScriptEvent;
import com.ellelia.data.DataSourceNameChangeListener;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.gui.TextResultWindow;
import com.ellelia.net.FTPEchoFactory;
import com.ellelia.plugin.PlugIn;
import com.ellelia.plugin.PlugInManager;
import com.ellelia.plugin.PlugInSet;
import com.ellelia.reporting.StandardReportLogger;
import com.ellelia.reporting.grt.GrtLogger;
import com.ellelia.swing.BaseLocationChooser;
import com.ellelia.tool.ActionSet;
import com.ellelia.tool.ActionSetManager;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolAction;
import com.ellelia.tool.ToolDescriptor;
import com.ellelia.tool.ToolManager;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUsableEvent;
import com.ellelia.tool.Usable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationFactory;
import com.ellelia.util.CancelException;
import com.ellelia.util.DataSerializationInputStream;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.StickyDirectoryManager;
import com.ellelia.util.StringUtil;
import com.ellelia.util.ValidFeaturesDiscriminator;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.Action;
import javax.swing.JFileChooser;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorOutputFactory;
import webtool.errview.ErrorResultWindowUser;
import webtool.errview.ErrorView;
import webtool.errview.MiscError;
import webtool.gui.FirewallIndicator;
import webtool.gui.WSADPlugInInstaller;
import webtool.gui.WebtoolConsole;
import webtool.help.HelpFile;
import webtool.rulewizard.RuleWizardPlugIn;
import webtool.xml.IdentifierMapProvider;

public class WebtoolApp extends App
  implements EntityResolver, FTPEchoFactory, HelpFile, ErrorOutputFactory, StickyDirectoryManager, IdentifierMapProvider, NamedObjectHandler, ValidFeaturesDiscriminator, AttributeProvider, DataSourceNameChangeListener {

  private static final String NO_RESULT_WINDOW_MANAGER  = WebtoolConstants.get("no.resultwindowmanager");
  private static final String UNLIMITED                 = WebtoolConstants.get("unlimited");
  private static final String UNEXPECTED_TYPE_FEATURE   = WebtoolConstants.get("unexpected.type.in.isvalidfeature");
  private static final String UNABLE_EXECUTE_COMMAND    = WebtoolConstants.get("unable.to.execute.command");
  private static final String OPEN_FILE2                = WebtoolConstants.get("open.file2");
  
  private String  name;
  private String copyright = "";

  private FirewallIndicator problemIndicator = null;

  transient private int appType = -1;
  transient List<Object> webtoolSoapOnlyFeatures = new ArrayList<Object>();
  
  transient Vector<String> serverPlugIns = new Vector<String>();
  transient TabDescriptor grsTab;
  transient TabDescriptor groupwareTab;

  private boolean isWebBox = false;

  protected Map<String, ArgumentHandler> argumentHandlers;

  ToolManager toolManager;
  boolean generateReport = false;

  private ActionSetManager fileActions = null;
  StandardReportLogger reportLogger = null;
  private WebtoolConsole console = null;
  Vector<TabDescriptor> tabDescriptors = new Vector<TabDescriptor>();

  private static transient boolean isMelriRix = false;
  private static WebtoolApp theWebtoolApp;

  private WebtoolPreferences preferences;
  PlugInManager plugInManager;

  transient Vector<String> soapPlugIns = new Vector<String>();  
  private boolean keepAlive = false;
  
  /**
   * Reports to the first open result window whose title equals view. Error views get an
   * ErrorContext, text windows get the message plus a newline, and any other window type gets a
   * message popup. When no window matches, one is requested through ErrorResultWindowUser.
   */
  public void report(String view, String msg, Object source, int line, String help) {
    ResultWindowManager manager = (ResultWindowManager) getFeature(ResultWindowManager.class);
    // Without a window manager the message is still shown to the user, and the missing manager is
    // logged.
    if (manager == null) {
      AppLogger.showMessage(msg);
      AppLogger.firewall(NO_RESULT_WINDOW_MANAGER);
      return;
    }
    
    Iterator<ResultWindow> it = manager.iterator();
    while (it.hasNext()) {
      ResultWindow window = it.next();
      if (StringUtil.equals(view, window.getTitle())) {
        if (window instanceof ErrorView) {
          ErrorContext error = MiscError.create(source, line, null, msg, help);
          ((ErrorView) window).report(error);
        }
        else if (window instanceof TextResultWindow) {
          ((TextResultWindow) window).append(msg + "\n");
        }
        else {
          AppLogger.showMessage(msg);
        }
        // Stops at the first match so the message is neither reported twice nor sent to a newly
        // created window.
        return;
      }
    }
    
    ResultWindow window = manager.getWindow(new ErrorResultWindowUser(view), true);
    ErrorContext error = MiscError.create(source, line, null, msg, help);
    ((ErrorView) window).report(error);
  }
  
  
  private String getMaxVirtualUsersDisplay() {
    int max = AppLicenseValidator.getMaxVirtualUsers();
    String ret = Integer.toString(max);
    // The validator uses -1 for no limit: 25 displays as "25", while -1 displays the unlimited
    // text.
    if (max == -1) {
      ret = UNLIMITED;
    }
    return ret;
  }

  public String getMaxVirtualUsersInfo() {
    Object[] msgArgs = new Object[] { getMaxVirtualUsersDisplay() };
    return WebtoolConstants.get("virtual.users.compound", msgArgs);
  }
  
  public int getAppType() {
    return appType;
  }

  public void setAppType(int appType) {
    this.appType = appType;
  }



  /**
   * Returns false without configuring when the name ends in neither ".xml" nor ".cfg". Both
   * feature lists are emptied first, so entries from an earlier configuration do not carry over.
   */
  private boolean setupFromConfigFile(String configFileName, Vector<String> plugins) throws IOException, EmbeddedException {
    boolean configured = false;
    webtoolSoapOnlyFeatures.clear();
    tabDescriptors.clear();

    // attempt to open file -- first as provided, then relative to our install dir
    File configFile = new File(configFileName);
    // A relative name is resolved against the install directory first.
    if(!configFile.isAbsolute()) {
      configFile = new File(this.getInstallDir(), configFileName);
    }

    if(configFileName.endsWith(".xml")) {
      // For XML only, a missing install-relative file falls back to the name as given, which
      // resolves against the working directory.
      if(!configFile.exists()) {
        // try opening it a second way
        File c2 = new File(configFileName);
        if(c2.exists()) {
          configFile = c2;
        }
      }

      InputSource configSource = FileUtil.createInputSource(configFile);
      this.configure(configSource, plugins);
      configured = true;
    }
    else if(configFileName.endsWith(".cfg")) {
      SerializationInput in = null;
      try {
        in = new DataSerializationInputStream(new FileInputStream(configFile));
        String src = in.readEncryptedString("");
        InputSource configSource = new InputSource(new StringReader(src));
        // The text is parsed from memory, so the system id supplies the base URL that relative
        // references in the configuration resolve against.
        configSource.setSystemId(FileUtil.toURLString(configFile));
        this.configure(configSource, plugins);
        configured = true;
      } // try
      finally {
        // Closed in finally so the stream is released even when decryption or configure throws.
        if(in != null) {
          in.close();
        }
      } // finally
    }

    return configured;
  } // setupFromConfigFile

  /**
   * Checks the given feature against the SOAP-only features for the current app type.
   *
   * @param obj not null descriptor to check.
   * @return true if valid.
   */
  public boolean isValidFeature(Object obj) {
    boolean ret = true;

    // Only app types 0 and 1 are filtered; any other type, including the initial -1, accepts every
    // feature.
    switch (appType) {
      case 0:
      case 1:
        if(obj instanceof ToolDescriptor) {
          ret = webtoolSoapOnlyFeatures.contains(obj);
        }
        else if(obj instanceof TabDescriptor) {
          ret = webtoolSoapOnlyFeatures.contains(obj);

        }
        else if (obj instanceof Tool) {
          Iterator<Object> it = webtoolSoapOnlyFeatures.iterator();
          Object o;
          Class<?> toolClass;
          while (it.hasNext()) {
            o = it.next();
            if (o instanceof ToolDescriptor) {
              toolClass = ((ToolDescriptor) o).getDescribedClass();
              // Class equality is exact, so a subclass of a listed tool class is not matched here.
              if (toolClass.equals(obj.getClass())) {
                ret = false;
                break;
              }
            } else if (o instanceof String) {
              if (obj.getClass().getName().equals((String) o)) {
                ret = false;
              }
            }
          }
        }
        else {
          // Unknown object types are logged but still reported as valid, since ret stays true.
          AppLogger.firewall(UNEXPECTED_TYPE_FEATURE + " " + obj);
        }
        break;
    }

    return ret;
  } //isValidFeature

  public boolean isSOAPValid() {
    // The SOAP features depend on an exact, case-sensitive match of the app name.
    return getName().equals("SOAtest");
  }
    
  public void updateApp() {
    updateGRS();
    updateGroupware();
    updatePlugIns();
    updateSOAP();
  }
  
  private void attemptLoadPlugIns(Vector<String> plugIns) {
    if(plugInManager != null) {
      PlugInSet set = plugInManager.getPlugInSet();
      for(String name : plugIns) {
        // Names already present in the plug-in set are skipped, so repeated updates do not load a
        // plug-in twice.
        if(!set.containsPlugIn(name)) {
          plugInManager.tryLoading(name);
        }
      }
    }
  }
  
  private void attemptShutDownPlugIns(Vector<String> plugIns) {
    if(plugInManager != null) {
      PlugInSet set = plugInManager.getPlugInSet();
      // Walks backwards because entries are removed by index during the loop, and going from the
      // end keeps the indices of unvisited entries valid.
      for(int i = set.size() - 1; i >= 0; i--) {
        PlugIn p = set.getPlugInAt(i);
        // Plug-ins are matched by fully qualified class name against the given names.
        if(plugIns.contains(p.getClass().getName())) {
          p.shutDown(true);
          set.removePlugIn(p);
        }
      }
    }
  }
  
  /**
   * Detection depends on the named plug-in being registered as a feature of the shared app
   * instance.
   */
  private boolean checkForMelriRix() {
    if(theWebtoolApp != null && 
        theWebtoolApp.getFeature("webtool.melririx.MelriRixPlugIn") != null) {
      return true;
    }
    return false;
  }
  
  private boolean checkForSOAtest() {
    if(theWebtoolApp != null && 
       theWebtoolApp.getFeature("webtool.soap.SOAPPlugIn") != null) {
      return true;
    }
    return false;
  }

  /**
   * Keeps the items of in that are absent from compareTo, in their original order, duplicates
   * included.
   */
  private Vector<String> findUniqueItems(Vector<String> in, Vector<String> compareTo) {
    Object o;
    Vector<String> ret = new Vector<String>();
    for (int i = 0; i < in.size(); i++) {
      o = in.elementAt(i);
      if (!compareTo.contains(o)) {
        ret.add((String)o);
      }
    }

    return ret;
  }

  /**
   * Keeps the items of in that also occur in compareTo, in their original order.
   */
  private Vector<String> findMatchingItems(Vector<String> in, Vector<String> compareTo) {
    Object o;
    Vector<String> ret = new Vector<String>();
    for (int i = 0; i < in.size(); i++) {
      o = in.elementAt(i);
      if (compareTo.contains(o)) {
        ret.add((String)o);
      }
    }

    return ret;
  }

  /**
   * Plug-in names fall into three disjoint groups. With soap {A, B} and server {B, C}, A is
   * SOAP-only, C is server-only and B is in both, so B is loaded only when SOAP is valid and the
   * server license is on; otherwise it is shut down.
   */
  private void updatePlugIns() {
    Vector<String> exclusivelySoap = findUniqueItems(soapPlugIns, serverPlugIns);
    Vector<String> exclusivelyServer = findUniqueItems(serverPlugIns, soapPlugIns);
    Vector<String> soapAndServer = findMatchingItems(soapPlugIns, serverPlugIns);

    if (isSOAPValid()) {
      attemptLoadPlugIns(exclusivelySoap);
    } else {
      attemptShutDownPlugIns(exclusivelySoap);
    }

    if (AppLicenseValidator.isServerEnabled()) {
      attemptLoadPlugIns(exclusivelyServer);
    } else {
      attemptShutDownPlugIns(exclusivelyServer);
    }
    

    if (isSOAPValid() && AppLicenseValidator.isServerEnabled()) {
      attemptLoadPlugIns(soapAndServer);
    } else {
      attemptShutDownPlugIns(soapAndServer);
    }
  }

  private void updateSOAP() {
    boolean on = isSOAPValid();
    Iterator<Object> it = webtoolSoapOnlyFeatures.iterator();
    while (it.hasNext()) {
      Object obj = it.next();
      if (on) {
        turnOn(obj);
      } else {
        turnOff(obj);
      }
    }
  }

  private void updateGRS() {
    if (AppLicenseValidator.isGRSEnabled()) {
      turnOn(grsTab);
    } else {
      turnOff(grsTab);

      // A GRT logger is taken out of the features and ended when GRS is unlicensed. The field is
      // cleared so a later update does not end it again.
      if (reportLogger instanceof GrtLogger) {
        removeFeature(reportLogger);
        reportLogger.end();
        reportLogger = null;
      }
    }
  }

  private void updateGroupware() {
   // The groupware tab is always switched off, whatever the license.
   turnOff(groupwareTab);
  }


  /**
   * Tools and tabs count as already present when their described class matches, not only when they
   * are the same descriptor object.
   */
  private void turnOn(Object obj) {
    if (obj instanceof ToolDescriptor) {
      Iterator iterator = toolManager.getToolDescriptorSet().iterator();
      ToolDescriptor td;
      while (iterator.hasNext()) {
        td = (ToolDescriptor) iterator.next();
        if (td.getDescribedClass().equals(((ToolDescriptor) obj).getDescribedClass())) {
          return; // already in collection
        }
      }
      toolManager.addTool((ToolDescriptor) obj);
      fileActions = null; // drop cached file actions
    }
    else if (obj instanceof TabDescriptor) {
      Iterator iterator = tabDescriptors.iterator();
      TabDescriptor td;
      while (iterator.hasNext()) {
        td = (TabDescriptor) iterator.next();
        if (td.getDescribedClass().equals(((TabDescriptor) obj).getDescribedClass())) {
          return; // already in collection
        }
      }
      tabDescriptors.add((TabDescriptor) obj);
    }
  }
  
  /**
   * Besides removing the tool, every ToolAction whose tool is an instance of the described class
   * (subclasses included) is dropped from all action sets, and matching tools are removed from the
   * preferences.
   */
  private void turnOff(Object obj) {
    if (obj instanceof ToolDescriptor) {
      toolManager.removeTool((ToolDescriptor) obj);
      Class<?> toolClass = ((ToolDescriptor) obj).getDescribedClass();
      Iterator<ActionSet> it = actions.getActionSets();
      while (it.hasNext()) {
        ActionSet as = it.next();
        Iterator<Action> it2 = as.iterator();
        while (it2.hasNext()) {
          Object o = it2.next();
          if (o instanceof ToolAction) {
            ToolAction ta = (ToolAction) o;
            if (toolClass.isInstance(ta.getTool())) {
              it2.remove();
            }
          }
        }
      }
      preferences.removeMatchingTools(toolClass);
      fileActions = null; // drop cached file actions
    }
    else if (obj instanceof TabDescriptor) {
      TabDescriptor td;
      for (int i = (tabDescriptors.size() - 1); i >= 0; i--) {
        td = (TabDescriptor) tabDescriptors.elementAt(i);
        if (td.getDescribedClass().equals(((TabDescriptor) obj).getDescribedClass())) {
          tabDescriptors.remove(obj);
          break;
        }
      }
    }
  }


  public void addTool(ToolDescriptor d) {
    toolManager.addTool(d);
  }

  
  public void addTab(TabDescriptor d) {
    tabDescriptors.add(d);
  }

  
  /**
   * Returns the live list, not a copy, so changes by callers affect the app's tabs.
   */
  public Vector<TabDescriptor> getTabs() {
    return tabDescriptors;
  }
  


  public FirewallIndicator getProblemIndicator() {
    return this.problemIndicator;
  }
  
  public void setKeepAlive(boolean flag) {
    keepAlive = flag;
  }
  
  public void setGenerateReport(boolean b) {
    this.generateReport = b;
  }

  public void setCopyright(String s) {
    this.copyright = s;
  }

  public String getCopyright() {
    // Guards against a null passed to setCopyright.
    if(this.copyright == null) {
         this.copyright = "";
    }
    return this.copyright;
  }

  public String getInfo() {
    StringBuffer sb = new StringBuffer();

    Object[] msgArgs = new Object[] { getFullTitle(), getVersion() };
    sb.append(WebtoolConstants.get("title.version", msgArgs) + "\n");
    sb.append(getMaxVirtualUsersInfo() + "\n");
    sb.append(this.copyright + "\n\n");
    
    Object[] msgArgsB = new Object[] { System.getProperty("java.version"), System.getProperty("java.vendor")};
    sb.append(WebtoolConstants.get("jvm.compound", msgArgsB) + "\n");
    return sb.toString();
  }

  /**
   * Flags are stored lower-cased, so "-Foo" and "-foo" share one entry.
   */
  public void setArgumentHandler(String flag, ArgumentHandler handler) {
    this.argumentHandlers.put(flag.toLowerCase(), handler);
  }

  public void removeArgumentHandler(String flag) {
    this.argumentHandlers.remove(flag.toLowerCase());
  }

  public String getWSADInstallDir() {
    return preferences.getWSADInstallDir();
  }

  /**
   * After the directory changes, the communicator starts only when the console is shown, this is
   * not a web box, it is not already running and the plug-in is installed in the new directory.
   */
  public void setWSADInstallDir(String s) {
    preferences.setWSADInstallDir(s);
    if(showConsole() && !isWebBox && (!Communicator.isRunning()) &&
       WSADPlugInInstaller.isInstalled(preferences.getWSADInstallDir())) {
      Communicator.start();
    }
  }

  public void startCommunicator() {
    if(showConsole() && !isWebBox && (!Communicator.isRunning()) &&
       WSADPlugInInstaller.isInstalled(preferences.getWSADInstallDir())) {
      Communicator.start();
    }
  }

  /**
   * A script event must carry exactly one argument, and a tool item supplies its file under key
   * 'F'. Only the dialog path updates the default open directory. One location is opened alone,
   * several as a batch, and none opens nothing.
   */
  public void open(ActionEvent event) {
    try {
      Vector<BaseLocation> baseLocations = new Vector<BaseLocation>();
      if (event instanceof ScriptEvent) {
        ScriptEvent e = (ScriptEvent) event;
        Vector<String> args = e.getArgList();
        // A null or wrong-sized argument list aborts the script with a message instead of opening
        // anything.
        if (args == null || args.size() != 1) {
          Object[] msgArgs = new Object[] { e.getArgs() };
          e.abort(WebtoolConstants.get("bad.args.to.open.compound", msgArgs));
          return;
        }
        baseLocations.add(new BaseFile(args.elementAt(0).toString()));
      } else if (event instanceof ToolUsableEvent) {
        Usable item = ((ToolUsableEvent) event).getItem();
        if (item instanceof ToolUsable) {
          String filename = ((ToolUsable) item).getKeyValue('F');
          baseLocations.add(new BaseFile(filename));
        } else {
          AppLogger.showMessage(UNABLE_EXECUTE_COMMAND);
        }
      } else {

        if (isRuleWizard()) {
          JFileChooser fileChooser = RuleWizardPlugIn.getFileChooser();
          fileChooser.setDialogTitle(OPEN_FILE2);
          baseLocations = getBaseFilesForOpen(fileChooser);
        }
        else if (isELT()) {
          BaseLocationChooser baseLocationChooser = new BaseLocationChooser(OPEN_FILE2, 0, BaseLocationFactory.getLocation(preferences.getDefaultOpenDirectory()));
          setFileFilters(baseLocationChooser);
          baseLocations = baseLocationChooser.getSelectedLocations();
        }
        else {
          BaseLocationChooser baseLocationChooser = new BaseLocationChooser(OPEN_FILE2, isMelriRix() ? 20 : 21, BaseLocationFactory.getLocation(preferences.getDefaultOpenDirectory()));
          baseLocationChooser.setMultiSelectionEnabled(true);
          setFileFilters(baseLocationChooser);
          baseLocations = baseLocationChooser.getSelectedLocations();
        }
        setDefaultOpenDirectory(baseLocations);
      }

      if (baseLocations != null) {
        if (baseLocations.size() == 1) {
         FileTypeInfo.open(this, (BaseLocation)baseLocations.get(0));
        } else if (baseLocations.size() > 1) {
          FileTypeInfo.open(this, baseLocations);

        }
      }
    }
    catch (CancelException ce) {
      // do nothing
    }
  }

  /**
   * Returns an empty vector when the dialog is not approved, and null selections are skipped.
   */
  private Vector<BaseLocation> getBaseFilesForOpen(JFileChooser fileChooser) {
    Vector<BaseLocation> baseFiles = new Vector<BaseLocation>();

    if (fileChooser.showOpenDialog(console) == JFileChooser.APPROVE_OPTION) {
      if (fileChooser.isMultiSelectionEnabled()) {
        File[] selectedFiles = fileChooser.getSelectedFiles();
        for (int i = 0; i < selectedFiles.length; i++) {
          if (selectedFiles[i] != null) {
            baseFiles.add(new BaseFile(selectedFiles[i]));
          }
        }
      }

      else if (fileChooser.getSelectedFile() != null) {
        baseFiles.add(new BaseFile(fileChooser.getSelectedFile()));
      }
    }

    return baseFiles;
  }


 /**
  * Only the first location that is a BaseFile with a file sets the default directory, to that
  * file's parent; all others are ignored.
  */
 private void setDefaultOpenDirectory(Vector<BaseLocation> baseLocations) {
    if (baseLocations == null || baseLocations.size() <= 0) {
      return;
    }

    BaseLocation aBaseLocation;
    for (Iterator iterator = baseLocations.iterator(); iterator.hasNext();) {
      aBaseLocation = (BaseLocation) iterator.next();

      if (aBaseLocation instanceof BaseFile && ((BaseFile) aBaseLocation).getFile() != null) {
        this.preferences.setDefaultOpenDirectory(((BaseFile) aBaseLocation).getFile().getParent());
        return;
      }
    }
  }

}
