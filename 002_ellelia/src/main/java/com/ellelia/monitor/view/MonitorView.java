package com.ellelia.monitor.view;

import com.ellelia.app.Lockable;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.GradientPanel;
import com.ellelia.monitor.Monitor;
import com.ellelia.monitor.MonitorConstants;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * MonitorView serves as base for all view classes that have 
 * elements of monitoring that are common for all applications.
 * There are three elements - list of parameters to monitor, 
 * response view and button that sends request.
 */
public abstract class MonitorView extends GradientPanel implements Applyable, Lockable {
	
	private static final String EMPTY = "";
	private static final String STR_HOST = MonitorConstants.get("host");
	private static final String STR_PERFMON = MonitorConstants.get("perfmon");

	protected static final String STR_PARAMETER_ID = MonitorConstants.get("parameter.id");
	protected static final String STR_GRAPH_TITLE = MonitorConstants.get("graph.title");
	private static final String STR_NEW = MonitorConstants.get("new");
	private static final String STR_DELETE = MonitorConstants.get("delete");


	private static final String STR_PARAMETERS = MonitorConstants.get("parameters");
	private static final String STR_RESPONSE_VIEW = MonitorConstants.get("response.view");
	private static final String STR_CLEAR = MonitorConstants.get("clear");
	private static final String STR_SEND_REQUEST = MonitorConstants.get("send.request");

	protected Monitor monitor;
	
	// host properties panel
	protected JTextField host;

	protected JButton newBtn;
	protected JButton delBtn;

	// parameters table
	protected JTable paramTable;
	protected DefaultTableModel paramModel;

	// response view
	protected JTextArea  responseArea;

	// controls
	protected JButton clearBtn;
	protected JButton sendRequestBtn;

	/**
	 * @param monitor - monitor data shown and edited by this view
	 */
	public MonitorView(Monitor monitor) {
		this.monitor = monitor;
		// init() runs from this constructor, so any subclass override of init, refresh or the
		// panel and table factories runs before the subclass's own field initializers.
		this.init();
	}

	/**
	 * Creates and setting up all elements, which are common for all applications.
	 */
	protected void init() {

		// add elements
		setLayout(new BorderLayout());
		// Order matters: getParamTableView creates paramModel, and getResponseView reads its row
		// count, so putting the response view first would throw a NullPointerException. The host
		// panel reads monitor.getHost(), so monitor must be set before init.
		add(getHostPropsPanel(), BorderLayout.NORTH);
		add(getParamTableView(STR_PARAMETERS), BorderLayout.CENTER);
		add(getResponseView(), BorderLayout.SOUTH);

		// set initial data
		refresh();
	}

	/**
	 * Gives access to monitor data associated with this view
	 */
	public Monitor getMonitor() {
		return(monitor);
	}

	/**
	 * Host properties panel is used to setup application's host name
	 * @return panel with controls for host name setup
	 */
	protected JPanel getHostPropsPanel()  {
		// Uses the default border and label titles from MonitorConstants.
		return(getHostPropsPanel(STR_PERFMON, STR_HOST));
	}

	/**
	 * Host properties panel is used to setup application's host name
	 * @return panel with controls for host name setup
	 */
	protected JPanel getHostPropsPanel(String borderTitle, String nameTitle)  {
		JPanel hostProps = new JPanel();
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		hostProps.setLayout(bag);
		c.insets.left = 2;
		c.insets.right = 2;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.gridx = 0;
		c.gridy = 0;
		// RELATIVE makes the label the next-to-last cell in the row, and the text field
		// (REMAINDER) ends it.
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.anchor = GridBagConstraints.WEST;
		JLabel l = new JLabel(nameTitle);
		bag.setConstraints(l, c);
		hostProps.add(l);
		c.gridx++;

		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		host = new JTextField(30);
		host.setText(monitor.getHost());
		bag.setConstraints(host, c);
		hostProps.add(host);

		// The host text reaches the monitor only through these two listeners, on focus loss and on
		// Enter. apply() does nothing.
		host.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
			}
			public void focusLost(FocusEvent e) {
				applyInternally();
			}
		});

		host.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyInternally();
			}
		});

		c.gridy++;
		hostProps.setBorder(new TitledBorder(borderTitle));
		return(hostProps);
	}

	/**
	 * @return data model for parameters table
	 */
	protected DefaultTableModel getTableModel() {
		// Two columns and no rows. Column 0 must hold the counter ID, because onDelete passes that
		// value to monitor.removeCounter.
		return(new DefaultTableModel(new Object[]{STR_PARAMETER_ID, STR_GRAPH_TITLE}, 0));
	}

	/**
	 * @return parameters table
	 */
	protected JTable getTable() {
		// Reads paramModel at construction, so paramModel must be assigned before this is called.
		return(new JTable(paramModel) {
			// disables cell editing
			public boolean isCellEditable(int row, int column) {
				return(false);
			}
		});
	}
	
	/**
	 * @return parameters table
	 */
	public JTable getParamTable() {
		return(paramTable);
	}

	/**
	 * @return panel with parameters table
	 */
	protected JPanel getParamTableView(String borderTitle) {

		JPanel paramPanel = new JPanel(new BorderLayout());
		paramModel = getTableModel();
		paramTable = getTable();
		// Columns stay in the order the model defines.
		paramTable.getTableHeader().setReorderingAllowed(false);
		paramTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent event) {
				// Only double-clicks open the dialog. getSelectedRow returns -1 when nothing is
				// selected, so that case is skipped.
				if (event.getClickCount() > 1) {
					int row = paramTable.getSelectedRow();
					if (row >= 0) {
						showParamModifyDlg(row);
					}
				}
			}
		});

		JScrollPane scroll = new JScrollPane(paramTable);
		paramPanel.add(scroll, BorderLayout.CENTER);

		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel controls = new JPanel(bag);
		c.insets.left = 2;
		c.insets.right = 2;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.gridx = 0;
		c.gridy = 0;

		newBtn = new JButton(STR_NEW);
		newBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addParameter();
			}
		});
		bag.setConstraints(newBtn, c);
		controls.add(newBtn);

		c.gridx++;
		delBtn = new JButton(STR_DELETE);
		delBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Counters are removed from the monitor first. refresh then rebuilds the table,
				// which in this class only empties it.
				onDelete();
				refresh();
			}
		});
		bag.setConstraints(delBtn, c);
		controls.add(delBtn);

		ListSelectionModel rowSM = paramTable.getSelectionModel();
			rowSM.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Skips the intermediate events fired while a selection is still being
					// dragged. Only the final state is acted on.
					if (e.getValueIsAdjusting()) return;
					ListSelectionModel lsm = (ListSelectionModel)e.getSource();
					// Delete is enabled exactly when at least one row is selected.
					delBtn.setEnabled(!lsm.isSelectionEmpty());
				}
			});
		// The table starts with no selection and Delete disabled, whatever the table held before.
		paramTable.clearSelection();
		delBtn.setEnabled(false);
		paramPanel.add(controls, BorderLayout.SOUTH);
		paramPanel.setBorder(new TitledBorder(borderTitle));
		return(paramPanel);
	}
	
	/**
	 * Called when user deletes a parameter 
	 */
	protected void onDelete() {
		// deletes parameters from counters set
		int[] sel = paramTable.getSelectedRows();
		// The selected rows are view indices, used directly as model rows. removeCounter changes
		// only the monitor, not the table, so the indices stay valid through the loop. An empty
		// selection removes nothing.
		for (int i=0; i<sel.length; i++) {
			// A null cell in column 0 would throw here.
			String counterID = paramModel.getValueAt(sel[i], 0).toString();
			monitor.removeCounter(counterID);
		}
	}

	/**
	 * This method is used to add new parameter.
	 */
	protected abstract void addParameter();

	/**
	 * This method is used to send request.
	 */
	protected abstract void sendRequest();

	/**
	 * This method is used to open parameter modify dialog.
	 */
	protected abstract void showParamModifyDlg(int row);

	/**
	 * @return panel with response view and button to send request panels
	 */
	protected JPanel getResponseView() {
		JPanel responsePanel = new JPanel(new BorderLayout());
		responsePanel.setBorder(new TitledBorder(STR_RESPONSE_VIEW));
		responseArea = new JTextArea();
		responseArea.setRows(10);
		responseArea.setLineWrap(true);
		responseArea.setEditable(false);

		responsePanel.add(new JScrollPane(responseArea),  BorderLayout.CENTER);

		JPanel controls = new JPanel();
		clearBtn = new JButton(STR_CLEAR);
		clearBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Clears only the response text. The monitor is unchanged.
				responseArea.setText(EMPTY);
			}
		});
		sendRequestBtn = new JButton(STR_SEND_REQUEST);
		sendRequestBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendRequest();
			}
		});
		// Evaluated once, at construction. The model from getTableModel starts with 0 rows, so the
		// button starts disabled.
		sendRequestBtn.setEnabled(paramModel.getRowCount() > 0);
		controls.add(clearBtn);
		controls.add(sendRequestBtn);
		responsePanel.add(controls,  BorderLayout.SOUTH);
		return(responsePanel);
	}

	/**
	 * Updates state of panel.
	 */
	public void refresh() {
		// remove all old items
		while (paramModel.getRowCount() > 0) {
			// Always removes row 0 until the model is empty, so indices never shift past the end.
			paramModel.removeRow(0);
		}
	}

	/**
	 * Verifies view data - host name
	 */
	public abstract void verify();

	/**
	 * Applies host setting to the monitor
	 */
	protected void applyInternally() {
		// Stores the text exactly as typed. Nothing is checked here, and checking is left to
		// verify().
		monitor.setHost(host.getText());
	}

	/**
	 * Implementation of Applyable.apply() 
	 */
	public void apply() {}

	/**
	 * Implementation of Lockable.lock() 
	 */
	public void lock() {
		// Disables every control, including Delete, regardless of selection.
		host.setEnabled(false);
		newBtn.setEnabled(false);
		delBtn.setEnabled(false);
		paramTable.setEnabled(false);
		clearBtn.setEnabled(false);
		sendRequestBtn.setEnabled(false);
	}

	/**
	 * Implementation of Lockable.unlock() 
	 */
	public void unlock() {
		// Delete is not re-enabled here. The selection is cleared, so the list listener keeps
		// Delete disabled until a row is picked. Send is enabled only if the table has rows.
		host.setEnabled(true);
		newBtn.setEnabled(true);
		paramTable.setEnabled(true);
		clearBtn.setEnabled(true);
		sendRequestBtn.setEnabled(paramModel.getRowCount() > 0);
		paramTable.clearSelection();
	}
}
