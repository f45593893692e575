/*
 * Builds a non-modal find dialog, optionally with replace fields and buttons, that drives the
 * search and selection of an EditorComponent. Each button runs a private method against the
 * current editor. The case checkbox is copied into the editor before every search, so the editor's
 * own case setting follows the dialog. Replace works on the selection a previous find left behind:
 * it swaps that text, moves the caret past it, then finds again. Replace all starts from row 1,
 * column 1 and repeats search and replace until either step fails.
 */
package webtool.editor;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import webtool.app.WebtoolConstants;

/**
 * The search dialog of the editor, and with replace on, its search and replace dialog. It works
 * on one editor component at a time; the search dialog is pointed at the editor it is shown for.
 */
public class SearchDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    private static final String STR_SEARCH_FOR = WebtoolConstants.get("search.for");
    private static final String STR_REPLACE_WITH = WebtoolConstants.get("replace.with");
    private static final String STR_CASE_SENSITIVE = WebtoolConstants.get("case.sensitive");
    private static final String STR_FIND_NEXT = WebtoolConstants.get("find.next");
    private static final String STR_REPLACE = WebtoolConstants.get("replace");
    private static final String STR_REPLACE_ALL = WebtoolConstants.get("replace.all");
    private static final String STR_CLOSE = WebtoolConstants.get("close");
    private static final String STR_NOT_FOUND = WebtoolConstants.get("search.string.not.found");

    /**
     * Not final: setCurrentEditorComponent repoints the dialog, and every action reads this field
     * when it runs, not when its button was made.
     */
    private EditorComponent editorComponent;
    private final JTextField searchField = new JTextField(25);
    private final JTextField replaceField = new JTextField(25);
    private final JCheckBox caseBox = new JCheckBox(STR_CASE_SENSITIVE);

    /**
     * @param owner the frame that owns the dialog, or null
     * @param title the dialog title
     * @param ec the editor searched
     * @param replace whether the dialog also replaces
     */
    public SearchDialog(Frame owner, String title, EditorComponent ec, boolean replace) {
        // Non-modal (false), so the user can keep working in the editor while the dialog stays
        // open.
        super(owner, title, false);
        this.editorComponent = ec;
        // The checkbox starts from the editor's current setting; findNext and replaceAll write it
        // back to the editor.
        caseBox.setSelected(ec.isCaseSensitive());

        // One row of label and field per text input: two rows with replace, one without.
        JPanel fields = new JPanel(new GridLayout(replace ? 2 : 1, 2, 5, 5));
        fields.add(new JLabel(STR_SEARCH_FOR));
        fields.add(searchField);
        if (replace) {
            fields.add(new JLabel(STR_REPLACE_WITH));
            fields.add(replaceField);
        }
        JPanel top = new JPanel(new BorderLayout(5, 5));
        top.add(fields, BorderLayout.CENTER);
        top.add(caseBox, BorderLayout.SOUTH);

        JPanel buttons = new JPanel();
        JButton find = new JButton(STR_FIND_NEXT);
        find.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                findNext();
            }
        });
        buttons.add(find);
        // Enter in a field presses find next.
        getRootPane().setDefaultButton(find);
        if (replace) {
            JButton rep = new JButton(STR_REPLACE);
            rep.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    replace();
                }
            });
            buttons.add(rep);
            JButton all = new JButton(STR_REPLACE_ALL);
            all.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    replaceAll();
                }
            });
            buttons.add(all);
        }
        JButton close = new JButton(STR_CLOSE);
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        buttons.add(close);

        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(top, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    /** Points the dialog at another editor. */
    public void setCurrentEditorComponent(EditorComponent ec) {
        this.editorComponent = ec;
    }

    /** Selects the next match after the caret; tells the user when there is none. */
    private boolean findNext() {
        String text = searchField.getText();
        // An empty search text does nothing and shows no message.
        if (text.length() == 0) {
            return false;
        }
        // Copied before each search, so a change of the checkbox takes effect on the next press.
        editorComponent.setCaseSensitive(caseBox.isSelected());
        boolean found = editorComponent.search(text, false, true);
        if (found) {
            editorComponent.fireCursorEvents();
        } else {
            JOptionPane.showMessageDialog(this, STR_NOT_FOUND, getTitle(), JOptionPane.INFORMATION_MESSAGE);
        }
        return found;
    }

    /** @return true when the selection is the search text */
    private boolean selectionMatches() {
        String sel = editorComponent.getSelectedText();
        String text = searchField.getText();
        if (sel == null || text.length() == 0) {
            return false;
        }
        // The comparison follows the checkbox, not the setting stored in the editor.
        return caseBox.isSelected() ? sel.equals(text) : sel.equalsIgnoreCase(text);
    }

    /** Replaces the selected match and puts the caret after the new text. */
    private boolean replaceSelected() {
        EditorTextContent content = editorComponent.getEditorTextContent();
        if (content == null) {
            return false;
        }
        Cursor cursor = content.getCursor();
        // The selection start is read before replaceSelection changes the text, since it is where
        // the new text begins.
        int row = cursor.getStartSelectedRow();
        int col = cursor.getStartSelectedColumn();
        String with = replaceField.getText();
        if (!editorComponent.replaceSelection(with)) {
            return false;
        }
        int nl = with.lastIndexOf('\n');
        int lines = 0;
        for (int i = 0; i < with.length(); i++) {
            if (with.charAt(i) == '\n') {
                lines++;
            }
        }
        int endCol = nl < 0 ? col + with.length() : with.length() - nl;
        cursor.setCursorBegin(row + lines, endCol, true);
        return true;
    }

    /** Replaces the selected match, if it is one, and finds the next. */
    private void replace() {
        // A selection that is not the search text is left untouched, so the first press after
        // typing a new search text only finds.
        if (selectionMatches()) {
            replaceSelected();
        }
        findNext();
        editorComponent.repaint();
    }

    /** Replaces every match from the top of the text. */
    private void replaceAll() {
        String text = searchField.getText();
        EditorTextContent content = editorComponent.getEditorTextContent();
        if (text.length() == 0 || content == null) {
            return;
        }
        editorComponent.setCaseSensitive(caseBox.isSelected());
        // Starts at the top so that matches above the caret are replaced too.
        content.getCursor().setCursorBegin(1, 1, true);
        int count = 0;
        // Each replacement leaves the caret after the new text, so the next search starts past it;
        // the loop ends when no match is left or a replacement fails.
        while (editorComponent.search(text, false, true) && replaceSelected()) {
            count++;
        }
        if (count == 0) {
            JOptionPane.showMessageDialog(this, STR_NOT_FOUND, getTitle(), JOptionPane.INFORMATION_MESSAGE);
        }
        // The view is refreshed once after the loop, not after each replacement.
        editorComponent.resetScrollBars();
        editorComponent.fireCursorEvents();
        editorComponent.repaint();
    }
}
