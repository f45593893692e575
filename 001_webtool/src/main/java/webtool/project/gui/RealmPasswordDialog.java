/*
 * Shows a modal dialog that edits one RealmPassword's path, realm, user and password. On OK it
 * writes the trimmed field values back into that same object and registers it with either the
 * given PasswordProvider or the project-wide password list. The constructor does all the work: it
 * builds the form, wires one shared OK action to the button and to Enter in every field, and shows
 * the dialog; callers then read getOk. createDialog takes its owner from the console's focused
 * window and builds a plain modal JDialog on the event dispatch thread, or a ModalDialog on any
 * other thread.
 */
package webtool.project.gui;

import com.ellelia.app.App;
import com.ellelia.gui.Console;
import com.ellelia.gui.ModalDialog;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.swing.SwingUtil;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import webtool.app.WebtoolConstants;
import webtool.project.WebProject;
import webtool.site.PasswordProvider;
import webtool.site.RealmPassword;
import webtool.site.gui.ForegroundDialog;

/**
 * A dialog for entering a path, realm, username and password.
 */
public class RealmPasswordDialog {
	private static final String STR_CONNECTION_PASSWORD = WebtoolConstants.get("connection.password");
	private static final String STR_PATH = WebtoolConstants.get("path3");
	private static final String STR_REALM = WebtoolConstants.get("realm");
	private static final String STR_USER = WebtoolConstants.get("user");
	private static final String STR_PASSWORD = WebtoolConstants.get("password");
	private static final String STR_SAVE_PASSWORD = WebtoolConstants.get("save.password");
	private static final String STR_OK = WebtoolConstants.get("ok");
	private static final String STR_CANCEL = WebtoolConstants.get("cancel");

	private static final String NL_CENTER = "Center";
	private static final String NL_SOUTH = "South";

	/**
	 * Set only by the OK action. Cancel and Escape leave it false, so getOk tells accepted edits
	 * apart from dismissed ones.
	 */
	private boolean ok = false;

	JDialog dialog;
	JTextField path;
	JTextField realm;
	JTextField user;
	JPasswordField password;
	
	/**
	 * Constructs and shows a modal password dialog. The path and realm
	 * can only be edited when no password provider is given.
	 * @param passwd the realm password to edit.
	 * @param passport the provider the password is added to on OK,
	 * or null to add it to the project passwords.
	*/
	public RealmPasswordDialog(final RealmPassword passwd, final PasswordProvider passport) {
		// Path and realm are locked when a provider is supplied, so such a caller can change only
		// the user and the password.
		boolean editable = (passport == null ? true : false);
		String title = STR_CONNECTION_PASSWORD;
		dialog = createDialog(title);
		App.enableHelp(dialog.getRootPane(),"panelpra.htm");
		GridBagLayout bag = new GridBagLayout();
		JPanel p = new JPanel(bag);
		GridBagConstraints c = new GridBagConstraints();
		c.insets.left = 2;
		c.insets.right = 2;
		c.insets.top = 2;
		c.insets.bottom = 2;
		// Shared by the OK button and by Enter in each field. It writes into passwd itself, so the
		// caller's object is changed in place; path, realm and user are trimmed, but the password
		// is kept exactly as typed. The assignment targets the ok field, because the local button
		// named ok is declared only later in the constructor.
		ActionListener okAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				passwd.setPath(path.getText().trim());
				passwd.setRealm(realm.getText().trim());
				passwd.setUser(user.getText().trim());
				passwd.setPassword(new String(password.getPassword()));
				if (passport != null) {
					passport.addPassword(passwd);
				} else {
					WebProject.addProjectPassword(passwd);
				}
				ok = true;
				dialog.setVisible(false);
				dialog.dispose();
			}
		};
		// gridy is incremented before each row is placed, so the four label/field rows land at
		// gridy 1 to 4.
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;

		// Path Label, Value
		JLabel label = new JLabel(STR_PATH);
		c.gridx = 0;
		c.gridy++;
		bag.setConstraints(label, c);
		p.add(label);

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.anchor = GridBagConstraints.WEST;
		path = new JTextField(40);
		ClipboardUtil.addMenu(path);
		path.addActionListener(okAction);
		path.setText(passwd.getPath());
		label.setLabelFor(path);
		bag.setConstraints(path, c);
		p.add(path);
		// Only editing is blocked: the field still shows its text, and Enter in it still fires OK.
		path.setEditable(editable);
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		// Realm Label, Value
		label = new JLabel(STR_REALM);
		c.gridx = 0;
		c.gridy++;
		bag.setConstraints(label, c);
		p.add(label);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		realm = new JTextField(40);
		ClipboardUtil.addMenu(realm);
		realm.addActionListener(okAction);
		realm.setText(passwd.getRealm());
		label.setLabelFor(realm);
		bag.setConstraints(realm, c);
		p.add(realm);
		realm.setEditable(editable);
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		// User Label, Value
		label = new JLabel(STR_USER);
		label.setDisplayedMnemonic('U');
		c.gridx = 0;
		c.gridy++;
		bag.setConstraints(label, c);
		p.add(label);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		user = new JTextField(40);
		ClipboardUtil.addMenu(user);
		user.addActionListener(okAction);
		user.setText(passwd.getUser());
		label.setLabelFor(user);
		bag.setConstraints(user, c);
		p.add(user);
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		// Password Label, Value
		label = new JLabel(STR_PASSWORD);
		label.setDisplayedMnemonic('P');
		c.gridx = 0;
		c.gridy++;
		bag.setConstraints(label, c);
		p.add(label);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		password = new JPasswordField(passwd.getPassword());
		password.addActionListener(okAction);
		label.setLabelFor(password);
		bag.setConstraints(password, c);
		p.add(password);
		
		// buttons

		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 2;
		dialog.getContentPane().add(NL_CENTER, p);
		JPanel buttons = new JPanel();
		JButton ok = new JButton(STR_OK);
		ok.addActionListener(okAction);
		buttons.add(ok);
		// Makes Enter on the root pane press OK even when focus is outside the text fields.
		dialog.getRootPane().setDefaultButton(ok);
		JButton cancel = new JButton(STR_CANCEL);
		// Closes the dialog without touching passwd or ok; used by Cancel and by Escape anywhere
		// in the window.
		ActionListener escapeAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
				dialog.dispose();
			}
		};
		cancel.addActionListener(escapeAction);
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		dialog.getRootPane().registerKeyboardAction(escapeAction, keyStroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		buttons.add(cancel);
		dialog.getContentPane().add(NL_SOUTH, buttons);
		// A ModalDialog is created only off the event dispatch thread and is shown through
		// ForegroundDialog. A plain JDialog is modal, so show blocks here until OK or cancel
		// disposes it, and the constructor returns with ok already settled.
		if(dialog instanceof ModalDialog){
			ForegroundDialog.show((ModalDialog)dialog);
		}
		else{
			dialog.pack();
			App.centerDialog(dialog);
			dialog.show();
		}
	}
	
	/**
	 * Uses the console's currently focused window as owner; with no console the owner stays null.
	 * A Dialog owner needs the Dialog constructor and anything else is passed as a Frame. A null
	 * owner falls into the Frame branch, because null instanceof Dialog is false.
	 */
	private JDialog createDialog(String title) {
		Console console = App.getApp().getConsole();
		Window focusedWindow = null;
		if (console != null) {
			focusedWindow = console.getCurrentlyFocusedWindow();						
		}
		boolean isDialog = focusedWindow instanceof Dialog;
		boolean isEventDispatchThread = SwingUtil.isEventDispatchThread();
		JDialog newDialog;
		if (isDialog && isEventDispatchThread) {
			newDialog = new JDialog((Dialog) focusedWindow, title, true);
		} else if (!isDialog && isEventDispatchThread) {
			newDialog = new JDialog((Frame) focusedWindow, title, true);
		} else if (isDialog && !isEventDispatchThread) {
			newDialog = new ModalDialog((Dialog) focusedWindow, title);
		} else if (!isDialog && !isEventDispatchThread) {
			newDialog = new ModalDialog((Frame) focusedWindow, title);
		} else {
			newDialog = null;
		}
		return newDialog;
	}
	
	
	/**
	 * Returns whether the modal dialog was 'OK'd or not.
	 * @return whether it was 'OK'd or not.
	 */
	public boolean getOk() {
		return ok;
	}
}
