/*
 * Swing panel that edits a FileWriterProperties object: the target name pattern, the target
 * directory, and flags for relative path, directory creation, overriding the input directory,
 * backup, UTF-8, append and, for file writers, XML beautify. Each control's listener writes its
 * value straight into the shared properties as the user types or toggles, and apply() writes every
 * value again in one pass. Components are placed row by row through the GridBagLayout and
 * constraints passed in by the caller, and add() mutates that one constraints object for each
 * component. update() refreshes the backup option and the example label, and addDocListener keeps
 * the override box in step with the directory field; neither is called from inside the panel.
 */
package webtool.stream;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.file.PathExpander;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.swing.DirectoryFilter;
import com.ellelia.util.Branch;
import com.ellelia.util.FillwildException;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.StringUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import webtool.app.WebtoolConstants;

/**
 * Control for setting the target file name and related settings.
 */
public class FileWriterPropertiesControl extends JPanel {
    // string constants
    private static final String STR_BASE_NAME_ORIGINAL = WebtoolConstants.get("base.name.of.original");
    private static final String STR_ORIGINAL_FILE_NAME = WebtoolConstants.get("original.file.name.with");
    private static final String STR_EXTENSION_ORIGINAL_FILE = WebtoolConstants.get("extension.of.original.file");
    private static final String STR_TIME_BASED_UNIQUE = WebtoolConstants.get("time.based.unique.file");
    private static final String STR_CURRENT_DATE = WebtoolConstants.get("current.date");
    private static final String STR_CURRENT_TIME = WebtoolConstants.get("current.time2");
    private static final String STR_TEST_NAME = WebtoolConstants.get("test.name2");
    private static final String STR_TARGET_NAME = WebtoolConstants.get("target.name");
    private static final String STR_ROW_INDEX = WebtoolConstants.get("row.index");
    private static final String STR_HELP = WebtoolConstants.get("help3");
    private static final String STR_TARGET_DIRECTORY = WebtoolConstants.get("target.directory");
    private static final String STR_BROWSE = WebtoolConstants.get("browse");
    private static final String STR_OVERRIDE_DIRECTORY_FROM = WebtoolConstants.get("override.directory.from.input");
    private static final String STR_BACKUP_FILE_BEFORE = WebtoolConstants.get("backup.file.before.overwriting");
    private static final String STR_USE_UTF8_ENCODING = WebtoolConstants.get("use.utf8.encoding");
    private static final String STR_PERSIST_AS_RELATIVE = WebtoolConstants.get("persist.as.relative.path2");
    private static final String STR_CREATE_DIRECTORIES = WebtoolConstants.get("create.directories");
    private static final String STR_APPEND = WebtoolConstants.get("append");
    private static final String STR_BEAUTIFY_XML_OUTPUT = WebtoolConstants.get("beautify.xml.output");

    /**
     * Pattern tokens listed in the help dialog. These are not translated.
     */
    private static final String NL_B = "%b";
    private static final String NL_F = "%f";
    private static final String NL_E = "%e";

    private static final String NL_U = "%u";
    private static final String NL_D = "%d";
    private static final String NL_T = "%t";
    private static final String NL_N = "%n";
    private static final String NL_I = "%i";

    /**
     * Used in update() as the sample original file name, so the example label shows what the typed
     * pattern expands to for this name.
     */
    public static final String NL_FOO_XML = "foo.xml"; //$NON-NLS-1$

    // controls
    private JLabel targetNameLabel;
    private JLabel exampleLabel;
    private JLabel targetDirLabel;
    private JTextField targetField;
    private JTextField targetDirField;
    private JButton browseButton;
    private JButton helpButton;
    private JCheckBox overrideBox;
    private JCheckBox backupBox;
    private JCheckBox encodeUTF8Box;
    private JCheckBox relativeBox;
    private JCheckBox createDirBox;
    private JCheckBox appendBox;
    private JCheckBox autoBeautifyBox;

    /**
     * Needed to convert directory paths between relative and absolute form; when it is null,
     * setDirTextField leaves the field unchanged and getPathToTargetDir returns the text as typed.
     */
    private Branch parentBranch;

    // members
    private FileWriterProperties properties;
    /**
     * The layout and constraints belong to the caller; c keeps whatever values the last add()
     * left, which is why weightx is set again before each component.
     */
    private GridBagLayout bag;
    private GridBagConstraints c;

    /**
     * Constructor.
     *
     * @param parentBranch the parent branch
     * @param properties   the current set of properties
     * @param gbl          a layout manager
     * @param gbc          layout constraints
     * @param isFileWriter true to show the row index help entry and the beautify option
     */
    public FileWriterPropertiesControl(Branch parentBranch, FileWriterProperties properties,
                                       GridBagLayout gbl, GridBagConstraints gbc,
                                       boolean isFileWriter) {
        this.parentBranch = parentBranch;
        this.properties = properties;
        this.bag = gbl;
        this.c = gbc;
        // Runs last, because the listeners and initial values it builds read properties, bag and
        // c.
        this.createControl(isFileWriter);
    }

    /**
     * Create the JPanel and its components.
     */
    private void createControl(final boolean isFileWriter) {
        this.setLayout(bag);

        c.anchor = GridBagConstraints.NORTHWEST;
        // RELATIVE for both axes places each component right after the previous one; rows end only
        // when add() is called with last set to true.
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.fill = GridBagConstraints.HORIZONTAL;

        // label for name of target file
        this.targetNameLabel = new JLabel(STR_TARGET_NAME);
        c.weightx = 0.0;
        // First row: label, then the pattern field with weightx 1.0 so it takes the spare width,
        // then the help button, which closes the row.
        add(this.targetNameLabel, false);
        this.targetNameLabel.setDisplayedMnemonic('T');

        // field for name of target file
        this.targetField = new JTextField(this.properties.getTargetPattern());
        // All three key handlers push the whole field text into properties, so the model follows
        // the field before apply() runs; the keyReleased call stores the text after the edited
        // character has landed.
        this.targetField.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {
                properties.setTargetPattern(targetField.getText());
            }

            public void keyReleased(KeyEvent e) {
                properties.setTargetPattern(targetField.getText());
            }

            public void keyTyped(KeyEvent e) {
                properties.setTargetPattern(targetField.getText());
            }
        });

        this.targetNameLabel.setLabelFor(targetField);
        ClipboardUtil.addMenu(targetField);
        c.weightx = 1.0;
        add(this.targetField, false);

        // help button
        this.helpButton = new JButton(STR_HELP);
        this.helpButton.addActionListener(new ActionListener() {
            // Captured copy of the constructor flag; only file writers get the %i row index line
            // in the help text.
            boolean showRowIndex = isFileWriter;

            public void actionPerformed(ActionEvent e) {
                // Builds one line per pattern token, the token followed by its translated meaning,
                // e.g. "%b" then the base name text.
                String msg = WebtoolConstants.get("type.in.name.of2") + "\n"
                        + NL_B + " " + STR_BASE_NAME_ORIGINAL + "\n"
                        + NL_F + " " + STR_ORIGINAL_FILE_NAME + "\n"
                        + NL_E + " " + STR_EXTENSION_ORIGINAL_FILE + "\n"
                        + NL_U + " " + STR_TIME_BASED_UNIQUE + "\n"
                        + NL_D + " " + STR_CURRENT_DATE + "\n"
                        + NL_T + " " + STR_CURRENT_TIME + "\n"
                        + NL_N + " " + STR_TEST_NAME + "\n";

                if (showRowIndex) {
                    msg += NL_I + " " + STR_ROW_INDEX + "\n";
                }

                // The dialog title includes the properties' name, so each writer's help can be
                // told apart.
                JOptionPane.showMessageDialog(App.getAppConsole(), msg,
                        WebtoolConstants.get("help.compound", properties.getName()),
                        JOptionPane.PLAIN_MESSAGE);
            }
        });
        c.weightx = 0.0;
        add(this.helpButton, true);

        // label for name of target directory
        this.targetDirLabel = new JLabel(STR_TARGET_DIRECTORY);
        c.weightx = 0.0;
        add(this.targetDirLabel, false);
        this.targetDirLabel.setDisplayedMnemonic('d');

        // field for name of target directory
        String targetDirectoryPath = null;
        // Defaults when no directory is stored: the field starts empty and the relative box starts
        // checked.
        boolean persistAsRelative = true;
        RelativeLocation targetDir = properties.getTargetDirectory();
        if (targetDir != null) {
            targetDirectoryPath = targetDir.getPath();
            persistAsRelative = targetDir.getPersistAsRelativePath();
        }

        this.targetDirField = new JTextField(targetDirectoryPath);
        // Each key rebuilds the RelativeLocation from the field; a field with no content stores
        // null as the target directory.
        this.targetDirField.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {
                properties.setTargetDirectory(getRelativeLocationFromTargetDirField());
            }

            public void keyReleased(KeyEvent e) {
                properties.setTargetDirectory(getRelativeLocationFromTargetDirField());
            }

            public void keyTyped(KeyEvent e) {
                properties.setTargetDirectory(getRelativeLocationFromTargetDirField());
            }
        });
        this.targetDirLabel.setLabelFor(targetDirField);
        ClipboardUtil.addMenu(targetDirField);
        c.weightx = 1.0;
        add(this.targetDirField, false);
        // Reset so the browse button does not share the spare width with the directory field.
        c.weightx = 0.0;

        // browse button
        this.browseButton = new JButton(STR_BROWSE);
        this.browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String dir = targetDirField.getText();
                // Only when the text is null does the start directory fall back to the base file
                // of the properties.
                if (dir == null) {
                    File baseFile = FileUtil.getBaseFile(properties);
                    if (baseFile != null) {
                        dir = baseFile.getPath();
                    }
                }

                JFileChooser chooser;
                // A blank directory opens the chooser at its default location; otherwise
                // getPathToTargetDir turns a relative entry into an absolute path first when the
                // relative box is checked.
                if ((dir == null) || (dir.trim().length() == 0)) {
                    chooser = new JFileChooser();
                } else {
                    chooser = new JFileChooser(getPathToTargetDir(dir));
                }

                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                chooser.setFileFilter(new DirectoryFilter());
                if (chooser.showOpenDialog(App.getApp().getConsole()) == JFileChooser.APPROVE_OPTION) {
                    File file = chooser.getSelectedFile();
                    String dirName = file.toString();
                    // If the chooser returns something that is not a directory, the directory the
                    // chooser is showing is used instead.
                    if (!file.isDirectory()) {
                        dirName = chooser.getCurrentDirectory().toString();
                    }
                    targetDirField.setText(dirName);
                    // The chooser gives an absolute path; when the relative box is checked,
                    // setDirTextField rewrites it in relative form against parentBranch before the
                    // location is stored.
                    if (relativeBox.isSelected()) {
                        setDirTextField(targetDirField.getText());
                    }
                    properties.setTargetDirectory(getRelativeLocationFromTargetDirField());
                }
            }
        });
        add(this.browseButton, true);

        // field for the name of persist as relative path (filewriter)
        this.relativeBox = new JCheckBox(STR_PERSIST_AS_RELATIVE, persistAsRelative);
        this.relativeBox.setMnemonic('r');
        this.relativeBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Toggling rewrites the field text into the form matching the new box state
                // through FileUtil.resolveFileName; a blank field is cleared. The location is
                // stored afterwards so it carries the new flag.
                if (targetDirField.getText().trim().length() > 0) {
                    setDirTextField(targetDirField.getText());
                } else {
                    setDirTextField(null);
                }
                properties.setTargetDirectory(getRelativeLocationFromTargetDirField());
            }
        });
        c.weightx = 0.0;
        add(this.relativeBox, true);

        // checkbox for Create Directories
        this.createDirBox = new JCheckBox(STR_CREATE_DIRECTORIES, properties.getCreateDirectories());
        this.createDirBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                properties.setCreateDirectories(createDirBox.isSelected());
            }
        });
        this.createDirBox.setMnemonic('c');
        c.weightx = 0.0;
        add(this.createDirBox, true);

        // checkbox for Override Output Directory from Input
        this.overrideBox = new JCheckBox(STR_OVERRIDE_DIRECTORY_FROM, properties.getOverrideInputDir());
        this.overrideBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                properties.setOverrideInputDir(overrideBox.isSelected());
            }
        });
        this.overrideBox.setMnemonic('o');
        // Enabled only when a stored directory has content; the listener added in addDocListener
        // keeps this in step later.
        this.overrideBox.setEnabled(StringUtil.hasContent(targetDirectoryPath));

        add(this.overrideBox, true);

        // checkbox for backup
        this.backupBox = new JCheckBox(STR_BACKUP_FILE_BEFORE, properties.getBackup());
        this.backupBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                properties.setBackup(backupBox.isSelected());
            }
        });
        this.backupBox.setMnemonic('b');
        add(this.backupBox, true);

        // check box for use utf-8 encoding
        this.encodeUTF8Box = new JCheckBox(STR_USE_UTF8_ENCODING, properties.getEncodeUTF8());
        this.encodeUTF8Box.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                properties.setEncodeUTF8(encodeUTF8Box.isSelected());
            }
        });
        this.encodeUTF8Box.setMnemonic('u');
        add(this.encodeUTF8Box, true);

        // check box for append to file instead of overwriting

        this.appendBox = new JCheckBox(STR_APPEND, properties.getAppend());
        this.appendBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                properties.setAppend(appendBox.isSelected());
            }
        });
        this.appendBox.setMnemonic('a');
        add(this.appendBox, true);

        // For other writers the beautify box stays null, so apply() and setEnabled() check for
        // null before touching it.
        if (isFileWriter) {
            // checkbox for auto beautify
            this.autoBeautifyBox = new JCheckBox(STR_BEAUTIFY_XML_OUTPUT, properties.getAutoBeautify());
            this.autoBeautifyBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    properties.setAutoBeautify(autoBeautifyBox.isSelected());
                }
            });
            add(this.autoBeautifyBox, true);
        }

        // example label
        this.exampleLabel = new JLabel(" ");
        c.weightx = 0.0;
        add(this.exampleLabel, true);
    }

    /**
     * Returns null when the field has no content according to StringUtil.hasContent; otherwise a
     * new location built from the raw text, the properties and the current relative box state.
     */
    private RelativeLocation getRelativeLocationFromTargetDirField() {
        RelativeLocation ret = null;
        String path = targetDirField.getText();
        if (StringUtil.hasContent(path)) {
            return new RelativeLocation(path, properties, relativeBox.isSelected());
        }
        return ret;
    }

    private void setDirTextField(String dir) {
        // Null clears the field; non-null text is replaced by its resolved form only when
        // parentBranch is set, otherwise the field keeps its text.
        if (dir == null) {
            targetDirField.setText("");
        } else {
            if (parentBranch != null) {
                targetDirField.setText(
                        FileUtil.resolveFileName(relativeBox.isSelected(), parentBranch, new File(dir)));
            }
        }
    }

    private String getPathToTargetDir(String dir) {
        // Returns null for a null or blank directory or when properties is null; a relative entry
        // is resolved against parentBranch's base file only when the box is checked and
        // parentBranch exists.
        if ((dir != null) && (this.properties != null) && (dir.trim().length() > 0)) {
            if ((this.relativeBox.isSelected()) && (this.parentBranch != null)) {
                String path = FileUtil.getAbsolutePathFromRelative(FileUtil.getBaseFile(this.parentBranch), dir);
                return path;
            } else {
                return dir;
            }
        }
        return null;
    }

    /**
     * Add the components to the GridBagLayout, both adding the component and
     * initializing its constraints fields.
     *
     * @param comp one of the GUI components to add
     * @param last true if this is the last component in the row; causes a call to
     *             gridwidth=REMAINDER
     */
    final protected void add(Component comp, boolean last) {
        // REMAINDER ends the current row so the next component starts a new one; 1 keeps the
        // component in the current row.
        c.gridwidth = last ? GridBagConstraints.REMAINDER : 1;
        bag.setConstraints(comp, c);
        // Container.add(Component), a different overload, so this does not recurse into
        // add(Component, boolean).
        this.add(comp);
    }

    /**
     * Apply the changes to the config control.
     */
    public void apply() {
        // Writes every control into properties in one pass, whatever the listeners already stored;
        // the target directory becomes null when the field is blank.
        this.properties.setTargetPattern(this.targetField.getText());
        this.properties.setTargetDirectory(getRelativeLocationFromTargetDirField());
        this.properties.setOverrideInputDir(this.overrideBox.isSelected());
        this.properties.setBackup(this.backupBox.isSelected());
        this.properties.setEncodeUTF8(this.encodeUTF8Box.isSelected());
        this.properties.setCreateDirectories(this.createDirBox.isSelected());
        this.properties.setAppend(this.appendBox.isSelected());
        if (this.autoBeautifyBox != null) {
            this.properties.setAutoBeautify(this.autoBeautifyBox.isSelected());
        }
    }

    /**
     * Set enabled for all components.
     *
     * @param enabled the on/off switch
     */
    public void setEnabled(boolean enabled){
        // Sets each child directly; enabling turns the override and backup boxes on even when the
        // directory is blank or the pattern needs a unique name, until the next directory edit or
        // update() call.
        this.targetField.setEnabled(enabled);
        this.targetDirField.setEnabled(enabled);
        this.helpButton.setEnabled(enabled);
        this.browseButton.setEnabled(enabled);
        this.overrideBox.setEnabled(enabled);
        this.backupBox.setEnabled(enabled);
        this.encodeUTF8Box.setEnabled(enabled);
        this.targetNameLabel.setEnabled(enabled);
        this.targetDirLabel.setEnabled(enabled);
        this.exampleLabel.setEnabled(enabled);
        this.relativeBox.setEnabled(enabled);
        this.createDirBox.setEnabled(enabled);
        this.appendBox.setEnabled(enabled);
        if(this.autoBeautifyBox != null) {
            this.autoBeautifyBox.setEnabled(enabled);
        }
    }

    /**
     * Add a document listener to the target name field. Also keeps the
     * override box enabled only while a target directory is given.
     *
     * @param docListener the document listener
     */
    public void addDocListener(DocumentListener docListener) {
        // The caller's listener sees only the target name field, not the directory field.
        this.targetField.getDocument().addDocumentListener(docListener);
        // Separate listener that enables the override box while the directory field holds
        // non-blank text and disables it once the text is blank.
        this.targetDirField.getDocument().addDocumentListener(new DocumentListener() {
            void updateBox() {
                if (targetDirField.getText().trim().length() > 0) {
                    overrideBox.setEnabled(true);
                } else {
                    overrideBox.setEnabled(false);
                }
            }

            public void changedUpdate(DocumentEvent event) {
                updateBox();
            }

            public void insertUpdate(DocumentEvent event) {
                updateBox();
            }

            public void removeUpdate(DocumentEvent event) {
                updateBox();
            }
        });
    }

    /**
     * Refresh the backup option and the example file name for the current
     * target pattern.
     */
    public void update() {
        // disable backup option if pattens include unique
        if (PathExpander.requiresUnique(this.targetField.getText())) {
            // Backup is turned off when PathExpander.requiresUnique reports that the pattern needs
            // a unique name.
            this.backupBox.setEnabled(false);
        } else {
            this.backupBox.setEnabled(true);
        }

        try {
            String parentTestName = this.properties.getParentTestName();
            // Expands the typed pattern as if the original file were foo.xml inside the parent
            // test, and shows the result in the example message.
            PathExpander expander = new PathExpander(NL_FOO_XML, parentTestName);
            this.exampleLabel.setText(WebtoolConstants.get("example.foo.xml.compound",expander.doWild(this.targetField.getText())));
        } catch (FillwildException e) {
            // On an expansion error the exception message takes the example's place.
            this.exampleLabel.setText(e.getMessage());
        }
    }

    /**
     * See if valid length of setting.
     *
     * @return true if fields are valid length
     */
    public boolean isValidLength() {
        // A whitespace-only pattern counts as invalid: "  " trims to length 0 and gives false.
        if (targetField.getText().trim().length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get the target name pattern.
     *
     * @return the target name pattern
     */
    public String getTextContent() {
        return this.targetField.getText();
    }


    /**
     * Check if the persist-as-relative-path box is selected.
     */
    public boolean pathBoxIsChecked(){
        // Reads the checkbox itself, which may differ from the flag stored in properties before
        // apply().
        return relativeBox.isSelected();
    }
}
