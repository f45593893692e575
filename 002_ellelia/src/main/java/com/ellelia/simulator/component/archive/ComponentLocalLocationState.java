/*
 * A final wizard page that keeps the user's chosen file until finish; canFinish allows finishing
 * only once that file exists as a regular file, and finish wraps it in an archive location for the
 * listener.
 */
package com.ellelia.simulator.component.archive;

import com.ellelia.gui.WizardModelState;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.io.File;

/**
 * The wizard page where the user picks a component archive (jar) file.
 * Finishing hands the chosen file to the listener.
 */
public class ComponentLocalLocationState extends WizardModelState {

  private static final String STR_NAME = ResourceBundleManager.getString("select.a.component.archive"); //$NON-NLS-1$

  private final ArchiveSelectionListener listener;
  private File localLocation;

  public ComponentLocalLocationState(ArchiveSelectionListener listener) {
    this(null, listener);
  }

  public ComponentLocalLocationState(WizardModelState previous, ArchiveSelectionListener listener) {
    super(previous);
    this.listener = listener;
  }

  public void setLocalLocation(File file) {
    this.localLocation = file;
  }

  public File getLocalLocation() {
    return localLocation;
  }

  public String getName() {
    return STR_NAME;
  }

  /**
   * A null file, a missing path or a folder all keep the page from finishing.
   */
  public boolean canFinish() {
    return localLocation != null && localLocation.isFile();
  }

  /**
   * The page has no successor, so the wizard ends here.
   */
  public boolean hasNext() {
    return false;
  }

  public WizardModelState getNext() {
    return null;
  }

  public void finish() {
    // Only null is checked here; whether the file exists is settled by canFinish.
    if (localLocation != null) {
      ComponentArchiveLocation loc = new ComponentArchiveLocation();
      loc.setJarFilePath(localLocation);
      listener.archiveSelected(loc);
    }
  }

  public String getHelpContextId() {
    return null;
  }
}
