/*
 * Provides a search-and-replace dialog that drives a TestSearchEngine and reacts to the engine's
 * notifications. The constructor registers the dialog as an observer and then builds, wires, lays
 * out and shows it. Find Next (onOk), Replace and Replace All read the trimmed editor text of the
 * two combo boxes and call the engine. The engine answers through update with "End", "Search" or
 * "Replace All", which shows messages, toggles the Replace button and expands or collapses an HTML
 * details pane holding the engine's results. Any change to the single-field checkbox or the field
 * chooser pushes a field name to the engine.
 */
package webtool.test;

import com.ellelia.app.App;
import com.ellelia.gui.OkCancelDialog;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import webtool.app.WebtoolConstants;

public class ReplaceDialog extends OkCancelDialog implements Observer {

    private static final String STR_MATCH_WHOLE_STRING = WebtoolConstants.get("match.whole.string");
    private static final String STR_SEARCH_AND_REPLACE2 = WebtoolConstants.get("search.and.replace.content");
    private static final String STR_REPLACE = WebtoolConstants.get("replace");
    private static final String STR_REPLACE_ALL = WebtoolConstants.get("replace.all");
    private static final String STR_FIND_NEXT = WebtoolConstants.get("find.next");
    private static final String STR_SEARCH = WebtoolConstants.get("search.for");
    private static final String STR_REPLACE_WITH = WebtoolConstants.get("replace.with");
    private static final String STR_CLOSE = WebtoolConstants.get("close");
    private static final String STR_NO_MORE_OCCURRENCES = WebtoolConstants.get("no.more.occurrences.were");
    private static final String STR_NO_OCCURRENCES_WERE = WebtoolConstants.get("no.occurrences.were.found");
    /**
     * Content type given to the details pane, so the text from engine.getResults() is rendered as
     * HTML.
     */
    private static final String NL_TEXT_HTML = "text/html;"; //$NON-NLS-1$
    private static final int HEIGHT = 200;
    private static final int HEIGHT2 = 400;
    /**
     * Divider position of the expanded split pane: 400 - 200 - 28 = 172 pixels, which keeps
     * roughly the collapsed dialog's height above the details.
     */
    private static final int DIV_LOC = HEIGHT2 - HEIGHT - 28;
    /**
     * History cap for the search and replace combo boxes; once the count passes this, the oldest
     * entry at index 0 is dropped.
     */
    private final int maxEntries = 10; // maximum number of entries saved in combo boxes
    private JButton replaceButton, replaceAllButton;
    private JComboBox sComboBox, rComboBox, fieldBox;
    private JCheckBox singleOnlyBox, wholeMatchBox;
    private JTextPane details;
    /**
     * Set only by setDetailVisible; it records whether the content pane is currently wrapped in
     * the details split pane.
     */
    private boolean detailVisible;
    private TestSearchEngine engine;

    /**
     * @param engine The engine that controls this panel.
     */
    public ReplaceDialog(TestSearchEngine engine) {
        super(App.getAppConsole(),
            TestConstants.get("search.and.replace.fields.compound", engine.getReplaceableName()), false);
        this.engine = engine;
        engine.addObserver(this);
        init();
    }

    /**
     * The order matters: listeners and layout need the components to exist, and itemChanged and
     * resetEnabled read the checkboxes and buttons. The dialog is shown only after everything is
     * wired.
     */
    private void init() {
        createComponents();
        initComponents();
        layoutComponents();
        // The checkbox starts unselected, so this first call sends "ALL FIELDS" to the engine.
        itemChanged();
        resetEnabled();
        setSize(780, HEIGHT);
        App.centerDialog(this);
        setVisible(true);
    }

    /** Create all the components for the panel. */
    private void createComponents() {
        replaceButton = new JButton(STR_REPLACE);
        // Starts disabled and is only enabled by a "Search" notification that reports a match.
        replaceButton.setEnabled(false);

        replaceAllButton = new JButton(STR_REPLACE_ALL);

        // okButton and cancelButton come from OkCancelDialog and are only relabelled here;
        // okButton ends up calling onOk.
        okButton.setText(STR_FIND_NEXT);
        cancelButton.setText(STR_CLOSE);

        wholeMatchBox = new JCheckBox(STR_MATCH_WHOLE_STRING);
        singleOnlyBox = new JCheckBox(STR_SEARCH_AND_REPLACE2);

        // Each combo box is seeded from a new Vector built from the engine's lists.
        sComboBox = new JComboBox(new Vector(engine.getSearchHints()));
        rComboBox = new JComboBox(new Vector(engine.getReplaceHistory()));
        fieldBox = new JComboBox(new Vector(engine.getAllSearchFieldNames()));

        details = new JTextPane();
    }

    /** Layout the panel. */
    private void layoutComponents() {
        Container container = getContentPane();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        // One GridBagLayout and one mutable constraints object are shared by the container,
        // comboPanel and buttonPanel, so each add uses whatever gbc values were last set.
        container.setLayout(gbl);

        JPanel comboPanel = new JPanel(gbl);
        gbc.insets = new Insets(4, 4, 4, 4);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        JLabel sLabel = new JLabel(STR_SEARCH);
        SwingUtil.addComponent(comboPanel, sLabel, gbl, gbc, 0, 0, 1, 1);
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        SwingUtil.addComponent(comboPanel, sComboBox, gbl, gbc, 0, 1, 1, 1);
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        SwingUtil.addComponent(comboPanel, wholeMatchBox, gbl, gbc, 0, 2, 1, 1);

        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        JLabel rLabel = new JLabel(STR_REPLACE_WITH);
        SwingUtil.addComponent(comboPanel, rLabel, gbl, gbc, 1, 0, 1, 1);

        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        SwingUtil.addComponent(comboPanel, rComboBox, gbl, gbc, 1, 1, 2, 1);
        SwingUtil.addComponent(container, comboPanel, gbl, gbc, 0, 0, 2, 2);

        // The single-field checkbox and the field chooser are laid out only when dataSource() is
        // false. Otherwise they exist but stay hidden, the checkbox stays unselected, and the
        // field name stays "ALL FIELDS".
        if (!engine.dataSource()) {
            gbc.weightx = 0;
            SwingUtil.addComponent(comboPanel, singleOnlyBox, gbl, gbc, 2, 1, 2, 1);

            gbc.weightx = 1;
            JPanel endPointPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            endPointPanel.add(fieldBox);
            SwingUtil.addComponent(comboPanel, endPointPanel, gbl, gbc, 4, 1, 2, 1);
        }

        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        JPanel buttonPanel = new JPanel(gbl);
        SwingUtil.addComponent(buttonPanel, okButton, gbl, gbc, 0, 0, 1, 1);
        SwingUtil.addComponent(buttonPanel, cancelButton, gbl, gbc, 1, 0, 1, 1);

        SwingUtil.addComponent(buttonPanel, replaceButton, gbl, gbc, 2, 0, 1, 1);

        SwingUtil.addComponent(buttonPanel, replaceAllButton, gbl, gbc, 3, 0, 1, 1);

        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 0;
        SwingUtil.addComponent(container, buttonPanel, gbl, gbc, 0, 3, 1, 4);
    }

    private void initComponents() {
        initDocListener(sComboBox);
        initDocListener(rComboBox);

        initActionListener(sComboBox);
        initActionListener(rComboBox);

        // Both listeners rerun itemChanged, so the engine's field name follows the checkbox and
        // the chooser.
        singleOnlyBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                itemChanged();
            }
        });

        fieldBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                itemChanged();
            }
        });

        replaceButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The editor's text is read instead of the selected item, so text that was typed
                // but not yet committed is used. It is trimmed like in onOk.
                String from = sComboBox.getEditor().getItem().toString().trim();
                String to = rComboBox.getEditor().getItem().toString().trim();
                engine.replace(from, to, wholeMatchBox.isSelected());
            }
        });

        replaceAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String from = sComboBox.getEditor().getItem().toString().trim();
                String to = rComboBox.getEditor().getItem().toString().trim();
                engine.replaceAll(from, to, wholeMatchBox.isSelected());
            }
        });

        // When the dialog gains focus, focus moves on to the search text field.
        addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                Component c = sComboBox.getEditor().getEditorComponent();
                if (c instanceof JTextField) {
                    ((JTextField) c).grabFocus();
                }
            }

            public void focusLost(FocusEvent e) {
            }
        });

        sComboBox.setEditable(true);
        // The search editor starts empty whatever the history holds.
        sComboBox.setSelectedItem("");
        rComboBox.setEditable(true);

        details.setContentType(NL_TEXT_HTML);
        details.setEditable(false);
    }

    /**
     * A document listener on the combo's editor runs resetEnabled on every edit, so the buttons
     * track the text while the user types. An editor that is not a JTextComponent gets no listener
     * and its class name is logged.
     */
    private void initDocListener(JComboBox box) {
        Component tc = box.getEditor().getEditorComponent();
        if (tc instanceof JTextComponent) {
            ClipboardUtil.addMenu((JTextComponent) tc);
            JTextComponent text = ((JTextComponent) tc);
            text.getDocument().addDocumentListener(new DocumentListener() {
                public void changedUpdate(DocumentEvent e) {
                    resetEnabled();
                }

                public void insertUpdate(DocumentEvent e) {
                    resetEnabled();
                }

                public void removeUpdate(DocumentEvent e) {
                    resetEnabled();
                }
            });
        } else {
            AppLogger.firewall(tc.getClass().getName());
        }
    }

    /**
     * Maintains the history. When the combo fires an action, the editor text is looked up: an
     * existing entry is selected, a new one is appended. With 10 entries, appending an 11th gives
     * a count of 11, which is over the cap, so index 0 is removed and 10 remain. Each event adds
     * at most one entry, so removing one keeps the cap.
     */
    private void initActionListener(final JComboBox box) {
        box.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JComboBox cb = (JComboBox) e.getSource();
                String editorStr = cb.getEditor().getItem().toString();
                int i = 0;
                boolean found = false;
                for (; i < box.getItemCount(); i++) {
                    String str = (String) box.getItemAt(i);
                    if (str.equals(editorStr)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    if (editorStr != null) {
                        box.addItem(editorStr);
                    }
                } else {
                    box.setSelectedIndex(i);
                }

                // limit the maximum size
                if (box.getItemCount() > maxEntries) {
                    box.removeItemAt(0);
                }
            }
        });
    }

    /**
     * The checkbox must be selected and the chooser must have entries before a specific field is
     * sent. Otherwise the chooser is disabled and the literal "ALL FIELDS" is sent, even if fields
     * are available.
     */
    private void itemChanged() {
        if (singleOnlyBox.isSelected() && fieldBox.getItemCount() > 0) {
            fieldBox.setEnabled(true);
            engine.setFieldName(fieldBox.getSelectedItem().toString());
        } else {
            fieldBox.setEnabled(false);
            engine.setFieldName("ALL FIELDS");
        }
    }

    /**
     * The null checks cover a call made before the combo boxes exist; the strings then stay empty.
     */
    private void resetEnabled() {
        String search = "";
        String replace = "";

        if (sComboBox != null) {
            search = sComboBox.getEditor().getItem().toString().trim();
        }

        if (rComboBox != null) {
            replace = (rComboBox.getEditor().getItem().toString()).trim();
        }

        // Any text change disables Replace, because a match found earlier may no longer fit the
        // edited text. Only a "Search" notification enables it again.
        replaceButton.setEnabled(false);
        okButton.setEnabled(StringUtil.hasContent(search));
        // Enabled whenever the trimmed search and replacement differ. Both empty disables it, "a"
        // and "b" enables it, and so does an empty search with a non-empty replacement.
        replaceAllButton.setEnabled(!StringUtil.equals(search, replace));
    }

    /**
     * Find Next: the outcome comes back through update with the "Search" or "End" argument.
     */
    protected void onOk() {
        String str = sComboBox.getEditor().getItem().toString().trim();
        engine.search(str, wholeMatchBox.isSelected());
    }

    /**
     * A dialog appears only when parent is non-null and occurs is zero or negative; in every other
     * case nothing is shown.
     */
    private void showOccursMessage(int occurs, int numLocs, Component parent, boolean foundAtleastOne, String name) {
        if (parent != null) {
            if (occurs <= 0) {
                showNoMoreFoundDialog(foundAtleastOne, parent);
            }
        }
    }

    /**
     * Picks the "no more occurrences" text after earlier matches, and the "none found" text
     * otherwise.
     */
    private void showNoMoreFoundDialog(boolean foundAtleastOne, Component parent) {
        if (foundAtleastOne) {
            JOptionPane.showMessageDialog(parent, STR_NO_MORE_OCCURRENCES, App.getApp().getName(),
                JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(parent, STR_NO_OCCURRENCES_WERE, App.getApp().getName(),
                JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Dispatches on the notification string. "End" reports the end, disables Replace and sets done
     * so the details collapse. "Search" reports only when nothing matched and enables Replace just
     * when something did. "Replace All" reports only when there are zero occurrences. Other
     * arguments only refresh the details.
     */
    public void update(Observable o, Object arg) {
        if (o instanceof TestSearchEngine) {
            final TestSearchEngine engine = (TestSearchEngine) o;
            boolean foundAtLeastOne = engine.foundAtLeastOne();
            boolean done = false;
            if ("End".equals(arg)) {
                showNoMoreFoundDialog(foundAtLeastOne, this);
                replaceButton.setEnabled(false);
                done = true;
            } else if ("Search".equals(arg)) {
                if (!foundAtLeastOne) {
                    showNoMoreFoundDialog(foundAtLeastOne, this);
                }
                replaceButton.setEnabled(foundAtLeastOne);
            } else if ("Replace All".equals(arg)) {
                int occurs = engine.occurrences();
                int count = engine.locations();
                String name = engine.getReplaceableName();
                showOccursMessage(occurs, count, this, foundAtLeastOne, name);
                replaceButton.setEnabled(false);
            }

            // Details are shown when a match exists and the engine has not reported the end; in
            // every other case they collapse.
            if (foundAtLeastOne && !done) {
                details.setText(engine.getResults());
                // Moves the caret to the start so the pane opens scrolled to the top.
                details.setCaretPosition(0);
                // Guarding on the flag matters: expanding again would wrap the existing split pane
                // inside a new one.
                if (!isDetailVisible()) {
                    setDetailVisible(true);
                }
            } else {
                setDetailVisible(false);
            }
        }
    }

    /**
     * Expanding grows the height to 400 and wraps the current content pane as the top half of a
     * vertical split, with the scrollable details below. Collapsing acts only when the content
     * pane is that split pane: it restores the top component, the 200 height and empty details.
     * Otherwise only the flag changes.
     */
    private void setDetailVisible(boolean b) {
        Container c = getRootPane().getContentPane();
        this.detailVisible = b;
        if (b) {
            setSize(getWidth(), HEIGHT2);
            JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            pane.setBorder(new EmptyBorder(0, 0, 0, 0));
            pane.setDividerLocation(DIV_LOC);
            pane.setTopComponent(c);
            pane.setBottomComponent(new JScrollPane(details));
            setContentPane(pane);
        } else {
            if (c instanceof JSplitPane) {
                Component comp = ((JSplitPane) c).getTopComponent();
                if (comp instanceof Container) {
                    setSize(getWidth(), HEIGHT);
                    details.setText("");
                    setContentPane((Container) comp);
                }
            }
        }
    }

    private boolean isDetailVisible() {
        return detailVisible;
    }
}
