package webtool.tool;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.PreferencesPanel;
import com.ellelia.net.URLUtil;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.swing.StickyFileChooser;
import com.ellelia.tool.BatchUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.util.VariableResolverUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.WebtoolInputChooser;
import webtool.path.BrowserItem;
import webtool.project.WebProject;
import webtool.site.EnvironmentURIReference;
import webtool.site.FileReference;
import webtool.site.URLReference;
import webtool.site.WebItem;
import webtool.site.WebItemHandle;

/**
 * This class contains GUI controls for selecting an input to a WebTool.
 */
public class WebtoolInputControl extends PreferencesPanel {

	private static final String STR_BROWSE = WebtoolConstants.get("browse");
	private static final String STR_PERSIST_AS_RELATIVE = WebtoolConstants.get("persist.as.relative.path");
	private static final String STR_ILLEGAL_WEB_ITEM_SELECTION = WebtoolConstants.get("illegal.webitem.selection");
	private static final String NL_UNEXPECTED_INPUT_TYPE = "Unexpected input type: ";

	public static final int USE_FILE = 0;
	public static final int USE_WEBITEM = 1;
	public static final int USE_BROWSERITEM = 2;
	public static final int USE_URL = 3;
	public static final int USE_WEBPROJECT = 4;
	public static final int USE_EMPTY = 5;
	public static final int USE_ENV = 6;
	
	public static final int DEFAULT_LAYOUT = 0;
	public static final int CUSTOM_LAYOUT_ONE = 1;

	private WebtoolInputAdaptor inputAdaptor;

	private JCheckBox persistAsRelativePathBox;
	private JTextField inputField;
	private JButton browseButton;
	private JCheckBox recursiveBox;

	// The object the user has selected.
	private Object selectedInput;

	// Registered input selection listeners
	private Vector inputSelectionListeners = new Vector();
	
	// True if the selected input has nested items that can be processed recursively.
	private transient boolean recursiveEnable;

	/**
	 * Creates a panel with controls to select and enter input.
	 * The initial selection is produced by the <code>inputAdaptor</code>.
	 * If the initial selection is <code>null</code>, then no initial
	 * selection is made.
	 * 
	 * This method creates a panel with additional controls.
	 * 
	 * @param inputAdaptor The adaptor used to determine what should
	 * be selected in the controls.
	 */
	public WebtoolInputControl(WebtoolInputAdaptor inputAdaptor) {
		this(inputAdaptor, true);
	}

	/**
	 * As above, with an option to leave off the persist-as-relative-path
	 * and recursive item checkboxes, if the calling class prefers to
	 * put them in another location instead.
	 * 
	 * @param inputAdaptor Adaptor for determining the initial selection
	 * in the panel
	 * @param addAdditionalControls If true, the persist-as-relative-path
	 * check box (and, in MelriRix, the recursively process check box) is added.
	 */
	public WebtoolInputControl(WebtoolInputAdaptor inputAdaptor, boolean addAdditionalControls) {
		this(inputAdaptor, addAdditionalControls, true);
	}
	
	/**
	 * As above, with an option to leave off the empty border around the panel.
	 */
	public WebtoolInputControl(WebtoolInputAdaptor inputAdaptor, boolean addAdditionalControls, boolean addEmptyBorder) {
		this(inputAdaptor, addAdditionalControls, addEmptyBorder, DEFAULT_LAYOUT);
	}
	
	/**
	 * @param layoutOption DEFAULT_LAYOUT or CUSTOM_LAYOUT_ONE. CUSTOM_LAYOUT_ONE
	 * omits the recursive box and puts the additional controls in a second row.
	 */
	public WebtoolInputControl(WebtoolInputAdaptor inputAdaptor, boolean addAdditionalControls, boolean addEmptyBorder, int layoutOption) {
		super(new GridBagLayout());

		this.inputAdaptor = inputAdaptor;

		// Initially select whatever is in the item supplied.
		// Use this to construct an input chooser if necessary.
		selectedInput = inputAdaptor.getSelectedInput();

		if (addEmptyBorder) {
			setBorder(new EmptyBorder(4, 4, 4, 4));
		}

		inputField = new JTextField(40);
		inputField.setText(inputAdaptor.toString());
		inputField.setEnabled(inputAdaptor.canEditName());

		ClipboardUtil.addMenu(inputField);

		browseButton = new JButton(STR_BROWSE);
		addActionListenerToBrowseButton();

		// Initialize the recursive box so that the
		// user can at least see if "no, this isn't a branch."
		// Disable until an input is chosen.
		recursiveEnable = false;
		if( inputAdaptor != null && inputAdaptor.getBatchUsable() != null ) {
			recursiveEnable = inputAdaptor.getBatchUsable().hasNestedItems();
		}
		
		boolean recursive = false;
		if( inputAdaptor != null ) {
			recursive = inputAdaptor.getRecursivelyProcess();
		}
		
		recursiveBox = new JCheckBox(
			WebtoolConstants.get("recursively.process.input"),
			recursive);
		addItemListenerToRecursiveBox();
		recursiveBox.setEnabled(recursiveEnable);

		persistAsRelativePathBox = new JCheckBox(STR_PERSIST_AS_RELATIVE, inputAdaptor.persistAsRelativePath());
		addItemListenerToPersistAsRelativeBox();
		// Must follow the creation of inputField, because the mode it checks is read from the
		// field text.
		refreshPersistAsRelativePathBox();
		
		boolean addRecursiveBox = WebtoolApp.isMelriRix(); // show recursive box only for MelriRix
		boolean addInSingleRow = !WebtoolApp.isMelriRix(); // show persist relative path box in the same row as Browser button
		
		// This layout overrides both platform choices: no recursive box, and the extra controls go
		// on a second row.
		if (layoutOption == CUSTOM_LAYOUT_ONE){
			addRecursiveBox = false;
			addInSingleRow = false;
		}

		GridBagLayout bag = (GridBagLayout)getLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;

		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		bag.setConstraints(inputField, c);
		add(inputField);
		
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		// With default gridx, components fill row 0 left to right in the order they are added.
		if (!addInSingleRow){
			bag.setConstraints(browseButton, c);
			add(browseButton);
		} else {
			// if showing persist relative path box in the same row as Browser button, show it before the browser button
			if (addAdditionalControls) {
				bag.setConstraints(persistAsRelativePathBox, c);
				add(persistAsRelativePathBox);
			}
			
			bag.setConstraints(browseButton, c);
			add(browseButton);
		}

		if (!addInSingleRow){
			if (addAdditionalControls) {
				JPanel boxPanel = new JPanel(new GridBagLayout());
				GridBagLayout boxBag = (GridBagLayout)boxPanel.getLayout();
				GridBagConstraints boxc = new GridBagConstraints();

				boxc.gridy = 0;
				if (addRecursiveBox){
					boxBag.setConstraints(recursiveBox, boxc);
					boxPanel.add(recursiveBox);
				}
				boxBag.setConstraints(persistAsRelativePathBox, boxc);
				boxPanel.add(persistAsRelativePathBox);
                
				c.gridy = 1;
				bag.setConstraints(boxPanel, c);
				add(boxPanel);
			}
		}
	}

	private void addItemListenerToRecursiveBox() {
		if (recursiveBox == null) {
			AppLogger.firewall("Recursive box not yet created!");
			return;
		}

		recursiveBox.addItemListener(
			new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					setRecursiveBox();
				}
			});
	}

	private void addItemListenerToPersistAsRelativeBox() {
		if (persistAsRelativePathBox == null) {
			AppLogger.firewall("Persist box not yet created!");
			return;
		}

		persistAsRelativePathBox.addItemListener(
			new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getSource() == persistAsRelativePathBox) {
						if (e.getStateChange() == ItemEvent.SELECTED) {
							// Toggling the box rewrites the field from the adaptor, so text typed
							// but not yet applied is replaced.
							inputField.setText(inputAdaptor.toString(true));
						} else {
							inputField.setText(inputAdaptor.toString(false));
						}
					}
				}
			});
	}

	private void addActionListenerToBrowseButton() {
		if (browseButton == null) {
			AppLogger.firewall("Browse button not created yet");
			return;
		}

		browseButton.addActionListener(
			new ActionListener() {

				private void setInputField(FileReference fileReference) {
					fileReference.setParentBranch(inputAdaptor);

					// The relative path is shown only when one exists and the persist box is
					// checked; otherwise the absolute path is used.
					if (fileReference.getRelativePath() != null && persistAsRelativePathBox.isSelected()) {
						inputField.setText(fileReference.getRelativePath());
					} else if (!fileReference.isEmptyFile()) {
						// Only overwrite the input field when a non-empty file was picked,
						// so that the path the user entered is not lost.
						inputField.setText(fileReference.getAbsolutePath());
					}
				}

				public void actionPerformed(ActionEvent e) {
					// Outside MelriRix, file and empty modes use a plain file chooser.
					if (WebtoolApp.isMelriRix() || getMode() != USE_FILE && getMode() != USE_EMPTY) {
						WebtoolInputChooser chooser = createInputChooser();
						if (chooser.showOpenDialog()) {
							selectedInput = chooser.getSelectedObject();
							if (selectedInput instanceof FileReference) {
								setInputField((FileReference) selectedInput);
							} else {
								inputField.setText(chooser.getInputName());
							}
							inputChoiceUpdate();
						}
					} else {//file or empty mode outside MelriRix
						File inputFile = inputAdaptor.getFile(null);
						StickyFileChooser fileChooser;
						if (inputFile != null) {
							// Opens the chooser in the directory of the adaptor's current file,
							// when there is one.
							fileChooser = new StickyFileChooser(inputFile.getParent());
						} else {
							fileChooser = new StickyFileChooser();
						}
						fileChooser.setDialogTitle(WebtoolConstants.get("select.file"));
						int ret = fileChooser.showOpenDialog(WebtoolApp.getWebtoolApp().getWebtoolConsole());
						if (ret == JFileChooser.APPROVE_OPTION) {
							selectedInput = new FileReference(fileChooser.getSelectedFile());
							setInputField((FileReference) selectedInput);
							inputChoiceUpdate();
						}
					}
				}
				
				/**
				 * Update UI components as necessary
				 */
				private void inputChoiceUpdate(){
					// Only file and URL modes allow the name to be typed.
					inputField.setEnabled(canEditName());
					
					Enumeration listeners = inputSelectionListeners.elements();
					while (listeners.hasMoreElements()) {
						InputSelectionListener listener =
							(InputSelectionListener) listeners.nextElement();
						listener.inputSelected(selectedInput);
					}
					
					// The listeners above received the chooser's object first. This call runs
					// apply(), which may then replace selectedInput, for example with a fresh
					// FileReference in file mode.
					refreshRecursiveBox();
					refreshPersistAsRelativePathBox();
				}
			});
	}

	/**
	* Refreshes the input field from the adaptor, for cases where
	* the change could have happened outside of the control.
	* URL references are left as they are.
	*/
	public void update() {
		// A URL reference keeps whatever the user typed instead of being overwritten from the
		// adaptor.
		if (!(inputAdaptor.getWebItemReference() instanceof URLReference)){
			inputField.setText(inputAdaptor.toString());
		}
	}

	public void apply() {
		// Tells the adaptor whatever the persistAsRelativePathBox is set to
		inputAdaptor.setPersistAsRelativePath(persistAsRelativePathBox.isSelected());
		
		FileReference fRef = null;
		switch (getMode()) {
			case USE_FILE :
				// Each apply in file mode builds a new FileReference from the field text, and it
				// becomes the selection.
				fRef = new FileReference(getFile());
				fRef.setPersistAsRelativePath(inputAdaptor.persistAsRelativePath());
				inputAdaptor.setWebItemReference(fRef);
				selectedInput = fRef;
				break;
			case USE_ENV :
				inputAdaptor.setWebItemReference(new EnvironmentURIReference(inputField.getText()));
				selectedInput = inputAdaptor.getWebItemReference();
				break;
			case USE_WEBITEM :
				if (selectedInput instanceof WebItem) {
					// A raw WebItem is wrapped in a handle. Any other selection is logged and the
					// adaptor's reference is left unchanged.
					inputAdaptor.setWebItemReference(WebItemHandle.create((WebItem) selectedInput));
				} else if (selectedInput instanceof WebItemHandle) {
					inputAdaptor.setWebItemReference((WebItemHandle) selectedInput);
				} else {
					AppLogger.firewall(STR_ILLEGAL_WEB_ITEM_SELECTION);
				}
				break;
			case USE_BROWSERITEM :
				// getMode() has already confirmed this is a BrowserItem, so the cast holds.
				BrowserItem bItem = (BrowserItem) selectedInput;
				inputAdaptor.setBrowserItem(bItem);
				break;
			case USE_WEBPROJECT :
				inputAdaptor.setWebProject((WebProject) selectedInput);
				break;
			case USE_URL :
				try {
					// If the text is malformed, the old reference is kept, and the line below sets
					// the selection back to it.
					inputAdaptor.setWebItemReference(new URLReference(new URL(inputField.getText())));
				} catch (MalformedURLException e1) {
					AppLogger.logException(e1);
				}
				selectedInput = inputAdaptor.getWebItemReference();
				break;
			default :
				break;
		}
	}
	
	/**
	 * Returns true if the current selection is a file or a URL,
	 * i.e. when the input field may be edited.
	 */
	private boolean canEditName(){
		boolean ret = false;
		if (getMode() == USE_FILE || getMode() == USE_URL) {
			ret = true;
		}		
		return ret;
	}

	public JTextField getInputField() {
		return inputField;
	}

	/**
	 * Returns constants defined in this class that identifies
	 * the current selection's class.
	 */
	private int getMode() {
		// Stays -1 only when the selection is a non-null object of an unexpected type; every
		// switch on the mode then falls through to its default.
		int ret = -1;
		
		String input = inputField.getText().trim();
		
		// The selection's type is checked before the text, so a project, browser item or web item
		// wins whatever the field holds.
		if (selectedInput instanceof WebProject) {
			ret = USE_WEBPROJECT;
		} else if (selectedInput instanceof BrowserItem) {
			ret = USE_BROWSERITEM;
		} else if (selectedInput instanceof WebItem || selectedInput instanceof WebItemHandle) {
			ret = USE_WEBITEM;
		} else if( VariableResolverUtil.containsVariable( input ) ){
			ret = USE_ENV;
		} else if (URLUtil.isURL(input)){
			ret = USE_URL;
		} else if (StringUtil.hasContent(input) && getFile().exists() || selectedInput instanceof FileReference) {
			ret = USE_FILE;
		} else if (selectedInput instanceof URLReference) {
			ret = USE_URL;
		} else if(selectedInput instanceof EnvironmentURIReference){
			ret = USE_ENV;
		} else if (selectedInput != null) {
			AppLogger.firewall(NL_UNEXPECTED_INPUT_TYPE + selectedInput.getClass());
		} else {
			// Nothing selected and the text is not an existing file (it may contain
			// wild cards etc.), so do not treat it as USE_FILE.
			ret = USE_EMPTY;
		}
		
		return ret;
	}

	private File getFile(){
		File parent = FileUtil.getBaseFile(inputAdaptor);
		File file = new File(inputField.getText());
		if (parent != null && !file.isAbsolute()){
			// Relative text is resolved against the directory of the adaptor's base file. For
			// example, base /a/b/site.wkj and text "pages/x.html" give /a/b/pages/x.html.
			return new File(parent.getParentFile(), inputField.getText());
		} else {
			return file;
		}
	}
	
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		inputField.setEnabled(enable);
		browseButton.setEnabled(enable);
		// Enabling the panel cannot enable the recursive box unless the selection has nested
		// items.
		recursiveBox.setEnabled(enable && recursiveEnable);
		// The persist box only makes sense for files, so it stays disabled in every other mode,
		// even when the panel is enabled.
		persistAsRelativePathBox.setEnabled(enable && (getMode() == USE_FILE));
	}
	
	public void setVisibleBrowseButton(boolean enable) {
		browseButton.setVisible( enable );
	}

	public WebtoolInputAdaptor createWebtoolInputAdaptor() {
		WebtoolInputAdaptor ret = null;
		switch (getMode()) {
			case USE_FILE :
				ret = new WebtoolInputAdaptor(getFile());
				break;
			case USE_WEBITEM :
				if (selectedInput instanceof WebItem) {
					ret = new WebtoolInputAdaptor((WebItem) selectedInput);
				} else if (selectedInput instanceof WebItemHandle) {
					ret = new WebtoolInputAdaptor((WebItemHandle) selectedInput);
				} else if (selectedInput != null) {
					AppLogger.firewall(NL_UNEXPECTED_INPUT_TYPE + selectedInput.getClass());
				}
				break;
			case USE_BROWSERITEM :
				ret = new WebtoolInputAdaptor((BrowserItem) selectedInput);
				break;
			case USE_URL :
				try {
					ret = new WebtoolInputAdaptor(new URL(inputField.getText()));
				} catch (MalformedURLException e) {
					AppLogger.logException(e);
				}
				break;
			case USE_WEBPROJECT :
				ret = new WebtoolInputAdaptor((WebProject) selectedInput);
				break;
				
				// Note! USE_EMPTY and USE_ENV default to an empty adaptor.
		}

		// USE_EMPTY, USE_ENV, a mode of -1, a malformed URL, or a web item of the wrong type all
		// end up as an empty adaptor.
		if( ret == null ) {
			ret = new WebtoolInputAdaptor();
		}

		// Every returned adaptor, empty or not, takes the current parent branch and the checkbox's
		// persist setting.
		ret.setParentBranch(inputAdaptor.getParentBranch());
		ret.setPersistAsRelativePath(persistAsRelativePathBox.isSelected());

		return ret;
	}

	/**
	* This is called when the recursive checkbox is checked or
	* unchecked, and passes its state on to the adaptor.
	*/
	public void setRecursiveBox() {
		inputAdaptor.setRecursivelyProcess(recursiveBox.isSelected());
	}

	/**
	 * Use this to hook the recursive box up to a WebtoolInputControl that the user is modifying.
	 */
	public void refreshRecursiveBox() {
		// Resolve selection to adaptor
		apply();
		recursiveEnable = false;
		if( inputAdaptor != null && inputAdaptor.getBatchUsable() != null ) {
			BatchUsable selectedInput = inputAdaptor.getBatchUsable();
			recursiveEnable = selectedInput.hasNestedItems();
			// Need to change select status as well:
			// initialize the checkbox to the branch status of the resource.
			if( getMode() == USE_BROWSERITEM && !recursiveBox.isSelected() ) {
				recursiveBox.setSelected(recursiveEnable);
			}
		}
		recursiveBox.setText(WebtoolConstants.get("recursively.process.input"));
		recursiveBox.setEnabled(recursiveEnable);
	}

	public void refreshPersistAsRelativePathBox() {
		persistAsRelativePathBox.setEnabled(getMode() == USE_FILE);
	}

	public void addInputSelectionListener(final InputSelectionListener listener) {
		inputField.addFocusListener(
			new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					if (!inputSelectionListeners.contains(listener)) {
						inputField.removeFocusListener(this);
						return;
					}
					// Losing focus on the field reports a null selection to this listener.
					listener.inputSelected(null);
				}
			});
		inputSelectionListeners.add(listener);
	}

	public void removeInputSelectionListener(InputSelectionListener listener) {
		inputSelectionListeners.remove(listener);
	}

	protected WebtoolInputChooser createInputChooser() {
		WebtoolInputChooser chooser;
		if( inputAdaptor.noPaths() ) {
			chooser = new WebtoolInputChooser(
				WebtoolApp.getWebtoolApp().getWebtoolConsole(),
				App.getApp().getName(),
				selectedInput,
				true,
				true,
				false);
		} else {
			chooser = new WebtoolInputChooser(
				WebtoolApp.getWebtoolApp().getWebtoolConsole(),
				App.getApp().getName(),
				selectedInput);
		}
		return chooser;
	}

}
