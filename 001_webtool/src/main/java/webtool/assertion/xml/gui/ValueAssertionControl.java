/*
 * Builds the expected-value part of an XPath assertion editor as one row: a label and a field
 * created by the assertion's value object. apply copies the field's value back into the assertion,
 * and setEnabled toggles both widgets. Each needs createAssertionPanel to have run so that the
 * fields exist.
 */
package webtool.assertion.xml.gui;

import com.ellelia.gui.Applyable;
import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.assertion.AssertionConstants;
import webtool.assertion.xml.ValueAssertion;
import webtool.data.NameValuePairControl;

/**
 *  Provides a GUI for specifying the value and enabled/disable state for a
 *  value assertion.
 */
public class ValueAssertionControl extends XPathAssertionControl implements Applyable
{
    private static final String STR_EXPECTED_VALUE =
        AssertionConstants.get("expected.value");
    private JLabel valueLabel;
    private NameValuePairControl valueControl;


    public ValueAssertionControl(ValueAssertion assertion, Branch parentBranch)
    {
        super(assertion, parentBranch);
    }


    protected JPanel createAssertionPanel()
    {

        GridBagLayout bag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        JPanel panel = new JPanel(bag);

        // Only top, bottom and left are set, so the label gets 5 pixels on those sides and none on
        // the right.
        c.insets.top = 5;
        c.insets.bottom = 5;
        c.insets.left = 5;

        valueLabel = new JLabel(STR_EXPECTED_VALUE);
        c.weightx = 0;
        // RELATIVE makes the label the next-to-last cell of the row, which leaves the last cell
        // for the field.
        c.gridwidth = GridBagConstraints.RELATIVE;
        bag.setConstraints(valueLabel, c);
        panel.add(valueLabel);

        valueControl = (NameValuePairControl)((ValueAssertion)assertion)
            .getValue().createControl(parentBranch, false, false);
        // The field drops the left inset and adds 5 on the right, so the row keeps a 5-pixel
        // margin at both outer edges with no added gap between label and field.
        c.insets.left = 0;
        c.insets.right = 5;
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        bag.setConstraints(valueControl, c);
        panel.add(valueControl);

        return panel;
    }


    /**
     *  Applies the values and enabled/disabled state to the assertion object.
     */
    public void apply()
    {
        ((ValueAssertion)assertion).setValue(valueControl.createValue());
    }


    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        valueLabel.setEnabled(enabled);
        valueControl.setEnabled(enabled);
    }
}
