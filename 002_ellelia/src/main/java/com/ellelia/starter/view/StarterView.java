/*
 * Shows a starter in a two-tab Swing panel: a table of application files with their sync status,
 * and a table of starter attributes. The constructor turns each given file name into a
 * FileSyncStatus in filesToSync before the tabs are built. The file table is ordered by sorting
 * filesToSync in place and then refilling the table model from it, both when the tab is built and
 * whenever a header column is picked.
 */
package com.ellelia.starter.view;

import com.ellelia.starter.Starter;
import com.ellelia.swing.DecoratedSortableTableHeader;
import com.ellelia.swing.UneditableTableModel;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

/**
 * Physical view of the <code>Starter</code>.
 */
public class StarterView extends JPanel {
	private static final String STR_APPLICATION_FILES = StarterViewResources.getString("application.files"); //$NON-NLS-1$
	private static final String STR_STARTER_ATTRIBUTES = StarterViewResources.getString("starter.attributes"); //$NON-NLS-1$
	
	private static final String STR_NAME = StarterViewResources.getString("name"); //$NON-NLS-1$
	private static final String STR_VALUE = StarterViewResources.getString("value"); //$NON-NLS-1$
	private static final String STR_TCP_PORT = StarterViewResources.getString("tcp.port"); //$NON-NLS-1$
	
	private static final String STR_FILENAME = StarterViewResources.getString("filename"); //$NON-NLS-1$
	private static final String STR_STATUS = StarterViewResources.getString("status"); //$NON-NLS-1$
	private static final String STR_OUT_OF_SYNC = StarterViewResources.getString("out.of.sync"); //$NON-NLS-1$
	private static final String STR_IN_SYNC = StarterViewResources.getString("in.sync"); //$NON-NLS-1$
	
	protected JTabbedPane tabs = new JTabbedPane();
	
	protected Starter starter;
	
	protected SortableVector filesToSync;
	
	public StarterView(Starter starter, Vector toSync) {
		super();
		
		this.starter = starter;
		
		init(toSync);
	}
	
	protected void init(Vector toSync) {
		filesToSync = new SortableVector();
		
		Iterator iter = toSync.iterator();
		while (iter.hasNext()) {
			String curFileName = (String)iter.next();
			
			// A name absent from the starter's out-of-sync list counts as in sync.
			boolean isInSync = !starter.getOutOfSyncFiles().contains(curFileName);
			
			filesToSync.addElement(new FileSyncStatus(curFileName, isInSync));
		}
		
		setLayout(new BorderLayout());
		
		addTabs();
		
		add(tabs, BorderLayout.CENTER);
	}
	
	protected void addTabs() {
		tabs.addTab(STR_APPLICATION_FILES, getApplicationFilesTab());
		tabs.addTab(STR_STARTER_ATTRIBUTES, getStarterAttributesTab());
	}
	
	/**
	 * Sorts the shared filesToSync list in place, so every later fill sees the new order. Column 0
	 * compares file names; column 1 compares the booleans as strings, where "false" sorts before
	 * "true".
	 */
	protected void sort(final int columnIndex, final boolean reverse) {
		Sorter sorter = new Sorter() {
			/**
			 * @see com.ellelia.util.Sorter#compare(Object, Object)
			 */
			public int compare(Object ao, Object bo) {
				FileSyncStatus a = (FileSyncStatus)ao;
				FileSyncStatus b = (FileSyncStatus)bo;
				
				switch (columnIndex) {
				case 0:
					if (reverse) {
						return b.filename.compareTo(a.filename);
					} else {
						return a.filename.compareTo(b.filename);
					}
				// Not reversed lists in-sync files first; reversed lists out-of-sync files first.
				// With a in sync and b not, the unreversed branch compares "false" to "true", gets
				// a negative value and keeps a ahead.
				case 1:
					if (reverse) {
						return String.valueOf(a.isInSync).compareTo(String.valueOf(b.isInSync));
					} else {
						return String.valueOf(b.isInSync).compareTo(String.valueOf(a.isInSync));
					}
				default:
					// Any other column index is reported and treated as equal.
					AppLogger.firewall("Invalid column index " + columnIndex); //$NON-NLS-1$
					return 0;
				}
			}
		};

		filesToSync.sort(sorter);
	}
	
	protected JComponent getStarterAttributesTab() {
		UneditableTableModel starterAttribsTm = new UneditableTableModel(new String[] { STR_NAME, STR_VALUE }, 0);
		JTable starterAttribsT = new JTable(starterAttribsTm);
		starterAttribsT.getTableHeader().setReorderingAllowed(false);
		starterAttribsTm.addRow(new Object[] { STR_TCP_PORT, String.valueOf(starter.getPort()) });
		
		return new JScrollPane(starterAttribsT);
	}
	
	protected JComponent getApplicationFilesTab() {
		final UneditableTableModel filesTm = new UneditableTableModel(new String[] { STR_FILENAME, STR_STATUS }, 0);
		JTable filesT = new JTable(filesTm);
		
		DecoratedSortableTableHeader header = new DecoratedSortableTableHeader(filesT.getColumnModel()) {
			/**
			 * @see com.ellelia.swing.SortableTableHeader#sortBy()
			 */
			protected void sortBy() {
				// Rows are removed from the last index down so the indexes left stay valid; then
				// the table is refilled in the header's chosen column and direction.
				for (int i = filesTm.getRowCount() - 1; i >= 0; i--) {
					filesTm.removeRow(i);
				}
				
				fillFilesTable(filesTm, selectedColumn, reversed);

				repaint();
			}
		};
		header.setReorderingAllowed(false);
		filesT.setTableHeader(header);
		
		// Starts sorted by status in reverse, so out-of-sync files show first, with the header set
		// to show that same column and direction.
		header.setSelectedColumn(1);
		fillFilesTable(filesTm, 1, true);
		header.setReversed(true);
		
		return new JScrollPane(filesT);
	}
	
	/**
	 * Only appends rows, so a refill needs an emptied model first, as sortBy provides.
	 */
	protected void fillFilesTable(UneditableTableModel model, int columnIndex, boolean reverse) {
		sort(columnIndex, reverse);
		
		Iterator iter = filesToSync.iterator();
		while (iter.hasNext()) {
			FileSyncStatus fileSync = (FileSyncStatus)iter.next();
			
			String sync = STR_OUT_OF_SYNC;
			if (fileSync.isInSync) {
				sync = STR_IN_SYNC;
			}
			model.addRow(new Object[] {fileSync.filename, sync});
		}
	}
}
