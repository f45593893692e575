/*
 * Builds a three-row form where the user gives a BPEL location and a public WSDL location, each
 * typed into an editable combo box or picked with a file chooser, plus a button that opens a modal
 * dialog for optional parameters. Both combo boxes start with an empty entry followed by the
 * history held in the parent panel's GenericBpelWizardInputs. Each selection, keystroke or
 * updateControls call is forwarded to the parent panel's alertListeners so the wizard can re-check
 * isReady. updateOptions copies the two texts back into that model, and isReady uses the parent's
 * create-test flags to decide whether the WSDL text is required.
 */
package webtool.test.wizard;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.DialogUtil;
import com.ellelia.swing.StickyFileChooser;
import com.ellelia.swing.SwingUtil;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import webtool.app.WebtoolConstants;
import webtool.mime.MIMEType;

public class GenericBpelInputsPanel extends JPanel {
	/**
	 * Prefix joined directly to the path from FileUtil.attemptCanonicalPath when a file is picked
	 * with either browse button, so the combo receives a file URL string rather than a plain path.
	 */
	public static final String NL_FILE_3SLASH = "file:///";

	private static final String STR_BPEL_URL = WebtoolConstants.get("bpel.uri");
	private static final String STR_PUBLIC_WSDL_URL = WebtoolConstants.get("public.wsdl.url");
	private static final String STR_CONFIGURE_EXTRA =
		WebtoolConstants.get("configure2");
	private static final String STR_OPTIONAL_PARAMS =
		WebtoolConstants.get("optional.parameters");
	private static final String STR_BROWSE = WebtoolConstants.get("browse3");

	/**
	 * Source of the shared wizard inputs model, of the create-test flags and of change
	 * notification; every method here goes through it.
	 */
	private CreateFromBpelPanel parentPanel;

	private JComboBox bpelURL = new JComboBox();
	private JComboBox publicWsdlURL = new JComboBox();
	private JButton extraButton = new JButton(STR_CONFIGURE_EXTRA);

	/**
	 * This constructor creates a new panel with the specified parent.
	 * This parent wizard panel will be used to query the
	 * state of the wizard panel.
	 *
	 * @param parentPanel the parent panel
	 */
	public GenericBpelInputsPanel(CreateFromBpelPanel parentPanel) {
		// Must be set before init, which reads the history lists through parentPanel.
		this.parentPanel = parentPanel;
		init();
	}

	/**
	 * Builds the controls of this panel.
	 */
	protected void init() {
		setBorder(new EmptyBorder(5, 5, 5, 5));

		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(bag);

		c.insets.left = 2;
		c.insets.right = 2;
		c.insets.top = 2;
		c.insets.bottom = 2;

		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;

		c.gridx = 0;
		c.gridy = 0;

		c.weightx = 0;
		JLabel l = new JLabel(STR_BPEL_URL);

		c.weightx = 0;
		bag.setConstraints(l, c);
		add(l);
		c.gridx++;
		c.weightx = 1;
		bpelURL.setEditable(true);
		bag.setConstraints(bpelURL, c);
		add(bpelURL);
		// The blank entry comes first so the combo can start empty; earlier values follow in the
		// order their iterator gives them.
		bpelURL.addItem("");
		GenericBpelWizardInputs genericBpelInputs =
			parentPanel.getBpelWizardInputs().getGenericBpelWizardInputs();
		Iterator bpelUrlIterator = genericBpelInputs.getBpelUrls().getValues();
		while (bpelUrlIterator.hasNext()) {
			bpelURL.addItem(bpelUrlIterator.next());
		}
		// An editable JComboBox fires actions only on a selection or Enter, so the key listener
		// below is also needed to re-check readiness while the user types.
		bpelURL.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				alertListeners();
			}
		});
		bpelURL.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				alertListeners();
			}
		});
		c.gridx++;
		c.weightx = 0;
		JButton browseBpel = new JButton(STR_BROWSE);
		browseBpel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new StickyFileChooser();
				chooser.setFileFilter(MIMEType.APPLICATION_BPEL.createChooserFileFilter());
				if (chooser.showOpenDialog(App.getAppConsole()) ==
					JFileChooser.APPROVE_OPTION) {
					File theFile = chooser.getSelectedFile();
					String bpelFile =
						GenericBpelInputsPanel.NL_FILE_3SLASH +
						FileUtil.attemptCanonicalPath(theFile);
					SwingUtil.setComboBoxValue(bpelFile, bpelURL);
				}
			}
		});

		bag.setConstraints(browseBpel, c);
		add(browseBpel);

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		l = new JLabel(STR_PUBLIC_WSDL_URL);

		c.weightx = 0;
		bag.setConstraints(l, c);
		add(l);
		c.gridx++;
		c.weightx = 1;
		publicWsdlURL.setEditable(true);
		bag.setConstraints(publicWsdlURL, c);
		add(publicWsdlURL);
		publicWsdlURL.addItem("");
		Iterator wsdlUrlIterator = genericBpelInputs.getWsdlUrls().getValues();
		while (wsdlUrlIterator.hasNext()) {
			publicWsdlURL.addItem(wsdlUrlIterator.next());
		}
		publicWsdlURL.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				alertListeners();
			}
		});
		publicWsdlURL.getEditor().getEditorComponent().addKeyListener(new
			KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				alertListeners();
			}
		});
		c.gridx++;
		c.weightx = 0;
		JButton browseWsdl = new JButton(STR_BROWSE);
		browseWsdl.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new StickyFileChooser();
				chooser.setFileFilter(MIMEType.APPLICATION_WSDL.createChooserFileFilter());
				if (chooser.showOpenDialog(App.getAppConsole()) ==
					JFileChooser.APPROVE_OPTION) {
					File theFile = chooser.getSelectedFile();
					String wsdlFile =
						GenericBpelInputsPanel.NL_FILE_3SLASH +
						FileUtil.attemptCanonicalPath(theFile);
					SwingUtil.setComboBoxValue(wsdlFile, publicWsdlURL);
				}
			}
		});

		bag.setConstraints(browseWsdl, c);
		add(browseWsdl);

		// Opens a modal dialog sized to 80% of the enclosing dialog, overriding the size from
		// pack; for a 600x500 parent it becomes 480x400. The enclosing dialog is found at click
		// time and its size is read, so the panel is expected to be inside a Dialog then.
		extraButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Dialog pd = getParentDialog();
				JDialog d = new JDialog(pd, STR_OPTIONAL_PARAMS, true);
				d.setLocationRelativeTo(pd);
				d.getContentPane().add(new
					GenericBpelExtraPanel(parentPanel.getBpelWizardInputs().
					getGenericBpelWizardInputs(), d));
				d.pack();
				Dimension dim = pd.getSize();
				d.setSize((int)(dim.width * 0.8), (int)(dim.height * 0.8));
				DialogUtil.centerDialog(pd, d);
				// Blocks until the modal dialog is closed; the extra panel edits the shared
				// GenericBpelWizardInputs directly.
				d.show();
			}
		});

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		// Empty label fills column 0 so the caption and button line up with the combo and browse
		// columns above.
		l = new JLabel(); // spacer

		c.weightx = 0;
		bag.setConstraints(l, c);
		add(l);
		c.gridx++;
		c.weightx = 1;
		l = new JLabel(STR_OPTIONAL_PARAMS);
		l.setHorizontalAlignment(SwingConstants.RIGHT);
		c.weightx = 0;
		bag.setConstraints(l, c);
		add(l);
		c.gridx++;
		c.weightx = 0;
		bag.setConstraints(extraButton, c);
		add(extraButton);
	}

	/**
	 * Returns the dialog this panel is contained within;
	 * <code>null</code> if it is not in a dialog.
	 *
	 * @return the dialog this panel is contained in
	 */
	private Dialog getParentDialog() {
		Component parent;
		// Walks up the container chain until a Dialog is found or the top is passed; the loop has
		// no body.
		for (parent = getParent();
			 parent != null && !(parent instanceof Dialog);
			 parent = parent.getParent())
			;
		// Ends with null when no ancestor is a Dialog.
		Dialog d = (parent instanceof Dialog) ?
			(Dialog) parent : (Dialog) null;
		return d;
	}

	/**
	 * Update the enabled/disabledness of the UI controls on this panel.
	 */
	public void updateControls() {
		// The WSDL combo is usable only when at least one test type that needs a WSDL is chosen.
		if (isWsdlInputRequired()) {
			publicWsdlURL.setEnabled(true);
		} else {
			publicWsdlURL.setEnabled(false);
		}

		// Enabling changes can change readiness, so the parent is told to re-query.
		alertListeners();
	}

	/**
	 * Tell our parent something has changed.
	 */
	private void alertListeners() {
		parentPanel.alertListeners();
	}

	/**
	 * Does this panel need the option for the public WSDL URL?
	 *
	 * @return true if the user needs to specify the public WSDL URL,
	 * false otherwise
	 */
	protected boolean isWsdlInputRequired() {
		// Any one of process, partner or WSDL tests makes the public WSDL mandatory.
		if (parentPanel.getCreateProcessTests() ||
			parentPanel.getCreatePartnerTests() ||
			parentPanel.getCreateWsdlTests()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Update the backing options of this panel.
	 */
	public void updateOptions() {
		GenericBpelWizardInputs genericBpelInputs =
			parentPanel.getBpelWizardInputs().getGenericBpelWizardInputs();

		String bpelValue = bpelURL.getSelectedItem().toString();
		// The same text becomes both the current value and a history entry.
		genericBpelInputs.getBpelUrls().setCurrentValue(bpelValue);
		genericBpelInputs.getBpelUrls().addValue(bpelValue);

		String wsdlValue = publicWsdlURL.getSelectedItem().toString();
		genericBpelInputs.getWsdlUrls().setCurrentValue(wsdlValue);
		genericBpelInputs.getWsdlUrls().addValue(wsdlValue);
	}

	/**
	 * Is this panel ready to move next?
	 *
	 * @return true if this panel's requirements are met
	 */
	public boolean isReady() {
		// Editor items are read instead of the selected items so that typed but uncommitted text
		// counts.
		Object bpelEditor = bpelURL.getEditor().getItem();
		Object wsdlEditor = publicWsdlURL.getEditor().getItem();
		boolean ready = false;

		// Both fields must hold non-blank text; with process tests on, a BPEL value and a WSDL
		// value of only spaces trims to length 0 and gives false.
		if (isWsdlInputRequired()) {
			ready = ((bpelEditor != null) &&
					 (bpelEditor.toString().trim().length() > 0) &&
					 (wsdlEditor != null) &&
					 (wsdlEditor.toString().trim().length() > 0));
		} else {
			// With no WSDL-based tests chosen, a non-blank BPEL value is enough, but only if BPEL
			// tests are requested; with every flag off the panel is never ready.
			ready = ((bpelEditor != null) &&
					 (bpelEditor.toString().trim().length() > 0)) &&
				parentPanel.getCreateBpelTests();
		}

		return ready;
	}
}
