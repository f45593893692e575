/*
 * Shows a suite's logic variables in a three-column table of name, type and value, and writes the
 * edited list back to the suite on apply. Typing a name renames a row. Choosing a type in a combo
 * box swaps the row's variable for one of that type. Clicking a name or value cell opens a dialog
 * holding the variable's own control. Edits made through setValueAt or an accepted dialog fire
 * table updates and, when a listener is set, a TableModelEvent for the whole model.
 */
package webtool.test.logic;

import com.ellelia.gui.MultiItemTableView;
import com.ellelia.util.NamedObject;
import com.ellelia.util.StringUtil;
import com.ellelia.util.VectorUtil;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

import webtool.app.WebtoolConstants;
import webtool.test.TestSuite;

/**
 * A table panel that exposes the <code>TestLogicVariable</code> data
 * of a <code>TestSuite</code> to configuration
 */
public class TestLogicVariablePanel extends MultiItemTableView
{
	private static final String STR_NAME = WebtoolConstants.get("name5");
	private static final String STR_TYPE = WebtoolConstants.get("type2");
	private static final String STR_VALUE= WebtoolConstants.get("value");
	private static final String STR_MODIFY = WebtoolConstants.get("modify");

	private static final String NL_BOOLEAN = "Boolean";
	private static final String NL_INTEGER = "Integer";
	private static final String NL_STRING = "String";
	private static final String[] types = { NL_BOOLEAN, NL_INTEGER, NL_STRING };
	
	/**
	 * The suite of tests whose variables are being configured.
	 */
	private TestSuite testSuite;
	
	/**
	 * Construct a <code>TestLogicVariablePanel</code>.
	 * @param testSuite the test suite whose variables are shown
	 */
	public TestLogicVariablePanel(TestSuite testSuite)
	{
		super(testSuite.getTestLogicVariables());
		this.testSuite = testSuite;
	}
	
	/**
	 * New rows start out as integer variables.
	 */
	protected NamedObject getNewItem()
	{
		return(new TestLogicInteger());
	}
	
	public void apply()
	{
		testSuite.setTestLogicVariables(items);
	}

	protected Vector identifiers()
	{
		return(VectorUtil.toVector(new Object[]{STR_NAME, STR_TYPE,
			STR_VALUE} ));
	}

	protected TableModel getTableModel()
	{
		return(new AbstractTableModel()
		{
			public int getColumnCount()
			{ return(3); }
		
			public int getRowCount()
			{ return(items.size()); }
		
			public Object getValueAt(int row, int col)
			{
				// Column 0 is the name, 1 the type, and any other column the value's text.
				TestLogicVariable var = 
					(TestLogicVariable)items.elementAt(row);
				if (col == 0)
					return(var.getName());
				if (col == 1)
					return(var.getType());
				else
					return(var.getVariableValue().toString());
			}

			public String getColumnName(int columnIndex)
			{
				String returnVal = "";
				switch (columnIndex)
				{
					case 0:
						returnVal = STR_NAME;
						break;
					case 1:
						returnVal = STR_TYPE;
						break;
					case 2:
						returnVal = STR_VALUE;
						break;
				}
				return returnVal;				
			}
		
			public boolean isCellEditable(int row, int col)
			{ return(true); }

			public void setValueAt(Object value, int row, int col)
			{
				// Rows past the end are ignored without firing events.
				if (row >= items.size())
					return;
				TestLogicVariable var = 
					(TestLogicVariable)items.elementAt(row);
				String str = value.toString().trim();
				// Blank or all-whitespace input changes nothing, though the update events below
				// still fire.
				if (str.length() > 0)
				{
					if (col == 0)
						var.setName(str);
					else if (col == 1)
					{
						// Boolean is reached only from Integer or String, and Integer only from
						// Boolean or String, so picking a row's current type leaves it as is;
						// choosing String builds a new string variable even from a string one.
						// Each swap refreshes column 2 because the value text now comes from the
						// new object.
						if (StringUtil.equals(str, NL_BOOLEAN) &&
							(var instanceof TestLogicInteger ||
							var instanceof TestLogicString))
						{
							var = new TestLogicBoolean(var);
							items.setElementAt(var, row);
							fireTableCellUpdated(row, 2);
						}
						if (StringUtil.equals(str, NL_INTEGER) &&
							(var instanceof TestLogicBoolean ||
							var instanceof TestLogicString))
						{
							var = new TestLogicInteger(var);
							items.setElementAt(var, row);
							fireTableCellUpdated(row, 2);
						}
						if (StringUtil.equals(str, NL_STRING))
						{
							var = new TestLogicString(var);
							items.setElementAt(var, row);
							fireTableCellUpdated(row, 2);
						}
					}
				}
				fireTableCellUpdated(row, col);
				if (listener != null)
					listener.tableChanged(new TableModelEvent(tableModel));
			}
		}
		);
	}

	protected TableCellEditor getTableCellEditor(Object identifier)
	{
		DefaultCellEditor tableCellEditor = null;
		// The type column edits through a combo of the three type names; every other column gets a
		// read-only text field that opens a dialog on click.
		if (STR_TYPE.equals(identifier))
		{
			JComboBox typesBox = new JComboBox(types);
			tableCellEditor = new DefaultCellEditor(typesBox);
		}
		else
		{
			final JTextField cellTextField = new JTextField();
			cellTextField.setEditable(false);
			cellTextField.addMouseListener(new MouseAdapter() 
			{
				private String col;
		
				{ col = (String)identifier; }

				public void mouseClicked(MouseEvent me)
				{
					// The selected row picks the variable, and its createControl supplies the
					// dialog body.
					int row = table.getSelectedRow();
					TestLogicVariable var = 
						(TestLogicVariable)items.elementAt(row);
					TestLogicVariableControl control = 
						var.createControl();
					JOptionPane pane = 
						new JOptionPane(control, JOptionPane.PLAIN_MESSAGE,
						JOptionPane.OK_CANCEL_OPTION);
					JDialog dialog = pane.createDialog(TestLogicVariablePanel.this,
						STR_MODIFY);
					dialog.setResizable(true);
					dialog.setVisible(true);
					Object obj = pane.getValue();
					// Anything other than an Integer from the pane, such as closing the dialog,
					// leaves -1 and skips applying.
					int chosenValue = -1;
					if (obj instanceof Integer)
						chosenValue = ((Integer)obj).intValue();
					if (chosenValue == JOptionPane.OK_OPTION)
					{
						// The control writes its edits into var before the row is stored again and
						// the cell text refreshed.
						control.apply();
						items.setElementAt(var, row);
						if (STR_VALUE.equals(col))
							cellTextField.setText(var.toString());
						else
							cellTextField.setText(var.getName());
						table.repaint();
						if (listener != null)
							listener.tableChanged(new TableModelEvent(tableModel));
					}
				}
			}
			);
			tableCellEditor = new DefaultCellEditor(cellTextField);
			// One click starts editing, so a single click opens the dialog.
			tableCellEditor.setClickCountToStart(1);
		}
		return(tableCellEditor);
	}
}
