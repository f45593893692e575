package com.ellelia.simulator;

import java.io.File;
import java.util.Date;

/**
 * The application the simulator runs in.
 */
public interface Application {

  /**
   * Returns the build date of the application.
   */
  public Date getAppBuildDate();

  /**
   * Returns the folder the application is installed in.
   */
  public File getInstallRoot();
}
