package webtool.tool.gui;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.path.gui.PathsWizardControl;

/**
 * Test path wizard.
 */
public class TestPathWizardControl extends PathsWizardControl
{

  public TestPathWizardControl(String title)
  {
    super(title, false);
    // Packs before centering, so the dialog is centered using its final size.
    pack();
    WebtoolApp.getWebtoolApp().getConsole().centerDialog(this);
  }

  /**
   * Navigation needs no extra handling here; these overrides deliberately do nothing.
   */
  public void backPressed()
  {
    // nothing to do
  }

  public void nextPressed()
  {
    // nothing to do
  }

  public void finishPressed()
  {
    // nothing to do
  }

  /**
   * @see webtool.path.gui.PathsWizardControl#getPathsPanelDescriptionText()
   */
  public String[] getPathsPanelDescriptionText()
  {
    // The keys are listed in numeric order (1, 2, 3, 4), and the panel shows the lines in this
    // array order.
    String[] lines = { WebtoolConstants.get("paths.description.text1"), //$NON-NLS-1$
        WebtoolConstants.get("paths.description.text2"), //$NON-NLS-1$
        WebtoolConstants.get("paths.description.text3"), //$NON-NLS-1$
        WebtoolConstants.get("paths.description.text4"), }; //$NON-NLS-1$
    return lines;
  }

}
