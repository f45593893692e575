package webtool.diff.examxml;

import javax.swing.JFileChooser;

import com.ellelia.swing.BaseLocationChooser;
import com.ellelia.swing.FileInputControl;
import com.ellelia.util.ExtensionFileFilter;

import webtool.app.WebtoolConstants;
import webtool.diff.LiteralXMLDiffer;

/**
 * Control for browsing for the MasterDiff options file
 */


public class ExamXMLOptionsFileControl extends FileInputControl {

	private LiteralXMLDiffer differ;

	/**
	 * Creates the control for the given differ.
	 */
	public ExamXMLOptionsFileControl(LiteralXMLDiffer differ) {
		// The field starts from the differ's current options file location and the control is
		// bound to that differ.
		super(differ.getExamXMLOptLoc(), differ,
				WebtoolConstants.get("select.mdcxml.file.location"), WebtoolConstants.get("options.file"));

		this.differ = differ;
	}

	/**
	 * Sets the options file location to the user's entry.
	 */
	public void apply() {
		// Stores the location in the relative form built by the base control, not the raw text the
		// user typed.
		differ.setExamXMLOptLoc(createRelativeLocation());
	}

	/**
	 * Configures a file chooser object by setting a file filter and some
	 * other necessary properties.
	 */
	protected void configureChooser(BaseLocationChooser chooser) {
		String extension = "txt";
		//Add the file filter to the chooser
		chooser.setFileFilter(new ExtensionFileFilter(
				extension, WebtoolConstants.get("mdcxml.options.file")));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// The "txt" filter is only the default; the all-files filter stays selectable so a file
		// with another extension can still be chosen.
		chooser.setAcceptAllFileFilterUsed(true);
	}

	/**
	 * Path from tool config location to the files
	 */
	protected String getTCMPath() {
		return "files";
	}
}
