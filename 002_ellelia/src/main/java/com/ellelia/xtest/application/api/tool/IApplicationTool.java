package com.ellelia.xtest.application.api.tool;

import com.ellelia.xtest.common.VersionInfo;
import com.ellelia.xtest.lic.client.ui.IFeatureStatesProvider;

/**
 * A product (tool) of the application, as the licence and help code see it.
 */
public interface IApplicationTool
{
  /** The ID, for example "loadtest". */
  String getIdentifier();

  /** The name shown to the user. */
  String getName();

  /** The numeric ID of the tool (see {@link UApplicationTool#getTool(int)}). */
  int getToolId();

  /** The version, for example "9.0.0". */
  String getVersion();

  VersionInfo getVersionInfo();

  VersionInfo mapVersionInfo(VersionInfo versionInfo);

  /** The installation folder. */
  String getInstallDir();

  /** The name of the command line program, or null. */
  String getCLIExecutableName();

  /** The help ID for the named help page, or null. */
  String createHelpIdentifier(String helpName);

  /** The free memory a parallel job needs, or -1 when it needs none in particular. */
  int getNewParallelJobFreeMemory();

  IFeatureStatesProvider newFeatureStatesProvider();

  /** Returns true when the tool supports the feature. */
  boolean supports(SupportableFeature feature);
}
