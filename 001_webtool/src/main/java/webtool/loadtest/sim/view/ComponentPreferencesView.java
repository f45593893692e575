/*
 * Shows component preferences in two tabs: one for built-in components and one for a table of
 * component dependency sources. The add and delete buttons change the preferences object directly
 * and then call reloadTable, which rebuilds every row from prefs.getDependencySources(); as a
 * result, apply has nothing left to do. Each row keeps its source in a wrapper in the first
 * column, and deletion reads the source back from there. lock and unlock switch the table and both
 * buttons off and on.
 */
package webtool.loadtest.sim.view;

import com.ellelia.app.Lockable;
import com.ellelia.gui.PreferencesPanel;
import com.ellelia.simulator.component.ComponentPreferences;
import com.ellelia.simulator.component.archive.ComponentArchiveException;
import com.ellelia.simulator.component.dependency.ComponentDependencyBuilder;
import com.ellelia.simulator.component.dependency.ComponentDependencySource;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.StickyFileChooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import webtool.app.WebtoolPreferences;
import webtool.loadtest.sim.view.component.ComponentBuiltInView;

public class ComponentPreferencesView extends PreferencesPanel implements Lockable {

	private static final String	STR_COMP_DEPENDENCIES			= ResourceBundleManager
																		.getString("component.dependencies");
	private static final String	STR_NAME						= ResourceBundleManager.getString("name");
	private static final String	STR_VERSION						= ResourceBundleManager.getString("version");
	private static final String	STR_LOCATION					= ResourceBundleManager.getString("location");
	private static final String	STR_ADD							= ResourceBundleManager.getString("add");
	private static final String	STR_DELETE						= ResourceBundleManager.getString("delete");
	private static final String	STR_SELECT_DEPENDENCY_DIR		= ResourceBundleManager
																		.getString("select.dependency.directory");
	private static final String	STR_DUPLICATE_DEPENDENCY		= ResourceBundleManager
																		.getString("duplicate.dependency.error");
	private static final String	STR_DEPENDENCY_ALREADY_EXISTS	= ResourceBundleManager
																		.getString("component.dependency.already.exists");

	private static final String	STR_UNABLE_ADD_DEPENDENCY		= ResourceBundleManager
																		.getString("unable.to.add.dependency");
	private static final String	STR_DEPENDENCIES				= ResourceBundleManager
																		.getString("dependencies");

	private static final String	STR_BUILTIN_COMPONENTS			= ResourceBundleManager
																		.getString("builtin.components");

	private JTable				table;

	private JButton				addButton, delButton;

	private JScrollPane			tableScroll;

	private ComponentPreferences prefs;


	public ComponentPreferencesView(WebtoolPreferences allPrefs) {

		// Only the component part of the application preferences is kept, and both tabs edit this
		// same object.
		prefs = allPrefs.getSimulatorPreferences().getComponentPrefs();
		init();
	}


	/**
	 * Keeps the inherited width but fixes the height at 400 pixels.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(super.getPreferredSize().width, 400);
	}


	protected void init() {
		JPanel dependencyPanel = createDependencyPanel();
		JPanel builtInPanel = new ComponentBuiltInView(prefs);
		JTabbedPane tabPane = new JTabbedPane();
		tabPane.addTab(STR_BUILTIN_COMPONENTS, builtInPanel);
		tabPane.addTab(STR_DEPENDENCIES, dependencyPanel);
		setLayout(new java.awt.BorderLayout());
		// "Center" is the value of BorderLayout.CENTER.
		add(tabPane, "Center");
	}


	protected JPanel createDependencyPanel() {
		JPanel container = new JPanel();
		container.setLayout(new BorderLayout());
		container.setBorder(new TitledBorder(STR_COMP_DEPENDENCIES));

		Vector columnNames = new Vector();
		columnNames.add(STR_NAME);
		columnNames.add(STR_VERSION);
		columnNames.add(STR_LOCATION);
		Vector rows = new Vector();

		Iterator i = prefs.getDependencySources().iterator();
		while (i.hasNext()) {
			ComponentDependencySource ds = (ComponentDependencySource) i.next();

			Vector row = new Vector();
			// The name column holds the wrapper rather than a plain string, so deleteDependency
			// can recover the source from the model.
			row.addElement(new DependencySourceTableWrapper(ds));
			row.addElement(ds.getComponentDependency().getCdVersion());
			row.addElement(ds.getBaseLocation());
			rows.add(row);
		}

		DefaultTableModel model = new DefaultTableModel(rows, columnNames);
		// Cells are read-only, so the table changes only through the add and delete buttons.
		table = new JTable(model) {

			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}
		};
		table.getTableHeader().setReorderingAllowed(false);
		tableScroll = new JScrollPane(table);
		// reloadTable needs both table and tableScroll, so it can only run after both are created;
		// it replaces the rows built above with rows read from the same source list.
		reloadTable();

		container.add(tableScroll, BorderLayout.CENTER);

		addButton = new JButton(STR_ADD);
		addButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				addDependency(e);
			}
		});
		delButton = new JButton(STR_DELETE);
		delButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				deleteDependency(e);
			}
		});
		JPanel controlsPanel = new JPanel();
		controlsPanel.add(addButton);
		controlsPanel.add(delButton);
		container.add(controlsPanel, BorderLayout.SOUTH);
		return container;
	}


	protected void reloadTable() {
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		// Rows are removed from the front until none remain, which empties the model while the
		// JTable keeps the same model instance.
		while (model.getRowCount() > 0) {
			model.removeRow(0);
		}
		Iterator i = prefs.getDependencySources().iterator();
		while (i.hasNext()) {
			ComponentDependencySource ds = (ComponentDependencySource) i.next();
			Object[] rowData = { new DependencySourceTableWrapper(ds),
					ds.getComponentDependency().getCdVersion(), ds.getBaseLocation() };
			model.addRow(rowData);
		}
		tableScroll.revalidate();
		tableScroll.repaint();
	}


	protected void addDependency(ActionEvent e) {
		try {
			JFileChooser fileChooser = new StickyFileChooser();

			fileChooser.setDialogTitle(STR_SELECT_DEPENDENCY_DIR);
			int rval = fileChooser.showOpenDialog(this);
			if (rval == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				// Building the source from the chosen file can throw ComponentArchiveException,
				// which the warning dialog below reports.
				ComponentDependencySource ds = new ComponentDependencyBuilder()
						.buildDependencySource(file);

				// A false result is reported as a duplicate dependency; the table is reloaded in
				// either case.
				if (!prefs.addDependencySource(ds)) {
					JOptionPane.showMessageDialog(this, STR_DUPLICATE_DEPENDENCY,
							STR_DEPENDENCY_ALREADY_EXISTS, JOptionPane.WARNING_MESSAGE);
				}
				reloadTable();
			}
		} catch (ComponentArchiveException ex) {
			// The exception message is used as the dialog title, and the fixed text is used as the
			// body.
			JOptionPane.showMessageDialog(this, STR_UNABLE_ADD_DEPENDENCY, ex.getMessage(),
					JOptionPane.WARNING_MESSAGE);
		}
	}


	protected void deleteDependency(ActionEvent e) {
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		// Selected view rows are used directly as model rows, which matches because no row sorter
		// is installed; the model is not changed inside the loop, so the indices stay valid until
		// the single reload afterwards.
		int[] sel = table.getSelectedRows();
		for (int i = 0; i < sel.length; ++i) {
			DependencySourceTableWrapper wrapper = (DependencySourceTableWrapper) model.getValueAt(sel[i], 0);
			if (wrapper != null) {
				ComponentDependencySource ds = wrapper.ds;
				prefs.removeDependency(ds);
			} else {
				// Reached only for a null cell, because any other non-wrapper value would already
				// fail the cast above.
				Log.firewall("Unexpected value");
			}
		}

		reloadTable();
	}


	/**
	 * Empty because add and delete already write straight to the preferences object.
	 */
	public void apply() {
	}


	/**
	 * Blocks dependency edits while locked; unlock reverses exactly these three calls.
	 */
	public void lock() {
		table.setEnabled(false);
		addButton.setEnabled(false);
		delButton.setEnabled(false);
	}


	public void unlock() {
		table.setEnabled(true);
		addButton.setEnabled(true);
		delButton.setEnabled(true);
	}
}
