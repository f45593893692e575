/*
 * Wizard page that embeds a file chooser limited to jar archives and writes the chosen file into
 * its ComponentLocalLocationState on apply. The state is registered as this panel's change
 * listener. Every selected-file change and every chooser action is forwarded to it through
 * alertListeners. An approve action, such as a double-click on a file, is sent as a synthetic
 * two-click mouse event so the wizard can finish.
 */
package com.ellelia.simulator.component.archive.view;

import com.ellelia.gui.WizardChangeEvent;
import com.ellelia.gui.WizardPanel;
import com.ellelia.simulator.component.archive.ComponentLocalLocationState;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.StickyFileChooser;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

public class ComponentLocalLocationView extends WizardPanel implements ActionListener, PropertyChangeListener {
	private static final String STR_JAR_ARCHIVES =  ResourceBundleManager.getString("jar.archives");

    /**
     * Matched as a suffix in lower or upper case only, so "lib.jar" and "LIB.JAR" pass but
     * "lib.Jar" does not.
     */
    private static final String NL_JAR = ".jar";
    private ComponentLocalLocationState state;
    private JFileChooser fileChooser;

    public ComponentLocalLocationView(ComponentLocalLocationState state) {
        this.state = state;
        // Registering the state here lets every alertListeners call below reach it.
        addChangeListener(state);
        init();
    }

    private void init() {
        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(0, 0, 0, 0));
        fileChooser = createFileChooser();
        add(fileChooser, BorderLayout.CENTER);
    }

    private JFileChooser createFileChooser() {
        JFileChooser chooser = new StickyFileChooser();
        // The chooser's own buttons are hidden, but double-clicking a file still fires
        // APPROVE_SELECTION to actionPerformed.
        chooser.setControlButtonsAreShown(false);
        chooser.setMultiSelectionEnabled(false);
        // With the accept-all filter off, the jar filter is the only filter offered.
        chooser.setAcceptAllFileFilterUsed(false);
        FileFilter filter = new FileFilter() {
            public boolean accept(File f) {
                // Directories are accepted so the user can browse into them; other files pass only
                // with a jar suffix.
                if (!f.getName().endsWith(NL_JAR) && !f.getName().endsWith(NL_JAR.toUpperCase()) && !f.isDirectory()) return false;
                return true;
            }
            public String getDescription() {
                return STR_JAR_ARCHIVES;
            }
        };
        chooser.setFileFilter(filter);
        // Each single click that changes the selection notifies the wizard through propertyChange.
        chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, this);
        chooser.addActionListener(this);
        chooser.setBorder(new EmptyBorder(0, 0, 0, 0));
        return chooser;
    }

    public void apply() {
        // Stores null when no file is selected.
        state.setLocalLocation(fileChooser.getSelectedFile());
    }

    public void actionPerformed(ActionEvent e) {
        if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand())) {
            // a synthetic double click lets the wizard finish on approve
            WizardChangeEvent event = new WizardChangeEvent(
                        new MouseEvent(this, 0, 0, 0, 0, 0, 2, false));
            alertListeners(event, true);
        } else {
            // Covers the chooser's other actions, such as cancel.
            alertListeners(true);
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        alertListeners(true);
    }
}
