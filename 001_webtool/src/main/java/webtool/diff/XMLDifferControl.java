/*
 * Swing options panel for an XMLDiffer: createComponents builds the check boxes, initComponents
 * loads them from the differ, and apply writes their states back. The verbose box always exists;
 * the soap and ignore-order boxes and the refresh button are created only for one particular
 * application name, and the button also only when the differ reports that setting the control to
 * the expected value is available. Because of this, most methods check those fields for null
 * before use.
 */
package webtool.diff;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

/**
 * Control for the XMLDiff.
 *
 * @see webtool.diff.DifferControl
 */
public abstract class XMLDifferControl extends DifferControl {

    private static final String STR_OUTPUT_RESULTS_AS =
        WebtoolConstants.get("output.results.as.xml");
    private static final String STR_SOAP_MODE =
        WebtoolConstants.get("soap.mode");

    private static final String STR_REFRESH_BASED_ON =
        WebtoolConstants.get("refresh.based.on.wsdl");


    protected JCheckBox outputXMLBox;
    protected JCheckBox soapBox;
    protected JCheckBox ignoreOrderBox;
    protected JButton expectedButton;
    /**
     * The differ edited by this control; it is read in initComponents and written in apply.
     */
    private XMLDiffer xmlDiffer;        

    protected XMLDifferControl(DiffToolControl diffToolControl,
        XMLDiffer differ, boolean showSourceControls) {

        super(diffToolControl, showSourceControls);
        xmlDiffer = differ;

    }

    protected void createComponents() {
        super.createComponents();

        outputXMLBox = new JCheckBox(STR_OUTPUT_RESULTS_AS);
        // The soap and ignore-order boxes exist only when the running application's name equals
        // this fixed string; otherwise they stay null.
        if ("SOAtest".equals(WebtoolApp.getWebtoolApp().getName())) {
            soapBox = new JCheckBox(STR_SOAP_MODE);
            ignoreOrderBox= new JCheckBox(WebtoolConstants.get("ignore.element.order"));
            if (xmlDiffer.setToExpectedAvailable()){
                expectedButton = new JButton(STR_REFRESH_BASED_ON);
                expectedButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Resetting the regression control needs a Yes in the confirmation dialog;
                        // any other answer leaves it unchanged.
                        int option = JOptionPane.showConfirmDialog(diffToolControl,
                                WebtoolConstants.get("this.action.current.regression.reset"),
                                WebtoolConstants.get("reset.regression.control.confirm"),
                                JOptionPane.YES_NO_OPTION);
                        if (option == JOptionPane.YES_OPTION)
                            initControlToExpected();
                    }
                });
                expectedButton.setToolTipText(WebtoolConstants.get("reset.regression.control"));
                // The refresh button is also recorded as the editor's init component.
                editorInitComponent = expectedButton;
            }
        }
    }

    /**
     * Must run after createComponents, since outputXMLBox is used without a null check.
     */
    public void initComponents() {
        super.initComponents();

        outputXMLBox.setSelected(xmlDiffer.isVerbose());
        if (soapBox != null)
            soapBox.setSelected(xmlDiffer.isSoapMode());
        if (ignoreOrderBox != null)
            ignoreOrderBox.setSelected(xmlDiffer.isIgnoringOrder());
        if (expectedButton != null)
            expectedButton.setVisible(xmlDiffer.setToExpectedAvailable());
    }

    protected JPanel getOptionsPanel() {
        JPanel panel = super.getOptionsPanel();

        GridBagLayout layout = (GridBagLayout) panel.getLayout();
        // GridBagLayout returns a copy of the constraints, and setConstraints stores a copy too,
        // so this one object can be adjusted and reused for every row below.
        GridBagConstraints c = layout.getConstraints(panel);
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.insets.left = 2;
        c.insets.right = 2;
        c.insets.top = 2;
        c.insets.bottom = 2;

        // each option takes a row of its own
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.weightx =0.0;
        c.weighty =0.0;
        // REMAINDER ends each component's row, so every option sits on its own line.
        c.gridwidth=GridBagConstraints.REMAINDER;
        
        //add extra options
        addExtraOptions(panel, layout, c);

        // outputXMLBox
        layout.setConstraints(outputXMLBox, c);
        panel.add(outputXMLBox);

        if (soapBox != null) {
            layout.setConstraints(soapBox, c);
            panel.add(soapBox);
        }

        if (ignoreOrderBox != null) {
            layout.setConstraints(ignoreOrderBox, c);
            panel.add(ignoreOrderBox);
        }

        // now add a filler so the components are pushed to the top
        c.gridheight=GridBagConstraints.REMAINDER;
        // Grows in both directions and takes all spare weight, so it fills the space below the
        // options.
        c.fill=GridBagConstraints.BOTH;
        c.weightx=1.0;
        c.weighty=1.0;
        JPanel filler = new JPanel();
        layout.setConstraints(filler, c);
        panel.add(filler);
        
        return panel;
    }
    
    /** Subclasses override this method to add extra components to the panel
     * 
     * @param panel
     * @param layout
     * @param c
     */
    protected void addExtraOptions(JPanel panel, GridBagLayout layout, GridBagConstraints c) {
        
    }

    protected void setVerbose(boolean b) {
        outputXMLBox.setSelected(b);
    }

    /**
     * Assumes the soap box was created; it is null when the application-name check in
     * createComponents failed.
     */
    protected void setSoapMode(boolean b) {
        soapBox.setSelected(b);
    }

    protected void setIgnoreOrder(boolean b) {
        ignoreOrderBox.setSelected(b);
    }

    /**
     * Setting the control to the expected value only selects the soap box here, with the same
     * precondition as setSoapMode.
     */
    protected void initControlToExpected() {
        soapBox.setSelected(true);
    }

    XMLDiffer getXMLDiffer() {
        return xmlDiffer;
    }

    void updateControl(Object obj) {
        // Forwards the current key and the new value to the differ.
        xmlDiffer.updateControl(getCurrentKey(), obj);
    }

    public void apply() {
        super.apply();

        // Boxes that were never created leave the matching differ setting unchanged.
        xmlDiffer.setVerbose(outputXMLBox.isSelected());
        if (soapBox != null)
            xmlDiffer.setSoapMode(soapBox.isSelected());
        if (ignoreOrderBox != null)
            xmlDiffer.setIgnoreOrder(ignoreOrderBox.isSelected());
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Each box is enabled only when the control is enabled and isUsingVmTools is true; in this
        // class isUsingVmTools is always true.
        boolean usingVmTools = isUsingVmTools();
        outputXMLBox.setEnabled(enabled && usingVmTools);
        if (soapBox != null)
            soapBox.setEnabled(enabled && usingVmTools);
        if (expectedButton != null)
            expectedButton.setEnabled(enabled && usingVmTools);
        if (ignoreOrderBox != null)
            ignoreOrderBox.setEnabled(enabled && usingVmTools);
    }
    
    protected boolean isUsingVmTools() {
        return true;
    }
}
