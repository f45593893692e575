/*
 * Shows a Swing form for editing a machine profile's host name and port, and writes both fields
 * back through applyName when Enter is pressed or either field loses focus. The constructor finds
 * the profile's node in the load test settings tree and takes the project's MonkeyInfo from that
 * node's grandparent. applyName checks the port, moves it past ports already busy on that host,
 * stores the new name and port, and re-sorts the parent settings node. It then carries any label
 * change into scenarios and monkey profiles and notifies the profile's listeners. A profile with
 * port 0 keeps both fields disabled, even after lock and unlock.
 */
package webtool.monkey.gui;

import com.ellelia.app.App;
import com.ellelia.app.Lockable;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.GradientPanel;
import com.ellelia.gui.NameChangeListener;
import com.ellelia.gui.NameChanger;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.NotYetImplementedException;
import com.ellelia.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import webtool.app.WebtoolConstants;
import webtool.gui.ConfigurationMatcher;
import webtool.loadtest.LoadTestTab;
import webtool.loadtest.SettingNode;
import webtool.loadtest.SettingsNode;
import webtool.monkey.MachineProfile;
import webtool.monkey.MachineProfileListener;
import webtool.monkey.MonkeyInfo;
import webtool.monkey.MonkeyProfile;
import webtool.monkey.Scenario;

/**
 * UI for editing the attributes of an Machine Profile.
 * <p>
 */
public class MachineProfilePanel extends GradientPanel implements Applyable, Lockable, NameChanger, ConfigurationMatcher
{
	private static final String STR_HOST = WebtoolConstants.get("host");
	private static final String STR_PORT = WebtoolConstants.get("port");

	private static final String STR_NEW_MACHINE = WebtoolConstants.get("new.machine");

	/**
	 * Same string as BorderLayout.CENTER, used as the constraint when adding the form.
	 */
	private static final String NL_CENTER = "Center";

	SettingNode node;

	MachineProfile profile;
	MonkeyInfo info;

	JLabel nameLabel;
	JLabel portLabel;

	JTextField name;
	JTextField port;

	/**
	 * The profile's label as of the last apply; applyName compares it with the new label to decide
	 * whether scenario and monkey profile references must be renamed.
	 */
	String oldLabel;

	/**
	 * Construct the machine profile window.
	 */
	public MachineProfilePanel( MachineProfile _profile )
	{
		super( new BorderLayout() );
		App.enableHelp( getRootPane(), "utaddsys.htm" );

		LoadTestTab tab = LoadTestTab.getTab();
		node = tab.getNode( _profile );
		profile = _profile;
		oldLabel = profile.getLabel();

		// Expects the machine node to sit two levels below a ProjectNode; any other tree shape
		// makes this cast throw ClassCastException.
		ProjectNode pn = (ProjectNode) node.getParent().getParent();
		info = pn.info;

		GridBagLayout bag = new GridBagLayout();
		JPanel p = new JPanel( bag );

		GridBagConstraints c = new GridBagConstraints();
		c.insets.left = 2;
		c.insets.right = 2;
		c.insets.top = 2;
		c.insets.bottom = 2;

		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 0;
		c.weightx = 0;

		c.fill = GridBagConstraints.HORIZONTAL;
		nameLabel = new JLabel( STR_HOST );
		bag.setConstraints( nameLabel, c );
		p.add( nameLabel );

		c.gridy++;
		portLabel = new JLabel( STR_PORT );
		bag.setConstraints( portLabel, c );
		p.add( portLabel );

		// Moves to the second column at row 0, and weightx 1 lets the text fields take the extra
		// width while the labels keep their preferred size.
		c.gridy = 0;
		++c.gridx;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		name = new JTextField( 30 );
		name.addFocusListener( new FocusListener()
		{
			public void focusGained( FocusEvent e )
			{
				// Selects the text only when it is the placeholder, so typing replaces it but a
				// real host name is left as it is.
				if( name.getText().equals( STR_NEW_MACHINE ) )
					name.selectAll();
			}

			public void focusLost( FocusEvent e )
			{
				applyName();
			}
		} );
		name.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				applyName();
			}
		} );
		ClipboardUtil.addMenu( name );
		name.setText( profile.getName() );
		bag.setConstraints( name, c );
		p.add( name );

		c.gridy++;
		port = new JTextField( 30 );
		port.addFocusListener( new FocusListener()
		{
			public void focusGained( FocusEvent e )
			{}

			public void focusLost( FocusEvent e )
			{
				// A port edit also runs applyName, which applies the name and the port together.
				applyName();
			}
		} );
		port.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				applyName();
			}
		} );
		ClipboardUtil.addMenu( port );
		port.setText( Integer.toString( profile.getPort() ) );
		bag.setConstraints( port, c );
		p.add( port );

		add( p, NL_CENTER );

		// A port of 0 means the machine is not editable
		if( profile.getPort() == 0 )
		{
			name.setEnabled( false );
			port.setEnabled( false );
		}
	}

	/**
	 * Apply changes to the profile.
	 */
	public void apply()
	{
		applyName();
	}

	/**
	 * Keeps p if it is the profile's own current host and port, or if the host has no busy ports.
	 * Otherwise it raises p until no busy port equals it; for example, with busy ports 8080 and
	 * 8081, p 8080 becomes 8082.
	 */
	int getAvailablePort( int p, String name )
	{
		if( p == profile.getPort() && StringUtil.equals( name, profile.getName() ) )
			return p;

		Vector ports = info.getBusyPorts( name );

		if( ports == null || ports.size() == 0 )
		{
			return p;
		}

		while( true )
		{
			boolean ok = true;
			Iterator it = ports.iterator();

			while( it.hasNext() )
			{
				int port = ( (Integer) it.next() ).intValue();

				if( p == port )
				{
					ok = false;
					break;
				}
			}

			if( ok )
				break;

			++p;
		}

		return p;
	}

	public void addNameChangeListener( NameChangeListener listener )
	{
		throw new NotYetImplementedException();
	}

	/**
	 * Apply the changes from the name field.
	 */
	public void applyName()
	{
		boolean resort = false;

		String oldHost = profile.getName();
		int oldPort = profile.getPort();

		String id = name.getText().trim();

		// A blank name falls back to the placeholder, so the stored name is never empty.
		if( id.length() == 0 )
		{
			id = STR_NEW_MACHINE;
		}

		if( port.isEnabled() )
		{
			boolean spew = true;
			int p;

			try
			{
				p = Integer.parseInt( port.getText() );

				if( p < 1 )
				{
					throw new NumberFormatException();
				}
			}
			catch( NumberFormatException e )
			{
				// Non-numeric input or a port below 1 shows this message and reverts to the
				// profile's current port; clearing spew then suppresses the second "not available"
				// message for that reverted value.
				AppLogger.showMessage( WebtoolConstants.get( "bad.port.compound", port.getText() ), 0 );
				spew = false;
				p = profile.getPort();
			}

			int okPort = getAvailablePort( p, id );

			if( okPort != p && spew )
			{
				AppLogger.showMessage( WebtoolConstants.get( "port.is.not.available.compound", Integer.toString( p ), id, Integer
						.toString( okPort ) ) );
			}

			// A changed name or port sets resort, since either can change where the node belongs
			// among its siblings.
			if( okPort != profile.getPort() )
			{
				resort = true;
				profile.setPort( okPort );
			}

			if( !Integer.toString( okPort ).equals( port.getText() ) )
			{
				port.setText( Integer.toString( okPort ) );
			}
		}

		if( !id.equals( name.getText() ) )
		{
			name.setText( id );

		}

		if( !StringUtil.equals( id, profile.getName() ) )
		{
			resort = true;
			profile.setName( id );
		}

		if( resort )
		{
			// The sort is queued on the event dispatch thread, so it runs after this method has
			// returned.
			new Thread()
			{
				public void run()
				{
					SwingUtilities.invokeLater( new Runnable()
					{
						public void run()
						{
							((SettingsNode) node.getParent()).sort();
						}
					} );
				}
			}.start();
		}

		// Update monkey profiles
		profile.resetLabel();
		// The label is rebuilt from the new name and port, and only a changed label triggers the
		// renames below.
		String newLabel = profile.getLabel();

		if( !newLabel.equals( oldLabel ) )
		{
			// Update scenarios
			Iterator it = info.getScenarios().iterator();

			while( it.hasNext() )
			{
				Scenario scenario = (Scenario) it.next();
				scenario.renameMachine( oldLabel, newLabel );
			}

			Enumeration en = info.getProfiles();

			while( en.hasMoreElements() )
			{
				MonkeyProfile mp = (MonkeyProfile) en.nextElement();

				// Only monkey profiles bound to the old label move to the new one; a null oldLabel
				// matches none of them.
				if( oldLabel != null && oldLabel.equals( mp.getMachineLabel() ) )
					mp.setMachineLabel( newLabel );
			}
		}

		// Keeps oldLabel current so the next apply compares against the label now in use.
		oldLabel = newLabel;

		Iterator iter = profile.getListeners();

		while( iter.hasNext() )
		{
			MachineProfileListener listener = (MachineProfileListener) iter.next();
			// Listeners receive the old and new host and port on every apply, even when nothing
			// changed.
			listener.machineChanged( oldHost, oldPort, profile.getName(), profile.getPort() );
		}
	}

	/**
	 * Disable editting.
	 */
	public void lock()
	{
		setEnabled( false );
	}

	/**
	 * Re-enable editting.
	 */
	public void unlock()
	{
		setEnabled( true );
	}

	/**
	 * Enabling checks port 0 again, so unlocking never makes a fixed machine editable, while
	 * disabling always turns off both fields.
	 */
	public void setEnabled( boolean b )
	{
		super.setEnabled( b );
		nameLabel.setEnabled( b );
		portLabel.setEnabled( b );

		if( b )
		{
			name.setEnabled( profile.getPort() != 0 );
			port.setEnabled( profile.getPort() != 0 );
		}
		else
		{
			name.setEnabled( false );
			port.setEnabled( false );
		}
	}

	public boolean matches( Object o )
	{
		// Compares by identity, so only this panel's own tree node or profile object counts as a
		// match.
		if( o == node || o == profile )
		{
			return true;
		}

		return false;
	}
}
