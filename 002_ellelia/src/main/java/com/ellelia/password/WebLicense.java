/*
 * Defines the fixed license model of one application: its tool identity and version, ten license
 * features, and five editions that each list the features they grant. All of this data is held in
 * static constants, and the singleton instance only hands it out through the IApplicationLicense
 * getters. verifyFeatures takes the per-feature states reported by the license client and checks
 * them against the feature table by name. It returns a localized message when the requested
 * feature is not granted. createDefinition packs the same getters into a LicenseDefinition,
 * together with the identifier and install directory of the application tool.
 */
package com.ellelia.password;

import com.ellelia.xtest.application.api.tool.IApplicationTool;
import com.ellelia.xtest.application.api.tool.UApplicationTool;
import com.ellelia.xtest.lic.client.LicenseStatus;
import com.ellelia.xtest.lic.client.internal.FeaturesStates;
import com.ellelia.xtest.services.api.license.LicenseDefinition;
import com.ellelia.xtest.services.api.license.LicenseEdition;
import com.ellelia.xtest.services.api.license.LicenseFeature;
import com.ellelia.xtest.services.api.license.LicensedToolInfo;

import java.io.File;

/**
 * A class to represent WebLicense
 * It contains features set and allows to verify obtained functionality set
 * against predefined one.
 * Implemented as a singleton
 */
public class WebLicense implements IApplicationLicense {

  /** instance of the class */
  private static WebLicense _instance;

  /** application key to identify application in NL */
  private static final String NL_APP_KEY = "SOAtest";
  /** application name in NL */
  private static final String NL_APP_NAME = "SOAtest";
  /** Tool Id for the SOAtest in NL */
  private static final String NL_TOOL_ID = "ParasoftSOAtest";
  /** licensed major and minor version */
  private static final int LIC_MAJOR_VER = 9;
  /**
   * Passed with the tool id and application name into APP_IDENTIFIER, so the licensed version
   * reported to the license client is 9 and 6.
   */
  private static final int LIC_MINOR_VER = 6;

  /**
   * Default c-tor of singleton
   */
  private WebLicense() {
    // empty
  }

  /**
   * Access point for the singleton
   * @return instance of the class 
   */
  public static WebLicense getInstance() {
    // The instance is created on the first call and the same object is returned afterwards. It
    // carries no fields of its own, so every getter answers from the static tables.
    if (_instance == null) {
      _instance = new WebLicense();
    }
    return _instance;
  }

  /** licensed tool identifier */
  private static final LicensedToolInfo APP_IDENTIFIER = new LicensedToolInfo(NL_TOOL_ID, NL_APP_NAME, LIC_MAJOR_VER, LIC_MINOR_VER);
  /** lic key */
  private static final String NL_RULE_WIZARD_FEATURE_KEY = "SOAtest RuleWizard";
  /** lic name */
  private static final String NL_RULE_WIZARD_FEATURE_NAME = "RuleWizard";
  /** lic key */
  private static final String NL_CMD_LINE_FEATURE_KEY = "SOAtest Command Line";
  /** lic name */
  private static final String NL_CMD_LINE_FEATURE_NAME = "Command Line";
  /** lic key */
  private static final String NL_SOA_FEATURE_KEY = "SOAtest SOA";
  /** lic name */
  private static final String NL_SOA_FEATURE_NAME = "SOA";
  /** lic key */
  private static final String NL_WEB_FEATURE_KEY = "SOAtest Web";
  /** lic name */
  private static final String NL_WEB_FEATURE_NAME = "Web";
  /** lic key */
  private static final String NL_WEB_SERVICE_FEATURE_KEY = "SOAtest Web Service Enabled";
  /** lic name */
  private static final String NL_WEB_SERVICE_FEATURE_NAME = "Web Service Enabled";
  /** lic key */
  private static final String NL_SOA_JTEST_FEATURE_KEY = "SOAtest Jtest Connect";
  /** lic name */
  private static final String NL_SOA_JTEST_FEATURE_NAME = "Jtest Connect";
  /** lic key */
  private static final String NL_SOA_STUB_FEATURE_KEY = "SOAtest Stub Desktop";
  /** lic name */
  private static final String NL_SOA_STUB_FEATURE_NAME = "Stub Desktop";
  /** lic key */
  private static final String NL_SOA_STUB_SERVER_FEATURE_KEY = "SOAtest Stub Server";
  /** lic name */
  private static final String NL_SOA_STUB_SERVER_FEATURE_NAME = "Stub Server";
  /** lic key */
  private static final String NL_MESSAGE_PACKS_FEATURE_KEY = "SOAtest Message Packs";
  /** lic name */
  private static final String NL_MESSAGE_PACKS_FEATURE_NAME = "Message Packs";
  

  /** SOAtest feature */
  public static final LicenseFeature MAIN_FEATURE = new LicenseFeature(NL_APP_KEY, NL_APP_NAME);
  /** SOAtest RuleWizard feature */
  public static final LicenseFeature RULE_WIZARD_FEATURE = new LicenseFeature(NL_RULE_WIZARD_FEATURE_KEY, 
      NL_RULE_WIZARD_FEATURE_NAME);
  /** SOAtest Cmd Line feature */
  public static final LicenseFeature CMD_LINE_FEATURE = new LicenseFeature(NL_CMD_LINE_FEATURE_KEY, 
      NL_CMD_LINE_FEATURE_NAME);
  /** SOA feature */
  public static final LicenseFeature SOA_FEATURE = new LicenseFeature(NL_SOA_FEATURE_KEY, 
      NL_SOA_FEATURE_NAME);
  /** web feature */
  public static final LicenseFeature WEB_FEATURE = new LicenseFeature(NL_WEB_FEATURE_KEY, 
      NL_WEB_FEATURE_NAME);
  /** web service feature */
  public static final LicenseFeature WEB_SERVICE_FEATURE = new LicenseFeature(NL_WEB_SERVICE_FEATURE_KEY, 
      NL_WEB_SERVICE_FEATURE_NAME);
  /** SOA + Jtest feature */
  public static final LicenseFeature SOA_JTEST_FEATURE = new LicenseFeature(NL_SOA_JTEST_FEATURE_KEY, 
      NL_SOA_JTEST_FEATURE_NAME);
  /** SOA Stub feature */
  public static final LicenseFeature SOA_STUB_FEATURE = new LicenseFeature(NL_SOA_STUB_FEATURE_KEY, 
      NL_SOA_STUB_FEATURE_NAME);
  /** SOA Stub Server feature */
  public static final LicenseFeature SOA_STUB_SERVER_FEATURE = new LicenseFeature(NL_SOA_STUB_SERVER_FEATURE_KEY, 
      NL_SOA_STUB_SERVER_FEATURE_NAME);
  /** Message Packs feature */
  public static final LicenseFeature MESSAGE_PACKS_FEATURE = new LicenseFeature(NL_MESSAGE_PACKS_FEATURE_KEY, 
      NL_MESSAGE_PACKS_FEATURE_NAME);

  /**
   * Complete feature set
   */
  private static final LicenseFeature[] ALL_FEATURES = {MAIN_FEATURE, 
                                                        RULE_WIZARD_FEATURE, 
                                                        CMD_LINE_FEATURE, 
                                                        SOA_FEATURE,
                                                        WEB_FEATURE,
                                                        WEB_SERVICE_FEATURE,
                                                        SOA_JTEST_FEATURE,
                                                        SOA_STUB_FEATURE,
                                                        SOA_STUB_SERVER_FEATURE,
                                                        MESSAGE_PACKS_FEATURE};

  /**
   * Features of the desktop edition
   */
  private static final LicenseFeature[] DESKTOP_FEATURES = {MAIN_FEATURE, 
                                                            SOA_FEATURE,
                                                            WEB_FEATURE,
                                                            SOA_JTEST_FEATURE,
                                                            RULE_WIZARD_FEATURE};

  /**
   * Features of the server edition
   */
  private static final LicenseFeature[] SERVER_FEATURES = 
                                                            {MAIN_FEATURE, 
                                                             SOA_FEATURE,
                                                             WEB_FEATURE,
                                                             SOA_JTEST_FEATURE,
                                                             RULE_WIZARD_FEATURE, 
                                                             CMD_LINE_FEATURE, 
                                                             WEB_SERVICE_FEATURE};
  /**
   * Features of the professional edition
   */
  private static final LicenseFeature[] PROFESSIONAL_FEATURES = 
                                                            {MAIN_FEATURE, 
                                                             SOA_FEATURE,
                                                             WEB_FEATURE,
                                                             SOA_JTEST_FEATURE,
                                                             SOA_STUB_FEATURE,
                                                             SOA_STUB_SERVER_FEATURE};
  
  /**
   * Features of the architect edition
   */
  private static final LicenseFeature[] ARCHITECT_FEATURES = 
                                                            {MAIN_FEATURE, 
                                                             SOA_FEATURE,
                                                             WEB_FEATURE,
                                                             RULE_WIZARD_FEATURE,
                                                             SOA_JTEST_FEATURE,
                                                             SOA_STUB_FEATURE,
                                                             SOA_STUB_SERVER_FEATURE};

  /**
   * Features of the server edition kept for 2011 and earlier. It holds nine features: every entry
   * of ALL_FEATURES except MESSAGE_PACKS_FEATURE, which makes it a superset of each of the other
   * four edition arrays.
   */
  private static final LicenseFeature[] SERVER_2011_FEATURES =
                                                             {MAIN_FEATURE,
                                                              SOA_FEATURE,
                                                              WEB_FEATURE,
                                                              RULE_WIZARD_FEATURE,
                                                              CMD_LINE_FEATURE,
                                                              WEB_SERVICE_FEATURE,
                                                              SOA_JTEST_FEATURE,
                                                              SOA_STUB_FEATURE,
                                                              SOA_STUB_SERVER_FEATURE};
  /**
   * Each key and name pair below is combined with one feature array into a LicenseEdition.
   */
  private static final String NL_DESKTOP_EDITION_KEY = "desktop_edition";
  private static final String NL_DESKTOP_EDITION_NAME = "Desktop Edition";
  private static final String NL_SERVER_EDITION_KEY = "server_edition";
  private static final String NL_SERVER_EDITION_NAME = "Server Edition";
  private static final String NL_PROFESSIONAL_EDITION_KEY = "professional_edition";
  private static final String NL_PROFESSIONAL_EDITION_NAME = "Professional Edition";
  private static final String NL_ARCHITECT_EDITION_KEY = "architect_edition";
  private static final String NL_ARCHITECT_EDITION_NAME = "Architect Edition";
  private static final String NL_SERVER_EDITION_2011_KEY = "server_edition_2011";
  private static final String NL_SERVER_EDITION_2011_NAME = "Server Edition (2011 and earlier)";

  /**
   * Static fields are initialized in textual order, so the feature arrays must stay declared above
   * these editions. Otherwise the initializers would refer to them before they are defined and the
   * class would not compile.
   */
  private static final LicenseEdition DESKTOP_EDITION = new LicenseEdition(NL_DESKTOP_EDITION_KEY, NL_DESKTOP_EDITION_NAME, DESKTOP_FEATURES);
  private static final LicenseEdition SERVER_EDITION = new LicenseEdition(NL_SERVER_EDITION_KEY, NL_SERVER_EDITION_NAME, SERVER_FEATURES);
  private static final LicenseEdition PROFESSIONAL_EDITION = new LicenseEdition(NL_PROFESSIONAL_EDITION_KEY, NL_PROFESSIONAL_EDITION_NAME, PROFESSIONAL_FEATURES);
  private static final LicenseEdition ARCHITECT_EDITION = new LicenseEdition(NL_ARCHITECT_EDITION_KEY,
                                                                             NL_ARCHITECT_EDITION_NAME,
                                                                             ARCHITECT_FEATURES);
  private static final LicenseEdition SERVER_EDITION_2011 = new LicenseEdition(NL_SERVER_EDITION_2011_KEY,
                                                                               NL_SERVER_EDITION_2011_NAME,
                                                                               SERVER_2011_FEATURES);
  /**
   * Five editions in a fixed order. getLicenseEditions returns this array, and it reaches
   * LicenseDefinition through createDefinition and XtestLicenseUtil.
   */
  private static final LicenseEdition[] ALL_LICENSE_EDITIONS = {DESKTOP_EDITION, SERVER_EDITION, PROFESSIONAL_EDITION,
                                                                ARCHITECT_EDITION, SERVER_EDITION_2011};
  

  /*
   * (non-Javadoc)
   * 
   * @see com.ellelia.password.IApplicationLicense#getAllFeatures()
   */
  @Override
  public LicenseFeature[] getAllFeatures() {
    // Returns the shared array itself, so a caller that writes into it also changes the table that
    // verifyFeatures iterates.
    return ALL_FEATURES;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ellelia.password.IApplicationLicense#getLicensedToolInfo()
   */
  @Override
  public LicensedToolInfo getLicensedToolInfo() {
    return APP_IDENTIFIER;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ellelia.password.IApplicationLicense#getApplicationTool()
   */
  @Override
  public IApplicationTool getApplicationTool() {
    // Uses whichever tool UApplicationTool registers under 4. Only when that lookup yields null
    // does it use the SOAtestApplicationTool singleton, so the result is never null from this
    // path.
    IApplicationTool ret = UApplicationTool.getTool(4);
    if (ret == null) {
      // fall back to the SOAtest tool
      ret = SOAtestApplicationTool.getInstance();
    }
    return ret;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ellelia.password.IApplicationLicense#getLicenseDirectory()
   */
  @Override
  public String getLicenseDirectory() {
    // Follows the same lookup and fallback as getApplicationTool, so the directory is that tool's
    // install directory.
    return getApplicationTool().getInstallDir();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ellelia.password.IApplicationLicense#getLicenseEditions()
   */
  @Override
  public LicenseEdition[] getLicenseEditions() {
    return ALL_LICENSE_EDITIONS;
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see com.ellelia.password.IApplicationLicense#getMainFeature()
   */
  @Override
  public LicenseFeature getMainFeature() {
    return MAIN_FEATURE;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ellelia.password.IApplicationLicense#verifyFeatures(FeaturesStates
   *      featuresStates, String featureName)
   */
  @Override
  public String verifyFeatures(FeaturesStates featuresStates, String featureName) {
    // Stays null when the feature is licensed; a null return therefore means success.
    String result = null;
    boolean featureOK = false;
    for (int i = 0; i < ALL_FEATURES.length; i++) {
      // Asks for the state of each feature in ALL_FEATURES order until a match is found. A feature
      // whose state is not OK is skipped even if its name matches.
      LicenseStatus status = featuresStates.getState(ALL_FEATURES[i]);
      if (status.isOK()) {
        // Matching is by getName(), not by key. For example, featureName equal to WEB_FEATURE's
        // name succeeds only if the state reported for WEB_FEATURE is OK. A name that none of the
        // ten features carry, or a null name, never matches.
        if (ALL_FEATURES[i].getName().equals(featureName)) {
          featureOK = true;
          break;
        }
      }
    }
    // Reached when no feature with that name has an OK state. The message is built from the
    // "no.license.compound" entry with the feature name as its only argument.
    if (!featureOK) {
      result = PasswordConstants.get("no.license.compound", new String[]{ featureName });
    }
    return result;
  }

  /**
   * A helper method to create the definition
   * @return definition
   */
  public static LicenseDefinition createDefinition() {
    // Asks UApplicationTool directly, without the fallback used by getApplicationTool, so the
    // identifier and install directory come from this lookup alone.
    IApplicationTool webTool = UApplicationTool.getTool(4);
    // Passed as null; no earlier tool versions are declared compatible.
    LicensedToolInfo[] aCompatibleVersions = null; //no compatible versions
    
    WebLicense webLicense=WebLicense.getInstance();
    // The argument order is tool info, compatible versions, editions, compound features, main
    // feature, all features, tool identifier, install directory. XtestLicenseUtil builds the same
    // definition, but from a password's application license.
    return new LicenseDefinition(webLicense.getLicensedToolInfo(), 
                aCompatibleVersions, 
                webLicense.getLicenseEditions(), 
                null, //compound features - none in case of SOAtest
                webLicense.getMainFeature(), 
                webLicense.getAllFeatures(), 
                webTool.getIdentifier(), 
                new File(webTool.getInstallDir())
                );                               
  }

}
