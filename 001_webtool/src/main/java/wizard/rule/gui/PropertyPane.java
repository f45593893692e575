package wizard.rule.gui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import wizard.rule.GenericRule;
import wizard.rule.RuleMetaData;

/**
 * Shows or edits one text of a rule's meta data (its description), under a title.
 */
public class PropertyPane extends JPanel {

    protected final JTextArea text = new JTextArea(6, 40);
    protected GenericRule rule;

    public PropertyPane(String title, boolean editable) {
        super(new BorderLayout());
        add(new JLabel(title), BorderLayout.NORTH);
        add(new JScrollPane(text), BorderLayout.CENTER);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setEditable(editable);
    }

    public void setValues(GenericRule rule) {
        setValues(rule, text.isEditable());
    }

    /** Shows the rule's description; editable says whether it may be changed. */
    public void setValues(GenericRule rule, boolean editable) {
        this.rule = rule;
        RuleMetaData data = rule == null ? null : rule.getMetaData();
        text.setText(data == null ? "" : data.getDescription());
        text.setEditable(editable);
    }

    /** Writes the text back as the rule's description. */
    public void apply() {
        if (rule != null && text.isEditable()) {
            rule.getMetaData().setDescription(text.getText());
        }
    }

    public String getText() {
        return text.getText();
    }
}
