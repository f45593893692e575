/*
 * Builds a Swing form that edits a SocketLogger's name, port and verbose flag. createPanel
 * constructs the panel and then calls init, which lays out the controls. When the socket is
 * shared, the name and port rows are left out. A checker reports field validity to the
 * ToolControlListener on every text change. apply copies the values back to the logger and
 * refreshes its indicator.
 */
package webtool.socket;

import com.ellelia.gui.ToolControlListener;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.util.AppLogger;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import webtool.app.WebtoolConstants;

/**
 * This panel implements a gui for the SocketLogger.
 */
public class ReceiverPanel extends JPanel
{

	private static final String STR_NAME =
	WebtoolConstants.get("name2");
	private static final String STR_PORT = WebtoolConstants.get("port");
	private static final String STR_VERBOSE =
	WebtoolConstants.get("verbose");

	private JTextField nameField;
	private JTextField portField;
	private JCheckBox verboseBox;
	private SocketLogger receiver;
	private boolean shareSocket;
	private ToolControlListener enabler;
	private GridBagLayout bag;
	/**
	 * Reused for every component; gridwidth and weightx must be set before each setConstraints
	 * call, because each component takes the values current at that moment.
	 */
	private GridBagConstraints c;

	protected ReceiverPanel(
	SocketLogger logger, boolean share, ToolControlListener l)
	{
		super(new GridBagLayout());
		bag = (GridBagLayout)getLayout();
		c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.fill = GridBagConstraints.HORIZONTAL;
		receiver = logger;
		shareSocket = share;
		enabler = l;
	}

	protected void init()
	{
		// With a shared socket, nameField and portField stay null, and the checker and apply both
		// depend on that.
		if(!shareSocket){

			JLabel label = new JLabel(STR_NAME);
			c.gridwidth = 1;
			c.weightx = 0.0;
			bag.setConstraints(label, c);
			add(label);

			nameField = new JTextField();
			ClipboardUtil.addMenu(nameField);
			nameField.setText(receiver.getName());
			// REMAINDER ends the row, so each label and its field share one row and the field
			// takes the spare width.
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.weightx = 1;
			bag.setConstraints(nameField, c);
			add(nameField);

			label = new JLabel(STR_PORT);
			c.gridwidth = 1;
			c.weightx = 0.0;
			bag.setConstraints(label, c);
			add(label);

			portField = new JTextField();
			ClipboardUtil.addMenu(portField);
			portField.setText(Integer.toString(receiver.getPort()));
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.weightx = 1;
			bag.setConstraints(portField, c);
			add(portField);

		}

		verboseBox = new JCheckBox(STR_VERBOSE, receiver.isVerbose());
		// Takes whatever c holds last: gridwidth REMAINDER and weightx 1 after the port field, or
		// the defaults when the fields were skipped.
		bag.setConstraints(verboseBox, c);
		add(verboseBox);

		ActionListener checker = new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				// Invalid when the name is blank after trimming or the port does not parse; "80a"
				// and " 80" fail, while "-1" passes because no range is checked.
				boolean valid = true;
				if((nameField != null)
				&& (nameField.getText().trim().length() == 0)){
					valid = false;
				}
				if(valid && portField != null){
					try{
						Integer.parseInt(portField.getText());
					} catch(NumberFormatException x){
						valid = false;
						}
					}
					if(enabler != null){
						enabler.isValid(valid);
					}
			}
		};

		// re-validate the fields whenever their text changes

		if(enabler != null){
			DocumentListener docListener = new DocumentListener(){
				public void changedUpdate(DocumentEvent e)
				{
					// The checker ignores its event, so null is enough.
					checker.actionPerformed(null);
				}
				public void insertUpdate(DocumentEvent e)
				{
					checker.actionPerformed(null);
				}
				public void removeUpdate(DocumentEvent e)
				{
					checker.actionPerformed(null);
				}
			};
			if(portField != null){
				portField.getDocument().addDocumentListener(docListener);
			}
			if(nameField != null){
				nameField.getDocument().addDocumentListener(docListener);
			}
		}
		
	}

	public static ReceiverPanel createPanel(
	final SocketLogger receiver, boolean share, ToolControlListener l){
		ReceiverPanel panel = new ReceiverPanel(receiver, share, l);
		// init must run before the panel is shown, since it creates every control.
		panel.init();
		return panel;
	}

	public void apply()
	{
		if(!shareSocket){
			receiver.setName(nameField.getText());
			// If the port text does not parse, the exception is logged and the logger gets port 0.
			int port = 0;
			try{
				port = Integer.parseInt(portField.getText());
			} catch(NumberFormatException x){
					AppLogger.logException(x);
				}
				receiver.setPort(port);
		}
		receiver.setVerbose(verboseBox.isSelected());
		receiver.updateIndicator();
	}

	public void setEnabled(boolean b)
	{
		// Enables or disables each direct child; the panel's own enabled flag is not changed.
		Component[] controls = getComponents();
		for(int i = 0; i < controls.length; ++i){
			controls[i].setEnabled(b);
		}
	}

	public static void main(String []args)
	{
		JDialog dialog = new JDialog();
		// A null listener means no validation is attached.
		dialog.getContentPane().add(createPanel(new SocketLogger(), false, null));
		dialog.pack();
		dialog.show();
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				System.exit(0);
			}
		});
	}

}
