/*
 * Builds a chooser panel where the user picks either local files through the supplied
 * StickyFileChooser or locations from a TCM tree. Two radio buttons switch a CardLayout between
 * those two views. The Open button, or an approve action from the chooser while it is enabled,
 * calls setSelectedLocations. That method reads whichever source the local-file radio marks,
 * refills selectedLocations, and disposes the parent dialog if anything was chosen. Callers read
 * getSelectedLocations and adviseNewThread afterwards, and both are reset on every selection
 * attempt.
 */
package com.ellelia.swing;

import com.ellelia.file.BaseFile;
import com.ellelia.gui.GuiConstants;
import com.ellelia.tcm.TCMClient;
import com.ellelia.tcm.TCMLocation;
import com.ellelia.tcm.TCMTree;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.StickyDirectoryManager;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileFilter;

/**
 * The panel used in the BaseLocationChooser to get the file.
 */
public class BaseLocationChooserPanel extends JPanel {
  private static final String STR_CANCEL = GuiConstants.get("cancel");

  private static final String STR_LOCAL_FILE = GuiConstants.get("local.file");

  private static final String STR_OPEN = GuiConstants.get("open");

  private static final String STR_TEAM_CONFIGURATION_MANAGER_FILE = GuiConstants.get("team.configuration.manager.file");

  /**
   * Null until the first selection attempt or getter call; each setSelectedLocations call replaces
   * it with a new vector rather than appending.
   */
  private Vector<BaseLocation> selectedLocations;
  /**
   * Set only by a TCM-side selection attempt and cleared at the start of every attempt.
   */
  private boolean adviseNewThread = false;

  public BaseLocationChooserPanel(final StickyFileChooser fc,
          String title,
          final String[] path,
    final JDialog parent,
    final BaseLocation currentSelection,
    int type) throws IOException {
   
    // A TCMLocation as the current selection starts the panel in TCM mode with the TCM card shown;
    // anything else, including null, starts in local-file mode.
    boolean tcm = currentSelection instanceof TCMLocation;
    
    // The chooser's own approve and cancel buttons are hidden because this panel supplies its own
    // Open and Cancel buttons.
    fc.setControlButtonsAreShown(false);

    // collect the extensions of the chooser's extension filters
    Vector<String> extensions = null;
    FileFilter[] filters=fc.getChoosableFileFilters();
    for (int i=0; i<filters.length; i++){
     if (filters[i] instanceof ExtensionFileFilter) {
      ExtensionFileFilter filter=(ExtensionFileFilter)filters[i];
      for (Iterator it=filter.getExtensions(); it.hasNext();) {
       if(extensions==null)extensions=new Vector<String>();
       extensions.add((String)it.next());
      }
     }
    }

    //---- Radio Button Group ----
    final ButtonGroup group=new ButtonGroup();
    
    //---- Panel Layout ----
    final GridBagLayout bag=new GridBagLayout();
    GridBagConstraints c=new GridBagConstraints();

    c.insets=new Insets(2,2,2,2);
    c.anchor=GridBagConstraints.NORTHWEST;
    c.gridx=0;
    c.gridy=0;
    c.gridwidth=1;
    this.setLayout(bag);

    //---- Radio Button "Local File" ----
    final JRadioButton fileButton=new JRadioButton(STR_LOCAL_FILE);
    fileButton.setSelected(!tcm);
    group.add(fileButton);
    
    bag.setConstraints(fileButton,c);
    add(fileButton);
    
    //---- Radio Button "Team Configuration Manager" ----
    final JRadioButton tcmButton=new JRadioButton(STR_TEAM_CONFIGURATION_MANAGER_FILE);
    tcmButton.setSelected(tcm);
    group.add(tcmButton);
    
    c.weightx=0;
    c.weighty=0;
    c.fill=GridBagConstraints.NONE;
    c.insets.left=2;
    c.insets.right=2;
    ++c.gridx;
    c.gridwidth=1;
    bag.setConstraints(tcmButton,c);
    add(tcmButton);

    // The card names are the localized radio labels, so every show call must pass exactly these
    // same strings.
    final CardLayout layout = new CardLayout();
    final JPanel filesViewer = new JPanel(layout);
    // insert actions
    fileButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        layout.show(filesViewer, STR_LOCAL_FILE);
      }
    });
    
    tcmButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
       layout.show(filesViewer, STR_TEAM_CONFIGURATION_MANAGER_FILE);
      }
    });    
    
    //Sub panel for local file
    final GridBagLayout fileLayout = new GridBagLayout();
    final GridBagConstraints fileConstraints = new GridBagConstraints();
    fileConstraints.weightx=1;
    fileConstraints.weighty=1;
    fileConstraints.fill = GridBagConstraints.BOTH;
    JPanel filePanel = new JPanel();
    filePanel.setBorder(new EtchedBorder());
    fileLayout.setConstraints(fc, fileConstraints);
    filePanel.add(fc);
    filesViewer.add(filePanel,STR_LOCAL_FILE,0);

    //sub-panel for TCM tree
    GridBagLayout gbForTCM = new GridBagLayout();
    GridBagConstraints consForTCM = new GridBagConstraints();
    consForTCM.gridx = 0;
    consForTCM.weightx = 1.0;
    consForTCM.weighty = 1.0;
    consForTCM.fill = GridBagConstraints.BOTH;
    consForTCM.insets = new Insets(15,15,15,15);
    final JPanel tcmPanel = new JPanel(gbForTCM);
    tcmPanel.setBorder(new EtchedBorder());
    // The tree is built from the application's registered TCMClient feature, using the caller's
    // type argument.
    final TCMTree tcmTree = new TCMTree(
        (TCMClient)AppFeatureProvider.getAppFeature(TCMClient.class),type,false);
    JScrollPane tcmTreePane = new JScrollPane(tcmTree);
    gbForTCM.setConstraints(tcmTreePane,consForTCM);
    tcmPanel.add(tcmTreePane);
    filesViewer.add(tcmPanel,STR_TEAM_CONFIGURATION_MANAGER_FILE,1);

    //---- File Viewer ----    
    final ActionListener setLocationListener = new ActionListener() {
   // The Open path does not check fc.isEnabled, unlike the approve listener below.
   public void actionPerformed(ActionEvent e) {
    setSelectedLocations(fileButton,fc,tcmTree,parent);
   }
    };
    
    final ActionListener approveListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
   String command = e.getActionCommand();
   // Only the chooser's approve command counts; other chooser action commands are ignored.
   if (command.equals(JFileChooser.APPROVE_SELECTION)) {
    if (fc.isEnabled()) {
     setSelectedLocations(fileButton,fc,tcmTree,parent);
    }
   }
      }
    };
    fc.addActionListener(approveListener);
    // Detaches approveListener from the passed-in chooser once the dialog goes away, so the
    // chooser stops calling into this panel. The adapter then removes itself, so the cleanup runs
    // only once.
    parent.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Both the close-button path and disposal run the same cleanup.
        windowClosed(e);
      }
      public void windowClosed(WindowEvent e) {
        fc.removeActionListener(approveListener);
        parent.removeWindowListener(this);
      }
    });

    // Second row: the card viewer spans both radio-button columns and stretches horizontally.
    c.gridy++;
    c.gridx              = 0;
    c.weightx            = 1.0;
    c.weighty            = 0.0;
    c.gridwidth          = 2;
    c.fill               = GridBagConstraints.BOTH;
    bag.setConstraints(filesViewer, c);
    add(filesViewer);
     
    //Open
    JPanel buttonsPanel = new JPanel();
    JButton open = new JButton(STR_OPEN);
    open.addActionListener(setLocationListener);
    buttonsPanel.add(open);
    
    //cancel
    JButton cancel = new JButton(STR_CANCEL);
    cancel.addActionListener(new ActionListener() {
     public void actionPerformed(ActionEvent e){
       parent.dispose();
      }
    });
    buttonsPanel.add(cancel);
    // The buttons row reuses gridwidth 2 and the fill from the viewer row, but is centered.
    c.anchor             = GridBagConstraints.CENTER;
    c.gridy++;
    c.gridx = 0;
    bag.setConstraints(buttonsPanel,c);
    add(buttonsPanel);
   
    // No call is needed for local mode, because the local card was added first and is shown by
    // default.
    if(tcm){
     layout.show(filesViewer, STR_TEAM_CONFIGURATION_MANAGER_FILE);
    } 
  }

  /**
   * Never returns null; before any selection, or after Cancel, callers get an empty vector.
   */
  public Vector<BaseLocation> getSelectedLocations() {
   if (selectedLocations == null) {
    selectedLocations = new Vector<BaseLocation>();
   }
   return selectedLocations;
  }

  /**
   * True whenever the last attempt used the TCM tree, even if nothing was selected there.
   */
  public  boolean adviseNewThread(){
   return adviseNewThread;
  }
  
  private void setSelectedLocations(
       JRadioButton fileButton,
       StickyFileChooser fc,
       TCMTree tcmTree,
       JDialog parent){

    // A fresh vector each time means a failed attempt clears the results of an earlier one.
    selectedLocations = new Vector<BaseLocation>();
    adviseNewThread = false;
    if(fileButton.isSelected()){ // Local file was selected
     File files[] = fc.getSelectedFiles();
     // The multi-selection result is tried first; if it is empty, the single getSelectedFile value
     // is used as a fallback.
     if (files.length > 0) {
      for (int i=0;i<files.length;i++) {
       selectedLocations.addElement(new BaseFile(files[i]));
      }
      // set the sticky directory
      StickyDirectoryManager manager = fc.getManager();
      // The sticky directory comes from the first file's parent; for example, picking /a/x.txt and
      // /a/y.txt stores /a.
      if(manager != null)
       manager.setStickyDirectory(files[0].getParent());
     } else {
      File file = fc.getSelectedFile();
      if (file != null) {
       selectedLocations.addElement(new BaseFile(file));
      }
     }
    } else { // TCM file was selected
      // A null result from the tree is treated the same as an empty selection.
      Vector<BaseLocation> selectedFiles = tcmTree.getSelectedTCMLocations();
      if(selectedFiles != null){
       selectedLocations.addAll(selectedFiles);
      }
      adviseNewThread = true; 
    }
    // The dialog stays open on an empty selection so the user can retry.
    if (!selectedLocations.isEmpty()){
     parent.dispose();
    }
  }

}
