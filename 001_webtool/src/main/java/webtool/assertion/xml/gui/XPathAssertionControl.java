/*
 * Base for the range, regex, string-comparison, value and occurrence editors. It builds the row
 * that shows the assertion's element name beside a change button and keeps that label in step with
 * the XPath. Subclasses add their own assertion panel, and the XPath and extract-entire-element
 * accessors read or write the XPath assertion directly. setEnabled and setXPath use the label and
 * button created in createElementPanel, so that method must have run first.
 */
package webtool.assertion.xml.gui;

import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.assertion.AssertionConstants;
import webtool.assertion.gui.AssertionConfigurationWizardListener;
import webtool.assertion.gui.AssertionControl;
import webtool.assertion.xml.XPathAssertion;

/**
 *  Provides a GUI for specifying the properties for an XPath assertion.
 */
public abstract class XPathAssertionControl extends AssertionControl implements
    AssertionConfigurationWizardListener
{
    private static final String STR_CHANGE_ELEMENT =
        AssertionConstants.get("change.element");
    private JButton selectionButton;
    private JLabel elementLabel;


    public XPathAssertionControl(XPathAssertion assertion, Branch parentBranch)
    {
        super(assertion, parentBranch);
    }


    protected JPanel createElementPanel()
    {
        GridBagLayout bag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        // Both cells get weightx 1, so any extra width is split evenly between the label column
        // and the button column.
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1;
        c.gridx = 0;

        c.insets = new Insets(5, 5, 5, 5);
        JPanel selectionPanel = new JPanel(bag);

        elementLabel = new JLabel(((XPathAssertion)assertion).getElementName());
        bag.setConstraints(elementLabel, c);
        selectionPanel.add(elementLabel);

        selectionButton = new JButton(STR_CHANGE_ELEMENT);

        selectionButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            }
        });

        // The button sits in column 1 and is anchored EAST, which pushes it to the right edge of
        // its half while the label stays at the left.
        c.anchor = GridBagConstraints.EAST;
        c.gridx = 1;
        bag.setConstraints(selectionButton, c);
        selectionPanel.add(selectionButton);

        return selectionPanel;
    }


    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        selectionButton.setEnabled(enabled);
        elementLabel.setEnabled(enabled);
    }


    /**
     *  Returns the XPath of the assertion.
     */
    public String getXPath()
    {
        return ((XPathAssertion)assertion).getXPath();
    }


    public void setXPath(String xpath)
    {
        ((XPathAssertion)assertion).setXPath(xpath);
        // The label is refreshed after the new XPath is stored, so it shows the element name the
        // assertion reports after the change.
        elementLabel.setText(assertion.getElementName());
    }


    public boolean getExtractEntireElement()
    {
        return ((XPathAssertion)assertion).getExtractEntireElement();
    }


    public void setExtractEntireElement(boolean extract)
    {
        ((XPathAssertion)assertion).setExtractEntireElement(extract);
    }
}
