/*
 * Wraps an HTMLReportOptionsView in a dialog that adds a "save in project" button to the inherited
 * button panel. Pressing it runs onApply and, when that succeeds, stores the view's report options
 * in the project's output view config. It then disables itself until viewChanged enables it again.
 * buildInstance picks a Dialog or Frame owner from the given component.
 */
package webtool.loadtest.sim.report.view;

import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.IndependentModalDialog;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppLogger;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.view.LoadTestOutputViewConfig;

public class HTMLReportOptionsDialog extends CompositeHTMLReportOptionsDialog {

	private static final String STR_SAVE_IN_PROJECT = WebtoolConstants.get("save.in.project"); //$NON-NLS-1$

	protected JButton savePrjBtn;

	public HTMLReportOptionsDialog(Dialog parent, ApplyableView view, String title) {
		super(parent, view, title);
	}
	
	public HTMLReportOptionsDialog(Frame parent, ApplyableView view, String title) {
		super(parent, view, title);
	}
	
	protected void initDialog(Component component) {
		super.initDialog(component);
		addSaveButton();
	}
	
	/**
	 * Re-enables saving after an edit; a missing button, as before initDialog has run, is only
	 * logged.
	 */
	public void viewChanged(){
		if( savePrjBtn != null ){
			savePrjBtn.setEnabled(true);
		}
		else{
			AppLogger.firewall("Save Project button is null!");
		}
	}

	public static HTMLReportOptionsDialog buildInstance(Component parent, HTMLReportOptionsView view, String title) {
		Component parentWindow = IndependentModalDialog.getParentWindow(parent);
		HTMLReportOptionsDialog dialog = null;
		if (parentWindow instanceof Dialog) {
			dialog = new HTMLReportOptionsDialog((Dialog) parentWindow, view, title);
		} else if (parentWindow instanceof Frame) {
			dialog = new HTMLReportOptionsDialog((Frame) parentWindow, view, title);
		} else {
			throw new IllegalArgumentException(ResourceBundleManager.getString("parent.component.does.not.have.parent.dialog.or.frame")); //$NON-NLS-1$
		}
		// Preferred size is 500 by 600 pixels.
		dialog.setPreferredSize(new Dimension(500, 600));
		return dialog;
	}

	protected final void addSaveButton(){
		// The cast relies on the user panel being an HTMLReportOptionsView, as buildInstance
		// passes.
		final HTMLReportOptionsView view = (HTMLReportOptionsView)userPanel;
		final SimulatorConfiguration simConfig = view.getLoadTestReportView().getOutput().getConfiguration();
		savePrjBtn = new JButton(STR_SAVE_IN_PROJECT);
		savePrjBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The config is read at click time, so it is the current output view config.
				LoadTestOutputViewConfig outputViewConfig = (LoadTestOutputViewConfig)simConfig.getOutputViewConfig();
				if( onApply() ){
					outputViewConfig.setReportOptions(view.getReportOptions());
				}
				// Disabled even when onApply fails; only viewChanged enables it again.
				savePrjBtn.setEnabled(false);
			}
		});
		// The button is always created, but it is shown only when a simulator configuration exists
		// to save into.
		if( simConfig != null ){
			buttonPanel.add(savePrjBtn);
		}
	}

}
