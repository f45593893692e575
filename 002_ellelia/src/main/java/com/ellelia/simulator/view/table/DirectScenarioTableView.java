/*
 * Shows a scenario's per-machine profile key points as a read-only grid and writes edits back into
 * the scenario's interpolators. init reads the key set of every machine and profile pair and lays
 * each pair out as a time row above a value row. A double-click on a value cell opens a dialog
 * editor, whose result comes back through setTableField. apply then clears each interpolator's
 * keys and rebuilds them from the grid. refresh rebuilds the whole table from the scenario.
 */
package com.ellelia.simulator.view.table;

import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.InstanceScenario;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.SimpleStaticProfileScheduler;
import com.ellelia.simulator.graph.Interpolator;
import com.ellelia.simulator.graph.Key;
import com.ellelia.simulator.graph.KeySet;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.view.OKCancelDialog;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.simulator.view.StaticScenarioView;
import com.ellelia.simulator.view.TimeString;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class DirectScenarioTableView 
extends ApplyableTableView
implements TableFieldBrowser
{
	private static final String STR_PROFILE = ResourceBundleManager.getString("profile");
	private static final String STR_MACHINE = ResourceBundleManager.getString("machine");
	private static final String STR_TIME_VALUE = ResourceBundleManager.getString("time.value");
	private static final String STR_TIME = ResourceBundleManager.getString("time");
	private static final String STR_EDIT_TIME_VALUE = ResourceBundleManager.getString("edit.time.value");
	private static final String STR_EACH_MACHINE = ResourceBundleManager.getString("each.machine");
	
	protected Scenario scenario;
	protected StaticScenarioView parentView;	
	protected TableModel directProfModel;
	protected JTable directProfTable;
	protected JScrollPane tableScroll;
	protected Component center;
	
	//for selection
	protected int selectedRow = -1;
	protected int selectedCol = -1;
	
	//columns
	protected final int PROFILE_COL = 0;  //column with profile name
	protected final int MACHINE_COL = 1;  //column with machine info
	protected final int TIME_MODE_COL = 2; 
	protected final int FIRST_VALUE_COL = 3;
	
	//for one machine profile takes 2 rows: first is for time values, second is for "controlled param" values
	protected final int ROWS_PER_MACHINE = 2; 
	
	public DirectScenarioTableView(Scenario scenario, StaticScenarioView parentView)
	{
		this.scenario = scenario;
		this.parentView = parentView;
		init();
	}
	
	/**
	 * Builds the model, table and scroll pane from scratch and adds them as the center component;
	 * refresh calls it again after removing the old center, so every call creates a new table with
	 * its own listeners.
	 */
	protected void init()
	{
		setLayout(new BorderLayout());
		
		//find all instances in schedule
		Vector machines = new Vector();
		// In instance-invariant mode the grid has a single master instance per profile, labelled
		// with the "each machine" string, instead of one block per configured instance.
		if (!scenario.instanceInvariant())
		{
			Enumeration instances = scenario.getConfiguration().getInstances();
			while(instances.hasMoreElements())
			{
				InstanceInfo ii = (InstanceInfo)instances.nextElement();
				machines.add(ii);
			}
		}
		else
		{
			machines.add(InstanceInfo.createMasterInstance());
		}
		
		//get all profiles
		Vector profiles = scenario.getConfiguration().getProfileIDs();
		
		//get maximum keys for interpolators
		int maxKeys = getMaxKeyCount(machines, profiles);
		
		// With no keys anywhere, maxKeys is 0 and the table has only the three label columns.
		int colCount = FIRST_VALUE_COL + maxKeys; //1 col for profiles + 1 col for machines + 1 col per time mode + maxKeys cols per profile
		// Example: 2 profiles and 3 machines give 2*3*2 = 12 rows.
		int rowCount = profiles.size()*machines.size()*ROWS_PER_MACHINE; //1 row of time values+1 row of values per machine 
		Object[] columnNames = new Object[colCount];
		
		columnNames[PROFILE_COL] = STR_PROFILE;
		columnNames[MACHINE_COL] = STR_MACHINE;
		// Starts at TIME_MODE_COL, so the time-mode column shares the value columns' header text.
		for (int i=FIRST_VALUE_COL-1; i<columnNames.length; i++)
		{
			columnNames[i] = STR_TIME_VALUE;
		}
		
		Object[][] tableValues = new Object[rowCount][colCount];
		
		//populate data
		Iterator profileIterator = profiles.iterator();
		while (profileIterator.hasNext())
		{
			//profiles
			String profileID = (String)profileIterator.next();
			// Example: with 3 machines, the profile at index 1 starts at row 1*3*2 = 6, and its
			// second machine sits at rows 8 and 9.
			int psRow = getProfileStartRow(profileID, profiles, machines); //Profile Start Row
    		tableValues[psRow][PROFILE_COL] = profileID;
    		
    		//machines
    		int msRow = 0; //row of machine relative to psRow
    		Iterator machineIterator = machines.iterator();
    		while (machineIterator.hasNext())
    		{
    			InstanceInfo ii = (InstanceInfo)machineIterator.next();
    			if (!scenario.instanceInvariant())
    			{
    				// Only the time row of each pair gets a machine label; the value row below
    				// keeps null here, which getMachineRow relies on.
    				tableValues[psRow + msRow][MACHINE_COL] = ii.toString();
    			}
    			else
    			{
    				tableValues[psRow + msRow][MACHINE_COL] = STR_EACH_MACHINE;
    			}
    			
    			tableValues[psRow + msRow][2] = STR_TIME;
    			// Column 2 labels the pair: the time row says "time", the value row shows the
    			// controlled parameter's name.
    			tableValues[psRow + msRow + 1][2] = parentView.getControlledParamName();
    			
    			KeySet keys = getKeys(ii, profileID);
    			int colIndex = FIRST_VALUE_COL;
    			Iterator keyIterator = keys.getIterator();
    			while(keyIterator.hasNext())
    			{
    				Key key = (Key) keyIterator.next();
    				// Key times are cut to int seconds for display and values are floored to whole
    				// numbers, so apply writes back truncated values.
    				tableValues[psRow + msRow][colIndex] = new TimeString((int)key.getArg());
    				tableValues[psRow + msRow + 1][colIndex] = String.valueOf((int)Math.floor(key.getValue()));
    				colIndex++; 
    			}
    			msRow += ROWS_PER_MACHINE;
    		}
		}
		
		directProfModel = new DialogEditableTableModel(tableValues, columnNames)
		{
			// Cells change only through the details dialog and setTableField.
			public boolean isCellEditable(int row, int col)
			{
				//no direct editing
				return false;
			}

			public boolean isCellDialogEditable(int row, int col)
			{
				//determine if detail table can be opened
				boolean editable = false;
				DetailsTableField tableField = getTableField(row, col);
				editable = tableField != null && !tableField.isBlank(); 
				return editable;
			}
		};
		
		directProfTable = new JTable(directProfModel);
		directProfTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		//add mouse listener
		directProfTable.addMouseListener(new MouseAdapter(){
		 	// Uses the table's current selection rather than the click point, so the dialog
		 	// targets whatever cell the click selected; cells that map to no field or to a blank
		 	// field open nothing.
		 	public void mouseClicked(final MouseEvent e)
		 	{
		 		if (e.getClickCount() == 2)
		 		{
		 			//open details dialog
		 			int row = directProfTable.getSelectedRow();
					int col = directProfTable.getSelectedColumn();
					DetailsTableField tableField = getTableField(row, col);
					if (tableField != null && !tableField.isBlank())
					{
						OKCancelDialog dialog = OKCancelDialog.buildInstance(DirectScenarioTableView.this, 
								new DetailsTableFieldEditor(tableField, DirectScenarioTableView.this, scenario), 
								STR_EDIT_TIME_VALUE);
						dialog.displayCenter(DirectScenarioTableView.this);
					}
		 		}
		 	}
		}); 
		
		//set col widths
		JTableHeader header = directProfTable.getTableHeader();
		FontMetrics metrics = header.getFontMetrics(header.getFont());
		TableColumnModel columnModel = directProfTable.getColumnModel();
		int extraMargin = 20; 
		
		FontMetrics fm = directProfTable.getFontMetrics(directProfTable.getFont());

		// Each column's preferred width is its widest cell text or header text, whichever is
		// wider, plus a 20 pixel margin; null cells are skipped.
		for (int i=0; i < columnModel.getColumnCount(); i++)
		{
			TableColumn col = columnModel.getColumn(i);
			int maxWidth = 0;
			for (int j=0; j < directProfModel.getRowCount(); j++)
			{
				Object o = directProfModel.getValueAt(j, i);
				if (o == null) continue;

				String cellString = o.toString();
				int curWidth = fm.stringWidth(cellString);
				if (curWidth > maxWidth) maxWidth=curWidth;
			}

			Object o = col.getHeaderValue();
			int curWidth = metrics.stringWidth(o.toString());
			if (curWidth > maxWidth) maxWidth = curWidth;
			col.setPreferredWidth(maxWidth+extraMargin);
		}

		//add listeners (for selection)
		ListSelectionModel rowSM = directProfTable.getSelectionModel();
		rowSM.addListSelectionListener(new ListSelectionListener()
		{			
			public void valueChanged(final ListSelectionEvent e)
			{
				ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				if(!lsm.isSelectionEmpty())
				{
					// Only the row and column indices are stored here; the repaint lets the
					// renderer, which holds a reference to this view, redraw with the new
					// selection.
					selectedRow = lsm.getMinSelectionIndex();
				}
				
				directProfTable.repaint();
			}
		});
		
		ListSelectionModel colSM = directProfTable.getColumnModel().getSelectionModel();
		colSM.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(final ListSelectionEvent e)
			{
				ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				if(!lsm.isSelectionEmpty())
				{
					selectedCol = lsm.getMinSelectionIndex(); 					
				}
				
				directProfTable.repaint();
			}
		});
		
		//set renderers
		directProfTable.setDefaultRenderer(directProfTable.getColumnClass(1), new DetailsTableCellRenderer(this)); 
		directProfTable.getTableHeader().setReorderingAllowed(false); 
		
		// Painting the grid in the background color and removing intercell spacing makes the cell
		// borders invisible.
		directProfTable.setGridColor(directProfTable.getBackground());
		directProfTable.setIntercellSpacing(new Dimension(0, 0));
		
		tableScroll = new JScrollPane(directProfTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED); 
		
		center = tableScroll;
		add(center, BorderLayout.CENTER);
	}
	
	/**
	 * Relies on the same ordering as init; indexOf gives -1 for an unknown ID, which makes the
	 * result negative.
	 */
	protected int getProfileStartRow(String profileID, Vector profiles, Vector machines)
	{
		return profiles.indexOf(profileID)*machines.size()*ROWS_PER_MACHINE;
	}
	
	/**
	 * Returns an empty KeySet when the machine has no instance scenario or the profile has no
	 * interpolator. The scheduler is cast, so a scheduler of any other class throws
	 * ClassCastException.
	 */
	protected KeySet getKeys(InstanceInfo machine, String profile)
	{
		KeySet ret = new KeySet();
		
		InstanceScenario is = scenario.getInstanceScenario(machine);
		if (is != null)
		{
			SimpleStaticProfileScheduler ps = (SimpleStaticProfileScheduler)is.getProfileScheduler();
			Interpolator interpol = ps.getInterpolator(profile);
			if (interpol != null)
			{
				ret = interpol.getKeySet();
			}
		}
		
		return ret;
	}
	
	/**
	 * Largest key count over every machine and profile pair, which sets the number of value
	 * columns; pairs without an instance scenario, interpolator or key set add nothing.
	 */
	protected int getMaxKeyCount(Vector machines, Vector profiles)
	{
		int maxKeys = 0;
		
		Iterator machineIterator = machines.iterator();
		while (machineIterator.hasNext())
		{
			InstanceInfo ii = (InstanceInfo)machineIterator.next();
			InstanceScenario is = scenario.getInstanceScenario(ii);
			if(is != null)
			{
				SimpleStaticProfileScheduler ps = (SimpleStaticProfileScheduler)is.getProfileScheduler();
				
				Iterator profileIterator = profiles.iterator();
				while (profileIterator.hasNext())
				{
					String profileName = (String) profileIterator.next();
					Interpolator interpol = ps.getInterpolator(profileName);
					if (interpol != null && interpol.getKeySet() != null)
					{
						int curKeys = interpol.getKeySet().getKeyCount();
						maxKeys = maxKeys > curKeys ? maxKeys : curKeys;
					}
				}
			}
		}
		
		return maxKeys;
	}
	
	/**
	 * Scans forward from the profile's first row and matches the machine column by string form.
	 * Because it starts at profileRow, the first match falls in this profile's block before any
	 * later profile's block.
	 */
	protected int getMachineRow(InstanceInfo ii, int profileRow)
	{
		int row = -1;

		for (int i = profileRow; i < directProfModel.getRowCount(); i++)
		{
			Object instObj = directProfModel.getValueAt(i, 1);
			if (instObj != null && instObj.toString().equals(ii.toString()))
			{
				row = i;
				break;
			}
		}
		
		return row;
	}
	
	/**
	 * Only a profile block's first row holds the profile ID, so the first match is that block's
	 * start row; -1 if absent.
	 */
	protected int getProfileRow(String profileID)
	{
		int row = -1;
		for (int i = 0; i < directProfModel.getRowCount(); i++)
		{
			Object profObj = directProfModel.getValueAt(i, PROFILE_COL);
			if (profObj != null && profObj.toString().equals(profileID))
			{
				row = i;
				break;
			}
		}
		
		return row;
	}

	/**
	 * Returns null for the three label columns. Otherwise it pairs the clicked cell with its
	 * partner in the same column and always reports the time row as the field's row. Example: row
	 * 5, col 4 gives rem 1, so the time comes from row 4, the value from row 5, and the field row
	 * is 4.
	 */
	public DetailsTableField getTableField(int row, int col)
	{
		DetailsTableField field = null;
		if (col > TIME_MODE_COL)
		{
			//row/col of both (time & value) fields is specified 
			//determine which row is clicked - time or value
			int rem = row - row / ROWS_PER_MACHINE * ROWS_PER_MACHINE;
			Integer value = null;
			TimeString time = null;
			
			if (rem == 0)
			{
				//time row
				Object timeObject = directProfModel.getValueAt(row, col);
				Object valueObject = directProfModel.getValueAt(row+1, col);
				
				time = timeObject == null ? null : (TimeString)timeObject;
				
				try
				{
					// A value that does not parse as an int, such as the parameter-name label,
					// becomes null instead of throwing.
					value = valueObject == null ? null : new Integer(Integer.parseInt(valueObject.toString()));
				}
				catch (NumberFormatException e)
				{
					value = null;
				}
				
				field = new DetailsTableField(time, value, row, col, this);
			}
			else
			{
				//value row
				Object timeObject = directProfModel.getValueAt(row-1, col);
				Object valueObject = directProfModel.getValueAt(row, col);
				
				time = timeObject == null ? null : (TimeString)timeObject;
				
				try
				{
					value = valueObject == null ? null : new Integer(Integer.parseInt(valueObject.toString()));
				}
				catch (NumberFormatException e)
				{
					value = null;
				}
				
				field = new DetailsTableField(time, value, row-1, col, this);
			}
		}
		
		return field;
	}

	public DetailsTableField getRightField(int row, int col)
	{
		// Null past the last column, so callers walking right stop at the table edge.
		return col+1 < directProfTable.getColumnCount() ? getTableField(row, col+1) : null;
	}

	public DetailsTableField getLeftField(int row, int col)
	{
		// Columns 1 and 2 still reach getTableField, which returns null for label columns anyway.
		return col-1 > 0 ? getTableField(row, col-1) : null;
	}
	
	public Scenario getScenario() 
	{		
		return this.scenario;
	}
	
	public void refresh()
	{
		// Removing the old scroll pane first keeps a single center component after init adds the
		// new one.
		remove(center);
		init();
		revalidate();
		repaint();
	}
	
	/**
	 * Rebuilds every interpolator's keys from the grid. For each profile found in the grid and
	 * each scenario instance, the key set is emptied first, and then each non-blank field in the
	 * matching machine row is added back as a key.
	 */
	public void apply() 
	{
		Enumeration profileIDEnum = scenario.getConfiguration().getProfileIDs().elements();
		while (profileIDEnum.hasMoreElements())
		{
			String profileID = profileIDEnum.nextElement().toString();
			
			int profileRow = getProfileRow(profileID);
			
			if (profileRow >= 0)
			{
				Enumeration instanceEnum = scenario.getInstances();
				
				while (instanceEnum.hasMoreElements())
				{
					InstanceInfo ii = (InstanceInfo)instanceEnum.nextElement();
					InstanceScenario is = scenario.getInstanceScenario(ii);
					if (is == null) continue;
					
					SimpleStaticProfileScheduler ps = (SimpleStaticProfileScheduler)is.getProfileScheduler();
					Interpolator interpol = ps.getInterpolator(profileID);
					if (interpol == null) continue;
					KeySet keys = interpol.getKeySet();
					// Keys are cleared before the row lookup, so if no machine row is found the
					// interpolator is left with no keys and only an error is logged.
					keys.removeAllKeys();
					
					if (scenario.instanceInvariant())
					{
						// In invariant mode every instance reads from the single shared block.
						// getMachineRow compares by string form, so this only finds that block if
						// the new InstanceInfo's string matches the label init wrote.
						ii = new InstanceInfo(STR_EACH_MACHINE, 0);
					}
					
					int machineRow = getMachineRow(ii, profileRow);
					
					if(machineRow >= 0)
					{
						for(int i=FIRST_VALUE_COL; i<directProfModel.getColumnCount(); i++)
						{
							// machineRow is a time row, so each field pairs that row's time with
							// the value directly below it.
							DetailsTableField field = getTableField(machineRow, i);
							if(!field.isBlank())
							{
								long time = field.getTime().getTimeSeconds();
								int value = field.getValue();
								keys.addKey(new Key(time, value));
							}
						}
					}
					else
					{
						final String NL_ERR = "Machine row not found: ";
						Log.general().error(NL_ERR + ii.toString());
					}
				}
			}
			else
			{
				final String NL_ERR = "Profile row not found: ";
				Log.general().error(NL_ERR + profileID);
			}
		}
	}

	public String canApply() 
	{
		return null;
	}

	/**
	 * Expects a field whose row is the time row, as getTableField reports it: the time goes into
	 * that row and the value into the row below.
	 */
	public void setTableField(DetailsTableField tableField) 
	{
		directProfModel.setValueAt(tableField.getTime(), tableField.getRow(), tableField.getColumn());
		directProfModel.setValueAt(tableField.getValue(), tableField.getRow()+1, tableField.getColumn());
		revalidate();
		repaint();
	}
}
