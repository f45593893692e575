/*
 * Replaces the main frame's contents with a yes/no prompt that names the service returned by
 * mainFrame.getService(). Yes hands control to mainFrame.showInstallPanel(); no ends the process.
 * The frame is cleared before the prompt is laid out and refreshed after both regions are added,
 * so the prompt fully replaces the previous screen.
 */
package webtool.starter.install;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;

public class InstallConfirmPanel {
	private static final String STR_YES = WebtoolConstants.get("yes");
	private static final String STR_NO = WebtoolConstants.get("no");

	protected MainFrame mainFrame;

	public InstallConfirmPanel(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	public void display() {
		String name = "";
		try {
			// If the lookup throws, the error goes to showUnrecoverableError and the prompt is
			// still built, with name left at its initial value.
			name = mainFrame.getService().getName();
		} catch (Exception e) {
			mainFrame.showUnrecoverableError(e.getMessage());
		}

		String lblText = WebtoolConstants.get("do.you.want.compound6", name);

		// Clearing first keeps the earlier screen's components from staying in the content pane
		// beside the prompt.
		MainFrame.clearFrame(mainFrame.getFrame());

		mainFrame.getFrame().getContentPane().setLayout(new BorderLayout());
		JLabel lbl = new JLabel(lblText);

		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout bag = new GridBagLayout();
		JPanel centerPanel = new JPanel(bag);

		c.insets.left = 5;
		c.insets.right = 5;
		c.insets.top = 5;
		c.insets.bottom = 5;
		c.anchor = GridBagConstraints.WEST;

		bag.setConstraints(centerPanel, c);

		c.gridx = 0;
		c.gridy = 0;

		lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
		// The bold label sits alone in cell (0,0), left-aligned, with a 5-pixel inset on every
		// side.
		centerPanel.add(lbl, c);

		// Create and register the yes button
		JButton yes = new JButton(STR_YES);
		yes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainFrame.showInstallPanel();
			}
		});

		// Create and register the no button
		JButton no = new JButton(STR_NO);
		no.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// No ends the JVM with status 0, so nothing is installed.
				System.exit(0);
			}
		});

		JPanel southPanel = new JPanel();
		southPanel.add(yes);
		southPanel.add(no);

		mainFrame.getFrame().getContentPane().add(southPanel, BorderLayout.SOUTH);
		mainFrame.getFrame().getContentPane().add(centerPanel, BorderLayout.CENTER);
		// The refresh runs only after both regions are added, so the new layout is shown in one
		// pass.
		MainFrame.refreshFrame(mainFrame.getFrame());
	}
}
