/*
 * Names and classifies project artifacts through a lazily created singleton. Its labels come from
 * WebtoolConstants once, when the class initializes. Every classification predicate answers true
 * whatever it is given, the artifact extension and icons are fixed, and each request for a type
 * name provider returns a new VirtualAssetServerAssetTypeNameProvider.
 */
package webtool.app;

import com.ellelia.stub.ServerAssetTypeNameProvider;
import com.ellelia.tool.FeatureNameStrategy;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.StringUtil;

import java.io.File;

public class VirtualizeFeatureNameStrategy implements FeatureNameStrategy
{
  /**
   * Resolved once at class initialization, so every call hands back the same strings.
   */
  private static final String STR_MESSAGE_RESPONDER =
    WebtoolConstants.get ("message.responder");
  private static final String STR_RESPONDER_SET =
    WebtoolConstants.get ("responder.set");
  private static final String STR_RESPONDER_SET_REFERENCE =
    WebtoolConstants.get ("responder.set.reference");

  private static VirtualizeFeatureNameStrategy _instance;

  /**
   * Builds the instance on the first call and returns it after that; the private constructor
   * leaves this as the only way to get one.
   */
  public static VirtualizeFeatureNameStrategy getInstance ()
  {
    if (_instance == null)
    {
      _instance = new VirtualizeFeatureNameStrategy();
    }

    return _instance;
  }

  private VirtualizeFeatureNameStrategy ()
  {
  }

  /**
   * The location and scenario arguments do not affect these names.
   */
  public String getDefaultClientTesterName (final BaseLocationProvider base)
  {
    return STR_MESSAGE_RESPONDER;
  }

  public String getDefaultSuiteName (final BaseLocationProvider base,
                                     final boolean isScenario)
  {
    return STR_RESPONDER_SET;
  }

  public String getDefaultSuiteName (final File base, final boolean isScenario)
  {
    return STR_RESPONDER_SET;
  }

  public String getDefaultReferencedSuiteName (final BaseLocationProvider base,
                                               final String suffix)
  {
    // A suffix that StringUtil.hasContent rejects yields the plain reference label; a suffix such
    // as "2" is formatted into the compound label instead.
    return !StringUtil.hasContent (suffix) ? STR_RESPONDER_SET_REFERENCE
                                          : WebtoolConstants.get (
                                                                   "responder.set.reference.compound",
                                                                   suffix);
  }

  /**
   * From here on, each predicate returns true for any branch, location, file, name or extension,
   * so nothing is classed as outside this mode.
   */
  public boolean isVirtualAssetBranch (final Branch branch)
  {
    return true;
  }

  public boolean isVirtualAsset (final BaseLocation base)
  {
    return true;
  }

  public boolean isProvisioningAction (final BaseLocation base)
  {
    return true;
  }

  public boolean isVirtualAsset (final BaseLocationProvider base)
  {
    return true;
  }

  public boolean isProvisioningAction (final BaseLocationProvider base)
  {
    return true;
  }

  public boolean isVirtualAsset (final File file)
  {
    return true;
  }

  public boolean isVirtualAsset (final String extension)
  {
    return true;
  }

  public boolean isProvisioningAction (final File file)
  {
    return true;
  }

  public boolean isProvisioningAction (final String extension)
  {
    return true;
  }

  public boolean isVirtualizeFile (final File file)
  {
    return true;
  }

  public boolean isVirtualizeFile (final String file)
  {
    return true;
  }

  /**
   * The extension is returned without a leading dot and does not depend on the base.
   */
  public String getArtifactExtension (final BaseLocationProvider base)
  {
    return "pva";
  }

  /**
   * Icon ids for the open and closed states, the same for every extension.
   */
  public String getProjectFileImageId (final String ext)
  {
    return "pva-box-open.gif";
  }

  public String getProjectFileImageId_closed (final String ext)
  {
    return "pva-box.gif";
  }

  public ServerAssetTypeNameProvider getServerAssetTypeNameProvider (final BaseLocation base)
  {
    return new VirtualAssetServerAssetTypeNameProvider();
  }

  public ServerAssetTypeNameProvider getServerAssetTypeNameProvider (final boolean isVirtualAsset)
  {
    return new VirtualAssetServerAssetTypeNameProvider();
  }
}
