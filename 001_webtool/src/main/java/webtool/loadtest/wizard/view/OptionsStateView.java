package webtool.loadtest.wizard.view;

import com.ellelia.gui.WizardPanel;
import com.ellelia.simulator.output.raw.view.RawOutputConfigView;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolApp;
import webtool.loadtest.wizard.OptionsState;

/**
 * Wizard page holding the start-immediately option and the raw report output configuration.
 */
public class OptionsStateView extends WizardPanel {

    /** String for the start load test checkbox. */
    private static final String STR_START = ResourceBundleManager.getString("start.load.test.immediately");
    
    /** Title for the miscellaneous panel.*/
    private static final String STR_MISCELLANEOUS = ResourceBundleManager.getString("miscellaneous");
    
    /** String for the tip at the bottom. */
    private static final String STR_OPTIONS_INFO = ResourceBundleManager.getString("options.info");

    /** Tip information icon. */
    private static final String NL_INFO_ICON = "info"; //NON-NLS-1$

    private RawOutputConfigView reportView;
    private JCheckBox startImmediately;
    private OptionsState state;

    public OptionsStateView(OptionsState state) {
        this.state = state;
        init();
    } //-- OptionsStateView

    /** Initialize the view components. */
    private void init() {
        // setup GridBagLayout

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        // gridy is incremented before each add, so the components go into rows 1, 2 and 3.
        c.gridy = 0;

        // build the gui components
        JComponent startComp = getStartComp();
        JComponent reportComp = getReportComp();

        // fill the entire horizontal view, start at top
        c.weightx = 1.0;
        c.gridy++;
        add(startComp, c);
        c.gridy++;
        add(reportComp, c);

        // add the tips component
        c.gridy++;
        // The last row takes all extra vertical height, so the tip is pushed to the bottom-left.
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.SOUTHWEST;
        add(getTipComp(), c);
    }

    /** Build the Start Immediately checkbox. */
    private JComponent getStartComp() {
        startImmediately = new JCheckBox(STR_START, state.getStartImmediately());
        JPanel startPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        startPanel.setBorder(new TitledBorder(STR_MISCELLANEOUS));
        startPanel.add(startImmediately);
        return startPanel;
    }

    /** Build the Report panel. */
    private JComponent getReportComp() {
        reportView = new RawOutputConfigView(state.getReportConfig());
        JPanel reportPanel = new JPanel(new BorderLayout());
        reportPanel.add(reportView);
        return reportPanel;
    }

    /** Build information tip. */
    private JComponent getTipComp() {
        // Requires WebtoolApp.getApp() to be non-null.
        Icon icon = WebtoolApp.getApp().getIcon(NL_INFO_ICON);
        JLabel label = new JLabel(STR_OPTIONS_INFO, icon, SwingConstants.CENTER);
        label.setVerticalTextPosition(SwingConstants.TOP);
        label.setBorder(new EmptyBorder(8, 8, 9, 8)); // top left bottom right
        label.setIconTextGap(6);
        return label;
    }

    /** Copy the following edited properties into the state. */
    public void apply() {
        // The report view writes its own edits. Only the checkbox is copied here.
        reportView.apply();
        state.setStartImmediately(startImmediately.isSelected());
    } //-- apply
}
