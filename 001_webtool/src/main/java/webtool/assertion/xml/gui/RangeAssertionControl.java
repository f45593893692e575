/*
 * Builds the range part of an XPath assertion editor: createAssertionPanel asks the assertion's
 * data object for its own control and places it alone in a panel, and setEnabled and apply pass
 * straight through to that control. dataControl is only assigned in createAssertionPanel, so
 * setEnabled and apply need that method to have run first.
 */
package webtool.assertion.xml.gui;

import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

import webtool.assertion.data.gui.DataRangeControl;
import webtool.assertion.xml.RangeAssertion;

/**
 *  Provides a GUI for specifying the value and enabled/disable state for a
 *  range assertion.
 */
public class RangeAssertionControl extends XPathAssertionControl
{
    private DataRangeControl dataControl;


    public RangeAssertionControl(RangeAssertion assertion, Branch parentBranch)
    {
        super(assertion, parentBranch);
    }


    protected JPanel createAssertionPanel()
    {
        GridBagLayout bag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(5, 5, 5, 5);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;

        JPanel panel = new JPanel(bag);

        // The child control comes from the data object itself, so its fields and apply logic live
        // there. Horizontal fill, weightx 1 and a REMAINDER width let it fill the single row.
        dataControl = ((RangeAssertion)assertion).getData().createControl(parentBranch);
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints(dataControl, c);
        panel.add(dataControl);

        return panel;
    }


    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        dataControl.setEnabled(enabled);
    }


    /**
     *  Applies the values and enabled/disabled state to the assertion object.
     */
    public void apply()
    {
        dataControl.apply();
    }
}
