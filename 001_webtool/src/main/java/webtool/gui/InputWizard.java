/*
 * Asks the user, in a modal dialog, for a tool's input: either a local file or directory, or a
 * URL. When a tool is given, the dialog title names it. The constructor builds the text field and
 * Browse button, then calls display(). The static getInput methods read the usable field as soon
 * as the constructor returns, so it holds a result only if onOk accepted the text. Browse offers
 * the tool's file filters and records the chosen folder in the static lastDirectory and in the
 * preferences, and pressing Enter in the field runs the same check as OK.
 */
package webtool.gui;

import com.ellelia.app.App;
import com.ellelia.file.FileFiltersProvider;
import com.ellelia.gui.OkCancelDialog;
import com.ellelia.swing.StickyFileChooser;
import com.ellelia.tool.FileUsable;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.URLUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExtensionFileFilter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.mime.DefaultMIMETypeProvider;
import webtool.mime.MIMEType;

/**
 * A dialog that selects an input source for a tool
 * from a file or URL
 */
public class InputWizard extends OkCancelDialog { 
	private static final String STR_PLEASE_SPECIFY_URL = WebtoolConstants.get("please.specify.a.url");
	private static final String STR_INPUT_WIZARD = WebtoolConstants.get("input.wizard"); 
	private static final String STR_BROWSE = WebtoolConstants.get("browse");
	private static final String STR_CHOOSE_INPUT = WebtoolConstants.get("choose.input"); 
	private static final String STR_PLEASE_ENTER_VALID = WebtoolConstants.get("please.enter.a.valid"); 
	
	private static final String NL_EAST = "East";
	
	private static final String NL_HTTP = "http://";
	
	JButton browse;
	JTextField filename;
	
	/**
	 * Set by onOk to the accepted input; it stays null if the dialog closes any other way.
	 */
	ToolUsable usable = null;
	
	/**
	 * Shared by all instances, so the next Browse opens in the folder used last.
	 */
	public static String lastDirectory = null;
	
	public InputWizard(final Tool tool) {
		this(tool, STR_PLEASE_SPECIFY_URL); 
	}
	
	public InputWizard(final Tool tool, String msg) {
		super(App.getAppConsole(), 
			  tool == null ? 
			  STR_INPUT_WIZARD :
			  WebtoolConstants.get("input.wizard.compound", tool),
			  true);
		
		App.enableHelp(getRootPane(), "toolrun.htm");
		
		((JComponent) getContentPane()).setBorder(new EmptyBorder(4, 4, 4, 4));
		((BorderLayout) getContentPane().getLayout()).setVgap(10);

		getContentPane().add(new JLabel(msg), BorderLayout.NORTH);

		JPanel p = new JPanel(new BorderLayout(2, 0)); 
		filename = new JTextField(40);
		// Enter in the field acts like OK.
		filename.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOk();
			}
		});
		p.add(filename, BorderLayout.CENTER);
		browse = new JButton(STR_BROWSE);
		browse.setMnemonic('B');
		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {		
				StickyFileChooser fileChooser = new StickyFileChooser(lastDirectory);
				fileChooser.setDialogTitle(STR_CHOOSE_INPUT);
				fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				// A tool that supplies filters gets all of them. Otherwise, a tool with a default
				// MIME type gets one filter built from that type's extensions, which is also
				// preselected.
				if (tool instanceof FileFiltersProvider) {
					Iterator<FileFilter> iter = ((FileFiltersProvider) tool).getFileFilters();
					while (iter.hasNext()) {
						FileFilter foo = null;
						// An element of the wrong type is logged and skipped rather than ending
						// the loop.
						try {
							foo = iter.next();
						} catch (ClassCastException e) {
							AppLogger.logException(e);
						}
						if (foo != null) {
							fileChooser.addChoosableFileFilter(foo);
						}
					}
				} else if (tool instanceof DefaultMIMETypeProvider) {
					MIMEType type = ((DefaultMIMETypeProvider) tool).getDefaultMIMEType();
					if (type != null) {
						String[] ext = type.getExtensions();
						if (ext != null && ext.length > 0) {
							FileFilter foo = new ExtensionFileFilter(ext, type.toString());
							fileChooser.addChoosableFileFilter(foo);
							fileChooser.setFileFilter(foo);
						}
					}
				}
				
				if (fileChooser.showOpenDialog(InputWizard.this) == JFileChooser.APPROVE_OPTION) {
					File file = fileChooser.getSelectedFile();
					// Remembers the parent folder both for this session and in the preferences.
					InputWizard.lastDirectory = file.getParent();
					WebtoolApp.getWebtoolApp().getWebtoolPreferences().setLastInputWizardDirectory(lastDirectory);
					filename.setText(file.toString());
                }
                
			}
		});
		// The string name makes BorderLayout place the button on the east side, to the right of
		// the text field.
		p.add(NL_EAST, browse);
		getContentPane().add(p, BorderLayout.CENTER);
		// Passes focus on to the text field whenever the dialog gains it.
		addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				filename.grabFocus();
			}
			public void focusLost(FocusEvent e) { }
		});
		display();
	}
	
	protected void onOk() {
	    String text = filename.getText().trim();
		if (text.length() == 0) {
		    AppLogger.showMessage(STR_PLEASE_ENTER_VALID, JOptionPane.ERROR_MESSAGE);
			return;
		}
		// An existing path, whether file or directory, takes precedence over URL parsing.
		File file = new File(text);
		if (file.exists()) {
			usable = new FileUsable(file);
		} else {
			try {
				String url = text;
				if (url.indexOf("://") < 0) { 
					url = NL_HTTP + url;
				}
				URL theURL = new URL(url);
				usable = new URLUsable(theURL);
			} catch (MalformedURLException ex) {
			    // On a malformed URL the error is shown and the dialog stays open for another try.
			    AppLogger.showMessage(
			        WebtoolConstants.get("the.input.is.not.valid", text), 
			        JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		// The dialog closes only after usable has been set.
		dispose();
	}
	
	/**
	 * Returns null unless onOk accepted the input before the constructor returned.
	 */
	public static ToolUsable getInput(Tool tool) {
		InputWizard wizard = new InputWizard(tool);
		return wizard.usable;
	}
	
	public static ToolUsable getInput(Tool tool, String msg) {
		InputWizard wizard = new InputWizard(tool, msg);
		return wizard.usable;
	}
	
}
