/*
 * A JTable that routes drops to a per-cell DropSite and uses each cell's text as its tooltip.
 * getDropSite returns null here, so the table refuses every drop unless a subclass supplies sites.
 */
package com.ellelia.gui;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class ActiveTable extends JTable implements DropSite {
	public ActiveTable(TableModel model) {
		super(model);
	}

	/**
	 * The arguments come as column then row, unlike getValueAt(row, column).
	 */
	protected DropSite getDropSite(int col, int row) {
		return null;
	}

	protected DropSite find(Point p) {
		int c = columnAtPoint(p);
		// columnAtPoint and rowAtPoint return -1 outside the table, and then no site is used.
		if (c < 0) {
			return null;
		}
		int r = rowAtPoint(p);
		if (r < 0) {
			return null;
		}
		return getDropSite(c, r);
	}

	public boolean acceptsDrop(Point p, Object object) {
		DropSite site = find(p);
		if (site == null) {
			return false;
		}
		return site.acceptsDrop(p, object);
	}

	public void acceptDrop(Point p, Object object) {
		DropSite site = find(p);
		if (site != null) {
			site.acceptDrop(p, object);
		}
	}
	
	public String getToolTipText(MouseEvent e) {
		int c = columnAtPoint(e.getPoint());
		if (c < 0) {
			return null;
		}
		int r = rowAtPoint(e.getPoint());
		if (r < 0) {
			return null;
		}
		Object o = getValueAt(r, c);
		if (o == null) {
			return null;
		}
		// The tooltip is the cell value's text, or null outside a cell or for a null value.
		return o.toString();
	}
}
