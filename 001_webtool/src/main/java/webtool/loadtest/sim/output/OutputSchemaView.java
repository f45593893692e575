/*
 * A Swing panel for browsing the tables of a JDBC output schema. A combo box at the top lists the
 * schema's table names, and picking one replaces the centre component with a scrollable table of
 * that table's rows. The contents field tracks whatever sits in the centre, so it can be removed
 * before the next component is added; showMessage swaps in error text the same way. getTableView
 * reads every row into memory and converts each column according to its SQL type. showInDialog
 * puts the panel into a frame, and closing that frame exits the JVM.
 */
package webtool.loadtest.sim.output;

import com.ellelia.simulator.output.JDBCOutputSchema;
import com.ellelia.simulator.output.JDBCSource;
import com.ellelia.simulator.output.SimulationOutputException;
import com.ellelia.simulator.view.CloseItemListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 *	The viewer test mock-up
 */
public class OutputSchemaView extends JPanel
{
	protected JDBCOutputSchema schema;
	protected JDBCSource source;
	/**
	 * The single component in the BorderLayout centre slot; it starts as a "Contents" label.
	 */
	protected Component contents;
	
	public OutputSchemaView(final JDBCOutputSchema schema) throws SimulationOutputException
	{
		this.schema = schema;
		source = schema.getSource();
		
		final JComboBox tableSel = new JComboBox(schema.getTableNames());
		tableSel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The previous centre component is removed first, so only one child is ever held
				// in the centre slot.
				remove(contents);
				try {
					JTable dataView = getTableView(tableSel.getSelectedItem().toString());
					// The returned panel is never added to the view; the call only prints catalog
					// or table names to the console.
					JPanel browseView = getBrowseView();
					
					contents = new JScrollPane(dataView, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
																							 JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
					add(contents, BorderLayout.CENTER);
					revalidate();
					repaint();
				} catch (Exception ex) {
					ex.printStackTrace();
					showMessage(ex.getMessage());
				}
			}
		});
		
		JPanel controls = new JPanel();
		controls.add(tableSel);
		
		setLayout(new BorderLayout());
		add(controls, BorderLayout.NORTH);
    String label = "Contents";
		contents = new JLabel(label, JLabel.CENTER);
		add(contents, BorderLayout.CENTER);
	}
	
	protected JTable getTableView(final String tableName) throws SQLException, SimulationOutputException {
		String sizePrefix = "size=";
		String query = "SELECT * FROM "+tableName;
		ResultSet rs = null;
		PreparedStatement ps = null;
		final Vector columnNames = new Vector();
		final Vector rows = new Vector();
		
		try {
			ps = schema.getSource().getConnection().prepareStatement(query);
			rs = schema.executeQuery(ps);
			ResultSetMetaData rsMeta = rs.getMetaData();
			
			// JDBC column indexes start at 1 and Vector indexes start at 0, hence i+1.
			for (int i=0; i < rsMeta.getColumnCount(); i++) {
				columnNames.add(rsMeta.getColumnName(i+1));
			}
			
			String nullText = "null";
			while (rs.next()) {
				Object row[] = new Object[columnNames.size()];
				for (int i=0; i < columnNames.size(); i++) {
					int col = i+1;
					int type = rsMeta.getColumnType(col);
					// FLOAT and DOUBLE both become Double, and VARCHAR becomes String. Under
					// standard JDBC, a SQL NULL in a numeric or boolean column reads as 0 or
					// false.
					switch(type) {
					case Types.BOOLEAN:
						row[i] = new Boolean(rs.getBoolean(col));
						break;
					case Types.BIGINT:
						row[i] = new Long(rs.getLong(col));
						break;
					case Types.INTEGER:
						row[i] = new Integer(rs.getInt(col));
						break;
					case Types.DOUBLE:
						row[i] = new Double(rs.getDouble(col));
						break;
					case Types.FLOAT:
						row[i] = new Double(rs.getDouble(col));
						break;
					// Binary values show only their size, so a 16-byte value appears as "size=16";
					// a SQL NULL appears as "null".
					case Types.BINARY:
						byte blob[] = rs.getBytes(col);
						if (blob!=null) {
							row[i] = sizePrefix+String.valueOf(blob.length);
						} else {
							row[i] = nullText;
						}
						break;
					case Types.VARCHAR:
						row[i] = rs.getString(col);
						break;
					// Any other type aborts the whole table with an error naming the table and the
					// column; col-1 equals i here.
					default:
						String unsupportedType = "Unsupported type. Table ";
						String columnLabel = ", column ";
						throw new SQLException(unsupportedType+tableName+columnLabel+columnNames.elementAt(col-1));
					}
				}
				rows.add(row);
			}
		} finally {
			// Close errors on the result set are ignored, but closing the statement can still
			// throw SQLException.
			if (rs!=null) {
				try { rs.close(); } 
				catch (Exception e) { ; }
			}
			if (ps!=null) ps.close();
		}

		// A read-only model over the collected vectors; each row is an Object[] with one entry per
		// column name.
		TableModel dataModel = new AbstractTableModel() {
				@Override
				public String getColumnName(int column) {return columnNames.elementAt(column).toString();}
        @Override
        public int getColumnCount() { return columnNames.size(); }
        @Override
        public int getRowCount() { return rows.size();}
        @Override
        public Object getValueAt(int row, int col) { return ((Object[])rows.elementAt(row))[col];}
		};
		
		JTable table = new JTable(dataModel);
		// Above five columns, auto-resize is turned off so columns keep their widths and the
		// horizontal scrollbar appears instead.
		if (table.getColumnCount() > 5) {
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}
		return table;
	}
	
	/**
	 * Prints the catalogs to the console or, if there are none, the table names.
	 * The returned panel is empty.
	 */
	protected JPanel getBrowseView() throws SimulationOutputException, SQLException {
		JPanel browseView = new JPanel();
		
		Connection conn = schema.getSource().getConnection();
		DatabaseMetaData meta = conn.getMetaData();
		ResultSet catRs = null;
		ResultSet tabRs = null;
		try {
			catRs = meta.getCatalogs();
			boolean catalogsFound = false;
			// Only the first catalog is printed, and finding any catalog at all skips the table
			// listing.
			if (catRs.next()) {
				catalogsFound = true;
				String catalogName = catRs.getString(1);		// first (only) column
				System.out.println(catalogName);
			}
			if (!catalogsFound) {
				String tableType = "TABLE";
				// Null catalog, schema and name patterns match every object of type TABLE.
				tabRs = meta.getTables(null, null, null, new String[]{tableType});
				while( tabRs.next()) {
				  System.out.println(tabRs.getString(3));     //TABLE_NAME is column "3"
				}
				return browseView;
			}
		} finally {
			if (catRs!=null) {
				try { catRs.close(); } catch (SQLException e) { ; }
			}
			if (tabRs!=null) {
				tabRs.close();
			}
		}

		return browseView;
	}
	
	/**
	 * Replaces the centre component with a centred label showing msg.
	 */
	protected void showMessage(String msg) {
		if (contents!=null) remove(contents);
		contents = new JLabel(msg, JLabel.CENTER);
		add(contents, BorderLayout.CENTER);
		revalidate();
		repaint();
	}
	
	public void showInDialog() {
		// Get system look-and-feel
		try {
			// A failure to set the look-and-feel is only printed, and the frame is still shown.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Throwable e) {
			System.out.println(e.getMessage());
		}
		
		// A local frame type that satisfies CloseItemListener with an onClose that does nothing.
		class MyFrame extends JFrame implements CloseItemListener 
		{
			public MyFrame(String s) { super(s); }
			public void onClose() {;}
		}

		MyFrame frame = new MyFrame(getClass().getName());
		frame.getContentPane().add(this);
		frame.setSize(600, 500);
		frame.show();
    
 		// Closing the window ends the JVM, which runs registered shutdown hooks such as the
 		// tester's teardown.
 		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {System.exit(0);}
		});
	}


}
