package com.ellelia.swing;

import com.ellelia.app.App;
import com.ellelia.file.BaseFile;
import com.ellelia.gui.DialogUtil;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.tcm.TCMClient;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

 /**
  * A File Chooser that is allowed to choose either a BaseFile location or a
  * TCM location. It will bring up either a StickyFileChooser
  * or a TCMTree depending on what the selected radio button is.
  */
public class BaseLocationChooser {

  private String title;
  private String[] path;
  private BaseLocation current;
  private StickyFileChooser filechooser;
  private int type;
  private boolean adviseNewThread = false;

  /**
   * Open a file or a TCM location. Can select multiple files or directories.
   *
   * @param title used as the Dialog title
   * @param path filter to the TCM file type desired ( ".java" or ".cpp" )
   *
   */
  public BaseLocationChooser(String title, String path) {
   // The null resolves to the BaseLocation overload, since the int overload cannot take null.
   this(title, path, null);
  }

  /**
   * Open a file or a TCM location. Can select multiple files or directories.
   *
   * @param title used as the Dialog title
   * @param path filter to the TCM file type desired ( ".java" or ".cpp" )
   * @param type filter to the types of files desired (FILE or DIRECTORY).
   *
   */
  public BaseLocationChooser(String title, String path, int type) {
   this(title, new String[] { path }, null, type);
  }

  /**
   * Open a file or a TCM location. Can select multiple files or directories.
   *
   * @param title used as the Dialog title
   * @param path filter to the TCM file type desired ( ".java" or ".cpp" )
   * @param current defined the current selection, if a TCM file is passed in
   *                this location will be activated in the TCM tree
   *
   */
  public BaseLocationChooser(String title, String path, BaseLocation current) {
   this(title, new String[] { path  }, current);
  }

  /**
   * Open a file or a TCM location. Can select multiple files or directories.
   *
   * @param title used as the Dialog title
   * @param path filter to the TCM file type desired ( ".java" or ".cpp" )
   * @param current defined the current selection, if a TCM file is passed in
   *                this location will be activated in the TCM tree
   *
   */
  public BaseLocationChooser(String title, String[] path, BaseLocation current) {
   // Passes type 0 on to the TCM tree when no type is given.
   this(title, path, current, 0);
  }

  /**
   * Open a file or a TCM location. Can select multiple files or directories.
   *
   * @param title used as the Dialog title
   * @param type filter to the types of files desired (FILE or DIRECTORY).
   * @param current defined the current selection, if a TCM file is passed in
   *                this location will be activated in the TCM tree
   *
   */
  public BaseLocationChooser(String title, int type, BaseLocation current) {
   // The path filter is null here and is passed to the TCM panel unchanged.
   this(title, null, current, type);
  }

  /**
   * Open a file or a TCM location. Can select multiple files or directories.
   *
   * @param title used as the Dialog title
   * @param path filter to the TCM file type desired ( ".java" or ".cpp" )
   * @param current defined the current selection, if a TCM file is passed in
   *                this location will be activated in the TCM tree
   * @param type filter to the types of files desired (FILE or DIRECTORY).
   *
   */
  public BaseLocationChooser(String title, String[] path, BaseLocation current, int type) {
   this.title    = title;
   this.path     = path;
   this.current  = current;
   this.type     = type;

   // if BaseFile then start the same place
   String dir = null;
   // Only a BaseFile sets the start directory; a TCM location or null leaves dir null, so
   // StickyFileChooser picks its own start.
   if ( current instanceof BaseFile )
    dir = current.toString();
   // One chooser serves both the plain open dialog and the TCM panel, so filters and the selection
   // mode set through this class apply to both.
   filechooser = new StickyFileChooser(dir);
   filechooser.setDialogTitle(title);
  }

  /**
   * Returns the first BaseLocation the user select from the dialog.
   * If the user has the option set to get multiple locations, then
   * use getSelectedLocations() instead.
   *
   * @return BaseLocation location maybe a TCM location or a File.
   */
  public BaseLocation getSelectedLocation() {
   BaseLocation selectedLocation = null;
   Vector<BaseLocation> locations = getSelectedLocations();
   // getSelectedLocations returns null when the TCM panel fails to build, so this guard is
   // required.
   if (locations != null && !locations.isEmpty()){
       selectedLocation = (BaseLocation)locations.elementAt(0);
   }
   return selectedLocation;
  }

  /**
   * Returns a Vector of BaseLocations. The location maybe a TCM
   * location or a File.
   *
   * @return Vector of BaseLocations
   */
  public Vector<BaseLocation> getSelectedLocations() {
   Vector<BaseLocation> selectedLocations  = new Vector<BaseLocation>();
   // The panel with radio buttons is used only when TCM is enabled and a TCMClient feature exists;
   // otherwise the plain chooser is shown.
   if (AppPreferenceProvider.getTCMPreferenceProvider().isTCMEnabled()
    && AppFeatureProvider.getAppFeature(TCMClient.class) != null) {
    selectedLocations = getLocationsFromPanel();
   } else if ((filechooser.showOpenDialog(App.getAppConsole())) == JFileChooser.APPROVE_OPTION) {
    File[] files = filechooser.getSelectedFiles();
    // JFileChooser returns an empty array when multi-selection is off, so fall back to the single
    // selected file.
    if (files.length == 0) {
     files    = new File[1];
     files[0] = filechooser.getSelectedFile();
    }
    for (int i = 0; i < files.length; i++) {
     selectedLocations.addElement(new BaseFile(files[i]));
    }
    return selectedLocations;
   }
   // Reached on cancel, returning an empty vector rather than null.
   return selectedLocations;
  }

  private Vector<BaseLocation> getLocationsFromPanel() {
   try {
    final JDialog dialog = new JDialog(App.getAppConsole(),title, true);
    BaseLocationChooserPanel fc = new BaseLocationChooserPanel(
                                              filechooser,
                                              title,
         path,
                                              dialog,
                                              current,
         type);
    dialog.getContentPane().add(fc);
    dialog.pack();
    DialogUtil.centerDialog(App.getAppConsole(),dialog);
    // The dialog is modal, so this blocks until the panel or Cancel disposes it; the results below
    // are read only after that.
    dialog.setVisible(true);
    // Copied after the dialog closes, so adviseNewThread() is meaningful only after a selection
    // call.
    adviseNewThread = fc.adviseNewThread();
    return fc.getSelectedLocations();
   } catch (IOException ioe) {
    AppLogger.logException(ioe);
    // Callers of getSelectedLocations must handle this null.
    return null;
   }
  }
  /**
   * Adds a filter to the filechooser
   *
   * @param f the filter to add
   */
  public void addChoosableFileFilter(FileFilter f) {
   filechooser.addChoosableFileFilter(f);
  }

  public void setFileFilter(FileFilter f) {
   filechooser.setFileFilter(f);
  }

  public void setAcceptAllFileFilterUsed(boolean b) {
   filechooser.setAcceptAllFileFilterUsed(b);
  }

  public void setMultiSelectionEnabled(boolean b) {
   filechooser.setMultiSelectionEnabled(b);
  }

  /**
  * @param  type          the type of files to be displayed
  *              <ul>
  *
  *              <li>JFileChooser.FILES_ONLY
  *
  *              <li>JFileChooser.DIRECTORIES_ONLY
  *
  *              <li>JFileChooser.FILES_AND_DIRECTORIES
  *
  *              </ul>
  */
  public void setFileSelectionMode(int type) {
   filechooser.setFileSelectionMode(type);
  }

  /**
   * True only when the last panel selection went through the TCM branch.
   */
  public boolean adviseNewThread() {
   return adviseNewThread;
  }

}
