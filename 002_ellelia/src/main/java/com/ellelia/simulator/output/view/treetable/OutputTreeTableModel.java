/*
 * Turns the node tree into table rows. init builds the tree from the factory's run outputs. reload
 * walks the currently visible nodes in display order and makes one row per node: the node itself
 * goes in column 0, and each other displayed column gets an entry built for it. init must run
 * before reload, getRootNode or any sort, since until then the root is unset.
 */
package com.ellelia.simulator.output.view.treetable;

import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.transaction.TransactionOutputProvider;
import com.ellelia.simulator.output.unverified.IReportPair;
import com.ellelia.simulator.output.unverified.IReportPairProvider;
import com.ellelia.simulator.output.view.OutputTableViewColumnProps;
import com.ellelia.simulator.output.view.OutputTableViewFactory;
import com.ellelia.util.SortableVector;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class OutputTreeTableModel extends DefaultTableModel
{
	private OutputTreeTableNode rootNode;
	private OutputTableViewFactory factory;
	
  	public OutputTreeTableModel(OutputTableViewFactory factory, Object[] headers) 
  	{
		super(headers, 0);
		this.factory = factory;
    }
    
    public OutputTableViewFactory getFactory()
    {
    	return factory;
    }
	
	public void init()
	{		
		SortableVector<SimRunnableOutput> outputs = factory.getRunnableOutputs();
		OutputTreeTableNodeBuilder builder = new OutputTreeTableNodeBuilder(outputs);
		rootNode = builder.getRootNode();
	}

	public void reload()
	{
		while (getRowCount() > 0) removeRow(0);

		Vector<OutputTableViewColumnProps> columns = factory.getColumnProps();
		int rowCount = rootNode.getVisibleNodeCount();		
		for (int i = 0; i < rowCount; ++i)
		{
			OutputTreeTableNode node = (OutputTreeTableNode)rootNode.getNodeAt(i);
			if (node != null)
			{
				CommonTestOutput testOutput =  node.getOutput();
            	Vector<Object> curRow = new Vector<Object>();
				for (int j = 0; j < columns.size(); ++j)
				{
					OutputTableViewColumnProps p = (OutputTableViewColumnProps)columns.elementAt(j);
					// Hidden columns add no cell, so each row's cells line up with the visible
					// column names passed as headers.
					if (p.getDisplayed())
					{
						if (j == 0)
						{
							// Always add the node in the column 0
							curRow.add(node);
						}
						else
						{
							// A transaction provider is replaced by its transaction output, and
							// the replacement stays in effect for the remaining columns of that
							// row.
							if (testOutput instanceof TransactionOutputProvider)
							{
								TransactionOutputProvider top = (TransactionOutputProvider)testOutput;
									testOutput = (CommonTestOutput)top.getTransactionOutput();
							}
							// When the factory provides report pairs, each cell is built from the
							// verified and unverified reports. The unavailable string is shown
							// when there is no output or no pair.
							if (factory instanceof IReportPairProvider) 
							{
								if (testOutput != null) 
								{
									IReportPair rp = ((IReportPairProvider)factory).getReportPair(testOutput);
									if (rp != null)
									{
										curRow.add(p.getTableEntry(rp.getVerifiedReport(), rp.getUnverifiedReport()));
									}
									else
									{
										curRow.add(factory.getUnavailableString());
									}
								}
								else
								{
									curRow.add(factory.getUnavailableString());
								}
							}
							else if (p.useRawOutput())
							{
								// Raw-output columns pass the node's own output through getHits,
								// ignoring any transaction output substituted above.
								CommonTestOutput cto = node.getOutput();
								curRow.add(p.getTableEntry(factory.getHits(cto)));
							}
							else
							{
								curRow.add(p.getTableEntry(testOutput));
							}
						}
					}
				}
            	this.addRow(curRow);
			}
		}
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) { return false; }
	
	public OutputTreeTableNode getRootNode() { return rootNode; }

}
