package webtool.app;
import com.ellelia.api.UserMethodException;
import com.ellelia.app.App;
import com.ellelia.app.AppLicenseValidator;
import com.ellelia.app.AttributeProvider;
import com.ellelia.app.EmbeddedException;
import com.ellelia.app.NamedObjectHandler;
import com.ellelia.app.Preferences;
import com.ellelia.data.DataSourceNameChangeListener;
import com.ellelia.file.BaseFile;
import com.ellelia.gui.Console;
import com.ellelia.gui.OutputWindow;
import com.ellelia.gui.TextResultWindow;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.nativecode.NativePassword;
import com.ellelia.net.AbstractFTPConnection;
import com.ellelia.net.BaseURL;
import com.ellelia.net.FTPConnection;
import com.ellelia.net.FTPEcho;
import com.ellelia.net.FTPEchoFactory;
import com.ellelia.password.Password;
import com.ellelia.plugin.PlugInManager;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.resource.ImageResource;
import com.ellelia.scripting.jython.JythonInterpreter;
import com.ellelia.tcm.TCMLocation;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationFactory;
import com.ellelia.util.StickyDirectoryManager;
import com.ellelia.util.URLConnectionTwig;
import com.ellelia.util.ValidFeaturesDiscriminator;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;
import javax.swing.JOptionPane;

import org.xml.sax.EntityResolver;

import webtool.app.license.AppLicenseValidatorImpl;
import webtool.app.update.UpdateUtil;
import webtool.app.update.Version;
import webtool.browsercontroller.ie.ParasoftCertificateInstaller;
import webtool.errview.ErrorOutputFactory;
import webtool.gui.MemoryGraph;
import webtool.gui.SiteTree;
import webtool.gui.WSADPlugInInstaller;
import webtool.gui.WebtoolConsole;
import webtool.help.HelpFile;
import webtool.site.StaticItem;
import webtool.site.WebDirectoryCacheManager;
import webtool.site.WebSiteLoader;
import webtool.site.WebSitePublisher;
import webtool.sync.Synchronize;
import webtool.xml.IdentifierMapProvider;

public class WebtoolApp extends App
  implements EntityResolver, FTPEchoFactory, HelpFile, ErrorOutputFactory,
             StickyDirectoryManager, IdentifierMapProvider,
             NamedObjectHandler, ValidFeaturesDiscriminator,
             AttributeProvider, DataSourceNameChangeListener
{
  private static final String STR_USING_WKP = WebtoolConstants.get("using.wkp");
  private static final String STR_SPECIFIED_PREFERENCES_WILL_BE_IGNORED
    = WebtoolConstants.get("specified.preferences.will.be.ignored");
  private static final String  FTP_LOG
    = WebtoolConstants.get("ftp.log");
  private static final String STR_WEBTOOL = WebtoolConstants.get("webtool");

  private static final String STDOUT_OPTION = WebtoolConstants.get("stdout");
  private static final String NO_CONFIGURATION_SPECIFIED = WebtoolConstants.get("no.configuration.specified");
  private static final String ERROR = WebtoolConstants.get("error");

  private String name;
  String externalName;

  // Fields used by the command line interface calls

  private transient String configFileName;
  private boolean isWebBox = false;

  private static boolean development = false;

  private static boolean skipStartup = false;

  public static boolean stopOn403 = false;

  boolean generateReport = false;

  boolean useCaching = false;
  boolean useMetal = false;
  boolean useMotif = false;

  PrintStream messageLog = null;
  PrintStream messageLog_html = null;

  Version version = new Version(0, 0);
  boolean monitor = false;
  boolean rawstats = false;

  FTPEchoer ftpEcho = null;

  private boolean loggingMessages = false;

  private WebtoolConsole  console = null;

  private BaseLocation preferencesFile = null;
  private WebtoolPreferences preferences;

  PlugInManager plugInManager;

  private boolean server = false;
  private boolean soapTestServer = false;
  boolean serverLog = false;
  private boolean keepAlive = false;

  public FTPEcho getFTPEcho(AbstractFTPConnection c)
  {
    // No echo is produced unless a console exists and FTP debugging is enabled.
    if( console == null || !AppPreferenceProvider.getScanningPreferenceProvider().getDebugFTP() )
      return null;
    if( ftpEcho != null )
      return ftpEcho;
    TextResultWindow ftpOutput;
    FTPEchoer fe;
    // In single-log mode the first echoer is cached in ftpEcho and reused for every connection.
    // Otherwise each call opens a new window titled with the connection's host, and it is not
    // cached.
    if( AppPreferenceProvider.getScanningPreferenceProvider().getOneFTPLog() )
    {
      ftpOutput = new TextResultWindow(FTP_LOG);
      ftpOutput.attachMailingList(getMailingList());
      fe = new FTPEchoer(ftpOutput);
      ftpEcho = fe;
    }
    else
    {
      Object[] msgArgs = {c.getHost()};
      ftpOutput = new TextResultWindow(WebtoolConstants.get("ftp.log2.compound", msgArgs));
      ftpOutput.attachMailingList(getMailingList());
      fe = new FTPEchoer(ftpOutput);
    }
    // The window is registered with the result window manager and cannot be deleted by the user.
    ftpOutput.allowDelete(false);
    console.getResultWindowManager().addWindow(fe,ftpOutput);
    return fe;
  }

  @Override
  public Preferences getPreferences() { return preferences; }

  public final WebtoolPreferences getWebtoolPreferences() { return preferences; }

  @Override
  public Console getConsole() { return console; }

  public final WebtoolConsole getWebtoolConsole() { return console; }

  @Override
  public PlugInManager getPlugInManager() { return plugInManager; }

  @Override
  public String getName() { return name; }

  public String getExternalName() { return externalName; }

  public static boolean logEcmaScriptExceptions = false;

 /**
   * Processes the built-in command line options, clearing the consumed
   * entries of the given array, and sets up the license password.
   * Returns the information about the files passed on the command line.
   */

  protected final FileTypeInfo processEarlyArguments(String[] args, Vector<String> plugins) throws EmbeddedException
  {
    // For keeping track of the files that the application is passed when launching the app
    FileTypeInfo fileInfo = new FileTypeInfo( this, args.length );
    boolean configured = false;
    boolean uninstallWSAD = false;
    boolean installWSAD = false;
    boolean runUpdater = false;

    String cmdPass = null;
    String cmdExpr = null;
    String cmdLicenseSvr = null;
    int licenseVus = -1;
    int cmdLicenseSvrPort = 2002;

    for(int i = 0; i < args.length; i++)
    {
      if(args[i].equalsIgnoreCase("-403"))
      {
        stopOn403 = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-cache"))
      {
        URLConnectionTwig.setDefaultUseCachesTwig(true);
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-cmd"))
      {
        ImageResource.enabled = false;
        setGUIMode(1);
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-config"))
      {
        // Clears the option and moves to its value, so the file name must follow -config. If
        // reading it throws, the stack trace is printed and the finally block still runs.
        args[i++] = null;
        configFileName = args[i];
        try {
          configured = setupFromConfigFile(configFileName, plugins);
        } catch (IOException e) {
          e.printStackTrace();
        } catch (Throwable t) {
          t.printStackTrace();
        } finally {
          // Without a usable configuration the embedded host gets an EmbeddedException and a
          // standalone run exits with status 1. Either way nothing after this point runs.
          if(!configured) {
            Object[] msgArgs = {configFileName};
            final String message = WebtoolConstants.get("unable.to.open.configuration.compound", msgArgs);
            AppLogger.firewall(message);
            if (isEmbedded) {
              throw new EmbeddedException(message);
            }
            else {
              System.exit(1);
            }
          }
        }
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-nostartup"))
      {
        skipStartup = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-startbox"))
      {
        isWebBox = true;
        ImageResource.enabled = false;
        setGUIMode(1);
      }
      else if(args[i].equalsIgnoreCase("-stopbox"))
      {
        isWebBox = true;
        ImageResource.enabled = false;
        setGUIMode(1);
      }
      else if(args[i].equalsIgnoreCase("-loadtestserver"))
      {
        server = true;
        setGUIMode(1);
        soapTestServer = true;
      }
      else if(args[i].equalsIgnoreCase("-startServer") ||
              args[i].equalsIgnoreCase("-startStubServer") ||
              args[i].equalsIgnoreCase("-startVirtualizeServer"))
      {
        keepAlive = true;
        setGUIMode(1);
      }
      else if(args[i].equalsIgnoreCase("-serverlog"))
      {
        serverLog = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-sockettimeouts"))
      {
        HTMLDataReader.useSocketTimeouts = true;
        args[i] = null;
      }
      else if (args[i].equalsIgnoreCase("-outputwindow"))
      {
        System.setOut(new PrintStream(new OutputWindow(STR_WEBTOOL)));
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-dircache"))
      {
        enableCaching();
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-dircachesize"))
      {
        enableCaching();
        args[i] = null;
        i++;
        // The size is parsed only if useCaching is true after enableCaching(). The value's entry
        // is consumed either way, and a non-numeric size leaves the default limit unchanged.
        if(useCaching)
        {
          try {
            WebDirectoryCacheManager.totalInMemoryLimitDefault
              = Integer.parseInt(args[i]);
          }
          catch(java.lang.NumberFormatException n) {
            Object[] msgArgs = {args[i]};
            AppLogger.showMessage(WebtoolConstants.get("is.not.a.valid.compound", msgArgs));
          }
        }
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-echo"))
      {
        echoScriptCommands = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-genreport"))
      {
        generateReport = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-initjython"))
      {
        // A UserMethodException from the import script is ignored, so startup continues without
        // the preloaded imports.
        try {
          JythonInterpreter init = new JythonInterpreter();
          init.eval(
            "from com.ellelia.api import *\n" +
            "from java.lang import *\n");
        } catch(UserMethodException u) {
        }
      }
      else if(args[i].equalsIgnoreCase("-installcertificate"))
      {
        ParasoftCertificateInstaller.installCertificate();
      }
      else if(args[i].equalsIgnoreCase("-uninstallcertificate"))
      {
        ParasoftCertificateInstaller.uninstallCertificate();
      }
      else if(args[i].equalsIgnoreCase("-update"))
      {
        runUpdater = true;
      }
      else if(args[i].equalsIgnoreCase("-copyprefs"))
      {
        // A standalone run exits right after copying the preferences. In embedded mode, parsing
        // continues.
        WebtoolAppUtil.copyPrefs();
        if (!isEmbedded) {
          System.exit(0);
        }
      }
      else if(args[i].equalsIgnoreCase("-installwsad"))
      {
        installWSAD = true;
      }
      else if(args[i].equalsIgnoreCase("-uninstallwsad"))
      {
        uninstallWSAD = true;
      }
      else if(args[i].equalsIgnoreCase("-installstarter"))
      {
        // In embedded mode the starter options are skipped entirely. Otherwise the process always
        // exits after the starter method runs.
        if (isEmbedded) {
          continue;
        }
        String NL_INSTALL="install";

        Class[] params = { boolean.class };
        Object[] values = { new Boolean(false) };

        runStarterMethod(NL_INSTALL,params,values);

        System.exit(0);
      }
      else if(args[i].equalsIgnoreCase("-installstartersilent"))
      {
        if (isEmbedded) {
          continue;
        }
        String NL_INSTALL="installSilent";
        runStarterMethod(NL_INSTALL,null,null);

        System.exit(0);
      }
      else if(args[i].equalsIgnoreCase("-uninstallstarter"))
      {
        if (isEmbedded) {
          continue;
        }
        String NL_UNINSTALL="uninstall";

        runStarterMethod(NL_UNINSTALL,null,null);

        System.exit(0);
      }
      else if(args[i].equalsIgnoreCase("-uninstallstartersilent"))
      {
        if (isEmbedded) {
          continue;
        }
        String NL_UNINSTALL="uninstallSilent";
        runStarterMethod(NL_UNINSTALL,null,null);

        System.exit(0);
      }
      else if(args[i].equalsIgnoreCase("-adminstarter"))
      {
        if (isEmbedded) {
          continue;
        }
        String NL_ADMIN="admin";
        runStarterMethod(NL_ADMIN,null,null);

        System.exit(0);
      }
      else if(args[i].equalsIgnoreCase("-debugwsp"))
      {
        // Incremented rather than set, so repeating -debugwsp raises the level.
        WebSitePublisher.debug++;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-integration"))
      {
        WebtoolConsole.ideIntegration = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-localhost"))
      {
        // A trailing -localhost with no value is tolerated: only the option is cleared.
        args[i] = null;
        i++;
        if(i<args.length)
        {
          FTPConnection.localhostname = args[i];
          args[i] = null;
        }
      }
      else if(args[i].equalsIgnoreCase("-logallpublish"))
      {
        WebSitePublisher.flagLogAllPublish = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-logex"))
      {
        loggingExceptions = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-logexjs"))
      {
        logEcmaScriptExceptions = true;
        // -logexjs implies -logex.
        loggingExceptions = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-grs"))
      {
        // The option is cleared even when no value follows it. The value's entry is cleared
        // whether or not it is well formed.
        args[i] = null;
        if(i+1 < args.length)
        {
          i++;
          String opt = args[i];
          args[i] = null;
          // x > 0 requires a non-empty name before the first '='. For example, "a=b" sets a to b.
          // Both "=b" and "a=b=c" are rejected with a message.
          int x = opt.indexOf('=');
          if(x > 0)
          {
            String name = opt.substring(0, x).trim();
            String value = opt.substring(x + 1).trim();
            if(value.indexOf('=') >= 0)
            {
              Object[] msgArgs = {opt};
              AppLogger.showMessage(WebtoolConstants.get("bad.argument.to.grs.compound", msgArgs));
            }
            else
            {
              setGRSAttribute(name, value);

              // Dereferences preferences, so preferences must already be set before -grs, -logger
              // or -traffic is processed.
              preferences.setUsedCommandLineGRSAttributes(true);
            }
          }
          else
          {
            Object[] msgArgs = {opt};
            AppLogger.showMessage(WebtoolConstants.get("bad.argument.to.grs.compound", msgArgs));
          }
        }
      }
      else if(args[i].equalsIgnoreCase("-logger"))
      {
        String s = System.getProperty("logger.host");
        if (s != null)
        {
          // The host and port come from the logger.host and logger.port system properties, not
          // from args. An invalid port is only logged, and the logger is enabled regardless.
          preferences.setLoggerServer(s);
        }

        s = System.getProperty("logger.port");
        if (s != null)
        {
          try
          {
            preferences.setLoggerPort(Integer.parseInt(s));
          }
          catch(NumberFormatException e)
          {
            AppLogger.logException(e);
          }
        }

        preferences.setLoggerEnabled(true);
        preferences.setUsedCommandLineLoggerSetting(true);

        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-traffic"))
      {
        // Traffic logging also turns on the logger itself.
        preferences.setLoggerEnabled(true);
        preferences.setTrafficEnabled(true);
        preferences.setUsedCommandLineTrafficSetting(true);
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-logmsg"))
      {
        loggingMessages = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-memorymonitor"))
      {
        MemoryGraph.start();
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-metal"))
      {
        args[i] = null;
        useMetal = true;
      }
      else if(args[i].equalsIgnoreCase("-motif"))
      {
        args[i] = null;
        useMotif = true;
      }
      else if(args[i].equalsIgnoreCase("-monitor"))
      {
        monitor = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-msglog"))
      {
        args[i] = null;
        messageLog = System.out;
      }
      else if(args[i].startsWith("-msglog="))
      {
        // 8 is the length of "-msglog=". The prefix match is case-sensitive, while the bare
        // "-msglog" is matched case-insensitively in the branch above.
        String target = args[i].substring(8);
        args[i] = null;
        if(target.equalsIgnoreCase("stdout"))
          messageLog = System.out;
        else if(target.equalsIgnoreCase("stderr"))
          messageLog = System.err;
        else
        {
          // Any target other than stdout or stderr is treated as a file path and opened with
          // autoflush. If it cannot be opened, messageLog keeps its previous value.
          try {
            messageLog = new PrintStream(
              new java.io.FileOutputStream(target), true);
          }
          catch(IOException e) {
            Object[] msgArgs = {target, e};
            AppLogger.showMessage(WebtoolConstants.get("unable.to.open.message.compound", msgArgs));
          }
        }
      }
      else if(args[i].startsWith("-msglog_html="))
      {
        // 13 is the length of "-msglog_html=". The '_' at index 7 keeps this option from matching
        // the "-msglog=" branch.
        String target = args[i].substring(13);
        args[i] = null;
        try {
          messageLog_html = new PrintStream(
            new java.io.FileOutputStream(target), true);
          // The title uses the current value of name at the time this option is parsed.
          Object[] msgArgs = {name};
          messageLog_html.println
            ("<html><head><title>" +
             WebtoolConstants.get("messages.compound", msgArgs) +
             "</title></head>");
          messageLog_html.println("<body bgcolor = \"#FFFFFF\">");
        }
        catch(IOException e)
        {
          Object[] msgArgs = {target, e};
          AppLogger.showMessage(WebtoolConstants.get("unable.to.open.html.compound", msgArgs));
        }
      }
      else if(args[i].equalsIgnoreCase("-multi"))
      {
        SiteTree.allowMulti = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-nodircache"))
      {
        useCaching = false;
        StaticItem.flagCache = false;
      }
      else if(args[i].equalsIgnoreCase("-noredirect"))
      {
        WebSiteLoader.keepRedirectInfo = false;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-nothr"))
      {
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-password"))
      {
        // Takes two following values, in order: the expiration, then the password.
        args[i++] = null;
        cmdExpr = args[i];
        args[i++] = null;
        cmdPass = args[i];
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-licenseserver"))
      {
        args[i++] = null;
        // Accepts "host" or "host:port". For example, "lic:2100" gives host "lic" and port 2100. A
        // colon at position 0 is not treated as a separator, so the whole argument becomes the
        // host.
        int portPos = args[i].indexOf(':');
        if (portPos > 0)
        {
          try
          {
            String portString = args[i].substring(portPos + 1, args[i].length());
            cmdLicenseSvrPort = Integer.parseInt(portString);
          }
          catch (NumberFormatException e)
          {
            // An unparsable port keeps the default of 2002, which is reported in the warning. The
            // host part is still taken.
            Object[] msgArgs = {args[i], Integer.toString(cmdLicenseSvrPort)};
            String invalidPortWarning = WebtoolConstants.get("invalid.port.compound", msgArgs);
            AppLogger.showMessage(invalidPortWarning);
          }
          cmdLicenseSvr = args[i].substring(0, portPos);
        }
        else
        {
          cmdLicenseSvr = args[i];
        }
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-licenseVus"))
      {
        args[i++] = null;
        String vusArg = args[i];
        try
        {
          // The VU count is not cleared from args. If it is invalid, only a notice is printed and
          // licenseVus stays at -1.
          licenseVus = Integer.valueOf(vusArg);
        }
        catch (NumberFormatException e)
        {
          System.out.println(WebtoolConstants.get("invalid.license.vus.arg", "-licenseVus", vusArg));
        }
      }
      else if(args[i].equalsIgnoreCase("-rawstats"))
      {
        rawstats = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-development"))
      {
        development = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase(STDOUT_OPTION))
      {
        args[i++] = null;
        // If the file cannot be opened, the failure is swallowed and System.out stays as it was.
        try {
          System.setOut(new PrintStream(new FileOutputStream(args[i])));
        } catch (Exception e) {
        }
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-stderr"))
      {
        args[i++] = null;
        // If the file cannot be opened, the failure is swallowed and System.err stays as it was.
        try {
          System.setErr(new PrintStream(new FileOutputStream(args[i])));
        } catch (Exception e) {
        }
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-version"))
      {
        // The value after -version is consumed and discarded.
        args[i++] = null;
        args[i] = null;
      }
      else if (args[i].equalsIgnoreCase("-sync_compare"))
      {
        Synchronize.diffCheck = true;
        args[i] = null;
      }
      else if (args[i].equalsIgnoreCase("-debugclock"))
      {
        NativePassword.debugIsClockSetBack = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-wkp"))
      {
        // This is the argument used for specifying a non-standard
        // preferences file

        args[i] = null;
        i++;
        if(i<args.length)
        {
          // Check that the given preferences file can be used;
          // if it cannot, it is ignored and an error message is shown
          preferencesFile = BaseLocationFactory.getLocation(args[i]);
          args[i] = null;

          String errorMsg = null;
          if(preferencesFile instanceof BaseURL)
          {
            if(!preferencesFile.exists())
            {
              Object[] msgArgs = {preferencesFile.toString()};
              errorMsg = WebtoolConstants.get("cannot.load.preferences.compound", msgArgs);
              preferencesFile = null;
            }
          }
          else if((Object) preferencesFile instanceof TCMLocation)
          {
            errorMsg = STR_USING_WKP;
            preferencesFile = null;
          }

          if(errorMsg != null)
          {
            errorMsg += "\n" + STR_SPECIFIED_PREFERENCES_WILL_BE_IGNORED;
            // Before the console exists in a GUI launch, the error is shown in a dialog. Otherwise
            // it goes through AppLogger.
            if( console == null && showConsole() )
              JOptionPane.showMessageDialog(null, errorMsg, ERROR, JOptionPane.ERROR_MESSAGE);
            else
            {
              AppLogger.showMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
            }
          }
        }
      }
      else if (args[i].charAt(0) != '-')
      {
        File file = new File(args[i]);
        if( file.exists() )
        {
          fileInfo.identifyFile( file, i );
          if( fileInfo.isPreference(i) )
          {
            preferencesFile = new BaseFile(file);
            args[i] = null;
          }
        }
      }
    }

    // configured is only set by -config, so a launch without it always reaches the "no
    // configuration" branch. Updating, installing and licensing all require a configuration.
    if(configured)
    {
      // The updater runs before the WSAD install or uninstall and exits first when not embedded.
      // The WSAD actions are never taken in embedded mode.
      if(runUpdater)  // -update
      {
        UpdateUtil.runCliUpdater();

        if (!isEmbedded) {
          // quit
          System.exit(0);
        }
      }

      if(!isEmbedded)
      {
        // If both flags are given, install wins and the process exits before uninstall is
        // considered.
        if (installWSAD)
        {
          WSADPlugInInstaller.install();

          // quit
          System.exit(0);
        }
        else if (uninstallWSAD)
        {
          WSADPlugInInstaller.uninstall();

          // quit
          System.exit(0);
        }
      }

      Password password = new Password(this.getAppName(), AppLicenseValidatorImpl.getProductFeature(), version.getMajor(), version.getMinor());
      password.setEdition("Professional Edition");

      // A password and expiration given on the command line take precedence over a license server.
      // If neither is given, the password keeps only its defaults.
      if (cmdExpr != null && cmdPass != null)
      {
        password.setExpiration(cmdExpr);
        password.setPassword(cmdPass);

        AppLicenseValidator.setUseCommandLineLicense(true);
      }
      else if (cmdLicenseSvr != null)
      {
        password.setLicenseServerName(cmdLicenseSvr);
        password.setLicenseServerPort(cmdLicenseSvrPort);

        password.setUseLicenseServer(true);
        // A positive -licenseVus value replaces the edition and all features with LoadTest plus
        // the VU count as a feature name. For example, 50 enables "LoadTest" and "50". The default
        // of -1, or an unparsable value, leaves the license untouched.
        if (licenseVus > 0) {
          password.setEdition(null);
          password.removeAllFeatures();
          password.enableFeature("LoadTest");
          password.enableFeature(String.valueOf(licenseVus));
        }

        AppLicenseValidator.setUseCommandLineLicense(true);
      }

      preferences.setPassword(password);
 
    }
    else
    {
      AppLogger.showMessage(NO_CONFIGURATION_SPECIFIED);

      if(!isEmbedded)
      {
        System.exit(0);
      }
    } 

    return fileInfo;
  }
}
