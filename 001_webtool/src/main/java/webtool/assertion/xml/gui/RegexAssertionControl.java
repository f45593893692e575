/*
 * Builds the regular-expression part of an XPath assertion editor as one row: a match/not-match
 * combo, a label, the pattern field supplied by the assertion's value, and an ignore-case check
 * box. createAssertionPanel loads each widget from the assertion and keeps it in a field. apply
 * later reads the widgets back into the assertion, so apply and setEnabled need the panel to have
 * been built first.
 */
package webtool.assertion.xml.gui;

import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.assertion.AssertionConstants;
import webtool.assertion.xml.RegexAssertion;
import webtool.data.NameValuePairControl;

/**
 *  Provides a GUI for specifying the properties for a regular expression
 *  assertion.
 */
public class RegexAssertionControl extends XPathAssertionControl
{
    private static final String STR_REGULAR_EXPRESSION =
        AssertionConstants.get("regular.expression");
    private static final String STR_IGNORE_CASE =
        AssertionConstants.get("ignore.case");

    /**
     * The position in this array is the matching mode itself: index 0 is stored as mode 0 and
     * index 1 as mode 1.
     */
    private static final String[] OPTIONS = new String[]
    {
        RegexAssertion.STR_MATCH,
        RegexAssertion.STR_NOT_MATCH,
    };

    private JLabel valueLabel;
    private NameValuePairControl valueControl;
    private JComboBox matchModeBox;
    private JCheckBox ignoreCaseBox;


    public RegexAssertionControl(RegexAssertion assertion, Branch parentBranch)
    {
        super(assertion, parentBranch);
    }


    protected JPanel createAssertionPanel()
    {
        GridBagLayout bag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(5, 5, 5, 5);
        c.fill = GridBagConstraints.HORIZONTAL;

        JPanel panel = new JPanel(bag);

        matchModeBox = new JComboBox<>(OPTIONS);
        // The stored mode is used directly as the index, so a mode outside 0 to 1 makes JComboBox
        // throw IllegalArgumentException.
        matchModeBox.setSelectedIndex(((RegexAssertion)assertion).getMatchingMode());
        c.weightx = 0;
        c.gridwidth = 1;
        bag.setConstraints(matchModeBox, c);
        panel.add(matchModeBox);

        valueLabel = new JLabel(STR_REGULAR_EXPRESSION);
        bag.setConstraints(valueLabel, c);
        panel.add(valueLabel);

        // The field is created by the assertion's value object and then cast, so that value must
        // produce a NameValuePairControl or a ClassCastException follows.
        valueControl =(NameValuePairControl)((RegexAssertion)assertion)
            .getValue().createControl(parentBranch, false, false);
        c.weightx = 1;
        bag.setConstraints(valueControl, c);
        panel.add(valueControl);

        ignoreCaseBox = new JCheckBox(STR_IGNORE_CASE);
        ignoreCaseBox.setSelected(((RegexAssertion)assertion).getIgnoreCase());
        c.weightx = 0;
        // REMAINDER ends the row after the check box. setConstraints keeps its own copy of c, so
        // the earlier widgets keep the settings they were given.
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints(ignoreCaseBox, c);
        panel.add(ignoreCaseBox);

        return panel;
    }


    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        valueLabel.setEnabled(enabled);
        valueControl.setEnabled(enabled);
    }


    /**
     *  Applies the values and enabled/disabled state to the assertion object.
     */
    public void apply()
    {
        RegexAssertion regexAssertion = (RegexAssertion)assertion;
        regexAssertion.setValue(valueControl.createValue());
        regexAssertion.setMatchingMode(matchModeBox.getSelectedIndex());
        regexAssertion.setIgnoreCase(ignoreCaseBox.isSelected());
    }
}
