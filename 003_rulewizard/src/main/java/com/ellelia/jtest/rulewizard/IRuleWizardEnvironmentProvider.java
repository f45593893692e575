package com.ellelia.jtest.rulewizard;

/**
 * An interface with methods for getting environment information.
 */
public interface IRuleWizardEnvironmentProvider {
  /** Get path to application classpath */
  public String getClasspath();

  /** Gets path to application configuration file */
  public String getConfigFilePath();

  /** Gets path to directory with online help package */
  public String getHelpDir();

  /** Gets path to application installation directory */
  public String getInstallRoot();

  /** Gets class name that should be used for running application classes */
  public String getRuleWizardAppClassName();
}
