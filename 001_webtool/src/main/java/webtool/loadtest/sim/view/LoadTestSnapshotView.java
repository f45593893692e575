/*
 * A read-only Swing table with one row per agent, showing its profile ID and state, rebuilt
 * whenever an observed object notifies with a LoadTestSnapshot. update applies the snapshot's
 * filter, then hands a reload to SwingUtil.invokeSoonest, and reloadTable replaces every row from
 * the snapshot's agent iterator.
 */
package webtool.loadtest.sim.view;

import com.ellelia.simulator.Agent;
import com.ellelia.simulator.api.SimRunnableSnapshot;
import com.ellelia.simulator.monitor.AgentSnapshot;
import com.ellelia.swing.SwingUtil;
import com.ellelia.swing.UneditableTableModel;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.LoadTestSnapshot;

public class LoadTestSnapshotView extends JPanel implements Observer
{
	private static final String STR_USER_PROFILE = 
            WebtoolConstants.get("user.profile");
	private static final String STR_STATE = 
            WebtoolConstants.get("state");

	/**
	 * Shared by the table and reloadTable, which empties and refills it on each update.
	 */
	protected DefaultTableModel model;
	protected JTable vuTable;

	public LoadTestSnapshotView()
	{
		super();

		this.setLayout(new BorderLayout());

		String[] headers = { STR_USER_PROFILE, STR_STATE };
		this.model = new UneditableTableModel(headers);
		this.vuTable = new JTable(this.model)
		{
			public boolean isCellEditable(int row, int column)
			{
				// disable editing
				return false;
			}
		};

		JScrollPane scroll = new JScrollPane(
			vuTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		this.add(scroll, BorderLayout.CENTER);
	}

	/**
	 * Every element must be an AgentSnapshot, or the cast throws ClassCastException.
	 */
	protected void reloadTable(final Iterator iter)
	{
		// Removing row 0 repeatedly empties the model before refilling.
		while (model.getRowCount() > 0)
		{
			model.removeRow(0);
		}

		while (iter.hasNext())
		{
			AgentSnapshot as = (AgentSnapshot) iter.next();
			SimRunnableSnapshot snapshot = as.getSimRunnableSnapshot();

			// for agents in state 0, show the runnable's own state instead
			String state = as.getAgentState();
			// A null agent state here would throw NullPointerException.
			if (state.equals(Agent.getStateAsString(0)))
				state = snapshot.getState();

			model.addRow(new String[] { as.getProfileID(), state });
		}

		this.revalidate();
		this.repaint();
	}

	public void update(Observable o, Object arg)
	{
		// Notifications with any other argument, including null, are ignored.
		if (arg instanceof LoadTestSnapshot)
		{
			final LoadTestSnapshot os = (LoadTestSnapshot) arg;
			// The filter runs on the notifying thread, before the deferred reload reads the agent
			// snapshots.
			os.applyFilter();

            Runnable r = new Runnable()
			{
				public void run()
				{
					LoadTestSnapshotView.this.reloadTable(os.getAgentSnapshots(null));
				}
			};
			SwingUtil.invokeSoonest(r);
		}
	}
}
