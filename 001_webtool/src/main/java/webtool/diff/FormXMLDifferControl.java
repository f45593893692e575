package webtool.diff;

import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JPanel;

import webtool.xml.builder.XMLBuilderControl;

/**
 * This is the GUI for FormXMLDiffer class. It is only instantiated by FormXMLDiffer.
 * <p>An instance of this class may be displayed by {@link DiffToolControl}</p>
 *
 * @see FormXMLDiffer
 */
public class FormXMLDifferControl extends XMLDifferControl {

    // Attributes.
    private FormXMLDiffer differ;
    private XMLBuilderControl builderControl;

    /**
     * Creates an instance of FormXMLDifferControl.
     *
     * @param diffToolControl the DiffToolControl
     * @param differ the FormXMLDiffer
     */
    public FormXMLDifferControl(final DiffToolControl diffToolControl,
        final FormXMLDiffer differ) {
        // The steps run in this order. createComponents must run before the builder control is
        // placed by getDiffControlPanel.
        super(diffToolControl, differ, false);
        this.differ = differ;
        createComponents();
        layoutComponents();
        initComponents();
    }

    protected void createComponents() {
        super.createComponents();
        // The builder creates this control, bound to the owning DiffToolControl.
        builderControl = differ.getBuilderControl(this.diffToolControl);
    }

    void updateControl(final Object obj) {
        super.updateControl(obj);
        builderControl.update();
    }

    protected JPanel getDiffControlPanel() {
        JPanel panel = super.getDiffControlPanel();
        GridBagLayout layout = (GridBagLayout)panel.getLayout();
        // The builder control spans the remaining columns and takes all extra space in both
        // directions.
        GridBagConstraints c = layout.getConstraints(panel);
        c.weightx = 1;
        c.weighty = 1;
        c.gridwidth = c.REMAINDER;
        c.fill = c.BOTH;
        layout.setConstraints(builderControl, c);
        panel.add(builderControl);
        return panel;
    }

    protected void initControlToExpected() {
        super.initControlToExpected();

        SoapDiffInterface soap = (SoapDiffInterface)AppFeatureProvider.getAppFeature(SoapDiffInterface.class);
        // Without the SOAP feature the problem is only logged, and the control keeps the expected
        // state set by super.
        if(soap == null) {
            final String NL_CANNOT_FIND = "Cannot find SoapInterface object.";
            AppLogger.firewall(NL_CANNOT_FIND);
        } else {
            updateControl(soap.getExpectedSoapResponse(diffToolControl.getDiffTool()));
        }
    }

    public void dataSourceChanged(final Vector columnNames) {
        // The passed column names are unused; the builder control reads them from diffToolControl.
        builderControl.updateColumnNames(diffToolControl);
    }

    protected void mControlChanged() {
    }

    /**
     * Apply the changes made to this control by the user.
     * @see com.ellelia.gui.Applyable
     */
    public void apply() {
        super.apply();
        // The inherited settings are applied before the builder control's.
        builderControl.apply();
    }

    /**
     * Determines whether or not this control
     * is enabled.
     * @param enabled true if this control is to be enabled;
     * false otherwise.
     */
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        builderControl.setEnabled(enabled);
    }
}
