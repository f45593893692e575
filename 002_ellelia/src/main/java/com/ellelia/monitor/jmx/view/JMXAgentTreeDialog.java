/*
 * Modal OK/Cancel dialog that hosts the agent tree view at a fixed 600 by 500 size, with an extra
 * Reload button. The factory attaches the dialog to the window that owns the given component,
 * whether that is a dialog or a frame. Reload rebuilds the hosted tree on a background thread and
 * reports progress against this dialog.
 */
package com.ellelia.monitor.jmx.view;

import com.ellelia.monitor.MonitorConstants;
import com.ellelia.monitor.view.MonitorProgress;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.IndependentModalDialog;
import com.ellelia.simulator.view.OKCancelDialog;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class JMXAgentTreeDialog extends OKCancelDialog {

	private static final String STR_RELOAD = MonitorConstants.get("reload");

	/**
	 * The owner window must be a Dialog or a Frame; any other owner, including none, throws
	 * IllegalArgumentException.
	 */
	public static JMXAgentTreeDialog buildAgentTreeDialogInstance(Component parent, ApplyableView userPanel,String title) {
		JMXAgentTreeDialog dialog = null;
		Component parentWindow = IndependentModalDialog.getParentWindow(parent);
		if (parentWindow instanceof java.awt.Dialog) {
			dialog = new JMXAgentTreeDialog((java.awt.Dialog)parentWindow, userPanel,title);
		} else if (parentWindow instanceof java.awt.Frame) {
			dialog = new JMXAgentTreeDialog((java.awt.Frame)parentWindow, userPanel,title);
		} else {
			throw new IllegalArgumentException(ResourceBundleManager.getString("parent.component.does.not.have.parent.dialog.or.frame"));
		}
		return dialog;
	}

	protected void adjustSize() {
		setSize(new Dimension(600, 500));
	}

	public JMXAgentTreeDialog(java.awt.Frame parent, ApplyableView content,String title) {
		super(parent, content, title);
	}

	public JMXAgentTreeDialog(java.awt.Dialog parent, ApplyableView content,String title) {
		super(parent, content, title);
	}

	/**
	 * The content component must be a JMXAgentTreeView, because the reload handler casts it. The
	 * Reload button goes into the button panel before the base setup runs.
	 */
	protected void initDialog(final Component component) {
		JButton reloadButton = new JButton(STR_RELOAD);
		reloadButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The reload runs on its own thread so the event thread is not held while the
				// agent rebuilds its browse tree.
				new Thread(new Runnable() {
					public void run() {
						JMXAgentTreeView treeView = (JMXAgentTreeView)component;
						treeView.reload(new MonitorProgress(JMXAgentTreeDialog.this));
					}
				}).start();
			}
		});
		buttonPanel.add(reloadButton);
		super.initDialog(component);
	}

}
