/*
 * Shows the profiles (agent groups) of a simulator configuration in a two-column table, with add,
 * remove and configure buttons beside it; the first column holds the profile ID and the second the
 * weight range. Every edit goes through an OK/Cancel dialog. The dialog's view validates the
 * input, calls the configuration's attemptAdd/Modify/Remove method and then calls refreshView,
 * which rebuilds all rows from the configuration's profile enumeration. Rows are matched back to
 * profiles by the ID in the first column. Row 0 is treated as the default profile: it can be
 * configured, but onDeleteProfile never removes it, and the buttons are enabled to match the
 * current selection.
 */
package com.ellelia.simulator.view;

import com.ellelia.simulator.AgentGroup;
import com.ellelia.simulator.AgentGroupFactory;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.InstanceScenario;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.SimpleStaticProfileScheduler;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.SimulatorConfigurationException;
import com.ellelia.simulator.logger.Log;
import com.ellelia.swing.UneditableTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ProfilesView extends ApplyableView
{

	private static final String STR_PROTOTYPE = ResourceBundleManager
			.getString("prototype"); //$NON-NLS-1$

	private static final String STR_SELECT_PROTOTYPE = ResourceBundleManager
			.getString("select.prototype"); //$NON-NLS-1$

	protected SimulatorConfiguration config;

	/**
	 * Recreated by createTablePanel; column 0 holds the profile IDs that getSelectedAgentGroup and
	 * onDeleteProfile use to find profiles, and column 1 holds the weight range text.
	 */
	protected UneditableTableModel model;

	protected JTable table;

	protected JButton addButton;

	protected JButton configButton;

	protected JButton removeButton;

	protected JScrollPane scrollPane;

	protected JPanel buttonPanel;

	/**
	 * Both panels are built before refreshView, because refreshView writes into the model that
	 * createTablePanel creates.
	 */
	public ProfilesView(SimulatorConfiguration config) {
		super(new BorderLayout());
		this.config = config;
		add("Center", createTablePanel()); //$NON-NLS-1$
		add("East", createButtonPanel()); //$NON-NLS-1$
		refreshView();
	}

	/**
	 * Only swaps the configuration; the table keeps showing the old profiles until refreshView is
	 * called.
	 */
	public void setConfiguration( SimulatorConfiguration config ) {
		this.config = config;
	}

	protected JComponent createButtonPanel() {
		addButton = new JButton( ResourceBundleManager.getString("add.profile") );
		addButton.setMnemonic('A');
		addButton.addActionListener(new ActionListener() {

			public void actionPerformed( ActionEvent e ) {
				onNewProfile();
			}
		});

		removeButton = new JButton(ResourceBundleManager.getString("remove")); //$NON-NLS-1$
		removeButton.setMnemonic('R');
		// Remove and configure start disabled because no row is selected yet; the table's
		// selection listener turns them on.
		removeButton.setEnabled(false);
		removeButton.addActionListener(new ActionListener() {

			public void actionPerformed( ActionEvent e ) {
				onDeleteProfile();
			}
		});

		configButton = new JButton(ResourceBundleManager.getString("configure")); //$NON-NLS-1$
		configButton.setMnemonic('C');
		configButton.setEnabled(false);
		configButton.addActionListener(new ActionListener() {

			public void actionPerformed( ActionEvent e ) {
				onConfigureProfile();
			}
		});

		// The buttons are stacked in one column, one per grid row, each stretched to the panel
		// width with a 2-pixel inset on every side.
		GridBagLayout bag = new GridBagLayout();
		buttonPanel = new JPanel(bag);
		GridBagConstraints c = new GridBagConstraints();

		c.insets.left = 2;
		c.insets.right = 2;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy++;
		bag.setConstraints(addButton, c);
		buttonPanel.add(addButton);
		c.gridy++;
		bag.setConstraints(removeButton, c);
		buttonPanel.add(removeButton);
		c.gridy++;
		bag.setConstraints(configButton, c);
		buttonPanel.add(configButton);

		return buttonPanel;
	}

	protected JComponent createTablePanel() {
		// When called again, the old scroll pane is first taken out of this view, and the new
		// model and table replace the old ones.
		if (scrollPane != null) {
			remove(scrollPane);
		}

		model = new UneditableTableModel(new String[] {
			ResourceBundleManager.getString("profile.name"), //$NON-NLS-1$
			ResourceBundleManager.getString("ratio") //$NON-NLS-1$
		}, 0);
		table = new JTable(model);
		table.getTableHeader().setReorderingAllowed(false);

		DefaultListSelectionModel list = new DefaultListSelectionModel();
		list.addListSelectionListener(new ListSelectionListener() {

			// One selected row enables configure and, unless it is row 0, remove. Several rows
			// enable remove but disable configure, which works on a single profile. Example:
			// selecting rows 0 and 2 enables remove, and onDeleteProfile then removes only row 2.
			public void valueChanged( ListSelectionEvent e ) {
				if (list.isSelectionEmpty()) {
					configButton.setEnabled(false);
					removeButton.setEnabled(false);
				} else {
					int[] rows = table.getSelectedRows();
					if (rows.length > 0) {
						removeButton.setEnabled(true);

						if (rows.length == 1) {
							configButton.setEnabled(true);
							if (rows[0] == 0) {
								removeButton.setEnabled(false);
							}
						} else {
							configButton.setEnabled(false);
						}
					}
				}
			}
		});

		// a double click opens the profile configuration dialog
		table.addMouseListener(new MouseAdapter() {

			public void mouseClicked( MouseEvent e ) {
				if (e.getClickCount() == 2) {
					onConfigureProfile();
				}
			}
		});

		table.setSelectionModel(list);
		scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(500, 250));
		return scrollPane;
	}

	/**
	 * Wraps the given view in an OK/Cancel dialog. When the configuration allows prototype
	 * selection, a menu bar is added whose single item opens a nested dialog with a
	 * PrototypeSelectionView for the same group.
	 */
	protected OKCancelDialog createProfileDialog( ApplyableView view,
			final AgentGroup ag, final String title ) {
        OKCancelDialog dialog = OKCancelDialog.buildInstance(this, view, title);
        
        if ( config.getAllowPrototypeSelection() ) {
            JMenuBar menuBar = new JMenuBar();
            
            JMenu prototypeMenu = new JMenu( STR_PROTOTYPE );
            menuBar.add( prototypeMenu );
            
            JMenuItem selectPrototypeMenu = new JMenuItem( STR_SELECT_PROTOTYPE );
            selectPrototypeMenu.addActionListener(new ActionListener() {
                public void actionPerformed( ActionEvent event ) {
                    PrototypeSelectionView view = new PrototypeSelectionView( ag );
                    OKCancelDialog prototypeSelectionDialog = OKCancelDialog.buildInstance(
                            ProfilesView.this, view, STR_SELECT_PROTOTYPE);
                    prototypeSelectionDialog.displayCenter( view );
                }
            });
            prototypeMenu.add(selectPrototypeMenu);
            dialog.setJMenuBar(menuBar);
        }
        
        // Does nothing in this class; it runs for both the new-profile and the configure dialogs.
        setProfileDialogHelp(dialog);
        return dialog;
	}

	protected void onNewProfile() {
		// The group is only created here; it joins the configuration when canApply of the view
		// from getNewProfileView succeeds.
		AgentGroup ag = AgentGroupFactory.createNamedProfile( ResourceBundleManager.getString("new.profile"), config ); //$NON-NLS-1$
		// The operation mode comes from the scenario of the global current configuration, not from
		// the config field.
		Scenario currentScenario = SimulatorConfiguration.getCurrentConfiguration()
				.getCurrentScenario();
		ag.setOperationMode( currentScenario.getControlledParameter() );
		ApplyableView view = getNewProfileView( ag );

		createProfileDialog( view, ag, ResourceBundleManager.getString("new.profile") ) //$NON-NLS-1$
				.displayCenter( this );
		// Drops the selection and disables remove and configure.
		clearSelection();
	}

	/**
	 * Uses only the first selected row: reads its ID from column 0 and searches the profiles
	 * linearly for an equal ID. Returns null when no row is selected or when no profile has that
	 * ID.
	 */
	protected AgentGroup getSelectedAgentGroup() {
		int row = table.getSelectedRow();
		if (row >= 0) {
			String selectedID = (String) model.getValueAt(row, 0);

			Enumeration enumr = config.getProfiles().elements();
			while (enumr.hasMoreElements()) {

				AgentGroup ag = (AgentGroup) enumr.nextElement();
				if (ag.getID().equals(selectedID)) {
					return ag;
				}
			}
		}
		return null;
	}

	protected void onConfigureProfile() {
		AgentGroup ag = getSelectedAgentGroup();
		// A missing selection or an unmatched ID is silently ignored.
		if (ag != null) {
			configure( ag );
		}
	}

	protected void configure( final AgentGroup ag ) {
		ApplyableView view = getConfigureProfileView( ag );
		createProfileDialog(
				view,
				ag,
				ResourceBundleManager.getString("configure.profile") ).displayCenter( this ); //$NON-NLS-1$
	}

	protected ApplyableView getNewProfileView( final AgentGroup ag ) {
		return new AgentGroupView( ag ) {

			@Override
			public String canApply() {
				String error = validateInput();
				if (error != null) {
					return error;
				}

				String superError = super.canApply();
				if (superError != null) {
					return superError;
				}

				// The ID comes from the name field before the add is attempted, so the
				// configuration checks the group under its new name. A rejected add returns the
				// exception message as the error and leaves the table as it was.
				ag.setID( name.getText() );
				try {
					ProfilesView.this.config.attemptAddProfile( this.group );
				} catch (SimulatorConfigurationException e) {
					return e.getMessage();
				}
				ProfilesView.this.refreshView();
				return null;
			}
		};
	}

	protected void onDeleteProfile() {
		// the first row is the default profile and is never removed
		for (int i = table.getRowCount() - 1; i > 0; --i) {
			if (table.isRowSelected( i )) {
				String profileID = (String) model.getValueAt( i, 0 );
				try {
					// Each selected row is removed on its own. A failure shows an error dialog and
					// the loop goes on with the other rows. The table is not changed inside the
					// loop, so row indices stay valid until refreshView.
					config.attemptRemoveProfile( config.getProfile( profileID ) );
				} catch (SimulatorConfigurationException e) {
					JOptionPane.showMessageDialog( this, e.getMessage(),
							ResourceBundleManager.getString("error"), JOptionPane.ERROR_MESSAGE ); //$NON-NLS-1$
				}
			}
		}
		clearSelection();
		refreshView();
	}

	protected void setProfileDialogHelp( JDialog profileDialog ) {
	}

	protected ApplyableView getConfigureProfileView( final AgentGroup ag ) {
		return new AgentGroupView( ag ) {

			@Override
			public String canApply() {
				String error = validateInput();
				if (error != null) {
					return error;
				}

				String superError = super.canApply();
				if (superError != null) {
					return superError;
				}

				try {
					// The modify call gets the group still under its old ID together with the new
					// name. The ID changes only after the configuration accepts it, so a rejected
					// rename leaves the group untouched.
					ProfilesView.this.config.attemptModifyProfile( ag, ag.getID(), name.getText() );
				} catch (SimulatorConfigurationException e) {
					return e.getMessage();
				}
				ag.setID( name.getText() );
				ProfilesView.this.refreshView();
				return null;
			}
		};
	}

	@Override
	public String canApply() {
		return null;
	}

	@Override
	public void apply() {
		refreshView();
	}

	/**
	 * Empties the model one row at a time, then adds one row per profile in enumeration order, so
	 * the first enumerated profile becomes row 0, the one treated as default.
	 */
	public void refreshView() {
		while (model.getRowCount() > 0) {
			model.removeRow(0);
		}
		Enumeration enumr = config.getProfiles().elements();
		while( enumr.hasMoreElements() ){
			AgentGroup ag = (AgentGroup) enumr.nextElement();
			String profileWeight = getProfileWeightRangeString( ag );
			model.addRow( new Object[] {
				ag.getID(),
				profileWeight
			} );
		}
	}

	public void displayDefaultProfileView() {	}

	/**
	 * Selects the first table row if nothing is selected.
	 */
	protected void selectDefault() {
		int selected = table.getSelectedRow();
		if (selected == -1 && table.getRowCount() > 0) {
			table.setRowSelectionInterval( 0, 0 );
		}
	}

	/**
	 * Takes the largest maximum and the smallest minimum weight of this profile over all instances
	 * of the current scenario. Example: instance ranges 2..5 and 1..4 give "1-5", and equal bounds
	 * such as 3..3 give "3". With no current scenario or no instances, min stays
	 * Integer.MAX_VALUE, is clamped to the max of 0, and the text is "0".
	 */
	protected String getProfileWeightRangeString( AgentGroup profile ) {
		int maxWeight = 0;
		int minWeight = Integer.MAX_VALUE;
		int curMaxWeight = 0;
		int curMinWeight = 0;
		Scenario currentScenario = config.getCurrentScenario();
		if( currentScenario != null ) {
			Enumeration instances = config.getInstances();
			while (instances.hasMoreElements()) {
				InstanceInfo instInfo = (InstanceInfo) instances
						.nextElement();
				InstanceScenario iScenario = currentScenario
						.getInstanceScenario(instInfo);
				if( iScenario != null ) {
					// Each instance scenario's scheduler must be a SimpleStaticProfileScheduler,
					// or this cast throws ClassCastException.
					SimpleStaticProfileScheduler ps = (SimpleStaticProfileScheduler) iScenario
							.getProfileScheduler();

					curMaxWeight = ps.getMaxWeight( profile );
					if (curMaxWeight > maxWeight) {
						maxWeight = curMaxWeight;
					}

					curMinWeight = ps.getMinWeight( profile );
					if (curMinWeight < minWeight) {
						minWeight = curMinWeight;
					}
				} else {
					// Instances without a scenario entry are logged and left out of the range.
					Log.firewall( "Unexpected value" ); //$NON-NLS-1$
				}
			}
		}
		if (minWeight > maxWeight) {
			minWeight = maxWeight;
		}
		String weightStr = "";
		if( maxWeight != minWeight ){
			weightStr = new StringBuilder( String.valueOf( minWeight ) ).append("-").append( String.valueOf( maxWeight ) ).toString();
		}else{
			weightStr = String.valueOf( maxWeight );
		}
		return weightStr;
	}

	/**
	 * Also disables both buttons directly, so they are off even when no selection event is fired.
	 */
	protected void clearSelection() {
		table.clearSelection();
		removeButton.setEnabled(false);
		configButton.setEnabled(false);
	}

	/**
	 * While a simulation runs, every button is off. Otherwise the selection listener's rules
	 * apply: remove needs some selected row other than row 0 alone, and configure needs exactly
	 * one selected row.
	 */
	public void setButtonsState( boolean simulationRunning ) {
		if (simulationRunning) {
			addButton.setEnabled( false );
			removeButton.setEnabled( false );
			configButton.setEnabled( false );
		} else {
			addButton.setEnabled( true );
			int[] rows = table.getSelectedRows();
			removeButton.setEnabled( rows.length > 1 || (rows.length == 1 && rows[0] != 0) );
			configButton.setEnabled( rows.length == 1 );
		}
	}

	public static void main( String[] args ) {
	}
}
