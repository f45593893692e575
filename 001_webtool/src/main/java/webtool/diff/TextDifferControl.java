/*
 * Swing panel for editing a TextDiffer: a monospaced text area with the control content, plus
 * checkboxes for regex mode, ignoring whitespace and verbose output. The constructor builds, lays
 * out and then loads values from the differ, and apply writes them back. Selecting regex mode
 * disables and clears the other two boxes, and setEnabled keeps that rule.
 */
package webtool.diff;

import com.ellelia.data.ControlKey;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import webtool.app.WebtoolConstants;
import webtool.editor.EditorComponent;

public class TextDifferControl extends DifferControl {

    private static final String STR_IGNORE_WHITESPACE = WebtoolConstants.get("ignore.whitespace");  //$NON-NLS-1$
    private static final String STR_OUTPUT_RESULTS_AS = WebtoolConstants.get("output.results.as.unix"); //$NON-NLS-1$
    private static final String STR_REGULAR_EXPRESSION = WebtoolConstants.get("regular.expression");   //$NON-NLS-1$

    private static final String  NL_MONOSPACED         = "Monospaced"; //$NON-NLS-1$
    private EditorComponent textArea;

    private TextDiffer          differ;
    private JCheckBox           verboseBox;
    private	JCheckBox			regexBox;
    private	JCheckBox			ignoreWhitespaceBox;

    public TextDifferControl(DiffToolControl diffToolControl, TextDiffer differ) {
        super(diffToolControl, true);
        this.differ = differ;
        // Order matters: layout needs the text area built in createComponents, and initComponents
        // fills components that must already exist.
        createComponents();
        layoutComponents();
        initComponents();
    }

    protected void createComponents() {
        super.createComponents();

        textArea = new EditorComponent();
        // Registers the text area as the inherited direct control.
        directControl = textArea;

        textArea.setFont(new Font(NL_MONOSPACED, Font.PLAIN, 12));

        verboseBox = new JCheckBox(STR_OUTPUT_RESULTS_AS);
        regexBox = new JCheckBox(STR_REGULAR_EXPRESSION);
        ignoreWhitespaceBox = new JCheckBox(STR_IGNORE_WHITESPACE);
		regexBox.addItemListener(
			new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Regex mode excludes the verbose and whitespace options; clearing them makes
					// apply store false for both.
					verboseBox.setEnabled(!regexBox.isSelected());
					ignoreWhitespaceBox.setEnabled(!regexBox.isSelected());
					if (regexBox.isSelected()) {
						verboseBox.setSelected(false);
						ignoreWhitespaceBox.setSelected(false);
					}
				}
			}
		);
    }

    protected void layoutComponents() {
        super.layoutComponents();

        // Reuses the direct panel's own constraints and makes the text area's scroll pane fill all
        // remaining space.
        GridBagLayout layout = (GridBagLayout)directPanel.getLayout();
        GridBagConstraints c = layout.getConstraints(directPanel);

        c.weightx = 1;
        c.weighty = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;

        JScrollPane scrollPane = textArea.getScrollPane();
        layout.setConstraints(scrollPane, c);
        directPanel.add(scrollPane);
    }

    public void initComponents() {
        super.initComponents();

        // Setting regexBox fires its listener when the state changes, which clears the verbose box
        // set just before; the whitespace box is set afterwards and keeps the differ's value.
        mControlChanged();
        verboseBox.setSelected(differ.isVerbose());
        regexBox.setSelected(differ.isRegexMode());
        ignoreWhitespaceBox.setSelected(differ.isIgnoringWhitespace());
    }

    protected JPanel getOptionsPanel() {
        JPanel panel = super.getOptionsPanel();
        GridBagLayout layout = (GridBagLayout)panel.getLayout();
        GridBagConstraints c = layout.getConstraints(panel);

        // A REMAINDER gridwidth puts each checkbox on its own row; the filler added last takes the
        // leftover space, pushing the boxes to the top.
        c.anchor     = GridBagConstraints.FIRST_LINE_START;
        c.insets.left = 2;
        c.insets.right = 2;
        c.insets.top = 2;
        c.insets.bottom = 2;
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(regexBox, c);
		panel.add(regexBox);
		layout.setConstraints(ignoreWhitespaceBox, c);
		panel.add(ignoreWhitespaceBox);
        layout.setConstraints(verboseBox, c);
        panel.add(verboseBox);

        c.gridheight = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;

        JPanel filler = new JPanel();
        layout.setConstraints(filler, c);
        panel.add(filler);

        return panel;
    }

    protected void mControlChanged() {
        String content = differ.getTextControlContent(ControlKey.CURRENT_CONTROL_KEY);
        // A differ with no current control content shows an empty editor.
        if (content == null) {
            content = ""; //$NON-NLS-1$
        }
        textArea.setText(content);
    }

    public void apply() {
        super.apply();
        // The edited text is written back only when the control source is not a file.
        if (!differ.getControlSource().isFile()) {
            differ.updateControl(ControlKey.CURRENT_CONTROL_KEY, textArea.getText());
        }
        differ.setVerbose(verboseBox.isSelected());
        differ.setRegexMode(regexBox.isSelected());
        differ.setIgnoreWhitespace(ignoreWhitespaceBox.isSelected());
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // When enabling, the verbose and whitespace boxes stay disabled while regex mode is
        // selected.
        verboseBox.setEnabled(enabled && !regexBox.isSelected());
        regexBox.setEnabled(enabled);
        ignoreWhitespaceBox.setEnabled(enabled && !regexBox.isSelected());
    }
 
}
