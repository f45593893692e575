/*
 * Lets the user pick the path of a Firefox executable, either by typing into an editable combo box
 * or by using a file chooser, and shows the version detected for that path underneath. When asked,
 * two radio buttons choose between the preferences configuration and a custom one. The combo box,
 * browse button and version label are enabled only when the custom choice applies. Every selection
 * change refreshes the label and moves the chosen path to the front of a separate list that
 * getAllItems returns, most recent first.
 */
package webtool.tool.gui;

import com.ellelia.help.WebBrowser;
import com.ellelia.swing.BaseLocationChooser;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.util.BaseLocation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import webtool.app.WebtoolConstants;

/**
 * Panel that aids in the selection of an executable (such as a program used
 * to browse to online content).
 */
public class ExecutableFileChooserPanel extends JPanel {

    /**
     * Localized user-facing strings, looked up once when the class loads.
     */
    private static final String STR_BROWSE_TO_EXECUTABLE = WebtoolConstants.get("browse.to.executable");
	private static final String STR_INVALID = WebtoolConstants.get("invalid");
	private static final String STR_USE_CUSTOM_CONFIGURATION = WebtoolConstants.get("use.custom.config");
	private static final String STR_USE_PREFERENCES_CONFIGURATION = WebtoolConstants.get("use.preferences.config");
	
	/**
	 * The file filter combines these two to match names such as firefox.exe on Windows or a
	 * trailing firefox elsewhere.
	 */
	private static final String NL_EXE = ".exe";
	private static final String NL_EXECUTABLE_NAME = "firefox";
	private static final String NL_USER_DIR = "user.dir";

    private JComboBox options;
    private JButton browseButton;
    private JLabel label;
    private JRadioButton usePrefs;
    private JRadioButton useLocal;
    private String description;
    private String title;
    /**
     * A separate copy of the starting options, reordered by shiftToTop so the latest selection
     * comes first; the combo box keeps its own order.
     */
    private Vector modelState;

    public ExecutableFileChooserPanel(String defaultChoice, Vector defaultOptions,
        							  boolean showPrefsLocalOption, boolean useLocalExecutable) {
        // A null list is replaced, and an empty one is seeded with defaultChoice, so a given
        // default always appears among the options.
        if (defaultOptions == null){
            defaultOptions = new Vector();
        }
        if (defaultOptions.size() == 0 && defaultChoice != null) {
            defaultOptions.add(defaultChoice);
        }

        // The radio buttons exist only when requested; otherwise they stay null, and
        // getUseLocalExecutable then treats the panel as always in custom mode.
        if (showPrefsLocalOption) {
            usePrefs = new JRadioButton(STR_USE_PREFERENCES_CONFIGURATION);
            // Each radio button re-runs enableLocalOptions, which reads the new selection to
            // decide whether the path controls may be used.
            usePrefs.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e){
                    enableLocalOptions(true);
                }
            });
            useLocal = new JRadioButton(STR_USE_CUSTOM_CONFIGURATION);
            useLocal.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e){
                    enableLocalOptions(true);
                }
            });                        
            ButtonGroup group = new ButtonGroup();
            group.add(usePrefs);
            group.add(useLocal);            
            usePrefs.setSelected(!useLocalExecutable);
            useLocal.setSelected(useLocalExecutable);
        }
        
        label = new JLabel();
        // The clone is taken before the combo box is built, so reordering modelState never touches
        // the list the combo box was given.
        modelState = (Vector)defaultOptions.clone();
        options = new JComboBox(defaultOptions);
        options.setEditable(true);
        // The listener is registered before the default is selected, so that first selection also
        // moves the default to the front of modelState.
        options.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e){
                setLabelText();
                shiftToTop();
            }
        });

        options.setSelectedItem(defaultChoice);
        Component comp = options.getEditor().getEditorComponent();
        // The clipboard menu is attached only when the editor is a text component, which is what
        // an editable combo box normally uses.
        if (comp instanceof JTextComponent) {
            ClipboardUtil.addMenu((JTextComponent)comp);
        }
        browseButton = new JButton(STR_BROWSE_TO_EXECUTABLE);
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browseToExecutable();
            }
        });
        layoutComponents();
        setLabelText();
        enableLocalOptions(true);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSelectedItem() {
        return (String)options.getSelectedItem();
    }

    public Vector getAllItems(){
        return modelState;
    }

    private void layoutComponents() {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        // With radio buttons, their row takes row 0 and everything below moves down a row. The
        // combo box stretches horizontally, while the browse button beside it keeps its natural
        // width.
        if (usePrefs != null && useLocal != null){
        	JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        	panel.add(usePrefs);
        	panel.add(useLocal);
        	add(panel, c);
        	c.gridy++;
        }
        add(options, c);
        c.gridx++;
        c.weightx = 0;
        add(browseButton, c);
        c.gridx = 0;
        c.gridy++;
        JPanel temp = new JPanel(new BorderLayout());
        temp.add(label, BorderLayout.CENTER);
        add(temp, c);
    }

    private void browseToExecutable() {
    	String browseTitle = (title != null) ? title : STR_BROWSE_TO_EXECUTABLE;
        BaseLocationChooser chooser = new BaseLocationChooser(browseTitle, System.getProperty(NL_USER_DIR));
        chooser.addChoosableFileFilter(new FileFilter(){
            public boolean accept(File file){
                String path = file.getAbsolutePath();
                // Accepts any path containing firefox.exe or ending in firefox, plus directories
                // so the user can navigate. For example, /usr/bin/firefox passes, but
                // /usr/bin/firefox-esr does not.
                if (path.indexOf(NL_EXECUTABLE_NAME+NL_EXE) > -1
                        || path.endsWith(NL_EXECUTABLE_NAME)
                        || file.isDirectory()){
                    return true;
                }
                return false;
            }

            public String getDescription(){
                return (description != null) ? description : WebtoolConstants.get("all.executables.compound",new String[]{NL_EXECUTABLE_NAME});
            }
        });

        BaseLocation loc = chooser.getSelectedLocation();
        if (loc != null) {
            String executablePath = loc.toString();
            // Moves the old selection to the front before the new path is selected, and the item
            // listener then puts the new one ahead of it. With [a, b], b selected and c chosen,
            // the list becomes [b, a] and then [c, b, a].
            shiftToTop();
            options.setSelectedItem(executablePath);
        }
    }

    private void setLabelText(){
        String version = WebBrowser.getFirefoxVersion(getSelectedItem());
        // A path with no detectable version is shown as invalid rather than left blank.
        if (version == null){
            version = STR_INVALID;
        }
        label.setText(WebtoolConstants.get("selected.firefox.version.compound",new String[]{version}));
    }   

    /**
     * Enabling the panel re-enables the path controls only if custom mode is selected; disabling
     * always turns them off.
     */
    public void setEnabled(boolean enabled){
    	if (usePrefs != null){
    		usePrefs.setEnabled(enabled);
    	}
    	if (useLocal != null){
    		useLocal.setEnabled(enabled);
    	}
        enableLocalOptions(enabled);
    }
    
    private void enableLocalOptions(boolean enabled){
    	boolean useLocal = getUseLocalExecutable();
        options.setEnabled(enabled && useLocal);
        browseButton.setEnabled(enabled && useLocal);
        label.setEnabled(enabled && useLocal);
    }
    
    public void selectItem(String item){
        options.setSelectedItem(item);
    }

    /**
     * removeElement drops only the first matching entry, and the reinsert at index 0 leaves
     * exactly one copy of the item at the front.
     */
    private void shiftToTop(){
        String item = (String)options.getSelectedItem();
        modelState.removeElement(item);
        modelState.insertElementAt(item,0);
    }
    
    public boolean getUseLocalExecutable(){
    	if (useLocal != null){
    		return useLocal.isSelected();	
    	}
    	return true;
    }
}
