package webtool.test.wizard;

import com.ellelia.gui.WizardModelState;

import java.io.File;

import webtool.app.FeatureStrategy;
import webtool.app.WebtoolConstants;

/**
 * Wizard state for determining layout options.
 */
public class LayoutOptionsState extends WizardModelState
{
  //
  // Private member consts.
  //
  private static final String STR_LAYOUT =
    WebtoolConstants.get("layout");

  private static final String STR_DESCRIPTION =
    WebtoolConstants.get("test.wizard.layout.options.description");
  
  private static final String STR_DESCRIPTION_2 =
    WebtoolConstants.get("test.wizard.layout.options.description.2");

  private static final String NL_ICON =
    "RefreshTool";

  //
  // Private members.
  //
  private final TestSuiteWizardModel model;
  private final LayoutOptions options;

  /**
   * Creates a new instance of LayoutOptionsState
   *
   */
  public LayoutOptionsState(TestSuiteWizardModel model)
  {
    this.model = model;
    this.options = new LayoutOptions();
    this.setIconName(NL_ICON);
  }

  /**
   * @return The name of this wizard state. Displayed in the tree view.
   */
  public String getName()
  {
    return STR_LAYOUT;
  }

  /**
   * @return The description of this wizard state.
   */
  public String getDescription()
  {
    String ret = STR_DESCRIPTION;
    
    // Virtual-asset files get the alternate description; the location file may be null when there
    // is no model.
    if (FeatureStrategy.getFeatureNameStrategy().isVirtualAsset(getLocationFile()))
    {
      ret = STR_DESCRIPTION_2;
    }    
    
    return ret;
  }

  /**
   * @return <code>true</code> if <code>finish()</code> may be called
   */
  public boolean canFinish()
  {
    return true;
  }

  /**
   * Instructs the model to finish.
   */
  public void finish()
  {
    this.model.finish();
  }

  /**
   * @return true if the <i>back</i> button should be enabled, false otherwise
   */
  public boolean hasPrevious()
  {
    return true;
  }

  /**
   * @return true if the <i>next</i> button should be enabled, false otherwise
   */
  public boolean hasNext()
  {
    // This is the last state; Next is disabled and getNext() returns null.
    return false;
  }

  /**
   * @return The state that should be considered the wizards next state
   */
  public WizardModelState getNext()
  {
    return null;
  }

  /**
   * Back always returns to the governance options state, whichever state actually came before.
   */
  public WizardModelState getBack()
  {
    return this.model.getGovernanceOptionsState();
  }

  /**
   * @return the layout options.
   */
  public LayoutOptions getLayoutOptions()
  {
    return this.options;
  }

  public String getHelpContextId()
  {
    return "soatest_layout_context_id";
  }
  
  /**
   * Returns null when there is no model; otherwise the model's .tst file, which may itself be
   * null.
   */
  public File getLocationFile()
  {
    File file = null;
    if (this.model != null)
    {    
      file = this.model.getTstFile();
    }    
    return file;
  }
}
