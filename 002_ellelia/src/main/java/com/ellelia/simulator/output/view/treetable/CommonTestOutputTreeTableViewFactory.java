/*
 * Presents simulation test outputs as an expandable tree inside a table. The constructor drops the
 * hierarchy columns, because the tree itself shows the hierarchy. The model is built in two steps:
 * init builds the node tree from the outputs, then reload turns the visible nodes into rows. A
 * header click sorts the node tree recursively and rebuilds the rows. Persistence adds a version
 * number after the superclass state.
 */
package com.ellelia.simulator.output.view.treetable;

import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.SimRunnableOutputSorter;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.view.CommonTestOutputTableViewFactory;
import com.ellelia.simulator.output.view.OutputTableViewColumnProps;
import com.ellelia.simulator.output.view.table.OutputTableViewHeader;
import com.ellelia.swing.DecoratedSortableTableHeader;
import com.ellelia.swing.table.GroupableTableHeader;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class CommonTestOutputTreeTableViewFactory extends CommonTestOutputTableViewFactory
{
	private static final int VERSION = 1;

	public CommonTestOutputTreeTableViewFactory()
	{
	    this(null, null, null);
	}
	
    /**
     * Creates a tree table view factory instance. 
     */
    public CommonTestOutputTreeTableViewFactory(Enumeration simRunnableOutputs, 
    											SimulationOutput simOutput, 
                                        		OutputFilter filter)
    {
        super(simRunnableOutputs, simOutput, filter);	
        // Runs after the superclass constructor and drops the parent-name, index and path columns
        // from both the column properties and the column id map, so the two stay consistent.
        configureColumns();
    }
	
	protected void configureColumns() 
	{
		// Remove hierarchy columns
		Iterator<OutputTableViewColumnProps> i = getColumnProps().iterator();
		while (i.hasNext())
		{
			OutputTableViewColumnProps p = i.next();
			if (p.getViewName().equals(VIEW_PARENT_NAME) ||
				p.getViewName().equals(VIEW_INDEX) ||
				p.getViewName().equals(VIEW_PATH))
			{
				i.remove();
			}
		}
		// Removing through the iterator, not the map, avoids a ConcurrentModificationException
		// while looping.
		Map<Integer, String> columnMap = getColumnIdMap();
		Iterator<Map.Entry<Integer, String>> i1 = columnMap.entrySet().iterator();
		while (i1.hasNext())
		{
			Map.Entry<Integer, String> entry = i1.next();
			if (entry.getValue().equals(VIEW_PARENT_NAME) ||
				entry.getValue().equals(VIEW_INDEX) ||
				entry.getValue().equals(VIEW_PATH))
			{
				i1.remove();
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ellelia.simulator.output.view.CommonTestOutputTableViewFactory#createTableModel()
	 */
	protected DefaultTableModel createTableModel() 
	{
		// Create and Fill the tree table model
		DefaultTableModel model = new OutputTreeTableModel(this, getVisibleColumnNames());
		fillTable(model);
		return model;
	}
	
	/* (non-Javadoc)
	 * @see com.ellelia.simulator.output.view.CommonTestOutputTableViewFactory#fillTable(javax.swing.table.DefaultTableModel)
	 */
	protected void fillTable(DefaultTableModel model) 
	{
		OutputTreeTableModel ttModel = (OutputTreeTableModel)model;
		// init must run before reload, because reload walks the tree that init builds.
		ttModel.init();
		ttModel.reload();
	}

	protected SimRunnableOutputSorter getTableSorter(int columnIndex)
	{
		OutputTableViewColumnProps props = getColumnProps(columnIndex);
		if (props != null)
		{
			// Column 0 holds the nodes themselves, so it sorts with a node sorter. Other columns
			// wrap their own output sorter, which lets OutputTreeTableNode.sort keep output nodes
			// after the group nodes.
			if (columnIndex == 0)
				return new TreeTableNodeSorter();

			return new TreeTableOutputSorter(props.getSorter());
		}
		// With no column properties for the index there is nothing to sort by, and sortBy then
		// only repaints.
		return null;
	}

	/**
	 * Creates a table header. Derived classes override this method to use a different
	 * type of the table header for their table views.
	 * @return Decorated table header to use with the table view.
	 */
	protected DecoratedSortableTableHeader createTableHeader()
	{
		GroupableTableHeader header = new OutputTableViewHeader(getTable().getColumnModel(), this)
		{
			public void sortBy()
			{
				SimRunnableOutputSorter sorter = CommonTestOutputTreeTableViewFactory.this.getTableSorter(selectedColumn);
				if (sorter != null)
				{
					// Clearing from the last row down keeps the indexes still to be removed valid
					// after each removal.
					for (int i = CommonTestOutputTreeTableViewFactory.this.getModel().getRowCount() - 1; i >= 0; i--)
					{
						CommonTestOutputTreeTableViewFactory.this.getModel().removeRow(i);
					}
					sorter.setReversed(reversed);
					// Sorting reorders the node tree, not the rows; reload then rebuilds the rows
					// in the new tree order.
					CommonTestOutputTreeTableViewFactory.this.sort(sorter);
		
					OutputTreeTableModel ttModel = (OutputTreeTableModel)CommonTestOutputTreeTableViewFactory.this.getModel();
					ttModel.reload();
				}
				repaint();
			}
		};
		// Column 0, the node column, is marked as not reversible.
		header.setColumnReversable(0, false);
		return header;
	}

	protected void sort(SimRunnableOutputSorter sorter)
	{
		OutputTreeTableModel ttModel = (OutputTreeTableModel)getModel();
		OutputTreeTableNode rootNode = (OutputTreeTableNode)ttModel.getRootNode();
		rootNode.sort(sorter); // Sort the tree
	}

	/* (non-Javadoc)
	 * @see com.ellelia.simulator.output.view.CommonTestOutputTableViewFactory#createTable()
	 */
	protected JTable createTable() 
	{
		return new OutputTreeTable((OutputTreeTableModel)this.getModel(), this);
	}

	/* (non-Javadoc)
	 * @see com.ellelia.util.Serializable#writeExternal(com.ellelia.util.SerializationOutput)
	 */
	public void writeExternal(SerializationOutput out)
	  throws IOException 
	{
		// The superclass state is written between startBufferingWrites and stopBufferingWrites,
		// and this class's version number is written after it.
		out.startBufferingWrites();
		
		super.writeExternal(out);

		out.stopBufferingWrites();
		out.writeIntVersion(VERSION);
	}
    
	/* (non-Javadoc)
	 * @see com.ellelia.util.Serializable#readExternal(com.ellelia.util.SerializationInput)
	 */
	public void readExternal(SerializationInput in)
	  throws IOException, ClassNotFoundException 
	{
		// Reads in the order writeExternal writes: superclass state first, then the version. Any
		// version other than 1 throws UnsupportedVersion.
		super.readExternal(in);

		int version = in.readIntVersion();
		switch (version)
		{
			case VERSION:
				break;
			default:
				throw new UnsupportedVersion(version);
		}

	}
}
