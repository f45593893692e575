package webtool.monkey.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;
import webtool.form.Form;
import webtool.form.gui.FormDialog;
import webtool.form.gui.FormUser;
import webtool.gui.WebtoolConsole;
import webtool.monkey.MonkeyForm;
import webtool.monkey.MonkeyProfile;
import webtool.monkey.MonkeySession;
import webtool.monkey.MonkeyTest;
import webtool.site.WebItem;

/**
 * Dialog used to specify values of parameters of a web form
 * for a Monkey test. Adds a Random input button, which requests
 * random input anyway, and lets a test be created from the
 * entered data and added to the Monkey form.
 */
public class MonkeyFormDialog extends FormDialog {
	private static final String STR_RANDOM_INPUT  = WebtoolConstants.get("random.input");  //$NON-NLS-1$
	
	/**
	 * Set only by the Random input button. getAllowRandomInput also honours the form's own flag.
	 */
	private boolean allowRandomInput = false;
	
	private MonkeyProfile profile;
	private MonkeyForm monkeyForm;
	
	public MonkeyFormDialog(WebtoolConsole console, FormUser fu, MonkeySession session, MonkeyForm mf, WebItem wi, Form f) {
		// addTest handles mode 4 itself, so a test is built and added to the Monkey form.
		super(console, fu, null, wi, f, null, null, 4);
		profile = session.getProfile();
		// The panel is filled from the Monkey form's signature.
		panel.setForm(mf.getSignature());
		monkeyForm = mf;
	}
	
	/* (non-Javadoc)
	 * @see webtool.form.gui.FormDialog#addExtraButtons(javax.swing.JPanel)
	 */
	protected void addExtraButtons(JPanel p) {
		JButton randomInputButton = new JButton(STR_RANDOM_INPUT);
		randomInputButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setAllowRandomInput();
			}
		});
		randomInputButton.setMnemonic('r');
		
		p.add(randomInputButton);
	}
	
	/**
	 * The flag is set before close so it can be read once the dialog is gone.
	 */
	protected void setAllowRandomInput() {
		allowRandomInput  = true;
		close();
	}
	
	/**
	 * @return Indication that random input should be used, either
	 * because it was explicitly requested or it was specifed for
	 * the form.
	 */
	public boolean getAllowRandomInput() {
		if (allowRandomInput || monkeyForm.getAllowRandomInput()) return true;
		return false;
	}
    
	/**
	 * Stays null unless a test was created in mode 4.
	 */
	MonkeyTest newTest = null;
	public MonkeyTest getNewTest() {
		return newTest;
	}

	protected void addTest() {
    	// In mode 4 the test is built from the session profile and added to the Monkey form. ok is
    	// set before close so the result counts as accepted.
    	if (mode == 4) {
    		MonkeyTest test = panel.createTest(profile);
    		newTest = test;
    		monkeyForm.addTest(test);
    		ok = true;
    		close();
    	}
    	else super.addTest();
	}

}
