/*
 * Modal dialog for adding a custom JavaScript snippet to a JSTest or editing one it already holds.
 * With no existing script, OK wraps the text area's content in a new Script and WScript and adds
 * it to the test. With an existing script, OK writes the text, and the chosen container if there
 * is one, back into that WScript or AuxScript. A container combo box appears only when the test's
 * context lists more than one container; otherwise OK targets the context's top container, or null
 * when there is no context. OK closes the dialog and redraws the test, while Cancel only closes
 * it.
 */
package webtool.path.gui;

import com.ellelia.app.App;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.swing.PopupMenuFactory;
import com.ellelia.swing.StickyFileChooser;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExtensionFileFilter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import webtool.app.WebtoolConstants;
import webtool.browser.BrowserContext;
import webtool.html.Script;
import webtool.path.AuxScript;

class CustomScriptDialog extends JDialog {
    private static final String STR_ADD_CUSTOM_JAVA_SCRIPT = WebtoolConstants.get("add.custom.javascript"); //$NON-NLS-1$
    private static final String STR_EDIT_CUSTOM_JAVA_SCRIPT = WebtoolConstants.get("edit.custom.javascript"); //$NON-NLS-1$
    private static final String STR_INSERT_TEXT_FROM = WebtoolConstants.get("insert.text.from.file"); //$NON-NLS-1$
    private static final String STR_JAVA_SCRIPT_FILES = WebtoolConstants.get("javascript.files"); //$NON-NLS-1$
    private static final String STR_OK = WebtoolConstants.get("ok"); //$NON-NLS-1$
    private static final String STR_CANCEL = WebtoolConstants.get("cancel"); //$NON-NLS-1$

    private static final String NL_JS = "js"; //$NON-NLS-1$
    private static final String NL_NORTH = "North"; //$NON-NLS-1$
    private static final String NL_CENTER = "Center"; //$NON-NLS-1$
    private static final String NL_SOUTH = "South"; //$NON-NLS-1$

    /**
     * Stays null when the test has no context or lists at most one container, so the layout and
     * the OK handler both test it before use.
     */
    javax.swing.JComboBox window;
    JSTest test;
    /**
     * Null means add mode; otherwise the code treats it as a WScript if it is one and casts it to
     * AuxScript in every other case.
     */
    Object theScript;

    CustomScriptDialog(final JSTest jstest, Object existingScript) {
        super(App.getAppConsole(), (existingScript == null ? STR_ADD_CUSTOM_JAVA_SCRIPT
                : STR_EDIT_CUSTOM_JAVA_SCRIPT), true);
        this.theScript = existingScript;
        this.test = jstest;
        BrowserContext context = test.context;
        if (context != null) {
            java.util.Vector windows = context.getContainerList();
            if (windows.size() > 1) {
                this.window = new javax.swing.JComboBox(windows);
                // In add mode the combo preselects context.elementAt(i), where i is the index of
                // the test's selected tab, so this relies on tab positions lining up with context
                // element positions.
                if ((this.theScript == null) && (context.size() > 1)) {
                    int index = test.tabs.getSelectedIndex();
                    this.window.setSelectedItem(context.elementAt(index));
                }
            } else {
                this.window = null;
            }
        }

        final JTextArea script = new JTextArea() {
            @Override
            public Dimension getPreferredScrollableViewportSize() {
                Dimension screenSize = getContentPane().getToolkit().getScreenSize();
                
                Dimension dim = super.getPreferredScrollableViewportSize();
                // Caps each dimension at the screen size less ten rows or columns, then raises it
                // to at least 25 rows by 75 columns; e.g. with a 1000-pixel screen, 16-pixel rows
                // and a preferred height of 200: min(840, 200) = 200, then max(200, 400) = 400.
                int maxHeight = Math.min(screenSize.height - 10 * getRowHeight(), dim.height);
                int maxWidth = Math.min(screenSize.width - 10 * getColumnWidth(), dim.width);
                dim.height = Math.max(maxHeight, 25*getRowHeight());
                dim.width = Math.max(maxWidth, 75*getColumnWidth());
                return dim;
            }
        };
        // Attaches a context menu to the text area whose one item inserts the contents of a chosen
        // .js file at the caret.
        ClipboardUtil.addMenu(new PopupMenuFactory() {
            public JPopupMenu createPopupMenu() {
                JPopupMenu popup = new JPopupMenu();
                JMenuItem menuitem = new JMenuItem(STR_INSERT_TEXT_FROM);
                menuitem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        StickyFileChooser chooser = new StickyFileChooser();
                        ExtensionFileFilter filter = new ExtensionFileFilter(NL_JS, STR_JAVA_SCRIPT_FILES);
                        chooser.addChoosableFileFilter(filter);
                        int ret = chooser.showOpenDialog(CustomScriptDialog.this);
                        if (ret == JFileChooser.APPROVE_OPTION) {
                            BufferedReader reader = null;
                            try {
                                File file = chooser.getSelectedFile();
                                reader = new BufferedReader(new FileReader(file));
                                String s = null;
                                StringBuffer buf = new StringBuffer();
                                // readLine drops line terminators, so each line gets '\n'
                                // appended; CRLF files therefore come in with LF only, and a last
                                // line without a terminator still gains one.
                                while ((s = reader.readLine()) != null) {
                                    buf.append(s + '\n');
                                }
                                // Insertion happens only after the whole file has been read, so a
                                // read error leaves the text area untouched and is just logged
                                // below.
                                int pos = script.getCaretPosition();
                                script.insert(buf.toString(), pos);
                            } catch (FileNotFoundException fnfe) {
                                AppLogger.logException(fnfe);
                            } catch (IOException ioe) {
                                AppLogger.logException(ioe);
                            } finally {
                                // The reader is closed whether or not reading failed; a failure to
                                // close is logged as well.
                                if (reader != null) {
                                    try {
                                        reader.close();
                                    } catch (IOException ioe) {
                                        AppLogger.logException(ioe);
                                    }                                    
                                }
                            }
                        }
                    }
                });
                popup.add(menuitem);
                return popup;
            }
        }, script);
        JScrollPane scriptPane = new javax.swing.JScrollPane(script);
        
        // Edit mode: preselect the script's container (an AuxScript resolves it through the
        // context) and load its current text.
        if (this.theScript != null) {
            if (this.window != null) {
                if (this.theScript instanceof WScript) {
                    this.window.setSelectedItem(((WScript) this.theScript).getWindow());
                } else {
                    this.window.setSelectedItem(((AuxScript) this.theScript).getWindow(context, true));
                }
            }
            if (this.theScript instanceof WScript) {
                script.setText(((WScript) this.theScript).getScript());
            } else {
                script.setText(((AuxScript) this.theScript).getScript());
            }
        }

        javax.swing.JButton ok = new javax.swing.JButton(STR_OK);
        ok.setMnemonic('o');
        ok.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                // Target container: the combo's selection if there is a combo, else the context's
                // top container, else null.
                webtool.browser.BrowserContainer win = null;
                if (CustomScriptDialog.this.window != null) {
                    win = (webtool.browser.BrowserContainer) CustomScriptDialog.this.window.getSelectedItem();
                } else if (CustomScriptDialog.this.test.context != null) {
                    win = CustomScriptDialog.this.test.context.getTop();
                }
                if (CustomScriptDialog.this.theScript == null) {
                    Script s = new Script(null, null, script.getText());
                    WScript ws = new WScript(win, s, false);
                    CustomScriptDialog.this.test.add(ws);
                } else {
                    if (CustomScriptDialog.this.theScript instanceof WScript) {
                        // In edit mode a null container leaves the script's existing container as
                        // it is; only the text is always replaced.
                        if (win != null) {
                            ((WScript) CustomScriptDialog.this.theScript).setWindow(win);
                        }
                        ((WScript) CustomScriptDialog.this.theScript).setScript(script.getText());
                    } else {
                        if (win != null) {
                            ((AuxScript) CustomScriptDialog.this.theScript).setWindow(win);
                        }
                        ((AuxScript) CustomScriptDialog.this.theScript).setScript(script.getText());
                    }
                }
                CustomScriptDialog.this.close();
                jstest.redraw();
            }
        });

        javax.swing.JButton cancel = new javax.swing.JButton(STR_CANCEL);
        cancel.setMnemonic('C');
        cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                CustomScriptDialog.this.close();
            }
        });

        javax.swing.JPanel p = new javax.swing.JPanel();
        p.add(ok);
        p.add(cancel);

        // The content pane uses BorderLayout region names: combo on top only when it exists,
        // editor in the middle, buttons at the bottom.
        if (this.window != null) {
            this.getContentPane().add(this.window, NL_NORTH);
        }
        this.getContentPane().add(scriptPane, NL_CENTER);
        this.getContentPane().add(p, NL_SOUTH);
        this.pack();
        App.centerDialog(this);
    }

    /**
     * Hides the dialog and releases its native resources; both buttons end here.
     */
    void close() {
        this.setVisible(false);
        this.dispose();
    }
}
