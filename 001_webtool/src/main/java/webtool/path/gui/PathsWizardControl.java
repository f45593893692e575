package webtool.path.gui;

import com.ellelia.gui.DescriptiveWizardControl;

import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.gui.InputSelectionPanel;
import webtool.path.BrowserItem;
import webtool.project.WebProject;
import webtool.site.gui.LoadProjectPanel;

/**
 * Control for paths creation Generic use defines what source trees are shown
 */
public abstract class PathsWizardControl extends DescriptiveWizardControl {
  /** the optional panel to load a project on the fly */
  private LoadProjectPanel loadProject;

  /** panel prompting user for paths selection */
  protected InputSelectionPanel resourceSelectionPanel;

  private boolean needOptionPanel;

  /**
   * Fields are assigned before the panels are built and before they are laid out, because layout
   * adds the panels that initComponents creates.
   */
  public PathsWizardControl(String title, boolean enableOptionPanel) {
    super(WebtoolApp.getWebtoolApp().getConsole(), title);
    this.needOptionPanel = enableOptionPanel;
    initComponents();
    layoutComponents();
  }

  private void initComponents() {
    WebProject proj = WebtoolApp.getWebtoolApp().getProject();
    // The load-project panel exists only when no project is open. It is added ahead of the paths
    // panel so that it is shown first.
    if (proj == null) { // no project - can't do anything without
      this.loadProject = new LoadProjectPanel(this); // only option
    }
    this.resourceSelectionPanel = new PathsWizardPanel(this);
  }

  private void layoutComponents() {
    if (loadProject != null) {
      addCenterPanel(loadProject);
    }

    addCenterPanel(resourceSelectionPanel);
    // Nothing is marked yet, so the wizard cannot advance.
    setEnabledNextButton(false);
  }

  public void dispose() {
    if (resourceSelectionPanel != null) {
      // Clears the marks so that they do not persist on the project's paths after the wizard
      // closes.
      resourceSelectionPanel.removeMarks();
    }
    super.dispose();
  }

  public Vector getSelectedItems() {
    return resourceSelectionPanel.getSelectedItems();
  }

  public void cancelPressed() {
    if (resourceSelectionPanel != null) {
      resourceSelectionPanel.removeMarks();
    }
  }

  /** On the paths panel as last panel, the finish button is enabled instead */
  public void setEnabledNextButton(boolean enable) {
    if (getCurrentPanel().equals(resourceSelectionPanel)
        && getCurrentPanelIndex() == getNumberOfPanels() - 1) {
      setEnabledFinishButton(enable);
    } else {
      super.setEnabledNextButton(enable);
    }
  }

  /**
   * Check if an item is possible to select.
   * @param item the item to check
   * @param recursive whether the item is selected as part of selecting all items
   */
  public boolean allowSelection(BrowserItem item, boolean recursive) {
    return true;
  }

  /**
   * The specified item is preselected, i.e. show as already selected
   * @param item the item to preselect
   */
  public void preSelectItem(Object item) {
    // The item must be a BrowserItem, or the cast fails.
    if (resourceSelectionPanel instanceof PathsWizardPanel) {
      ((PathsWizardPanel) resourceSelectionPanel).preSelectPath((BrowserItem) item);
    }
  }
  
  public abstract String[] getPathsPanelDescriptionText();
}
