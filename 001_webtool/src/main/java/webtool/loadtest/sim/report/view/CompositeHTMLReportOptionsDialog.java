/*
 * Wraps an options view in an apply/OK dialog whose OK button reads as close and which gains a
 * view-report button. buildInstance picks the Dialog or Frame constructor from the window that
 * holds the given component. The view-report button applies the panel, closes the dialog and then
 * asks the panel's parent graph view to show the report.
 */
package webtool.loadtest.sim.report.view;

import com.ellelia.simulator.view.ApplyableOkDialog;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.IndependentModalDialog;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import webtool.app.WebtoolConstants;

public class CompositeHTMLReportOptionsDialog extends ApplyableOkDialog
{

	protected static final String STR_CLOSE = WebtoolConstants.get("close");
	protected static final String STR_VIEW_REPORT = WebtoolConstants.get("view.report");


	public CompositeHTMLReportOptionsDialog(final Dialog parent, final ApplyableView userPanel, final String title)
	{
		super(parent, userPanel, title);
	}

	public CompositeHTMLReportOptionsDialog(final Frame parent, final ApplyableView userPanel, final String title)
	{
		super(parent, userPanel, title);
	}

	protected void initDialog(final Component component)
	{
		// The base setup runs before the button is added and the OK label is replaced, since both
		// steps use buttonPanel and okButton.
		super.initDialog(component);
		addReportButton();
		okButton.setText(STR_CLOSE);
	}
	
	public static CompositeHTMLReportOptionsDialog buildInstance(final Component parent, final CompositeHTMLReportOptionsView view, final String title)
	{
		final Component parentWindow = IndependentModalDialog.getParentWindow(parent);
		CompositeHTMLReportOptionsDialog dialog = null;
		if (parentWindow instanceof Dialog) {
			dialog = new CompositeHTMLReportOptionsDialog((Dialog)parentWindow, view, title);
		} else if (parentWindow instanceof Frame) {
			dialog = new CompositeHTMLReportOptionsDialog((Frame)parentWindow, view, title);
		} else {
			// A component inside neither a Dialog nor a Frame window is rejected instead of
			// getting an ownerless dialog.
			throw new IllegalArgumentException(ResourceBundleManager.getString("parent.component.does.not.have.parent.dialog.or.frame"));
		}
		return dialog;
	}
	
	protected final void addReportButton() 
	{
		final JButton viewReportButton = new JButton(STR_VIEW_REPORT);

		viewReportButton.addActionListener( new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				// When onApply returns false nothing else happens, and the dialog stays open.
				if (onApply())
				{
					// The report is requested only after the dialog closes; userPanel must be a
					// ReportOptionsView for the cast that follows.
					close();
					((ReportOptionsView)userPanel).getParentView().viewReport();
				}
			}
		} );

		buttonPanel.add(viewReportButton);
	}


}
