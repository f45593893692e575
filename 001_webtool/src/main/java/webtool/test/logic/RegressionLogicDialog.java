/*
 * Builds a modal OK/Cancel dialog with one regression-logic editor per supplied TestLogic, stacked
 * vertically inside a scroll pane. Each editor comes from its logic's
 * createRegressionLogicControl. Pressing OK pushes every editor's values back through its own
 * apply before the dialog closes. A null list shows a single message label instead, and OK then
 * changes nothing.
 */
package webtool.test.logic;

import com.ellelia.gui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import webtool.app.WebtoolConstants;

public class RegressionLogicDialog extends OkCancelDialog {
	private static final String STR_TITLE = WebtoolConstants.get("regression.controls.logic.conf");
	private static final String STR_NO_TEST_LOGIC = WebtoolConstants.get("no.test.suite.logic");
	
	private Vector regressionLogicControls;
	
	public RegressionLogicDialog(List testLogics)
	{
		super(STR_TITLE);
		
		getContentPane().setLayout(new BorderLayout());
		JPanel middlePanel = new JPanel();	
		GridBagLayout bag = new GridBagLayout();
		middlePanel.setLayout(bag);
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 2, 2, 2);
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		
		// A null list leaves regressionLogicControls null; apply relies on that to skip the loop.
		if(testLogics != null){
			regressionLogicControls = new Vector();
			Iterator it = testLogics.iterator();
			while (it.hasNext())
			{
				TestLogic tl = (TestLogic)it.next();
				RegressionLogicControl control = tl.createRegressionLogicControl();
				regressionLogicControls.add(control);
				// The shared constraints have gridwidth REMAINDER, so each control ends its row
				// and the controls stack one per row at full width.
				bag.setConstraints(control, c);
				middlePanel.add(control);
			}
		}else{
			JLabel label = new JLabel(STR_NO_TEST_LOGIC);
			middlePanel.add(label);
		}
		
		JScrollPane scrollPane = new JScrollPane(middlePanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		getContentPane().add(scrollPane, BorderLayout.CENTER); 
		
		// display is called only after the content pane is fully built, so the dialog shows with
		// its final contents.
		display();
	}
	
	@Override
    protected void onOk()
	{
		// Edits are written back before closing; Cancel does neither, so the logics keep their old
		// values.
		apply();
		close();
	}
	
	protected void apply()
	{
		if (regressionLogicControls != null){
			Iterator it = regressionLogicControls.iterator();
			while (it.hasNext())
			{
				RegressionLogicControl tlc = (RegressionLogicControl)it.next();
				tlc.apply();
			}
		}else{
			return;
		}
	}
	
	@Override
    protected void adjustSize()
    {
    	// A fixed 650x400 size; the scroll pane handles any number of controls beyond that.
    	setSize(650, 400);
    }
}
