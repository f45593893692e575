/*
 * Edits an XMLMessageCorrelationCondition through an XPath expression in a text pane, an Edit
 * button that asks an XPathExpressionChooser for a new expression, and an optional always-match
 * checkbox. The constructor hands the condition to the CorrelationConditionControl base class,
 * builds the widgets in initComponents, then lays them out in one titled panel.
 * setEnabledBasedOnAlwaysMatchBox ties the XPath widgets to the checkbox. apply writes the text
 * and the checkbox state back after the base class has applied its own part.
 */
package com.ellelia.gui.stub;

import com.ellelia.gui.GuiConstants;
import com.ellelia.stub.XMLMessageCorrelationCondition;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.util.Branch;
import com.ellelia.util.StringUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class XMLMessageCorrelationConditionControl extends CorrelationConditionControl {

    private static final String STR_XPATH_FUNCTION = GuiConstants.get("xpath.function"); 
    private static final String STR_ALWAYS_MATCH = GuiConstants.get("always.match");
    private static final String STR_EDIT = GuiConstants.get("edit");
        
    private XMLMessageCorrelationCondition correlationCondition;

    private JScrollPane xpathTextScroll;
    private JTextPane xPathField;
    private JButton changeXPathButton;
    private DisableableTitledBorder border;
    private JCheckBox alwaysMatchBox;

    public XMLMessageCorrelationConditionControl(
        XMLMessageCorrelationCondition condition, final XPathExpressionChooser chooser, Branch enabler
    ) {
        super(condition, enabler);
        this.correlationCondition = condition;
        // initComponents must run before the layout below, because the layout adds the widgets it
        // creates.
        this.initComponents(condition, chooser);

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0, 2, 0, 2);
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTHWEST;

        // start with alwaysMatchBox
        c.gridy = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(alwaysMatchBox, c);

        // then add the scrollable XPath text
        c.gridy++;

        // The scroll pane takes one cell with weightx 1 so it stretches, leaving the button on the
        // same row at its preferred size.
        c.gridwidth = 1;
        panel.add(xpathTextScroll, c);

        // finish with changeXPathButton with fill == NONE and ANCHOR == CENTER
        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        panel.add(changeXPathButton, c);

        panel.setBorder(border);
        this.add(panel);
    }

    private void initComponents(XMLMessageCorrelationCondition condition, final XPathExpressionChooser chooser) {

        // The checkbox starts hidden and only appears after a caller invokes showAlwaysMatch, but
        // apply saves its state either way.
        alwaysMatchBox = new JCheckBox(STR_ALWAYS_MATCH, condition.getAlwaysMatch());
        alwaysMatchBox.setVisible(false);
        alwaysMatchBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Passing true re-enables the checkbox and lets its new selection decide whether
                // the XPath widgets are enabled.
                setEnabledBasedOnAlwaysMatchBox(true);
            }
        });

        xPathField = new JTextPane();
        xPathField.setText(condition.getXPathExpression());
        xpathTextScroll= new JScrollPane(xPathField);
        // The fixed height of 40 keeps the row short, and longer expressions scroll inside the
        // pane.
        xpathTextScroll.setPreferredSize( new Dimension(super.getMaximumSize().width, 40));

        // let the chooser edit the XPath expression and show the result
        changeXPathButton = new JButton(STR_EDIT);
        // The chooser is always seeded with the expression the condition held at construction, not
        // with later edits made in the text pane.
        final String initialXPath = condition.getXPathExpression();
        changeXPathButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String expectedXPath = chooser.getXPathExpression(initialXPath);
                // When StringUtil.hasContent rejects the chooser's result, the text pane keeps its
                // current text.
                if (StringUtil.hasContent(expectedXPath)) {
                    xPathField.setText(expectedXPath);
                }
            }
        });

        border = new DisableableTitledBorder(STR_XPATH_FUNCTION);
        setEnabledBasedOnAlwaysMatchBox(true); // at startup, pretend as just we changed the checkbox
    }

    private void setEnabledBasedOnAlwaysMatchBox(boolean enabled) {
        // The checkbox follows the requested state, but the XPath widgets are enabled only when
        // that state is true and the box is unchecked. For example, enabled true with the box
        // checked disables the pane and the Edit button.
        alwaysMatchBox.setEnabled(enabled);
        enabled &= !alwaysMatchBox.isSelected();
        xpathTextScroll.setEnabled(enabled);
        xPathField.setEnabled(enabled);
        changeXPathButton.setEnabled(enabled);
    }

    public void apply() {
        // The base class applies its part first. The XPath text is then saved even while always
        // match is selected.
        super.apply();
        correlationCondition.setXPathExpression(xPathField.getText());
        correlationCondition.setAlwaysMatch(alwaysMatchBox.isSelected());
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The border is greyed out along with the rest of the control. When the control is
        // re-enabled, the XPath widgets still follow the checkbox.
        border.setEnabled(this, enabled);
        this.setEnabledBasedOnAlwaysMatchBox(enabled);
    }

    public void showAlwaysMatch() {
        alwaysMatchBox.setVisible(true);
    }

}
