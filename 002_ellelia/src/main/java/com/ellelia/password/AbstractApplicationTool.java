/*
 * Gives application tools a base that stores a configuration version, identifier, name and numeric
 * tool id, all fixed by the protected constructor, and answers IApplicationTool queries from them.
 * Most other methods return fixed defaults such as null, -1, false or their argument unchanged.
 * The install directory comes from ParaSystem. Subclasses supply their own constants through the
 * constructor.
 */
package com.ellelia.password;

import com.ellelia.util.ParaSystem;
import com.ellelia.xtest.application.api.tool.IApplicationTool;
import com.ellelia.xtest.application.api.tool.SupportableFeature;
import com.ellelia.xtest.common.VersionInfo;
import com.ellelia.xtest.lic.client.ui.FeatureStatesProvider;
import com.ellelia.xtest.lic.client.ui.IFeatureStatesProvider;

/**
 *
 * <code>AbstractApplicationTool</code>
 *
 */
public abstract class AbstractApplicationTool implements IApplicationTool  {

  private String _configVersion;
  private String _id;
  private String _name;
  private int _toolId;

  protected AbstractApplicationTool(String configVersion, String id, String name, int toolId)   {
    super();

    _configVersion= configVersion;
    _id= id;
    _name= name;
    _toolId= toolId;
  }

	public String createHelpIdentifier(String helpName) {
		return null;
	}

	public String getCLIExecutableName() {
		return null;
	}

  @Override
	public String getInstallDir() {
		return ParaSystem.getInstallRoot();
	}

	public int getNewParallelJobFreeMemory() {
		return -1;
	}

	/**
	 * Built from the configuration version string, so getVersion and getVersionInfo describe the
	 * same stored value.
	 */
	public VersionInfo getVersionInfo() {
		return getConfigVersionInfo();
	}

	/**
	 * Identity mapping: the given version info is returned unchanged.
	 */
	public VersionInfo mapVersionInfo(VersionInfo versionInfo) {
		return versionInfo;
	}

	public IFeatureStatesProvider newFeatureStatesProvider() {
		return new FeatureStatesProvider();
	}

	/**
	 * No feature is supported here; a subclass must override this to report any.
	 */
	public boolean supports(SupportableFeature feature) {
		return false;
	}

  /**
   *
   * @return a versionInfo for the currently loaded configuration
   */
  public VersionInfo getConfigVersionInfo() {
    return VersionInfo.get(_configVersion);
  }

  /**
   * @return ID, for example PProject
   */
  @Override
	public String getIdentifier() {
    return _id;
  }

  /**
   * @return long name, for example "Developer Edition"
   */
	public String getName() {
    return _name;
  }

  /**
   * @return for example version "3.1"
   */
	public String getVersion() {
    return _configVersion;
  }

  /**
   * @return tool Id
   */
	public int getToolId() {
    return _toolId;
  }
}
