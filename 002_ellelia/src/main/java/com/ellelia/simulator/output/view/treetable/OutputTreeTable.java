/*
 * A JTable over an OutputTreeTableModel. It draws column 0 with each node's own renderer and
 * right-aligns columns whose properties request it. A click on a node's icon area toggles that
 * node's expansion, and the rows are then rebuilt from the tree.
 */
package com.ellelia.simulator.output.view.treetable;

import com.ellelia.simulator.output.view.OutputTableViewColumnProps;
import com.ellelia.simulator.output.view.OutputTableViewFactory;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class OutputTreeTable extends JTable {
	private OutputTableViewFactory _factory;
	private DefaultTableCellRenderer _rightAlignedRenderer;
	
	public OutputTreeTable(OutputTreeTableModel model, OutputTableViewFactory factory) {
		super();
		_factory = factory;
		super.setModel(model);
		addMouseListener();
	}
	
	public TableCellRenderer getCellRenderer(int row, int column) {
		TableCellRenderer renderer = super.getCellRenderer(row, column);
		OutputTableViewColumnProps props = _factory.getColumnProps(column);
		if (props != null && props.isRightAligned())
		{
			// One right-aligned renderer is created on first need and shared by every
			// right-aligned cell.
			if (_rightAlignedRenderer == null)
			{
				_rightAlignedRenderer = new DefaultTableCellRenderer();
				_rightAlignedRenderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
			}
			renderer = _rightAlignedRenderer;
		}
		// In the node column the node's renderer overrides any alignment choice. Row -1, and rows
		// beyond the visible nodes (for which getNodeAt returns null), keep the renderer chosen
		// above.
		if (column == 0 && row >= 0) {
			OutputTreeTableModel model = (OutputTreeTableModel)this.getModel();
			OutputTreeTableNode node = (OutputTreeTableNode)model.getRootNode().getNodeAt(row);
			if (node != null) return node.getRenderer();
		}
		return renderer;
	}
	
	protected void addMouseListener() {
		super.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (getSelectedColumn() == 0) {
					int row = getSelectedRow();
					OutputTreeTableModel model = (OutputTreeTableModel)getModel();
					OutputTreeTableNode node = (OutputTreeTableNode)model.getRootNode().getNodeAt(row);
					if ( node != null ) {
						TableCellRenderer tcr = node.getRenderer();
						if (tcr instanceof OutputTreeTableCellRenderer) {
							OutputTreeTableCellRenderer stcr = (OutputTreeTableCellRenderer)tcr;
							int indent = stcr.getIndent();
							// The hit zone is the 10 pixels after the indentation label's width as
							// measured at that node's last paint. With a 24-pixel indent, clicks
							// at x 25 through 33 toggle the node.
							if (e.getX() > indent && e.getX() < indent + 10) {
								node.toggleExpand();
							}
						}
						// The rows are rebuilt and repainted even when the click missed the icon
						// area.
						model.reload();
						revalidate();
						repaint();
					}
				}									
			}								
		});
	}
	
}
