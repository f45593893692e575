/*
 * Swing panel that shows a component archive location in a read-only field and lets the user pick
 * another archive through a wizard, reload it, or choose to persist its path as relative. The
 * wizard built here is given this panel as its ArchiveSelectionListener, so a finished selection
 * comes back through archiveSelected, which swaps the location and calls the deployArchive hook.
 * setLocationText keeps the Reload button enabled only while the field shows text. The location
 * may be null, and the handlers check for it before using it.
 */
package com.ellelia.simulator.component.archive.view;

import com.ellelia.app.App;
import com.ellelia.gui.DefaultWizardModel;
import com.ellelia.gui.WizardDialog;
import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.SimulatorPreferences;
import com.ellelia.simulator.component.ComponentPreferences;
import com.ellelia.simulator.component.archive.ArchiveSelectionListener;
import com.ellelia.simulator.component.archive.ComponentArchiveLocation;
import com.ellelia.simulator.component.archive.ComponentArchiveSelectionState;
import com.ellelia.simulator.component.archive.ComponentLocalLocationState;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppLogger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Panel showing the selected component archive, with buttons to select
 * a different archive or reload the current one.
 */
public class ComponentArchiveLocationView extends ApplyableView implements ArchiveSelectionListener {
    private static final String STR_PERSIST_AS_RELATIVE_PATH = ResourceBundleManager.getString("persist.as.relative.path"); //$NON-NLS-1$
    private static final String STR_SELECT_COMPONENT_ARCHIVE = ResourceBundleManager.getString("select.component.archive"); //$NON-NLS-1$
    private static final String STR_RELOAD = ResourceBundleManager.getString("reload"); //$NON-NLS-1$
    private static final String STR_SELECT = ResourceBundleManager.getString("select"); //$NON-NLS-1$
    private static final String STR_SELECT_A_COMPONENT_ARCHIVE = ResourceBundleManager.getString("select.a.component.archive"); //$NON-NLS-1$

    /**
     * Given to the location field with setName so the field can be found by component name.
     */
    public static final String NL_LOCATION_TEXT = "ComponentArchiveLocationView.LocationText";

    protected ComponentArchiveLocation location;
    protected ComponentPreferences prefs;
    protected JTextField locationText;
    protected JButton archiveRefresh;
    JCheckBox relativePathCheck;
    protected ApplyableView parentView;

    /**
     * init reads location, so the fields must be assigned before it runs.
     */
    public ComponentArchiveLocationView(ComponentArchiveLocation location, ApplyableView parentView) {
        this.location = location;
        this.prefs = SimulatorConfiguration.getCurrentConfiguration().getPreferences().getComponentPrefs();
        this.parentView = parentView;
        init();
    }

    protected void init() {
        setBorder(new TitledBorder(STR_SELECT_COMPONENT_ARCHIVE));
        locationText = new JTextField(60);
        // The field is read-only, so only setLocationText changes what it shows.
        locationText.setEditable(false);
        locationText.setName(NL_LOCATION_TEXT);
        JButton archiveBrowse = new JButton(STR_SELECT);
        archiveBrowse.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            WizardDialog wd = createComponentArchiveWizard();
            wd.setVisible(true);
        }});
        archiveRefresh = new JButton(STR_RELOAD);
        archiveRefresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (location != null) {
                    refreshArchive();
                }
            } });

        relativePathCheck = new JCheckBox(STR_PERSIST_AS_RELATIVE_PATH);
        // Stores the flag on the location, then redraws the field so it shows the location's
        // current string form.
        relativePathCheck.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            if (location != null) {
                location.setIsRelativeFilePath(relativePathCheck.isSelected());
                setLocationText();
            }
        }});

        // With a null location the field stays empty, the checkbox stays visible and Reload stays
        // enabled. Otherwise the checkbox is shown only for a non-built-in archive with non-empty
        // text.
        if (location != null) {
            setLocationText();
            relativePathCheck.setSelected(location.getIsRelativeFilePath());
            relativePathCheck.setVisible(!location.isBuiltIn() && (locationText.getText().length() > 0));
        }
        // Row 0 holds the field, Select and Reload. Row 1 holds the checkbox and a blank label
        // whose top and bottom insets pad that row.
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets.right = 10;
        add(locationText, c);
        c.gridx++;
        c.insets.right = 5;
        add(archiveBrowse, c);
        c.gridx++;
        c.insets.right = 0;
        add(archiveRefresh, c);
        c.gridx = 0;
        c.gridy++;
        add(relativePathCheck, c);
        c.gridx++;
        JLabel l = new JLabel(" "); //$NON-NLS-1$
        c.insets.top = 4;
        c.insets.bottom = 5;
        add(l, c);
    }

    /**
     * The factory maps each wizard state to its view and returns null for any other state type.
     */
    public WizardDialog createComponentArchiveWizard() {
        final ArchiveSelectionListener listener = this;
        WizardContainerFactory fac = new WizardContainerFactory() {
            public WizardContainer createContainer(WizardModelState state) {
                WizardContainer container = null;
                if (state instanceof ComponentArchiveSelectionState) {
                    container = new ComponentSelectionView((ComponentArchiveSelectionState) state);
                } else if (state instanceof ComponentLocalLocationState) {
                    container = new ComponentLocalLocationView((ComponentLocalLocationState) state);
                }
                return container;
            }
        };

        SimulatorConfiguration config = SimulatorConfiguration.getCurrentConfiguration();
        SimulatorPreferences prefs = config.getPreferences();
        // Chooses the wizard's first step. With zero configured deployments, depCount is 0, so the
        // selection state made below is replaced by the local-location state.
        int depCount = prefs.getComponentPrefs().getDeployments().size();
        WizardModelState state = new ComponentArchiveSelectionState(prefs, listener);

        if (depCount <= 0) {
            state = new ComponentLocalLocationState(listener);
        }

        return new WizardDialog(App.getAppConsole(), STR_SELECT_A_COMPONENT_ARCHIVE, new DefaultWizardModel(state), fac, true, false);
    }

    /**
     * Only re-renders the text; checkbox visibility and Reload's enabled state are left as they
     * are.
     */
    public void reload() {
        if (location != null) {
            setLocationText();
        }
    }

    public ComponentArchiveLocation getComponentArchiveLocation() {
        return location;
    }

    public String canApply() { return null; }

    public void apply() {
    }

    public void deployArchive() {
    }

    public void refreshArchive() {
    }

    /**
     * A null selection changes nothing and is only logged.
     */
    public void archiveSelected(ComponentArchiveLocation cal) {
        if (cal != null) {
            if (location != null) {
                // The new location takes the previous one's parent branch, so the replacement
                // stays in the same place.
                cal.setParentBranch(location.getParentBranch());
            }
            location = cal;
            // With a null jar path the field keeps showing the previous location's text, and
            // Reload keeps its previous state.
            if (location.getJarFilePath() != null) {
                setLocationText();
            }
            // Unlike init, this visibility check ignores whether the field has text.
            relativePathCheck.setVisible(!location.isBuiltIn());
            deployArchive();
        } else {
            AppLogger.firewall("Unexpected null ComponentArchiveLocation"); //$NON-NLS-1$
        }
    }

    /**
     * Callers must make sure location is non-null. An empty string form disables Reload.
     */
    private void setLocationText() {
        locationText.setText(location.toString());
        archiveRefresh.setEnabled(locationText.getText().length() > 0);
    }
}
