/*
 * Editable table of agent machine instances with three columns: host, port and a high-throughput
 * flag. It supplies the table model, the per-column editors, the defaults for new rows and the
 * removal rule to its MultiItemTableView base, and all of them read and write the shared items
 * vector of InstanceInfo objects. The master instance is protected: in row 0 its host and port
 * cells are read-only and the row cannot be removed, and a name or port edit to any master row is
 * rolled back. Subclasses implement apply to hand the items back to their owner.
 */
package webtool.loadtest.wizard.view;

import com.ellelia.gui.MultiItemTableView;
import com.ellelia.gui.WholeNumberField;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppLogger;
import com.ellelia.util.NamedObject;
import com.ellelia.util.StringUtil;
import com.ellelia.util.VectorUtil;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * MultiItemTableView for viewing/editing Agent Instances controlling a particular agent
 * <P><b>operates on:</b> InstanceInfo instances</P>
 * 
 *
 */
public abstract class InstanceInfoItemTableView extends MultiItemTableView {
	
	// constants
	private static final String STR_HOST = ResourceBundleManager.getString("host");
    /**
     * The column names also serve as column identifiers, which getTableCellEditor matches against.
     */
    private static final String STR_PORT = ResourceBundleManager.getString("port");
    private static final String STR_HIGH_THROUGHPUT = ResourceBundleManager.getString("high.throughput");
    private static final String STR_NEW_MACHINE = ResourceBundleManager.getString("new.machine");
	
	/**
	 * save action
	 */
	public abstract void apply();
	
	public InstanceInfoItemTableView() {
		// Starts with no instances.
		this(new Vector());
	}
	public InstanceInfoItemTableView(Vector instances) {
		super(instances);
        setTableBorder(new EmptyBorder(0,0,0,0));
		// Typing into a selected cell moves focus into the cell editor, so keystrokes go straight
		// into the text field.
		this.table.setSurrendersFocusOnKeystroke(true);
	}
	
	protected NamedObject getNewItem() {
		// New rows get a placeholder name and a fixed default port.
		return new InstanceInfo(STR_NEW_MACHINE, 8189);
	}
	
	/**
	 * Picks the editor by column identifier; an identifier that matches none of the three columns
	 * gets null.
	 */
	protected TableCellEditor getTableCellEditor(Object identifier) {
		TableCellEditor cellEditor = null;
		
		if(STR_HOST.equals(identifier))
			cellEditor = new DefaultCellEditor(new JTextField());
		else if(STR_PORT.equals(identifier))	{
			// port editor accepting whole numbers only
			JTextField port = new WholeNumberField(0,0,65535,null);			
			cellEditor = new DefaultCellEditor(port);	
        }
        else if(STR_HIGH_THROUGHPUT.equals(identifier)){
            // The flag column keeps the editor its column already has.
            cellEditor = this.table.getColumn(identifier).getCellEditor();
        }
		return cellEditor;
    }
    
	protected TableModel getTableModel() {
		return new AbstractTableModel() {
			public int getColumnCount() {	return 3;	}
			public int getRowCount() { return InstanceInfoItemTableView.this.items.size(); }
			public Class getColumnClass(int columnIndex) {
				Class clazz = null;
				// The column class comes from row 0's value, for example Integer for the port and
				// Boolean for the flag; a Boolean class makes JTable show a checkbox.
				Object value = getValueAt(0, columnIndex);
				if(value!=null)
					clazz = value.getClass();
				return clazz;
			}
			public Object getValueAt(int rowIndex, int columnIndex) {
				Object ret = null;
				InstanceInfo ii = (InstanceInfo)InstanceInfoItemTableView.this.items.elementAt(rowIndex);
			    switch(columnIndex) {
			    	case 0:
			    		ret = ii.getHost();
			    		break;
			    	case 1:
			    		// The int port is boxed so the cell can hold it as an object.
			    		ret = new Integer(ii.getPort());
			    		break;
                    case 2:
                        // execution mode 1 is high throughput
                        ret = new Boolean( ii.getExecMode().getValue() == 1 );
                        break;
			    }
			    return ret;
			}
			public void setValueAt(Object value, int row, int col) {
                // Writes aimed at a row index past the end of items are ignored.
                if( row >= InstanceInfoItemTableView.this.items.size() ) return;

				// Name and port are saved first so they can be restored if this row turns out to
				// be the master instance.
				InstanceInfo ii = (InstanceInfo)InstanceInfoItemTableView.this.items.elementAt(row);
                
                // back-up the previous values
                String prevName = ii.getName();
                int prevPort = ii.getPort();
                
				switch(col) {
					case 0:
						// Blank text is ignored, so the old value stays.
						if(StringUtil.hasContent(value.toString())) {
						    ii.setName(value.toString());
                        }
						break;
					case 1:
						// Text that is not a number, such as "80a", logs a NumberFormatException
						// and leaves the port unchanged.
						if(StringUtil.hasContent(value.toString())) {
							try {
								ii.setPort(Integer.parseInt( value.toString() ));
							} catch(NumberFormatException e) {
                                AppLogger.logException(e);
                            }
						}
						break;
                    case 2:
                        // A checked box stores execution mode 1 and an unchecked box stores mode
                        // 0.
                        ii.setExecMode( ((Boolean)value).booleanValue() ? new ExecutionMode( 1 ) 
                                                                        : new ExecutionMode( 0 ) );
                        
                        break;
				}
                
                // Set the previous values back if this machine is the master instance
                if( ii.isMasterInstance() ) {
                    // Only name and port are restored; the execution mode is kept, so the master
                    // can still switch the flag, which matches isCellEditable.
                    ii.setName(prevName);
                    ii.setPort(prevPort);
                }
                
                // Fires even when the edit was ignored or reverted, so the cell redraws with the
                // stored value.
                fireTableCellUpdated(row, col);
            }
			public boolean isCellEditable(int row, int col) {
                // For example, with the master in row 0 only column 2 can be edited there; a
                // master row elsewhere stays editable, but setValueAt reverts its name and port.
                if( row == 0 && masterInstance(0) && col != 2 ) return false;
                else return true;
            }
			public String getColumnName(int columnIndex) {
				// A column index outside 0 to 2 gets an empty header.
				String ret = ""; //$NON-NLS-1$
				switch(columnIndex) {
			    	case 0: ret = STR_HOST; break;
			    	case 1: ret = STR_PORT; break; 
                    case 2: ret = STR_HIGH_THROUGHPUT; break;
				}
				return ret;
			}
		};
	}
	
	protected Vector identifiers() {
		// The order must match the column indices used by the table model: host 0, port 1, flag 2.
		return VectorUtil.toVector( new Object[]{ STR_HOST, STR_PORT, STR_HIGH_THROUGHPUT } );
	}
	
	/**
	 * @see com.ellelia.gui.MultiItemTableView#canRemove(int)
	 */
	protected boolean canRemove(int row) {
		boolean ret = super.canRemove(row);
        // Keeps the base rule and also refuses row 0 when it holds the master instance.
        ret &= ( row != 0 || !masterInstance(0) ) ;
		return ret;
	}
    
    /**
     * Assumes a valid row; callers pass 0 only.
     */
    private boolean masterInstance(int row) {
        return ((InstanceInfo)items.elementAt(row)).isMasterInstance();
    }
}
