/*
 * Builds a wizard page with a regression-control checkbox and a row for choosing an exported
 * baseline file, seeded from the ImportTrafficOptions held by the AmberpointSourceState. Each edit
 * to the file field notifies the panel's listeners, and isReady reports whether the trimmed field
 * is non-empty. Widget values are written back to the shared options only when apply() runs, so
 * the state's own traffic-file check sees the value from the last apply.
 */
package webtool.test.wizard.amberpoint;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.WizardPanel;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.swing.StickyFileChooser;
import com.ellelia.util.ReadyProvider;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import webtool.app.WebtoolConstants;
import webtool.test.amberpoint.AmberPointConstants;
import webtool.test.wizard.ImportTrafficOptions;

/**
 * Collects options for AmberPoint baseline.
 *
 */
public class AmberpointBaselinePanel extends WizardPanel implements ReadyProvider {

    /**
     * The exported file string.
     */
    private static final String STR_TRAFFIC_FILE = AmberPointConstants.get("exported.baseline.xml");

    /**
     * The regression control string.
     */
    private static final String STR_CREATE_REGRESSION_CONTROL =
            WebtoolConstants.get("create.regression.control");

    /**
     * The browse string.
     */
    private static final String STR_BROWSE = WebtoolConstants.get("browse");

    /** The regression checkbox. */
    private JCheckBox createRegression;

    /** The traffic file label. */
    private JLabel trafficLabel;

    /**
     * Holds the baseline file path; it is the only input isReady checks.
     */
    private JTextField trafficField;

    /** The browse button. */
    private JButton browseButton;

    /** The state to pickup options on apply(). */
    protected AmberpointSourceState state;

    /**
     * Creates this panel.
     *
     * @param state
     *            the AmberPoint wizard state that this panel operates on.
     */
    public AmberpointBaselinePanel(AmberpointSourceState state) {
        super(new GridBagLayout());
        this.state = state;
        addChangeListener(state);

        // Initial widget values come from the state's options, so returning to the page shows what
        // the last apply stored.
        ImportTrafficOptions options = state.getOptions();

        // Set manager and constraints
        GridBagLayout bag = (GridBagLayout) getLayout();
        // One GridBagConstraints object is reused and changed between components; setConstraints
        // stores a copy each time, so later changes do not affect components already placed.
        GridBagConstraints c = new GridBagConstraints();
        c.insets.left = 2;
        c.insets.right = 2;
        c.insets.top = 2;
        c.insets.bottom = 2;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weighty = 0.0;
        // REMAINDER makes a component end its row, so the checkbox panel sits on a row of its own.
        c.gridwidth = GridBagConstraints.REMAINDER;

        // boxesPanel uses the same GridBagLayout instance as this panel, so constraints registered
        // on bag cover components of both containers.
        JPanel boxesPanel = new JPanel(bag);
        // Checkbox for creating a regression control.
        this.createRegression =
                new JCheckBox(STR_CREATE_REGRESSION_CONTROL, options.getCreateRegression());
        bag.setConstraints(createRegression, c);
        boxesPanel.add(this.createRegression);
        c.weightx = 0.0;
        bag.setConstraints(boxesPanel, c);
        this.add(boxesPanel);

        this.trafficLabel = new JLabel(STR_TRAFFIC_FILE);

        this.trafficField = new JTextField(options.getTrafficFile(), 30);
        ClipboardUtil.addMenu(this.trafficField);

        this.browseButton = new JButton(STR_BROWSE);

        this.trafficLabel.setLabelFor(this.trafficField);
        // The label and field take one cell each, and the button's REMAINDER closes the row.
        c.gridwidth = 1;
        bag.setConstraints(this.trafficLabel, c);
        this.add(this.trafficLabel);

        // Only the field has weightx 1.0, so extra horizontal space goes to the field while the
        // label and button keep their preferred width.
        c.weightx = 1.0;
        bag.setConstraints(this.trafficField, c);
        this.add(this.trafficField);

        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints(this.browseButton, c);
        this.add(this.browseButton);

        this.browseButton.addActionListener(new ActionListener() {
                @Override
            public void actionPerformed(ActionEvent ev) {
                JFileChooser chooser = new StickyFileChooser();
                // On cancel the field is left unchanged; on approval the path from
                // attemptCanonicalPath replaces the text, which fires the document listener below.
                if (chooser.showOpenDialog(App.getAppConsole()) == JFileChooser.APPROVE_OPTION) {
                    File theFile = chooser.getSelectedFile();
                    String trafficFile = FileUtil.attemptCanonicalPath(theFile);
                    trafficField.setText(trafficFile);
                }
            }
        });

        // All three document events call alertListeners, so typing, pasting, clearing or browsing
        // each lets listeners recheck isReady.
        this.trafficField.getDocument().addDocumentListener(new DocumentListener() {
                @Override
            public void changedUpdate(DocumentEvent e) {
                alertListeners();
            }

                @Override
            public void insertUpdate(DocumentEvent e) {
                alertListeners();
            }

                @Override
            public void removeUpdate(DocumentEvent e) {
                alertListeners();
            }
        });
        setEnabled(true);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ellelia.util.ReadyProvider#isReady()
     */
    @Override
    public boolean isReady() {
        // Text is trimmed first, so a field holding only spaces is not ready, matching the trimmed
        // value apply stores.
        if (this.trafficField.getText().trim().length() > 0) {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.JComponent#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.createRegression.setEnabled(enabled);
        this.trafficLabel.setEnabled(enabled);
        this.trafficField.setEnabled(enabled);
        this.browseButton.setEnabled(enabled);
    }

    @Override
    public void alertListeners() {
        alertListeners(true);
    }

    /**
     * Applies options from the panel to the options state object of this wizard.
     */
    public void apply() {
        ImportTrafficOptions options = state.getOptions();
        // importFromTraffic is set to true on every apply, and the trimmed path is stored, so the
        // state's canFinish test agrees with isReady.
        options.setImportFromTraffic(true);
        options.setCreateRegression(this.createRegression.isSelected());
        options.setTrafficFile(this.trafficField.getText().trim());
    }
}
