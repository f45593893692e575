package com.ellelia.xtest.lic.client;

import com.ellelia.xtest.common.services.RawServiceContext;
import com.ellelia.xtest.services.api.license.LicenseDefinition;
import com.ellelia.xtest.services.api.license.LicensedToolInfo;

import java.io.File;

/**
 * Keeps a product's licence definition with the settings (preference store) the licence client
 * reads, and names where the per-user licence files and settings of a product are kept.
 */
public class LicenseDefinitionStorage
{
  private static final String NL_USER_HOME = "user.home";
  private static final String NL_LICENSE_DIR = ".licenses";

  private final LicenseDefinition definition;
  private final RawServiceContext context;

  public LicenseDefinitionStorage(LicenseDefinition definition, RawServiceContext context)
  {
    this.definition = definition;
    this.context = context;
  }

  public LicenseDefinition getDefinition()
  {
    return definition;
  }

  public RawServiceContext getContext()
  {
    return context;
  }

  /**
   * The settings key of the given kind for the tool, for example "license.machine_id.<tool>".
   */
  public static String getToolKey(String prefix, String toolIdentifier)
  {
    return toolIdentifier == null ? prefix : prefix + "." + toolIdentifier;
  }

  /**
   * The folder, under the user's home, for the licence files of the product and version; it is
   * created if needed.
   * @return the folder, or null when it could not be created
   */
  public static File createHomeLicenseDir(LicensedToolInfo tool)
  {
    File dir = new File(new File(System.getProperty(NL_USER_HOME), NL_LICENSE_DIR),
        tool.getId() + "_" + tool.getMajorVersion() + "." + tool.getMinorVersion());
    if (!dir.isDirectory() && !dir.mkdirs())
      return null;
    return dir;
  }
}
