package webtool.app.license;

import com.ellelia.app.App;
import com.ellelia.app.AppLicenseConstants;
import com.ellelia.app.AppLicenseValidator;
import com.ellelia.app.LicenseValidator;
import com.ellelia.password.LicenseFileReader;
import com.ellelia.password.LicenseFileUtil;
import com.ellelia.password.Password;
import com.ellelia.password.WebLicense;
import com.ellelia.stub.lic.VersionProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.xtest.lic.client.LicenseDefinitionStorage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.app.update.SPDescriptorException;
import webtool.app.update.Version;
import webtool.gui.WebtoolPasswordDialog;

/**
 * The class checks and stores in the Preferences object the current password.
 */
public class AppLicenseValidatorImpl implements LicenseValidator, AppLicenseConstants, VersionProvider {

  private static final String  NL_SOATEST_WIN_EXE   = "st.exe";       /*i18n-ignore*/

  private static final String  NL_SOATEST_LINUX_EXE = "soatest";      /*i18n-ignore*/

  private static final String  NL_ELT_WIN_EXE       = "lt.exe";       /*i18n-ignore*/

  private static final String  NL_ELT_LINUX_EXE     = "loadtest";     /*i18n-ignore*/

  /**
   * Set by checkPassword; they reflect the most recent check, not a live query.
   */
  private transient boolean    webServiceFeature    = false;
  private transient boolean    serverFeature        = false;
  private transient boolean    grsFeature           = false;
  private transient boolean    ruleCreationFeature  = false;

  // virtual user levels in ascending order, -1 means unlimited
  private final int            maxVirtualUserLevels[]       = new int[]
                                                            {
      100,
      200,
      300,
      400,
      500,
      600,
      700,
      800,
      900,
      1000,
      1500,
      2000,
      2500,
      3000,
      4000,
      5000,
      10000,
      25000,
      50000,
      100000,
      -1                                                    };

  private transient int        maxVirtualUsers      = 1;   // by default no vu support

  // maps feature names to validation results as Booleans
  private final Map<String, Object> featureMap           = new HashMap<String,Object>();

  private Timer                timer;

  /**
   * set by -license command line param
   */
  private boolean useCommandLineLicense = false;


  /**
   * Retrieves password stored in Preferences, validates it and then
   * performs binding of saved data and controls. In case the password
   * is invalid asks user to supply new password.
   * @return true in case password is valid,
   * false if user attempts to cancel
   * password dialog and application has to be terminated.
   */
  public boolean retrieveAndCheckPassword()
  {

    boolean validPassword = false;
    WebtoolApp app = WebtoolApp.getWebtoolApp();

    try {

      WebtoolPreferences prefs = app.getWebtoolPreferences();
      Password password = prefs.getPassword();

      validPassword = checkPassword( password );
      if ( validPassword )
      {
        app.updateApp();
        return true;
      }

      if (attemptSetPasswordFromLicenseFile())
      {
        // Re-read from preferences, because attemptSetPasswordFromLicenseFile may have stored a
        // new Password object.
        password = prefs.getPassword();
        validPassword = checkPassword( password );
        if ( validPassword )
        {
          app.updateApp();
          return true;
        }
      }

      // Display password dialog only when the app console is shown.
      if (App.showAppConsole()) {

        if ( app.getWebtoolPreferences().getIsRegistered() ) {
          // already registered, so no password dialog is shown
          return false;
        }

        String explanation = null;
        boolean server = app.isServer();
        String serverName = app.getServerName();
        // An explanation is set only when the stored license fits the other mode: a server license
        // on a non-server app, or a regular license on a server.
        if ( !server && AppLicenseValidator.checkServerPassword( password ) ) {

          Object msgArgs[] = { serverName };
          explanation = WebtoolConstants.get( "the.current.license.is.compound", msgArgs );

        } else if ( server && checkRegularPassword( password ) ) {

          Object msgArgs[] = { serverName };
          explanation = WebtoolConstants.get( "the.current.license.is2.compound", msgArgs );
        }

        WebtoolPasswordDialog pd = new WebtoolPasswordDialog( password, app, 2,
            explanation );
        // The dialog's OK decides the result; the password is not rechecked here.
        return pd.getOk();
      }

      // Without the console there is no dialog. The machine ID and the executable names for the
      // current product are printed, then false is returned after a pause.
      String machineID = password.getMachineId();
      String msg = "\n" + WebtoolConstants.get("machine.id.compound", machineID) + "\n"; /*i18n-ignore*/
      msg += WebtoolConstants.get("you.do.not.have.compound",  app.getName()) + "\n"; /*i18n-ignore*/

      Object msgArgs[] = null;
      if( WebtoolApp.isSOAtest() ) {
        msgArgs = new Object[] { NL_SOATEST_WIN_EXE, NL_SOATEST_LINUX_EXE };
      }
      else if( WebtoolApp.isELT() ) {
        msgArgs = new Object[] { NL_ELT_WIN_EXE, NL_ELT_LINUX_EXE };
      }
      
      if( msgArgs != null ) {
        msg += WebtoolConstants.get("you.will.have.to.compound", msgArgs) + "\n"; /*i18n-ignore*/
      }

      AppLogger.showMessage( msg );
      try {
        // Interruption only shortens the pause; the method still returns false.
        Thread.sleep( 5000 ); // wait to give user an opportunity to read the message
      } catch ( InterruptedException e ) {

      }

    } catch ( Throwable e ) {
      // Any Throwable from preferences, checks or dialog is logged and ends in false.
      AppLogger.logException( e );
    }

    return false;
  }

  /*
   * Given that a password is invalid, check if app's home dir contains
   * a license file that would grant a valid password. If so, update the
   * preferences object for this app.
   */
  private boolean attemptSetPasswordFromLicenseFile()
  {
    WebtoolApp app = WebtoolApp.getWebtoolApp();

    List<File> possibleLicenseFiles = LicenseFileUtil.getPossibleLicenseFileFromDir(app.getHome()); 

    try
    {
      // The first readable file whose tool name equals the product feature and whose major version
      // equals the app's wins; later files are not read. A non-numeric major version jumps to the
      // handler outside the loop, which ends the search.
      for( File newFile : possibleLicenseFiles ) {

        LicenseFileReader reader = new LicenseFileReader(newFile);

        if( reader.isOK() ) {

          if( getProductFeature().equals(reader.getToolName()) &&
              app.getVersionObject().getMajor() == Integer.parseInt(reader.getVersionMajor()) ) {
            
            WebtoolPreferences prefs = app.getWebtoolPreferences();
            Password password = prefs.getPassword();

            // Creates and stores a Password when preferences held none, so the caller's re-read
            // finds it.
            if( password == null ){
              password = new Password();
              prefs.setPassword(password);
            }
            
            password.setPassword( reader.getPassword() );
            password.setExpiration( reader.getExpiration() );

            return true;
          }
        }
      }      
    }
    catch (IOException e)
    {
      AppLogger.logException( e );
    }
    catch( NumberFormatException e ) {
      AppLogger.logException( e );
    }

    return false;
  }


  /**
   * Checks if the password is valid.
   * @param p The password to check.
   * @return <code>true</code> if password is valid for current feature and
   * <code>false</code> otherwise.
   */
  public boolean checkPassword( Password p ) {

    WebtoolApp webtoolApp = WebtoolApp.getWebtoolApp();

    // rule wizard checks its license itself
    if ( webtoolApp.isRuleWizard() ) {
      // Returns before the null check, so the rule wizard passes even with no stored password and
      // leaves featureMap and the feature flags untouched.
      return true;
    }

    if ( p == null ) {
      // A null password fails before featureMap or any flag is touched.
      return false;
    }

    boolean validPassword = true;
    // Cleared on every check, so featureMap holds only the results of this pass;
    // releaseLicenseServerLicense releases from these entries.
    featureMap.clear();

    // Compare before overwriting the major version. A password from an older major version has its
    // key and expiration cleared, then is stamped with the running version.
    if( p.getMajor() < webtoolApp.getMajorVersion() ) {
      // a password of an older major version is reset
      p.setExpiration( "" );  /*Security-safe*/
      p.setPassword( "" );  /*Security-safe*/
    }
    p.setMajor( webtoolApp.getMajorVersion() );
    p.setMinor( webtoolApp.getMinorVersion() );

    int appType = -1;
    // A server without a console skips the regular product check and keeps validPassword true, so
    // the server feature alone decides below. appType stays -1 when no check passes.
    if ( webtoolApp.showConsole() || !webtoolApp.isServer() ) {
      validPassword = checkRegularPassword( p );
      if ( validPassword ) {
        appType = 0;
      }
    }


    // ELT stops after the virtual-user check. The server, web service, GRS and rule creation flags
    // keep their earlier values, and isServerEnabled and isGRSEnabled report true for ELT
    // regardless.
    if ( WebtoolApp.isELT() ) {
      checkVirtualUsers(p);
      return validPassword;
    }

    serverFeature = checkServerPassword( p );
    if ( webtoolApp.isServer() && validPassword )
    {
      validPassword = serverFeature;
      if ( validPassword )
      {
        appType = 1;
      }
    }


    webServiceFeature = checkWebServicePassword( p );

    checkVirtualUsers( p );

    grsFeature = checkGRS( p );
    ruleCreationFeature = checkRuleCreation( p );

    // On a SOAP test server the result becomes the server feature alone, even if the regular check
    // failed.
    if ( webtoolApp.isSOAPValid() && webtoolApp.isSoapTestServer() && !WebtoolApp.isELT() ) {
      validPassword = serverFeature;
    }

    // -1 means no check passed, 0 a regular license, 1 a server license.
    webtoolApp.setAppType( appType );

    return validPassword;
  }

  /**
   * @param p
   *
   * @return true if there is the Web Service feature, false otherwise
   */
  protected final boolean checkWebServicePassword( Password p )
  {
    // check if this edition has a license for this and enabled
    if ( !isFeatureEnabled( p, "Web Service" ) )
    {
      return false;
    }

    return checkFeature( "Web Service", p );
  }

  /**
   * Checks if compound Password object contains permission to run the
   * target application (SOAtest, MelriRix, etc.) in server mode.
   *
   * @param p Password object to verify.
   *
   * @return true if server mode is permitted and false otherwise.
   */
  public final boolean checkServerPassword( Password p )
  {

    // check if this edition has a license for this and enabled
    if ( !isFeatureEnabled( p, "Server" ) )
    {
      return false;
    }

    // check if the license server enables this feature for this user
    return checkFeature( "Server", p );
  }

  /**
   * Loads the pass from app to check against.
   * @param p Password object to verify.
   * @return <code>true</code> if password is valid for the current app,
   * <code>false</code> otherwise.
   */
  private boolean checkRegularPassword( Password p )
  {

    // check if this edition has a license for this and enabled
    if ( !isFeatureEnabled( p, getProductFeature() ) )
    {
      return false;
    }

    // Every check reuses the same Password and switches its tool name before isValid. The tool
    // name left on p afterwards is therefore that of the last check run.
    p.setToolName( getProductFeature() );
    boolean isValid =  isValid( p );
    // Store feature info in map for later retrieval
    if ( WebtoolApp.isMelriRix() )
      featureMap.put( "MelriRix", new Boolean( isValid ) );
    else if ( WebtoolApp.isSOAtest() )
      featureMap.put( "SOAtest", new Boolean( isValid ) );
    else if ( WebtoolApp.isELT() )
      featureMap.put( "LoadTest", new Boolean( isValid ) );
    return isValid;
  }

  /**
   * Checks the virtual users feature for the password.  It will go from the highest
   * vu setting to the lowest and set maxVirtualUsers accordingly
   *
   * @param p the password compound object to check.
   */
  protected final void checkVirtualUsers( Password p )
  {
    // stop right now if this edition does not support the provisioning of VUs
    if ( !isVUEnabled( p ) ) {
      maxVirtualUsers = 1;
      return;
    }

    String featurePrefix = getFeaturePrefix();

    // maxVirtualUserLevels must be in ascending order for this to work
    for ( int i = maxVirtualUserLevels.length - 1; i >= 0; --i )
    {
      int max = maxVirtualUserLevels[ i ];
      String toolName = null;
      if( max == -1 ) { // unlimited users
        toolName = "Unlimited Virtual Users"; /*Fixture-token, do not translate*/
      }
      else {
        Object[] msgArgs = new Object[] { Integer.toString( max ) };
        toolName = WebtoolConstants.get( "virtual.users.int.compound", msgArgs );
      }
      p.setToolName( featurePrefix + toolName );

      // check if this edition has a license for this and enabled
      if ( !isFeatureEnabled( p, max == -1 ? "Unlimited" : Integer.toString( max ) ) ) {
        continue;
      }

      // set maximum virtual users
      if ( isValid( p ) )
      {
        maxVirtualUsers = maxVirtualUserLevels[ i ];
        featureMap.put( featurePrefix + toolName, new Integer( maxVirtualUsers ) );
        return;
      }
    }
    // If we get here then we have failed to identify a max user count
    // If we continue we'll assume 1 user
    maxVirtualUsers = 1;
    {
      Object[] msgArgs = new Object[] { Integer.toString( maxVirtualUsers ) };
      featureMap.put( featurePrefix + WebtoolConstants.get( "virtual.users.int.compound", msgArgs ), new Integer( maxVirtualUsers ) ); 
    }

  }

  /**
   * @param p
   *
   * @return true if the password has GRS permission, false otherwise
   */
  protected final boolean checkGRS( Password p )
  {
    // check if this edition has a license for this and enabled
    if ( !isFeatureEnabled( p, "GRT" ) )
    {
      return false;
    }

    return checkFeature( "GRT", p );
  }

  /**
   * @param p
   *
   * @return true if the password confers rule creation rights
   */
  protected final boolean checkRuleCreation( Password p )
  {
    // check if this edition has a license for this and enabled
    if ( !isFeatureEnabled( p, "RuleWizard Rule Creation" ) ) {
      return false;
    }

    return checkFeature( "RuleWizard Rule Creation", p );
  }

  public int getMaxVirtualUsers()
  {
    return maxVirtualUsers;
  }

  /**
   * Ignored unless the app runs as a server; elsewhere only checkVirtualUsers sets the count.
   */
  public void setMaxVirtualUsers( int maxVirtualUsers )
  {
    if (WebtoolApp.getWebtoolApp().isServer()) {
      this.maxVirtualUsers = maxVirtualUsers;
    }
  }

  public boolean isServerEnabled()
  {
    // ELT always reports server mode as enabled; others need the server feature from the last
    // checkPassword.
    if ( ! serverFeature && ! WebtoolApp.isELT() )
    {
      return false;
    }
    return true;
  }

  public boolean isWebServiceMode()
  {
    return webServiceFeature;
  }

  public boolean isGRSEnabled()
  {
    if (! grsFeature && ! WebtoolApp.isELT()) {
      return false;
    }
    return true;
  }

  public boolean isRuleCreationEnabled()
  {
    return ruleCreationFeature;
  }

  private boolean isValid( Password p )
  {
    // An app-level valid state accepts every feature without consulting the password.
    if ( WebtoolApp.getApp().isValid() ) {
      return true;
    }

    return p.isValid();
  }

  private String getFeaturePrefix()
  {
    if ( WebtoolApp.isMelriRix() )
    {
      return "MelriRix "; /*Fixture-token, do not translate*/
    } else if ( WebtoolApp.isSOAtest() )
    {
      return "SOAtest "; /*Fixture-token, do not translate*/
    } else if ( WebtoolApp.isELT() ) {
      return "LoadTest "; /*Fixture-token, do not translate*/
    } else
    {
      AppLogger.firewall( "Unknown product: " + com.ellelia.app.App.getAppName() ); /*i18n-ignore*/
    }
    // Unknown product: after logging, feature names are used without a prefix.
    return ""; /*i18n-ignore*/ /*Fixture-token, do not translate*/
  }

  private boolean checkFeature( String feature, Password p )
  {
    String featureName = getFeaturePrefix() + feature;
    p.setToolName( featureName );
    boolean isValid = isValid( p );
    featureMap.put( featureName, new Boolean( isValid ) ); // Store info for later retrieval
    return isValid;
  }

  public boolean isVUConfigurable(Password password) {
    String edition = password.getEdition();
    return isVUConfigurable( edition );
  }

  protected static boolean isVUConfigurable(String edition) {
    // A null edition counts as configurable.
    return null == edition || "Virtual Users".equals( edition ) || "Virtual Users Security".equals( edition ) || "Custom Edition".equals( edition );
  }

  public boolean isVUEnabled(Password pass) {
    String edition = pass.getEdition();
    String[] vuLevels = getVirtualUserLevels();
    // VU editions get their levels from the enabled features only
    if( !"Virtual Users Security".equals(edition) && !"Virtual Users".equals(edition) && isIncluded( edition, vuLevels[0] ) ) {
      return true;
    }
    for( int i = 0; i < vuLevels.length; i++ ) {
      if( pass.isFeatureEnabled(vuLevels[i]) ) {
        return true;
      }
    }
    return false;
  }

  public boolean validate( Password pass ) {
    // Custom passwords must enable either Server or the product feature; all other passwords pass.
    if( pass.isCustom() ) {
      boolean guiFeature = pass.isFeatureEnabled( getProductFeature() );
      return pass.isFeatureEnabled("Server") || guiFeature;
    }
    return true;
  }

  public static String getProductFeature()
  {
    if ( "SOAtest".equals( com.ellelia.app.App.getAppName() ) )
    {
      return "SOAtest";
    }
    else if ( "MelriRix".equals( com.ellelia.app.App.getAppName() ) )
    {
      return "MelriRix";
    }
    else if ( "Parasoft Load Test".equals( com.ellelia.app.App.getAppName() ) ) {
      return "LoadTest";
    }
    // The rule wizard gets the empty name without a firewall log.
    if( !WebtoolApp.getWebtoolApp().isRuleWizard() ) {
      AppLogger.firewall( "Unknown product: " + com.ellelia.app.App.getAppName() ); /*i18n-ignore*/
    }
    return ""; /*i18n-ignore*/
  }

  public boolean isFeatureEnabled( Password p, String feature )
  {
    // Without a license server every feature passes this edition filter, and only isValid decides.
    if( !p.getUseLicenseServer() ){
      // We don't edit the password against the edition when the license server is not being used
      return true;
    }

    if( p.isCustom() ) {
      return p.isFeatureEnabled(feature);
    }
    // standard pw
    String edition = p.getEdition();
    // VU editions take their levels from the password's enabled features, as a custom password
    // would; other features still follow the edition.
    if( ("Virtual Users".equals(edition) || "Virtual Users Security".equals(edition)) && isVUFeature(feature)) {
      // VU configuration is handled by the License Server so we're modeling a custom password
      return p.isFeatureEnabled( feature );
    }
    return isIncluded( p.getEdition(), feature );
  }

  public String[] getVirtualUserLevels()
  {
    if ( WebtoolApp.isMelriRix() ) {
      return VIRTUAL_USER_LEVELS_MELRIRIX;
    }  else if ( WebtoolApp.isSOAtest() ) {
      return VIRTUAL_USER_LEVELS_SOATEST;
    } else if ( WebtoolApp.isELT() ) {
      return VIRTUAL_USER_LEVELS_ENTERPRISE_LOAD_TEST;
    } else {
      AppLogger.firewall( "Unknown product: " + com.ellelia.app.App.getAppName() ); /*i18n-ignore*/
      // Unknown products fall back to VIRTUAL_USER_LEVELS_SOATEST after logging.
      return VIRTUAL_USER_LEVELS_SOATEST;
    }
  }

  public String[] getProductFeatureList() {
    if ( WebtoolApp.isMelriRix() ) {
      return MELRIRIX_FEATURES;
    }
    else if ( WebtoolApp.isSOAtest() ) {
      return SOATEST_FEATURES;
    }
    else if ( WebtoolApp.isELT() ) {
      return ENTERPRISE_LOAD_TEST_FEATURES;
    }
    AppLogger.firewall( "Unsupported product: " + com.ellelia.app.App.getAppName() ); /*i18n-ignore*/
    // Unknown product: no base features, so getFeatures can return at most a virtual-user level.
    return new String[0];
  }

  /**
   * Returns the list of features available for a password.
   *
   * @param p pass
   * @return Array of strings identifying the features supported by this password
   */
  public String[] getFeatures(Password p) {
    String features[] = getProductFeatureList();
    Vector<String> ret = new Vector<String>();
    for (int i = 0; i < features.length; i++) {
      if (isFeatureEnabled(p, features[i])) {
        ret.add(features[i]);
      }
    }
    // only the first enabled virtual user level is added
    String vuLevels[] = getVirtualUserLevels();
    for(int i = 0; i < vuLevels.length; i++) {
      if(isFeatureEnabled(p, vuLevels[i])) {
        ret.add(vuLevels[i]);
        break;
      }
    }
    return (String[])ret.toArray(new String[ret.size()]);
  }

  public String[] getCurrentlyLicensedFeatures(Password p) {
    Vector<String> vec = new Vector<String>();
    String requestedFeatures[] = getFeatures(p);

    for (int i = 0; i < requestedFeatures.length; i++) {
      String f = requestedFeatures[i];
      // && binds tighter than ||, so each named feature is kept only with its own flag. The
      // product feature is kept whenever getFeatures reported it.
      if (StringUtil.equals(f, getProductFeature()) || "Web Service".equals(f) && isWebServiceMode() || "GRT".equals(f) && isGRSEnabled()
          || "Server".equals(f) && isServerEnabled() || "RuleWizard Rule Creation".equals(f) && isRuleCreationEnabled()) {

        vec.add(f);
      }
    }

    // Special case for Virtual Users
    int max = getMaxVirtualUsers();
    // 1 means no virtual-user support and -1 means unlimited. Example: 500 gives "500 Virtual
    // Users", -1 gives "Unlimited Virtual Users".
    if (max != 1) { // we have support for the Virtual Users feature
      String maxVu;
      if (max > 1) {
        maxVu = Integer.toString(max);
      } else {
        maxVu = "Unlimited";
      }
      vec.add(maxVu + " " + "Virtual Users"); /*Fixture-token, do not translate*/
    }
    return (String[]) vec.toArray(new String[vec.size()]);
  }

  /**
   * Returns true if first param includes the second.
   * @param edition First param.
   * @param feature Second param.
   * @return True if first param includes the second.
   */
  protected static boolean isIncluded(String edition, String feature) {
    // This edition grants only Server and TCM.
    if ("Slave Edition".equals(edition)){
      return "Server".equals(feature) || "TCM".equals(feature);
    }
    // Core features are granted to every edition listed in EDITIONS; an unlisted or null edition
    // gets none of them.
    if ("SOAtest".equals(feature) || "MelriRix".equals(feature) || "LoadTest".equals(feature) ||
       "RuleWizard Rule Creation".equals(feature) || "Server".equals(feature) ||
       "Web Service".equals(feature) || "TCM".equals(feature) || "GRT".equals(feature)) {
      for (int i = 0; i < EDITIONS.length; i++) {
        if (EDITIONS[i].equals(edition)) {
          return true;
        }
      }
    }
    if( "Security".equals(feature) ) {
      return "Enterprise Security Edition".equals(edition)
            || "Professional Security Edition".equals(edition)
            || "Virtual Users Security".equals(edition);
    }
    if( ("Virtual Users Security".equals(edition) || "Virtual Users".equals(edition)) && isVUFeature(feature) ) {
      return true;
    }
    // These two editions grant only the first, base virtual-user level.
    if( ("Enterprise Edition".equals(edition) || "Enterprise Security Edition".equals(edition)) && AppLicenseValidator.getVirtualUserLevels()[0].equals(feature) ) {
      return true;    // can give the base VUs
    }
    return false;
  }

  private static boolean isVUFeature(String feature) {
    String vuLevels[] = AppLicenseValidator.getVirtualUserLevels();
    for(int i = 0; i < vuLevels.length; i++) {
      if( vuLevels[i].equals(feature) ) {
        return true;
      }
    }
    return false;
  }

  /**
   * @see com.ellelia.app.LicenseValidator#startPasswordCheckTask()
   */
  public void startPasswordCheckTask()
  {
    // A daemon timer, so it never keeps the JVM alive. Delay 0 runs the first recheck at once,
    // then every 600000 ms at a fixed rate.
    timer = new Timer( true );
    // rechecks a license server password every 10 minutes
    timer.scheduleAtFixedRate( new TimerTask() {
      @Override
      public void run() {
        Password password = getPasswordFromPrefs();
        // Only license-server passwords are rechecked.
        if (password != null && password.getUseLicenseServer()) {
          checkPassword( password );
        }
      }
    }, 0, 600000L );
  }

  /**
   * @see com.ellelia.app.LicenseValidator#cancelPasswordCheckTask()
   */
  public void cancelPasswordCheckTask()
  {
    // Does nothing when no task was started or it was already cancelled.
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }

  /**
   * @see com.ellelia.app.LicenseValidator#releaseLicenseServerLicense()
   */
  public void releaseLicenseServerLicense() {
    Password password = getPasswordFromPrefs();
    if( password != null && password.getUseLicenseServer() ) {

      boolean releaseFeature = false;

      Iterator i = featureMap.entrySet().iterator();
      while( i.hasNext() ) {

        Map.Entry entry = (Map.Entry) i.next();
        String featureKey = (String) entry.getKey();

        // Virtual-user entries in featureMap hold Integer counts, not Boolean results, so they are
        // picked out by name and always released; casting their value to Boolean would throw
        // ClassCastException.
        if( featureKey.indexOf( "Virtual Users" ) != -1 ){
          releaseFeature = true;  // always release virtual users
        }
        else{
          // Other features are released only if they validated true in the last check.
          releaseFeature = ( (Boolean) entry.getValue() ).booleanValue();
        }

        if (releaseFeature) {
          password.setToolName(featureKey); // Set tool name before releasing
          password.releaseLicenseServerLicense();
        }
      }
    }
  }

  /**
   * @see com.ellelia.app.LicenseValidator#isUsingCommandLineLicense()
   */
  public boolean isUsingCommandLineLicense() {
    return useCommandLineLicense;
  }

  /**
   * @see com.ellelia.app.LicenseValidator#setUseCommandLineLicense(boolean)
   */
  public void setUseCommandLineLicense(boolean useCommandLineLicense) {
    this.useCommandLineLicense = useCommandLineLicense;
  }

  /**
   * @see com.ellelia.app.LicenseValidator#isWebServiceEnabled()
   */
  public boolean isWebServiceEnabled() {
    // TODO make dynamic, and report actual value from validation call
    return false;
  }

  /**
   * @see com.ellelia.app.LicenseValidator#isSOAtestJtestConnectEnabled()
   */
  public boolean isSOAtestJtestConnectEnabled() {
    // TODO make dynamic, and report actual value from validation call
    return false;
  }

  /**
   * @see com.ellelia.app.LicenseValidator#isStubServerEnabled()
   */
  public boolean isStubServerEnabled() {
    // TODO make dynamic, and report actual value from validation call
    return false;
  }

  /**
   * @see com.ellelia.app.LicenseValidator#isVirtualizeEnabled()
   */
  public boolean isVirtualizeEnabled() {
    // TODO make dynamic, and report actual value from validation call
    return false;
  }

  /**
   * @see com.ellelia.app.LicenseValidator#isStubDesktopEnabled()
   */
  public boolean isStubDesktopEnabled() {
    // TODO make dynamic, and report actual value from validation call
    return false;
  }

  /**
   * @see com.ellelia.app.LicenseValidator#isStub1KEnabled()
   */
  public boolean isStub1KEnabled() {
    // TODO make dynamic, and report actual value from validation call
    return false;
  }

  /**
   * @see com.ellelia.app.LicenseValidator#isStub10KEnabled()
   */
  public boolean isStub10KEnabled() {
    // TODO make dynamic, and report actual value from validation call
    return false;
  }

  /**
   * @see com.ellelia.app.LicenseValidator#isStub25KEnabled()
   */
  public boolean isStub25KEnabled() {
    // TODO make dynamic, and report actual value from validation call
    return false;
  }

  /**
   * @see com.ellelia.app.LicenseValidator#isStub50KEnabled()
   */
  public boolean isStub50KEnabled() {
    // TODO make dynamic, and report actual value from validation call
    return false;
  }

  /**
   * @see com.ellelia.app.LicenseValidator#isStub100KEnabled()
   */
  public boolean isStub100KEnabled() {
    // TODO make dynamic, and report actual value from validation call
    return false;
  }

  /**
   * @see com.ellelia.app.LicenseValidator#isStub500KEnabled()
   */
  public boolean isStub500KEnabled() {
    // TODO make dynamic, and report actual value from validation call
    return false;
  }

  /**
   * @see com.ellelia.app.LicenseValidator#isStub1MillionEnabled()
   */
  public boolean isStub1MillionEnabled() {
    // TODO make dynamic, and report actual value from validation call
    return false;
  }

  /**
   * @see com.ellelia.app.LicenseValidator#isStubUnlimitedEnabled()
   */
  public boolean isStubUnlimitedEnabled() {
    // TODO make dynamic, and report actual value from validation call
    return false;
  }

  /**
   * @see com.ellelia.app.LicenseValidator#isMessagePacksEnabled()
   */
  public boolean isMessagePacksEnabled() {
    // This option is always enabled.
    return true;
  }

  /**
   * @see com.ellelia.app.LicenseValidator#isValidateEnabled()
   */
  public boolean isValidateEnabled() {
    // This option is always enabled.
    return true;
  }

  private static Password getPasswordFromPrefs() {
    Password password = null;
    WebtoolPreferences prefs = WebtoolApp.getWebtoolAppPreferences();
    if (prefs != null) {
      password = prefs.getPassword();
    }
    return password;
  }

	public File getHomeLicenseDir() {
		return LicenseDefinitionStorage.createHomeLicenseDir(WebLicense.getInstance().getLicensedToolInfo());
	}

  private int[] getVersion() {
    WebtoolApp app = WebtoolApp.getWebtoolApp();
    String productVersion = app != null ? app.getVersionObject().toString() : null;
    try {
      Version v = Version.getVersion(productVersion);
      return new int[] { v.getMajor(),v.getMinor(), v.getSubminor() };
    } catch (SPDescriptorException e) {
      AppLogger.firewall("Unknown version");
    }
    // An empty array when the version string cannot be parsed.
    return new int[0];
  }

  /**
   * @see com.ellelia.stub.lic.VersionProvider#getVirtualizeVersion()
   */
  public int[] getVirtualizeVersion() {
    return getVersion();
  }

  /**
   * @see com.ellelia.stub.lic.VersionProvider#getSOAtestVersion()
   */
  public int[] getSOAtestVersion() {
    return getVersion();
  }

}
