package com.ellelia.jtest.rulewizard;

import com.ellelia.help.WebBrowser;
import com.ellelia.jtest.rulewizard.internal.RuleWizardBrowser;
import com.ellelia.jtest.rulewizard.internal.RuleWizardHelp;
import com.ellelia.proxy.AppProxySpecificsProvider;
import com.ellelia.proxy.DefaultProxySpecificsProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Message;
import com.ellelia.util.MessageStrategy;
import com.ellelia.util.ParaSystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import webtool.app.WebtoolApp;
import webtool.tool.BrowserTool;

import wizard.node.DictionaryServer;

/**
 * Application for creating Rules.
 */
public class RuleWizardApp extends WebtoolApp {
  /**************************************************************************
   * Attributes
   **************************************************************************/

  private static final String CWD_PUBLIC_ID = "-//ParaSoft//CodeWizard Dictionary//EN";
  /**
   * The DTD is resolved from the install root's lib directory rather than from the systemId given
   * in the document.
   */
  private static final String DICTIONARY_DTD = "Dictionary.dtd";
  private static final String LIB = "lib";
  /* preference location */
  private static String _s_ruledir;
  /**
   * main sets this to -1 before parsing, and RuleWizardHelp forwards only for ports above zero, so
   * help stays off unless -helpport gives a positive number.
   */
  private static int _s_port;
  /* To get the preferences file w/o expanding */
  private boolean _inGetPreferencesFile = false;

  /**************************************************************************
   * Methods
   **************************************************************************/

  /**
   * Creates a new RuleWizardApp.
   * 
   * @param args the command-line arguments passed to the application.
   * @param embedInEclipse whether the application is embedded in Eclipse.
   */
  public RuleWizardApp(final String[] args, final boolean embedInEclipse) {
    super(args, embedInEclipse, embedInEclipse);

    /* for communicating help messages to html wizard */
    WebBrowser browser = getBrowser();
    // A browser tool is added only when the inherited browser is not already a RuleWizardBrowser,
    // which sends http links to the help forwarder.
    if (!(browser instanceof RuleWizardBrowser)) {
      BrowserTool moz = new BrowserTool(new RuleWizardBrowser());
      /* to prevent inadvertant deleting of browsers */
      moz.allowDelete(false);
      addTool(moz);
    }// end if
  }// end RuleWizardApp

  /**
   * Installs the default proxy provider before applying preferences.
   */
  @Override
  public void applyPreferences() {
    // The provider is set first so it is already in place while the superclass applies
    // preferences.
    AppProxySpecificsProvider.setProvider(new DefaultProxySpecificsProvider());
    super.applyPreferences();
  }// end applyPreferences

  /**
   * Retrieve the home directory for this application.
   *
   * @return The URL for the home directory.
   */
  @Override
  public String getHome() {
    // The rule directory replaces the home only during getPreferencesFile(); it stays null when no
    // -ruledir was given.
    if (_inGetPreferencesFile) {
      return _s_ruledir;
    } else {
      return super.getHome();
    }// end if
  }// end getHome

  /**
   * Where to find the preferences (and msg properties) file.
   */
  @Override
  public BaseLocation getPreferencesFile() {
    // The flag is cleared in finally so getHome() reverts even if the lookup throws.
    this._inGetPreferencesFile = true;
    try {
      return super.getPreferencesFile();
    } finally {
      this._inGetPreferencesFile = false;
    }
  }// end getPreferencesFile

  /**
   * Resolve systemId. Handle the DTD specially; otherwise default to
   * WebtoolApp#resolveEntity().
   *
   * @param publicId
   * @param systemId
   * @return an input source for the resolved systemId.
   */
  @Override
  public InputSource resolveEntity(final String publicId,
                                   final String systemId) throws SAXException,
      IOException {
    if (CWD_PUBLIC_ID.equals(publicId)) {
      // getInstallRoot() is joined without a separator, so it is expected to end with one; a root
      // of "/opt/x/" gives "/opt/x/lib/Dictionary.dtd".
      String sysId = ParaSystem.getInstallRoot() + LIB + File.separator
          + DICTIONARY_DTD;
      return new InputSource(sysId);
    }
    return super.resolveEntity(publicId, systemId);
  }// end resolveEntity

  /**
   * Does nothing; no communicator is started for the RuleWizard.
   */
  public void startCommunicator() {
  }// end startCommunicator

  /**
   * {@inheritDoc}
   */
  @Override
  protected void setupActions() {
    // Help must exist before the superclass sets up its actions; _s_port was already filled in by
    // main before the constructor ran.
    help = new RuleWizardHelp(_s_port);
    super.setupActions();
  }

  /**
   * Execute the app.
   *
   * @param args The command-line argument are the normal X argument and also
   * <code><pre>
   * -ruledir &lt;dir&gt;
   * &nbsp;&nbsp;&nbsp;&nbsp;directory containing preferences (default product data dir)
   * -helpport &lt;helpport&gt;
   * &nbsp;&nbsp;&nbsp;&nbsp;port to use when showing help (if empty, don't show help)
   * -dictionaryDirectories &lt;dirs&gt;
   * &nbsp;&nbsp;&nbsp;&nbsp;semicolon delimited list of dictionary directories
   * </pre>
   * </code>
   */
  public static void main(final String[] args) {
    configureLogging();
    final long t0 = System.currentTimeMillis();
    System.setErr(System.out); /* redirect stderr to stdout */
    // Reset before parsing, so a bad or missing -helpport leaves help disabled.
    _s_port = -1;
    try {
      startup();
      /* parse argument that can be handled here;
       * all other arguments must be passed through
       * to super class
       */
      List<String> newargs = new ArrayList<String>(args.length);
      // -helpport and -dictionaryDirectories consume their value and are not passed on; every
      // other argument goes to the superclass. A flag without a value throws
      // ArrayIndexOutOfBoundsException, handled below with exit code 1.
      for (int i = 0; i < args.length; i++) {
        // -ruledir does not skip its value, so both the flag and the value also reach newargs.
        if (IRuleWizardConstants.PARAM_RULE_DIR.equals(args[i])) {
          setRuleDir(args[i + 1]);
        }// end if
        if (IRuleWizardConstants.PARAM_HELP_PORT.equals(args[i])) {
          setHelpPort(args[++i]); 
        } else if (IRuleWizardConstants.PARAM_DICTIONARY_DIRECTORIES.equals(args[i])) {
          setDictionaryDirectories(args[++i]);
        } else {
          newargs.add(args[i]);
        }// end if
      }// end for

      // Create the RuleWizardApp
      new RuleWizardApp(newargs.toArray(new String[newargs.size()]), false);

      final long t1 = System.currentTimeMillis();
      if (showStartupTime) {
        AppLogger.showMessage("Startup time: " + (t1 - t0));
      }// end if
    } catch (final Throwable t) {
      t.printStackTrace();
      // Any startup failure ends the process with status 1, even if other threads are running.
      System.exit(1); /* force all threads to die! */
    }// end try
  }// end main

  /**
   * Input - properties directory
   */
  public static void setRuleDir(final String ruledir) {
    // Example: "/rules" becomes "/rules/", while "/rules/" is kept as is; getHome() callers rely
    // on the trailing separator.
    final String fileSeparator = System.getProperty("file.separator");

    if (ruledir.endsWith(fileSeparator)) { // has file separator
      _s_ruledir = ruledir;
    } else { // add file separator to end of string
      _s_ruledir = ruledir + fileSeparator;
    }
  }// end setRuleDir

  /**
   * Runs first in main so exceptions collected during startup are printed to stdout as message
   * text.
   */
  private static void configureLogging() {
    loggingExceptions = true;
    MessageStrategy loggerProxy = new MessageStrategy() {
      public void post(Message message) {
        System.out.println(message.toString());
      }
    };
    pushExceptionCollector(loggerProxy);
  }

  /**
   * Empty tokens are skipped, so "a;;b" gives [a, b] and an empty argument gives an empty list;
   * the new server replaces the global one in either case.
   */
  private static void setDictionaryDirectories(
      String dictionaryDirectoriesArg) {
    List<String> dictionaryDirectories = new ArrayList<String>();
    StringTokenizer strTok = new StringTokenizer(dictionaryDirectoriesArg,
        ";");
    while (strTok.hasMoreTokens()) {
      dictionaryDirectories.add(strTok.nextToken());
    }
    DictionaryServer server = new DictionaryServer(dictionaryDirectories);
    DictionaryServer.setDictionaryServer(server);
  }

  /**
   * On a non-numeric value the exception is logged and _s_port keeps its previous value.
   */
  private static void setHelpPort(String port) {
    try {
      _s_port = Integer.parseInt(port);
    } catch (NumberFormatException nfe) { 
      AppLogger.logException(nfe);
    }
  }
}
