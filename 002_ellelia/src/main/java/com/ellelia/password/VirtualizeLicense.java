/*
 * Declares a fixed license catalogue for one tool: an identity with licensed version 9.6, a set of
 * features each built from a key and a display name, and two editions that group subsets of those
 * features. A lazily created single instance exposes these constants. createDefinition joins them
 * with the tool looked up by id 8 to build a LicenseDefinition that also carries that tool's
 * identifier and install directory.
 */
package com.ellelia.password;

import com.ellelia.xtest.application.api.tool.IApplicationTool;
import com.ellelia.xtest.application.api.tool.UApplicationTool;
import com.ellelia.xtest.services.api.license.LicenseDefinition;
import com.ellelia.xtest.services.api.license.LicenseEdition;
import com.ellelia.xtest.services.api.license.LicenseFeature;
import com.ellelia.xtest.services.api.license.LicensedToolInfo;

import java.io.File;

public class VirtualizeLicense {
  private static VirtualizeLicense _instance = null;

  private static final String NL_APP_KEY = "Virtualize";
  private static final String NL_APP_NAME = "Virtualize";
  private static final String NL_TOOL_ID = "ParasoftVirtualize";

  /**
   * Each feature pairs a key with a display name; the key carries a leading prefix word that the
   * name drops, so the server feature below has the name "Server" under a longer key.
   */
  public static final LicenseFeature MAIN_FEATURE = new LicenseFeature(NL_APP_KEY, NL_APP_NAME);

  private static final String NL_SERVER_FEATURE_KEY = "Virtualize Server";
  private static final String NL_SERVER_FEATURE_NAME = "Server";
  public static final LicenseFeature SERVER_FEATURE = new LicenseFeature(NL_SERVER_FEATURE_KEY,
          NL_SERVER_FEATURE_NAME);

  private static final String NL_VALIDATE_FEATURE_KEY = "Virtualize Validate";
  private static final String NL_VALIDATE_FEATURE_NAME = "Validate";
  public static final LicenseFeature VALIDATE_FEATURE = new LicenseFeature(NL_VALIDATE_FEATURE_KEY,
          NL_VALIDATE_FEATURE_NAME);

  /**
   * The hits-per-day tiers follow in rising order: 1000 here, then 10000, 25000, 50000, 100000,
   * 500000, one million and unlimited. Only the 1000 tier belongs to an edition below.
   */
  private static final String NL_1K_FEATURE_KEY = "Virtualize Developer Sandbox 1000 Hits/Day";
  private static final String NL_1K_FEATURE_NAME = "Developer Sandbox 1000 Hits/Day";
  public static final LicenseFeature VIRTUALIZE_1K_FEATURE = new LicenseFeature(NL_1K_FEATURE_KEY,
          NL_1K_FEATURE_NAME);

  private static final String NL_10K_FEATURE_KEY = "Virtualize 10000 Hits/Day";
  private static final String NL_10K_FEATURE_NAME = "10000 Hits/Day";
  public static final LicenseFeature VIRTUALIZE_10K_FEATURE = new LicenseFeature(NL_10K_FEATURE_KEY,
          NL_10K_FEATURE_NAME);

  private static final String NL_25K_FEATURE_KEY = "Virtualize 25000 Hits/Day";
  private static final String NL_25K_FEATURE_NAME = "25000 Hits/Day";
  public static final LicenseFeature VIRTUALIZE_25K_FEATURE = new LicenseFeature(NL_25K_FEATURE_KEY,
          NL_25K_FEATURE_NAME);

  private static final String NL_50K_FEATURE_KEY = "Virtualize 50000 Hits/Day";
  private static final String NL_50K_FEATURE_NAME = "50000 Hits/Day";
  public static final LicenseFeature VIRTUALIZE_50K_FEATURE = new LicenseFeature(NL_50K_FEATURE_KEY,
          NL_50K_FEATURE_NAME);

  private static final String NL_100K_FEATURE_KEY = "Virtualize 100000 Hits/Day";
  private static final String NL_100K_FEATURE_NAME = "100000 Hits/Day";
  public static final LicenseFeature VIRTUALIZE_100K_FEATURE = new LicenseFeature(NL_100K_FEATURE_KEY,
          NL_100K_FEATURE_NAME);

  private static final String NL_500K_FEATURE_KEY = "Virtualize 500000 Hits/Day";
  private static final String NL_500K_FEATURE_NAME = "500000 Hits/Day";
  public static final LicenseFeature VIRTUALIZE_500K_FEATURE = new LicenseFeature(NL_500K_FEATURE_KEY,
          NL_500K_FEATURE_NAME);

  private static final String NL_1M_FEATURE_KEY = "Virtualize 1 Million Hits/Day";
  private static final String NL_1M_FEATURE_NAME = "1 Million Hits/Day";
  public static final LicenseFeature VIRTUALIZE_1M_FEATURE = new LicenseFeature(NL_1M_FEATURE_KEY,
          NL_1M_FEATURE_NAME);

  private static final String NL_UNLIMITED_FEATURE_KEY = "Virtualize Unlimited Hits/Day";
  private static final String NL_UNLIMITED_FEATURE_NAME = "Unlimited Hits/Day";
  public static final LicenseFeature VIRTUALIZE_UNLIMITED_FEATURE = new LicenseFeature(NL_UNLIMITED_FEATURE_KEY,
          NL_UNLIMITED_FEATURE_NAME);

  /**
   * Listed in ALL_FEATURES but in neither edition's feature array.
   */
  private static final String NL_MESSAGE_PACKS_FEATURE_KEY = "Virtualize Message Packs";
  private static final String NL_MESSAGE_PACKS_FEATURE_NAME = "Message Packs";
  public static final LicenseFeature MESSAGE_PACKS_FEATURE = new LicenseFeature(NL_MESSAGE_PACKS_FEATURE_KEY,
          NL_MESSAGE_PACKS_FEATURE_NAME);

  /**
   * Licensed version 9.6, which is combined with the tool id and name into the identity returned
   * by getLicensedToolInfo.
   */
  private static final int LIC_MAJOR_VER = 9;
  private static final int LIC_MINOR_VER = 6;
  private static final LicensedToolInfo APP_IDENTIFIER = new LicensedToolInfo(NL_TOOL_ID, NL_APP_NAME, LIC_MAJOR_VER,
          LIC_MINOR_VER);

  /**
   * Per-edition feature subsets: the professional edition grants only the main feature, while the
   * sandbox edition adds server, validate and the 1000 hits/day tier.
   */
  private static final LicenseFeature[] PROFESSIONAL_FEATURES = new LicenseFeature[] { MAIN_FEATURE };
  private static final LicenseFeature[] DEVSANDBOX_FEATURES = new LicenseFeature[] { MAIN_FEATURE, SERVER_FEATURE,
      VIRTUALIZE_1K_FEATURE, VALIDATE_FEATURE };
  /**
   * Full catalogue of all twelve declared features in a fixed order. getAllFeatures returns this
   * same array reference, so every caller shares one array.
   */
  private static final LicenseFeature[] ALL_FEATURES = new LicenseFeature[] { MAIN_FEATURE, SERVER_FEATURE,
      VALIDATE_FEATURE, MESSAGE_PACKS_FEATURE, VIRTUALIZE_1K_FEATURE, VIRTUALIZE_10K_FEATURE, VIRTUALIZE_25K_FEATURE,
      VIRTUALIZE_50K_FEATURE, VIRTUALIZE_100K_FEATURE, VIRTUALIZE_500K_FEATURE, VIRTUALIZE_1M_FEATURE,
      VIRTUALIZE_UNLIMITED_FEATURE };

  // license editions...
  private static final String NL_PROFESSIONAL_EDITION_KEY = "professional_edition";
  private static final String NL_PROFESSIONAL_EDITION_NAME = "Professional Edition";
  private static final String NL_DEVSANDBOX_EDITION_KEY = "devsandbox_edition";
  private static final String NL_DEVSANDBOX_EDITION_NAME = "Developer Sandbox Edition";

  /**
   * Each edition binds a key and a display name to a feature array. These are declared after the
   * arrays because static initializers run in textual order, and an earlier reference would see
   * null.
   */
  private static final LicenseEdition PROFESSIONAL_EDITION = new LicenseEdition(NL_PROFESSIONAL_EDITION_KEY,
          NL_PROFESSIONAL_EDITION_NAME, PROFESSIONAL_FEATURES);
  private static final LicenseEdition DEVSANDBOX_EDITION = new LicenseEdition(NL_DEVSANDBOX_EDITION_KEY,
          NL_DEVSANDBOX_EDITION_NAME, DEVSANDBOX_FEATURES);
  private static final LicenseEdition[] ALL_LICENSE_EDITIONS = new LicenseEdition[] { PROFESSIONAL_EDITION,
      DEVSANDBOX_EDITION };

  /**
   * Private, so instances come only from getInstance.
   */
  private VirtualizeLicense() {
  }

  /**
   * Creates the instance on the first call and returns that same object on every later call.
   */
  public static VirtualizeLicense getInstance() {
    if (_instance == null) {
      _instance = new VirtualizeLicense();
    }
    return _instance;
  }

  public LicensedToolInfo getLicensedToolInfo() {
    return APP_IDENTIFIER;
  }

  public LicenseEdition[] getLicenseEditions() {
    return ALL_LICENSE_EDITIONS;
  }

  public LicenseFeature getMainFeature() {
    return MAIN_FEATURE;
  }

  public LicenseFeature[] getAllFeatures() {
    return ALL_FEATURES;
  }

  /**
   * Looks up tool 8 through UApplicationTool and fills the definition from this class's constants.
   * The two null arguments are passed through unchanged, and the tool supplies the identifier and
   * the install directory, which is wrapped in a File.
   */
  public static LicenseDefinition createDefinition() {
    final IApplicationTool virtTool = UApplicationTool.getTool(8);
    final VirtualizeLicense virtLicense = VirtualizeLicense.getInstance();

    return new LicenseDefinition(virtLicense.getLicensedToolInfo(), null, virtLicense.getLicenseEditions(),
            null, virtLicense.getMainFeature(), virtLicense.getAllFeatures(), virtTool.getIdentifier(), new File(
                    virtTool.getInstallDir()));
  }
}
