package webtool.diff.examxml;

import javax.swing.JFileChooser;

import com.ellelia.swing.BaseLocationChooser;
import com.ellelia.swing.FileInputControl;
import com.ellelia.util.ExtensionFileFilter;

import webtool.app.WebtoolConstants;
import webtool.diff.LiteralXMLDiffer;

/**
 * Control for browsing for the MasterDiff executable 
 */


public class MDCXMLFileControl extends FileInputControl {

	/**
	 * A literal file name used as the filter description. It is kept out of localization.
	 */
	private static final String MDCXML_EXE = "mdcxml.exe"; //$NON-NLS-1$
	private LiteralXMLDiffer differ;

	/**
	 * Creates the control for the given differ.
	 */
	public MDCXMLFileControl(LiteralXMLDiffer differ) {
		// The field starts from the differ's current executable location.
		super(differ.getExamXMLExecLoc(), differ,
				WebtoolConstants.get("select.location.mdcxml"), WebtoolConstants.get("mdcxml.exec")); //$NON-NLS-1$ //$NON-NLS-2$

		this.differ = differ;
	}

	/**
	 * Sets the executable location to the user's entry.
	 */
	public void apply() {
		// Stores the location in the relative form built by the base control.
		differ.setExamXMLExecLoc(createRelativeLocation());
	}

	/**
	 * Configures a file chooser object by setting a file filter and some
	 * other necessary properties.
	 */
	protected void configureChooser(BaseLocationChooser chooser) {
		String extension = "exe"; //$NON-NLS-1$
		//Add the file filter to the chooser
		chooser.setFileFilter(new ExtensionFileFilter(
				extension, (MDCXML_EXE)));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// The all-files filter stays selectable, so a file not ending in "exe" can still be
		// picked.
		chooser.setAcceptAllFileFilterUsed(true);
	}

	/**
	 * Path from tool config location to the files
	 */
	protected String getTCMPath() {
		return "files";
	}
}
