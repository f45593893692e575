package webtool.project.gui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;

/**
 * The dialog in which the prepare wizard shows the settings of the project to create (the
 * project creation panel). The settings stay in the panel; OK closes the dialog.
 */
public class ProjectCreationPanelDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private static final String STR_OK = WebtoolConstants.get("ok");

	private JComponent content;

	public ProjectCreationPanelDialog(Dialog owner) {
		super(owner, true);
		JPanel buttons = new JPanel();
		JButton ok = new JButton(STR_OK);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		buttons.add(ok);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Shows the panel in the dialog, in place of the one shown before.
	 */
	public void setContent(JComponent c) {
		if (content != null) {
			getContentPane().remove(content);
		}
		content = c;
		if (c != null) {
			getContentPane().add(c, BorderLayout.CENTER);
		}
	}

	public JComponent getContent() {
		return content;
	}

	/**
	 * Shows the dialog and waits until it is closed.
	 */
	public void display() {
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}
}
