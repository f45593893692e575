/*
 * Builds the value-occurrence part of an XPath assertion editor as two label-and-field rows: one
 * for the expected value and one for the expected occurrence count. Each field is created by the
 * matching value object of the assertion. apply writes both fields back through setValue and
 * setOccurrence, and setEnabled toggles all four widgets, so both rely on createAssertionPanel
 * having built them.
 */
package webtool.assertion.xml.gui;

import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.assertion.AssertionConstants;
import webtool.assertion.xml.ValueOccurrenceAssertion;
import webtool.data.NameValuePairControl;

/**
 *  Provides a GUI for specifying the value and enabled/disable state for a
 *  value occurrence assertion.
 */
public class ValueOccurrenceAssertionControl extends XPathAssertionControl
{
    private static final String STR_EXPECTED_VALUE =
        AssertionConstants.get("expected.value");
    private static final String STR_EXPECTED_OCCURRENCES =
        AssertionConstants.get("expected.occurrences");
    private JLabel valueLabel;
    private JLabel occurrenceLabel;

    private NameValuePairControl valueControl;
    private NameValuePairControl occurrenceControl;


    public ValueOccurrenceAssertionControl(ValueOccurrenceAssertion assertion,
        Branch parentBranch)
    {
        super(assertion, parentBranch);
    }


    protected JPanel createAssertionPanel()
    {

        GridBagLayout bag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        JPanel panel = new JPanel(bag);

        // The shared constraints start with 5-pixel top, bottom and left insets and a WEST anchor.
        // Later steps change single fields of c and keep the rest.
        c.insets.top = 5;
        c.insets.bottom = 5;
        c.insets.left = 5;
        c.anchor = GridBagConstraints.WEST;

        valueLabel = new JLabel(STR_EXPECTED_VALUE);
        c.weightx = 0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        bag.setConstraints(valueLabel, c);
        panel.add(valueLabel);

        valueControl = (NameValuePairControl)((ValueOccurrenceAssertion)assertion)
            .getValue().createControl(parentBranch, false, false);
        // From here on the right inset is 5 and fill is HORIZONTAL. Neither is reset for the
        // second row, so the occurrence label also gets a right inset of 5 and horizontal fill.
        c.insets.left = 0;
        c.insets.right = 5;
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        bag.setConstraints(valueControl, c);
        panel.add(valueControl);

        occurrenceLabel = new JLabel(STR_EXPECTED_OCCURRENCES);
        c.weightx = 0;
        // The left inset goes back to 5 for the second label. With weightx 0, the extra width
        // still goes to the fields in the second column.
        c.insets.left = 5;
        c.gridwidth = GridBagConstraints.RELATIVE;
        bag.setConstraints(occurrenceLabel, c);
        panel.add(occurrenceLabel);

        // The occurrence field is built from getOccurrenceValue and cast the same way, so that
        // value must also produce a NameValuePairControl.
        occurrenceControl = (NameValuePairControl)((ValueOccurrenceAssertion)assertion)
            .getOccurrenceValue().createControl(parentBranch, false, false);
        c.insets.left = 0;
        c.insets.right = 5;
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        bag.setConstraints(occurrenceControl, c);
        panel.add(occurrenceControl);

        return panel;
    }


    /**
     *  Applies the values and enabled/disabled state to the assertion object.
     */
    public void apply()
    {
        ((ValueOccurrenceAssertion)assertion).setValue(valueControl.createValue());
        ((ValueOccurrenceAssertion)assertion).setOccurrence(occurrenceControl.createValue());
    }


    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        valueLabel.setEnabled(enabled);
        valueControl.setEnabled(enabled);

        occurrenceLabel.setEnabled(enabled);
        occurrenceControl.setEnabled(enabled);
    }
}
