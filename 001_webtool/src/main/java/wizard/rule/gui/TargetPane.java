/*
 * Lays out a two-column form of captions and fields for a rule's id, header, author and severity,
 * plus a label for its dictionary. The constructor fills the label from the dictionary and the
 * fields from the meta data. setValues refreshes the fields from a rule, and getValues copies the
 * four text fields into a meta data object the caller supplies. The dictionary is only held and
 * shown; getValues never writes it out.
 */
package wizard.rule.gui;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import webtool.app.WebtoolConstants;
import wizard.node.NodeDictionary;
import wizard.rule.GenericRule;
import wizard.rule.RuleMetaData;

/**
 * Edits what a new rule is: id, header, author, severity and the dictionary it is for.
 */
public class TargetPane extends JPanel {

    protected final JTextField id = new JTextField();
    protected final JTextField header = new JTextField();
    protected final JTextField author = new JTextField();
    protected final JTextField severity = new JTextField();
    protected final JLabel dictionaryLabel = new JLabel();
    protected Object dictionary;

    public TargetPane(RuleMetaData data, Object dictionary, boolean readOnly) {
        // A GridLayout with zero rows and two columns gains one row for each two add calls. Each
        // caption must therefore be added directly before its field to share a row with it.
        super(new GridLayout(0, 2));
        add(new JLabel(WebtoolConstants.get("rule.id")));
        add(id);
        add(new JLabel(WebtoolConstants.get("header")));
        add(header);
        add(new JLabel(WebtoolConstants.get("author")));
        add(author);
        add(new JLabel(WebtoolConstants.get("severity")));
        add(severity);
        add(new JLabel(WebtoolConstants.get("dictionary")));
        add(dictionaryLabel);
        setDictionary(dictionary);
        setMetaData(data);
        // The dictionary is shown in a JLabel, which cannot be edited, so only the four text
        // fields follow the read-only flag.
        id.setEditable(!readOnly);
        header.setEditable(!readOnly);
        author.setEditable(!readOnly);
        severity.setEditable(!readOnly);
    }

    public void setDictionary(Object dictionary) {
        this.dictionary = dictionary;
        // A NodeDictionary is shown by its name and any other object by its toString. Null gives
        // an empty label rather than the text "null" that String.valueOf would produce.
        dictionaryLabel.setText(dictionary instanceof NodeDictionary ? ((NodeDictionary)dictionary).getName()
                                                                      : String.valueOf(dictionary == null ? "" : dictionary));
    }

    private void setMetaData(RuleMetaData data) {
        // Null meta data leaves the fields untouched, so setValues(null) keeps the previous values
        // on screen instead of clearing them.
        if (data != null) {
            id.setText(data.getId());
            header.setText(data.getHeader());
            author.setText(data.getAuthor());
            severity.setText(data.getSeverity());
        }
    }

    /** Shows the rule's meta data. */
    public void setValues(GenericRule rule) {
        setMetaData(rule == null ? null : rule.getMetaData());
    }

    /** Writes the fields into the meta data. */
    public void getValues(RuleMetaData data) {
        data.setId(id.getText());
        data.setHeader(header.getText());
        data.setAuthor(author.getText());
        data.setSeverity(severity.getText());
    }
}
