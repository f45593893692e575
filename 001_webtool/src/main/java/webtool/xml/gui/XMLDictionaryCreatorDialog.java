package webtool.xml.gui;

import com.ellelia.gui.Console;
import com.ellelia.gui.OkCancelDialog;
import com.ellelia.tool.FileUsable;
import com.ellelia.tool.ToolUsable;

import java.io.File;
import java.util.Enumeration;

import webtool.xml.XMLDictionaryCreator;

/**
 * Class for xml dictionary creator dialog.
 */
public class XMLDictionaryCreatorDialog extends OkCancelDialog {

	protected XMLDictionaryCreatorPanel xPanel;
	private boolean cancelled;
	/**
	 * When true, the input file field is laid out and onOk requires checkInput to pass. When
	 * false, OK always applies.
	 */
	private boolean showInput;
	
	/**
	 * Construct an XMLDictionaryCreatorDialog.
	 */
	public XMLDictionaryCreatorDialog(Console owner, XMLDictionaryCreator creator, String title, boolean showInput) {
		super(owner, title, true);
		this.showInput = showInput;
		xPanel = new XMLDictionaryCreatorPanel(creator, showInput);
		addContent(xPanel);
	}
	
	public void apply() {
		xPanel.apply();
	}

	public ToolUsable getSelectedUsable() {
		// The path is trimmed but its existence is not checked here.
		return new FileUsable(new File(xPanel.inputControl.getText().trim()));
	}
 
	public Enumeration getSelectedMIMETypes() {
		return  xPanel.getSelectedMIMETypes();
	}

	/**
	 * Show the dialog to choose an input file.
	 *
	 * @return true if the dialog was not canceled and the chosen file exists, otherwise false.
	 */
	public boolean showOpenDialog() {
		// cancelled is never reset. Once Cancel has been pressed, later calls on the same dialog
		// return false.
		boolean ret = false;
		display();
		if (!cancelled) {
			// make sure it's a file that exists
			File file = new File(xPanel.inputControl.getText().trim());
			ret = file.exists();
		}
		return ret;
	}

	/**
	 * Action Listener for OK button.
	 * If the dictionary file has selected, apply the changes.
	 */
	protected void onOk() {
		// If checkInput fails, it has already shown a warning, and neither apply nor super.onOk
		// runs.
		if (showInput) {
			if (xPanel.checkInput()) {
				apply();
				super.onOk();
			}
		} else {
			apply();
			super.onOk();
		}
	}
	
	/**
	 * Action listener for Cancel button.
	 */
	protected void onCancel() {
		cancelled = true;
		super.onCancel();
	}
}
