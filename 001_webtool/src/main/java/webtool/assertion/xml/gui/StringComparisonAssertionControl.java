/*
 * Builds the string-comparison part of an XPath assertion editor as a single row: a label, a combo
 * of eight comparison modes, a second label, the expected-value field and an ignore-case check
 * box. The combo's index and the mode stored in the assertion are not always the same number, so
 * setSelection and getSelection translate through MODES_MAPPED_VALUES in both directions.
 * createAssertionPanel fills the widgets from the assertion, and apply writes the value, the
 * mapped mode and the ignore-case flag back. Both apply and setEnabled rely on the widgets built
 * there.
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
import webtool.assertion.xml.StringComparisonAssertion;
import webtool.data.NameValuePairControl;

/**
 *  Provides a GUI for specifying the value and enabled/disable state for a
 *  string comparison assertion.
 */
public class StringComparisonAssertionControl extends XPathAssertionControl
{
    private static final String STR_ELEMENT_MUST =
        AssertionConstants.get("element.must");
    private static final String STR_EXPECTED_VALUE =
        AssertionConstants.get("expected.value");
    private static final String STR_IGNORE_CASE =
        AssertionConstants.get("ignore.case");
    private JLabel comparisonLabel;
    private JLabel valueLabel;
    private JComboBox modesBox;
    private NameValuePairControl valueControl;
    private JCheckBox enforceCaseSensitivityBox;

    /**
     * The order here fixes the combo indexes. MODES_MAPPED_VALUES below gives the stored mode for
     * each entry, so the two arrays must keep the same length and order.
     */
    private static final String[] MODES = new String[] {
        StringComparisonAssertion.STR_EQUAL,
        StringComparisonAssertion.STR_NOT_EQUAL,
        StringComparisonAssertion.STR_CONTAIN,
        StringComparisonAssertion.STR_NOT_CONTAIN,
        StringComparisonAssertion.STR_START_WITH,
        StringComparisonAssertion.STR_NOT_START_WITH,
        StringComparisonAssertion.STR_END_WITH,
        StringComparisonAssertion.STR_NOT_END_WITH};

    // comparison mode stored in the assertion for each entry of MODES
    private static final int[] MODES_MAPPED_VALUES = new int[] {
        0,
        1,
        2,
        3,
        4,
        6,
        5,
        7};

    public StringComparisonAssertionControl(StringComparisonAssertion assertion, Branch parentBranch)
    {
        super(assertion, parentBranch);
    }


    protected JPanel createAssertionPanel()
    {

        GridBagLayout bag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        JPanel panel = new JPanel(bag);

        c.insets = new Insets(5, 5, 5, 5);
        c.fill = GridBagConstraints.HORIZONTAL;

        comparisonLabel = new JLabel(STR_ELEMENT_MUST);
        c.weightx = 0;
        c.gridwidth = 1;
        bag.setConstraints(comparisonLabel, c);
        panel.add(comparisonLabel);

        c.weightx = 0;
        c.gridwidth = 1;
        modesBox = new JComboBox<>(MODES);
        // This must run after modesBox exists, because setSelection writes its index.
        setSelection();
        bag.setConstraints(modesBox, c);
        panel.add(modesBox);

        valueLabel = new JLabel(STR_EXPECTED_VALUE);
        c.weightx = 0;
        c.gridwidth = 1;
        bag.setConstraints(valueLabel, c);
        panel.add(valueLabel);

        valueControl = (NameValuePairControl)((StringComparisonAssertion)assertion)
            .getValue().createControl(parentBranch, false, false);
        c.weightx = 1;
        bag.setConstraints(valueControl, c);
        panel.add(valueControl);

        // The check box starts checked when the assertion already ignores case.
        enforceCaseSensitivityBox = new JCheckBox(STR_IGNORE_CASE, ((StringComparisonAssertion)assertion).getIgnoreCase());
        c.weightx = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints(enforceCaseSensitivityBox, c);
        panel.add(enforceCaseSensitivityBox);

        return panel;
    }


    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        valueLabel.setEnabled(enabled);
        valueControl.setEnabled(enabled);
        enforceCaseSensitivityBox.setEnabled(enabled);
    }


    /**
     *  Applies the values and enabled/disabled state to the assertion object.
     */
    public void apply()
    {
        ((StringComparisonAssertion)assertion).setValue(valueControl.createValue());
        ((StringComparisonAssertion)assertion).setComparisonMode(getSelection());
        ((StringComparisonAssertion)assertion).setIgnoreCase(enforceCaseSensitivityBox.isSelected());
    }

    /**
     * Maps the combo index to the stored mode. Index 5 (not start with) gives 6 and index 6 (end
     * with) gives 5, while every other index maps to itself. An index of -1, meaning no selection,
     * or any index past the array falls back to mode 0.
     */
    private int getSelection() {
        int ret = 0;
        if(modesBox.getSelectedIndex() >= 0 && modesBox.getSelectedIndex() < MODES_MAPPED_VALUES.length)
            ret = MODES_MAPPED_VALUES[modesBox.getSelectedIndex()];
        return ret;
    }
    
    /**
     * Searches MODES_MAPPED_VALUES for the stored mode and selects the matching index, so mode 6
     * selects index 5. A mode with no entry leaves the combo's selection as it was.
     */
    private void setSelection() {
        int mode = ((StringComparisonAssertion)assertion).getComparisonMode();
        for(int i = 0; i < MODES_MAPPED_VALUES.length; i++) {
            if(mode == MODES_MAPPED_VALUES[i]) {
                modesBox.setSelectedIndex(i);
                break;
            }
        }
    }
    
}
