/*
 * Wizard step panel that lists the expression's operands in a one-column table, with buttons to
 * remove the selected operand or move it up or down, and a label showing the expression in short
 * form. The operand Vector comes from the state, which returns the property's own Vector, so every
 * edit here changes the property directly. The panel registers as a change listener on its state,
 * so when another step adds an operand, stateChanged reloads the table and the label. The buttons
 * are enabled only while a row is selected.
 */
package webtool.assertion.expression.gui.wizard;

import com.ellelia.gui.WizardChangeEvent;
import com.ellelia.gui.WizardPanel;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.util.AppLogger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import webtool.assertion.AssertionConstants;
import webtool.assertion.expression.Term;

public class AddExpressionSummaryModificationPanel extends WizardPanel 
{
    private static final String STR_SUMMARY_MODIFICATION_PREFERENCES = AssertionConstants.get( "summary.modification.preferences" );
    private static final String STR_EXPRESSION_VIEW = AssertionConstants.get( "expression.view" );
    private static final String STR_REMOVE_OPERAND = AssertionConstants.get( "remove.operand" );
    private static final String STR_OPERANDS = AssertionConstants.get( "operands" );
    private static final String STR_MOVE_UP = AssertionConstants.get( "move.up" );
    private static final String STR_MOVE_DOWN = AssertionConstants.get( "move.down" );
    
    /**
     * Upper bound, in rows, on the table's preferred viewport height.
     */
    private static final int VISIBLE_ROW_COUNT = 5;
    /**
     * moveOperand subtracts the direction from the row index, so UP (1) moves an operand toward
     * index 0 and DOWN (-1) moves it toward the end.
     */
    private static final int UP = 1;
    private static final int DOWN = -1;
    
    private AddExpressionSummaryModificationState state;
    
    /**
     * Replaced in initData by the state's Vector, which is read once at construction.
     */
    private Vector operands = new Vector();
    
    private JTable table;
    private TableModel model;
    private JButton remove;
    private JButton up;
    private JButton down;
    private JLabel expressionLabel;
    
    public AddExpressionSummaryModificationPanel( AddExpressionSummaryModificationState state )
    {
        super( new GridBagLayout() );
        this.state = state;
        
        // After this call, stateChanged runs whenever the state calls alertListeners, for example
        // after the XPath step adds an operand.
        state.addChangeListener( this );
        
        // initData must run before init so that the table model built there reads the state's
        // Vector rather than the empty placeholder.
        initData();
        init();
    }
    
    private void initData()
    {
        this.operands = state.getOperands();
    }
    
    private void init()
    {
        GridBagLayout bag = (GridBagLayout)getLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets( 2, 2, 2, 2 );
        JPanel panel = new JPanel( bag );
        
        panel.setBorder( new DisableableTitledBorder( STR_SUMMARY_MODIFICATION_PREFERENCES ) );
        
        this.model = getTableModel();
        this.table = new JTable( this.model )
        {
            public Dimension getPreferredScrollableViewportSize()
            {
                // limit the visible height to a few rows
                Dimension dim = super.getPreferredScrollableViewportSize();
                // Example: with a row height of 16 the height is capped at 80 pixels, while a
                // table with three rows keeps its smaller natural height.
                dim.height = Math.min( dim.height, VISIBLE_ROW_COUNT * getRowHeight() );
                return dim;
            }
        };        
        // With single selection, getSelectedRow in moveOperand and removeOperand refers to the
        // only selected row.
        this.table.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        this.table.getSelectionModel().addListSelectionListener(
                new ListSelectionListener()
                {
                    public void valueChanged( ListSelectionEvent e )
                    {
                        // Ignores the intermediate events fired while a selection is still
                        // changing, so the buttons update once per final selection.
                        if( !e.getValueIsAdjusting() )
                        {
                            updateButtons();
                        }
                    }
                } );
        setCustomColumnCellRenderer();
        
        JScrollPane jsp = new JScrollPane( this.table );
        c.weightx = 1.0;
        c.weighty = 1.0;
        // REMAINDER stays set on the shared constraints, so each component added to this layout
        // after this point sits in its own row.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;
        bag.setConstraints( jsp, c );
        panel.add( jsp );
        
        JPanel buttonsPanel = createButtonsPanel();
        
        c.weightx = 1.0;
        // The constraints object is reused, so only weighty and fill change here, which keeps the
        // button row from growing vertically.
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        
        bag.setConstraints( buttonsPanel, c );
        panel.add( buttonsPanel );
        
        // The outer titled panel and the expression panel below get the same horizontal,
        // non-growing constraints as the button row.
        bag.setConstraints( panel, c );
        this.add( panel );
        
        panel = new JPanel( bag );
        panel.setBorder( new DisableableTitledBorder( STR_EXPRESSION_VIEW ) );
        
        this.expressionLabel = new JLabel( state.getExpressionAsString() );
        bag.setConstraints( this.expressionLabel, c );
        panel.add( this.expressionLabel );
        bag.setConstraints( panel, c );
        this.add( panel );
        
        // The glue takes all leftover vertical space, which keeps both titled panels at the top of
        // the step.
        Component glue = Box.createGlue();
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        bag.setConstraints( glue, c );
        this.add( glue );

        // No row is selected yet, so this disables all three buttons.
        updateButtons();
    }
    
    private JPanel createButtonsPanel()
    {
        JPanel panel = new JPanel();
        
        this.remove = new JButton( STR_REMOVE_OPERAND );
        this.remove.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed( ActionEvent e )
                    {
                        removeOperand();
                    }
                } );
        
        panel.add( this.remove );
        
        this.up = new JButton( STR_MOVE_UP );
        this.up.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed( ActionEvent e )
                    {
                        moveOperand( UP );
                    }
                } );
        
        panel.add( this.up );
        
        this.down = new JButton( STR_MOVE_DOWN );
        this.down.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed( ActionEvent e )
                    {
                        moveOperand( DOWN );
                    }
                } );
        
        
        panel.add( this.down );
        
        return panel;
    }
    
    /**
     * The model reads the panel's operands field on every call, so after the Vector changes,
     * firing tableChanged is enough to show the new rows. getValueAt ignores the column because
     * there is only one.
     */
    private TableModel getTableModel()
    {
        return new AbstractTableModel()
        {
            public int getRowCount()
            {
                return AddExpressionSummaryModificationPanel.this.operands.size();
            }
            
            public int getColumnCount()
            {
                return 1;
            }
            
            public String getColumnName( int col )
            {
                return STR_OPERANDS;
            }
            
            public boolean isCellEditable( int row, int col )
            {
                return false;
            }

            public Object getValueAt( int row, int col )
            {
                return AddExpressionSummaryModificationPanel.this.operands.get( row );
            }
        };
    }
    
    private void setCustomColumnCellRenderer()
    {
        Enumeration columns = this.table.getColumnModel().getColumns();
        while( columns.hasMoreElements() )
        {
            TableColumn column = (TableColumn)columns.nextElement();
            column.setCellRenderer( getCustomTableCellRenderer() );
        }
    }
    
    /**
     * The renderer casts every cell value to Term, so any other kind of object in the operand
     * Vector fails with ClassCastException. The colours and font are set on every call because one
     * renderer instance paints every cell.
     */
    private TableCellRenderer getCustomTableCellRenderer()
    {
        return new DefaultTableCellRenderer()
        {
            public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex )
            {
                setBackground( isSelected ? table.getSelectionBackground() : table.getBackground() );
                setForeground( isSelected ? table.getSelectionForeground() : table.getForeground() );
                setFont( table.getFont() );
                setText( ( (Term)value ).getDisplayName() );
                
                return this;
            }
        };
    }
    
    /**
     * Nothing to copy back: the remove and move buttons edit the shared operand Vector at once.
     */
    public void apply() 
    {
    }
    
    public void stateChanged( WizardChangeEvent e )
    {
        // A TableModelEvent built with only the model marks every row as changed, so the table
        // rereads the row count and all values.
        table.tableChanged( new TableModelEvent( this.model ) );
        updateExpressionLabel();
    }
    
    /**
     * Up and down stay enabled even on the first or last row, because moveOperand clamps the
     * target index.
     */
    private void updateButtons()
    {
        int[] sel = this.table.getSelectedRows();
        boolean enabled = sel.length > 0;
        
        this.remove.setEnabled( enabled );
        this.up.setEnabled( enabled );
        this.down.setEnabled( enabled );
    }
    
    private void updateExpressionLabel()
    {
        this.expressionLabel.setText( this.state.getExpressionAsString() );
    }
    
    /**
     * Example: with three operands and row 1 selected, UP gives index 0 and DOWN gives index 2. UP
     * on row 0 gives -1, which is clamped to 0, so the operand is removed and put back in the same
     * place. DOWN on row 2 gives 3, which is clamped to 2. After the removal the size is 2, so
     * add(2, obj) appends the operand at the end again. The method expects a selected row, which
     * the button state ensures.
     */
    private void moveOperand( int direction )
    {
        if( direction != UP && direction != DOWN )
        {
            // Any other direction is only reported through AppLogger.firewall; the operands are
            // not touched.
            AppLogger.firewall( "use AddExpressionSummaryModifcationPanel.UP or AddExpressionSummaryModifcationPanel.DOWN" );
        } 
        else
        {
            int index = this.table.getSelectedRow();
            int newIndex = (index - direction);
            if( newIndex < 0 )
            {
                newIndex = 0;
            } 
            else if( newIndex > this.operands.size() - 1 )
            {
                newIndex = this.operands.size() - 1;
            }

            Object obj = this.operands.remove( index );
            this.operands.add( newIndex, obj );

            // The table is refreshed before selecting newIndex so that the selection applies to
            // the reordered rows.
            this.table.tableChanged( new TableModelEvent( this.model ) );
            this.table.clearSelection();
            this.table.setRowSelectionInterval( newIndex, newIndex );
            updateExpressionLabel();
        }
    }
    
    /**
     * Keeps the selection at the same index, so the next operand moves into it. Example: with
     * three rows, removing row 2 leaves two rows, and since 2 is not less than the row count, row
     * 1 is selected. Removing the only row (0) leaves nothing selected, and the selection listener
     * then disables the buttons.
     */
    private void removeOperand()
    {
        int selection = this.table.getSelectedRow();
        this.operands.remove( selection );
        this.table.tableChanged( new TableModelEvent( this.model ) );    
        this.table.clearSelection();
        
        if ( this.table.getRowCount() > selection )
        {
            this.table.setRowSelectionInterval( selection, selection );
        } 
        else
        {
            if ( selection != 0 )
            {
                this.table.setRowSelectionInterval( selection - 1, selection - 1 );
            }
        }
        // Fires the panel's change notification before the expression label is rebuilt from the
        // shortened operand list.
        alertListeners();
        updateExpressionLabel();
    }
}
