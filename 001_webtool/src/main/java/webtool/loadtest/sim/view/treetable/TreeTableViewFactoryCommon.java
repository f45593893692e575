/*
 * Holds the tree table logic shared by the three report view factories; each factory owns one
 * instance and forwards its hooks to it. It removes the columns whose view names are
 * TestReport.TEST_SUITE, TEST_INDEX and TEST_PATH. The table is backed by an OutputTreeTableModel
 * shown in an OutputTreeTable. Sorting reorders the model's root node rather than the table rows.
 * A header click clears the rows, sorts the tree and reloads the model, and a double click opens
 * the chosen row's test report on a new thread.
 */
package webtool.loadtest.sim.view.treetable;

import com.ellelia.simulator.output.SimRunnableOutputSorter;
import com.ellelia.simulator.output.view.OutputTableViewColumnProps;
import com.ellelia.simulator.output.view.OutputTableViewFactory;
import com.ellelia.simulator.output.view.table.OutputTableViewHeader;
import com.ellelia.simulator.output.view.treetable.OutputTreeTable;
import com.ellelia.simulator.output.view.treetable.OutputTreeTableModel;
import com.ellelia.simulator.output.view.treetable.OutputTreeTableNode;
import com.ellelia.simulator.output.view.treetable.TreeTableNodeSorter;
import com.ellelia.simulator.output.view.treetable.TreeTableOutputSorter;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.DecoratedSortableTableHeader;
import com.ellelia.swing.table.GroupableTableHeader;

import java.util.Iterator;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import webtool.report.loadtest.TestReport;

/**
 * This class does not extend any table view class. It shares the tree table parts of these
 * three classes:
 * <ol>
 * <li>{@link NetworkClientReportTreeTableViewFactory}</li>
 * <li>{@link TestReportTreeTableViewFactory}</li>
 * <li>{@link UnverifiedModeReportTreeTableViewFactory}</li>
 * </ol>
 */
public class TreeTableViewFactoryCommon {

    private static final String STR_FIRST_COLUMN_TOOL_TIP = ResourceBundleManager.getString("statistics.tree.table.header.tool.tip");

    /**
     * The owning factory; each method reaches the columns, model or table through it.
     */
    private OutputTableViewFactory factory;
    
    public TreeTableViewFactoryCommon(OutputTableViewFactory factory) {
        this.factory = factory;
    }

    protected void configureColumns() {
        // Removal goes through each iterator, so walking and removing together does not throw
        // ConcurrentModificationException. The same three view names are removed from both the
        // column properties and the column id map.
        Iterator<OutputTableViewColumnProps> i = factory.getColumnProps().iterator();
        while (i.hasNext()) {
            OutputTableViewColumnProps p = i.next();
            if (p.getViewName().equals(TestReport.TEST_SUITE) || 
            	p.getViewName().equals(TestReport.TEST_INDEX) ||
            	p.getViewName().equals(TestReport.TEST_PATH)) 
            {
                i.remove();
            }
        }
        Map<Integer, String> columnMap = factory.getColumnIdMap();
        Iterator<Map.Entry<Integer, String>> i1 = columnMap.entrySet().iterator();
        while (i1.hasNext()) {
            Map.Entry<Integer, String> entry = i1.next();
            if(entry.getValue().equals(TestReport.TEST_SUITE) || 
            		entry.getValue().equals(TestReport.TEST_INDEX) ||
            		entry.getValue().equals(TestReport.TEST_PATH)) {
                i1.remove();
            }
        }
    }

	/**
	 * Column 0 sorts by tree node with TreeTableNodeSorter. Every other column wraps its own
	 * sorter in a TreeTableOutputSorter. An index with no column properties gives null, and sortBy
	 * then skips sorting but still repaints.
	 */
	protected SimRunnableOutputSorter getTableSorter(int columnIndex) {
        OutputTableViewColumnProps props = factory.getColumnProps(columnIndex);
        if (props != null) {
            if(columnIndex == 0) {
                return new TreeTableNodeSorter();
            }
            return new TreeTableOutputSorter(props.getSorter());
        }
        return null;
    }

	protected DecoratedSortableTableHeader createTableHeader() {
        GroupableTableHeader header = new OutputTableViewHeader(factory.getTable().getColumnModel(), factory) {
            public void sortBy() {
                SimRunnableOutputSorter sorter = TreeTableViewFactoryCommon.this.getTableSorter(selectedColumn);
                if (sorter != null) {
                    // Rows are removed from the last index down so that no removal shifts the rows
                    // still to be removed; for three rows the order is 2, 1, 0.
                    for(int i = TreeTableViewFactoryCommon.this.factory.getModel().getRowCount() - 1; i >= 0; i--){
                        TreeTableViewFactoryCommon.this.factory.getModel().removeRow(i);
                    }

                    // reversed and selectedColumn are inherited header state. The root is sorted
                    // first and reloaded after, so the emptied model is rebuilt in the new order.
                    sorter.setReversed(reversed);
                    TreeTableViewFactoryCommon.this.sort(sorter);
                    OutputTreeTableModel ttModel = (OutputTreeTableModel)TreeTableViewFactoryCommon.this.factory.getModel();
                    ttModel.reload();
                }
                repaint();
            }
        };
        // Column 0, which uses the node sorter, gets its own tool tip and cannot be reversed.
        header.setColumnHeaderToolTip(0, STR_FIRST_COLUMN_TOOL_TIP);
        header.setColumnReversable(0, false);
        return header;
    }

	protected void sort(SimRunnableOutputSorter sorter) {
        OutputTreeTableModel ttModel = (OutputTreeTableModel)factory.getModel();
        OutputTreeTableNode rootNode = ttModel.getRootNode();
        rootNode.sort(sorter);
    }

    protected int getDefaultSelectedColumn() {
        return 0;
    }

    protected JTable createTable() {
        return new OutputTreeTable((OutputTreeTableModel)factory.getModel(), factory);
    }

    protected String getUnavailableString() {
        return "-";
    }

    protected DefaultTableModel createTableModel() {
        // The model is built from the factory's visible column names, then init and reload run on
        // it before it is returned.
        OutputTreeTableModel model = new OutputTreeTableModel(factory, factory.getVisibleColumnNames());
        fillTable(model);
        return model;
    }

	protected void fillTable(DefaultTableModel model) {
        OutputTreeTableModel ttModel = (OutputTreeTableModel)model;
        // init runs before reload; sortBy calls only reload after sorting.
        ttModel.init();
        ttModel.reload();
    }

	public void onDoubleClick(int selectedRow) {
        // The row lookup and showResults run on a new thread, not on the caller's. The node is
        // found from the table's model at the time the thread runs. A null output shows nothing,
        // and an InterruptedException from showResults is ignored.
        Thread thread = new Thread() {
	        @Override
	        public void run() {
	            try {
	                OutputTreeTableModel ttModel = (OutputTreeTableModel)TreeTableViewFactoryCommon.this.factory.getTable().getModel();
	                OutputTreeTableNode rootNode = ttModel.getRootNode();
	                OutputTreeTableNode selectedNode = rootNode.getNodeAt(selectedRow);
	                TestReport report = (TestReport)selectedNode.getOutput();
	                if (report != null) {
						report.showResults();
	                }
	            } catch (InterruptedException e) {
	            }
	        }
	    };
	    thread.start();
	}
}
