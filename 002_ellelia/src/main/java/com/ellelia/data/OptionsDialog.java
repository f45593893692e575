/*
 * Builds a modal dialog around a DataSourceOptionsPanel and shows it from the constructor, so the
 * constructor returns only once the dialog is closed. OK applies the panel to the data source and
 * closes the dialog; Cancel closes it without applying.
 */
package com.ellelia.data;

import com.ellelia.app.App;
import com.ellelia.gui.GuiConstants;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The modal dialog with the iteration options of a data source (see
 * <code>DataSourceOptionsPanel</code>); OK stores them. It is shown when created.
 */
public class OptionsDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	private final DataSourceOptionsPanel panel;

	public OptionsDialog(DataSource source)
	{
		// With no running App the owner is null and the dialog has no parent window.
		super(App.getApp() == null ? null : App.getApp().getConsole(), GuiConstants.get("data.source.options"), true); //$NON-NLS-1$
		panel = new DataSourceOptionsPanel(source);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton(GuiConstants.get("ok")); //$NON-NLS-1$
		JButton cancel = new JButton(GuiConstants.get("cancel")); //$NON-NLS-1$
		ok.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				panel.apply();
				dispose();
			}
		});
		cancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		// pack comes first so that centring on the owner uses the final size; setVisible comes
		// last because showing a modal dialog blocks until it closes.
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}
}
