/*
 * Displays and edits load curves taken from the scenario held by the owning ScenarioPanel. Given a
 * machine, it draws one series per monkey profile from that machine's weights; given null, it
 * draws one series per machine from user counts, or a single series when the scenario shares
 * users. Each series is filled in sorted order, and the vertical maximum grows to the ceiling of
 * the highest point seen. The control panel offers a machine-independent toggle, a vertical scale
 * selector and buttons to add or remove points, and each moved point is pushed back through
 * sp.apply().
 */
package webtool.monkey.gui;

import com.ellelia.gui.AbstractLoadGraph;
import com.ellelia.util.GraphPoint;
import com.ellelia.util.SortableVector;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;
import webtool.monkey.MachineProfile;
import webtool.monkey.MonkeyProfile;

/**
 * The dynamically configurable graph for load test users.
 * <p>
 */
public class LoadGraph extends AbstractLoadGraph
{
	private static final String STR_RATIO_PROFILES	= WebtoolConstants.get("ratio.of.profiles");
	private static final String STR_NUMBER_USERS		= WebtoolConstants.get("number.of.users2");

	private static final String STR_MACHINE_INDEPENDENT = WebtoolConstants.get("machine.independent");

	private static final String STR_VERTICAL_SCALE = WebtoolConstants.get("vertical.scale");

	/**
	 * Supplies the scenario, machine list and horizontal extent, and receives the apply and
	 * machine-independent callbacks.
	 */
	ScenarioPanel sp;

	/**
	 * True for a per-machine profile-weights graph, false for a users-per-machine graph; it also
	 * picks which share flag the checkbox shows.
	 */
	boolean weightsGraph;

	private String machine;

	JCheckBox machineIndependent;

	public LoadGraph( ScenarioPanel sp, Vector data, String machine )
	{
		this.sp = sp;
		this.machine = machine;

		// A null machine selects the users graph.
		if( machine != null )
		{
			yTitle = STR_RATIO_PROFILES;
			weightsGraph = true;

			initWeights( data );
		}
		else
		{
			yTitle = STR_NUMBER_USERS;
			weightsGraph = false;

			initMachines( data );
		}
	}

	/**
	 * The horizontal extent comes from the scenario panel, not from the points themselves.
	 */
	public double getMaxX()
	{
		return sp.maxX;
	}

	void initWeights( Vector profiles )
	{
		// Series index follows profile order; a profile with no weights keeps an empty series.
		points = new SortableVector[profiles.size()];
		int y = 0;

		for( int j = 0; j < profiles.size(); j++ )
		{
			MonkeyProfile prof = (MonkeyProfile) profiles.elementAt( j );
			points[j] = new SortableVector();
			Vector v = sp.scenario.getWeights( machine, prof.getName() );

			if( v != null )
			{
				Enumeration en = v.elements();

				while( en.hasMoreElements() )
				{
					GraphPoint gp = (GraphPoint) en.nextElement();
					// y carries over between profiles, so the scale fits the tallest point of all
					// series: values 2.3 in one profile and 3.1 in the next give 3, then 4.
					y = Math.max( y, (int) Math.ceil( gp.y ) );

					points[j].insert( sorter, gp );
				}

				// Only reached when the series has data, so the maximum is left alone for series
				// without points.
				setMaxY( y );
			}
		}
	}

	void initMachines( Vector machines )
	{
		// With shared users only the first machine's series is built, so the list must hold at
		// least one machine in that case.
		int sz = sp.scenario.getShareUsers() ? 1 : machines.size();
		points = new SortableVector[sz];
		int y = 0;

		for( int j = 0; j < sz; j++ )
		{
			MachineProfile mp = (MachineProfile) machines.elementAt( j );
			points[j] = new SortableVector();

			Vector v = sp.scenario.getUsers( mp.getLabel() );

			if( v != null )
			{
				Enumeration en = v.elements();

				while( en.hasMoreElements() )
				{
					GraphPoint gp = (GraphPoint) en.nextElement();
					y = Math.max( y, (int) Math.ceil( gp.y ) );

					points[j].insert( sorter, gp );
				}

				setMaxY( y );
			}
		}
	}

	/**
	 * Build graph-configuration panel.
	 */
	protected JPanel controlPanel()
	{
		JPanel p = new JPanel();
		BoxLayout box = new BoxLayout( p, BoxLayout.Y_AXIS );
		p.setLayout( box );

		// Machine-independent
		if( sp.machines.size() > 1 )
		{
			machineIndependent = new JCheckBox( STR_MACHINE_INDEPENDENT );

			if( weightsGraph )
				machineIndependent.setSelected( sp.scenario.getShareWeights() );
			else
				machineIndependent.setSelected( sp.scenario.getShareUsers() );

			machineIndependent.setMnemonic( 'A' );
			machineIndependent.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					// Passes the machine (null for the users graph) and the graph kind, so the
					// panel knows which share flag to change.
					sp.setMachineIndependent( machine, machineIndependent.isSelected(), weightsGraph );
				}
			} );

			JPanel p0 = new JPanel( new FlowLayout( FlowLayout.LEFT, 2, 2 ) );
			p0.add( machineIndependent );
			p.add( p0 );
		}

		JPanel p0 = new JPanel( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );

		JPanel p1 = new JPanel( new FlowLayout( FlowLayout.LEFT, 2, 2 ) );
		p1.add( new JLabel( STR_VERTICAL_SCALE ) );
		p0.add( p1 );

		p1 = new JPanel( new FlowLayout( FlowLayout.LEFT, 2, 2 ) );
		p1.add( getMaxYSelector() );
		p0.add( p1 );

		p.add( p0 );

		p0 = new JPanel( new FlowLayout( FlowLayout.CENTER, 2, 2 ) );
		p0.add( getMorePointsButton() );
		p.add( p0 );

		p0 = new JPanel( new FlowLayout( FlowLayout.CENTER, 2, 2 ) );
		p0.add( getLessPointsButton() );
		p.add( p0 );

		return p;
	}

	public void lock()
	{
		super.lock();
	}

	public void unlock()
	{
		super.unlock();
	}

	/**
	 * Every point drag is written straight back to the scenario.
	 */
	protected void pointMoved()
	{
		sp.apply();
	}
}
