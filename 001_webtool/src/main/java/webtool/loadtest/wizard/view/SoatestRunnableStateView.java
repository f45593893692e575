/*
 * Wizard page that asks for a project file path through a text field, a browse button opening a
 * file chooser filtered to .tst files, and an info label. A browsed file only fills the text
 * field; apply() copies the field's text into SoatestRunnableState, so typed and browsed paths are
 * handled the same way.
 */
package webtool.loadtest.wizard.view;

import com.ellelia.gui.WizardPanel;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.StickyFileChooser;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

import webtool.app.WebtoolApp;
import webtool.loadtest.sim.component.soatest.SoatestRunnableUtil;
import webtool.loadtest.wizard.SoatestRunnableState;

public class SoatestRunnableStateView extends WizardPanel {

    private static final String STR_BROWSE = ResourceBundleManager.getString("browse"); //$NON-NLS-1$
    private static final String STR_PROJECT_FILE = ResourceBundleManager.getString("project.tst.file"); //$NON-NLS-1$
    private static final String STR_SOATEST_PROJECTS = ResourceBundleManager.getString("soatest.projects"); //$NON-NLS-1$
    private static final String STR_SOATEST_INFO = ResourceBundleManager.getString("soatest.info"); //$NON-NLS-1$

    private static final String NL_INFO_ICON = "info"; //$NON-NLS-1$
    private static final String NL_TST = ".tst"; //$NON-NLS-1$

    private SoatestRunnableState state;

    private JTextField pathField;

    public SoatestRunnableStateView(SoatestRunnableState state) {
        this.state = state;
        init();
    }

    private void init() {
        JLabel pathLabel = new JLabel(STR_PROJECT_FILE);
        // The field starts with the path already stored in the state and is 35 columns wide.
        pathField = new JTextField(state.getProjectPath(), 35);
        JButton browseButton = new JButton(STR_BROWSE);
        browseButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                // show a file chooser
                StickyFileChooser chooser = new StickyFileChooser(SoatestRunnableUtil.getWorkspaceLocation());
                FileFilter filter = new FileFilter() {

                    public boolean accept(File f) {
                        // Accepts names ending in lowercase .tst or all-uppercase .TST, plus every
                        // directory so the user can navigate; mixed case such as .Tst is not
                        // shown.
                        if (f.getName().endsWith(NL_TST) || f.getName().endsWith(NL_TST.toUpperCase()) || f.isDirectory()) {
                            return true;
                        }
                        return false;
                    }

                    public String getDescription() {
                        return STR_SOATEST_PROJECTS;
                    }
                };
                chooser.setFileFilter(filter);
                int returnVal = chooser.showOpenDialog(SoatestRunnableStateView.this);
                // Cancelling leaves the field as it was, and the state itself changes only in
                // apply().
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File projectFile = chooser.getSelectedFile();
                    pathField.setText(projectFile.getAbsolutePath());
                }     
            }
        });

        Icon icon = WebtoolApp.getApp().getIcon(NL_INFO_ICON);
        JLabel info = new JLabel(STR_SOATEST_INFO, icon, SwingConstants.LEFT);
        info.setVerticalTextPosition(SwingConstants.TOP);
        info.setIconTextGap(6);

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        // Label, field and button share the first row; only the field later gets horizontal
        // weight, so it absorbs spare width, and the SOUTH anchor with half the vertical weight
        // pushes the row down.
        c.gridheight = GridBagConstraints.RELATIVE;
        c.weighty = 0.5;
        c.anchor = GridBagConstraints.SOUTH;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets.right = 5;
        c.insets.left = 5;
        add(pathLabel, c);
        c.insets.right = 0;
        c.insets.left = 0;
        c.weightx = 1.0;
        add(pathField, c);
        c.weightx = 0.0;
        c.insets.left = 5;
        c.insets.right = 5;
        add(browseButton, c);
        // The info label starts a new row at column 0, spans the remaining width and keeps weighty
        // 0.5, so both rows split spare height.
        c.gridx = 0;
        c.gridy++;
        c.insets.bottom = 16;
        c.insets.left = 20;
        c.insets.right = 20;
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(info, c);
    }

    public void apply() {
        state.setProjectPath(pathField.getText());
    }

    /**
     * Exposes the field so its path can be read or set before apply().
     */
    public JTextField getPathField() {
        return pathField;
    }
}
