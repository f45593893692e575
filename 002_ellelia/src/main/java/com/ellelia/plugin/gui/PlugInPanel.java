/*
 * Preferences panel where the user views, adds, removes and configures plug-ins. The constructor
 * takes a sorted clone of the manager's plug-in set, or an empty set when there is no manager, and
 * shows it in a list. Add and Remove change only that copy, and apply() hands it to the manager. A
 * selection listener enables Remove and Configure to match the current selection. The Configure
 * button and a double-click both go through configure(), which does nothing for plug-ins without
 * configure support.
 */
package com.ellelia.plugin.gui;

import com.ellelia.app.App;
import com.ellelia.gui.PreferencesPanel;
import com.ellelia.plugin.PlugIn;
import com.ellelia.plugin.PlugInManager;
import com.ellelia.plugin.PlugInSet;
import com.ellelia.plugin.PluginConstants;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.Sorter;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

public class PlugInPanel extends PreferencesPanel
{
    private static final String NL_JAR_FILES = "JAR Files";
	private static final String NL_ZIP = "zip";
	private static final String NL_JAR = "jar";
	private static final String NL_ELLIPSIS = "...";
	private static final String NL_EAST = "East";
	private static final String NL_CENTER = "Center";
	/**
	 * The application whose plug-in manager and name this panel uses; the name is used as the
	 * title and text of its dialogs.
	 */
	protected App app;
    /**
     * May be null, in which case the panel edits an empty set and apply() has nothing to hand
     * over.
     */
    protected PlugInManager manager;
    /**
     * The working copy shown in the list; list indices are read as indices into this set.
     */
    protected PlugInSet plugInSet;
    protected JList plugInList;
    
    /**
     * Assigned in addButtons() and read by the list's selection listener, which only fires once
     * the user changes the selection, after both buttons exist.
     */
    JButton configButton;
    JButton removeButton;

	public PlugInPanel() {
		this(App.getApp());
	}
	
    public PlugInPanel(App app) {
       super(new BorderLayout());
       this.app = app;
       manager = app.getPlugInManager();
       if (manager != null) {
           // Works on a clone so that adds and removes stay in the panel until apply() passes the
           // set to the manager.
           plugInSet = (PlugInSet)manager.getPlugInSet().clone();
           // Sorts by display text, ignoring case, so "beta" comes before "Gamma".
           plugInSet.sort(new Sorter<PlugIn>(){
            public int compare(PlugIn a, PlugIn b) {
                return a.toString().compareToIgnoreCase(b.toString());
            }
            });
       } else {
           plugInSet = new PlugInSet();
       }
       addPlugInList();
       addButtons();
    }

    /**
     * Adds "Add", "Remove" and "Configure" buttons
     */
    protected void addButtons() {
        JButton addButton = new JButton(PluginConstants.get("add") + NL_ELLIPSIS);
        addButton.setMnemonic('A');
        addButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
               addPlugIns();
            }
            });

        removeButton = new JButton(PluginConstants.get("remove"));
        removeButton.setMnemonic('R');
        // Starts disabled because nothing is selected yet; the selection listener turns it on.
        removeButton.setEnabled(false);
        removeButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
               removePlugIns();
            }
            });

        GridBagLayout bag = new GridBagLayout();
        JPanel buttonPanel = new JPanel(bag);

        GridBagConstraints c = new GridBagConstraints();
        c.insets.left = 2;
        c.insets.right = 2;
        c.insets.top = 2;
        c.insets.bottom = 2;
        
        c.gridx = 0;
        c.gridy = 0;
        // Each button fills its grid cell horizontally, so the three stacked buttons come out the
        // same width.
        c.fill = GridBagConstraints.HORIZONTAL;
        bag.setConstraints(addButton, c);
        buttonPanel.add(addButton);
        c.gridy++;
        bag.setConstraints(removeButton, c);
        buttonPanel.add(removeButton);

        configButton = new JButton(PluginConstants.get("configure"));
        configButton.setMnemonic('C');
        configButton.setEnabled(false);
        configButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
               // getSelectedIndex gives the lowest selected index, or -1 when nothing is selected.
               int index = plugInList.getSelectedIndex();
               if (index >= 0) {
                   PlugIn pi = (PlugIn)plugInSet.elementAt(index);
                   configure(pi);
               }
            }
            });
        c.gridy++;
        bag.setConstraints(configButton, c);
        buttonPanel.add(configButton);

        add(NL_EAST, buttonPanel);
    }

    /**
     * Open a file chooser, with only .jar and .zip files enabled,
     * and let the user browse for a file to add.
     */
    protected void addPlugIns() {
       JFileChooser fileChooser = new JFileChooser();
       fileChooser.setDialogTitle(PluginConstants.get("add.plugin"));
        String[] ext = { NL_JAR, NL_ZIP };
       FileFilter foo = new ExtensionFileFilter(ext, NL_JAR_FILES);
       fileChooser.addChoosableFileFilter(foo);
       fileChooser.setFileFilter(foo);
       if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File jarFile = fileChooser.getSelectedFile();
            try {
               // Passes the manager's own set rather than the panel's copy.
               PlugInSet loadedPlugIns = PlugIn.loadPlugIns(jarFile, manager.getPlugInSet());
               // An empty result only triggers an informational message; the empty set is still
               // added below.
               if (loadedPlugIns.isEmpty()) {
                   JOptionPane.showMessageDialog(null, PluginConstants.get("file") + " \"" +
                        jarFile + "\" " + PluginConstants.get("does.not.contain.any") + " " +
                        app.getName() + " " + PluginConstants.get("plugins"), app.getName(),
                        JOptionPane.INFORMATION_MESSAGE);
               }
               plugInSet.addPlugInSet(loadedPlugIns);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, PluginConstants.get("error.loading.plugin") + 
                        "  (" + e + ")", app.getName(), JOptionPane.ERROR_MESSAGE);
            }
       }
    }
    
    void configure(PlugIn pi) {
        if (pi.hasConfigure()) {
           pi.configure();
        }
    }

    /**
     * Add the list box.  Double click configures a plug in; the "Remove"
     * button is only enabled if none of the selected plug ins is locked.
     */
    protected void addPlugInList() {
        plugInList = new JList(plugInSet);
        plugInList.addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e) {
               if (!plugInList.isSelectionEmpty()) {
                  int[] i = plugInList.getSelectedIndices();
                  // Configure needs exactly one selected plug-in that supports configuring;
                  // selecting two or more always disables it.
                  if (i.length == 1) {
                      PlugIn pi = (PlugIn)plugInSet.elementAt(i[0]);
                      if (pi.hasConfigure()) {
                          configButton.setEnabled(true);
                      } else {
                          configButton.setEnabled(false);
                      }
                  } else {
                      configButton.setEnabled(false);
                  }
                  // Remove is enabled only if no selected plug-in is locked. For example,
                  // selecting three plug-ins where one is locked disables Remove.
                  boolean canRemove = true;
                  for (int j = 0; j < i.length; j++) {
                      PlugIn pi = (PlugIn)plugInSet.elementAt(i[j]);
                      if (pi.getLocked()) {
                          canRemove = false;
                          break;
                      }
                  }
                  removeButton.setEnabled(canRemove);
               } else {
                  configButton.setEnabled(false);
                  removeButton.setEnabled(false);
               }
            }
        });
       plugInList.addMouseListener(new MouseAdapter(){
          public void mouseClicked(MouseEvent e) {
            // A double-click opens the plug-in's configuration, the same as the Configure button;
            // configure() ignores plug-ins without that support.
            if (e.getClickCount() == 2) {
                // locationToIndex returns the nearest cell to the click, or -1 when the list is
                // empty.
                int index = plugInList.locationToIndex(e.getPoint());
                if (index >= 0) {
                    PlugIn pi = (PlugIn)plugInSet.elementAt(index);
                    configure(pi);
                }
            }
          }
       });
      JScrollPane scrollPane = new JScrollPane(plugInList);
      add(NL_CENTER, scrollPane);
    }
    
    /**
     * Replace the master PlugInSet with the temporary version.
     */
     public void apply() {
        // Without a manager the edits made in this panel are discarded.
        if (manager != null) {
            manager.setPlugInSet(plugInSet);
        }
     }
 
    /**
     * Remove the selected plug ins
     */
    protected void removePlugIns() {
        int minIndex = plugInList.getMinSelectionIndex();
        int maxIndex = plugInList.getMaxSelectionIndex();
        // Works on each selected index, removed from highest to lowest. An empty selection gives
        // -1 and stops here.
        if (minIndex >= 0 && maxIndex < plugInSet.size()) {
            int[] selected = plugInList.getSelectedIndices();
            // The indices were captured just above. Clearing the selection fires the selection
            // listener with an empty selection before the set is changed.
            plugInList.clearSelection();
            // The captured indices are handled from last to first, so any shift caused by one
            // removal only affects positions above the indices still to be handled. For selected
            // {1, 3}, index 3 is removed first, and index 1 still points at the right plug-in.
            for (int j = selected.length - 1; j >= 0; j--) {
                plugInSet.removeRange(selected[j], selected[j]);
            }
            // Both buttons are disabled because the selection was cleared above.
            removeButton.setEnabled(false);
            configButton.setEnabled(false);
        }
    }

}
