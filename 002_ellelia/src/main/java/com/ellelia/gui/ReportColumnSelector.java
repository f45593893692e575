/*
 * A modal dialog lets the user move column names between an available list and a selected list,
 * then apply or save the selected columns through a ColumnProvider. The constructor reads the
 * visible and all column ids from the provider, turns them into names in two sorted list models,
 * builds the layout, and then shows the dialog, blocking until OK or Cancel hides it. The arrow
 * buttons move entries between the models, and list selection listeners enable those buttons. OK
 * and Save turn the selected names back into ids through getSelectedIDs.
 */
package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.util.SortableDefaultListModel;
import com.ellelia.util.Sorter;
import com.ellelia.util.StringSorter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ReportColumnSelector
    extends JPanel
{
    /**
     * These strings match the BorderLayout region names and are passed through the add(String,
     * Component) overload.
     */
    private static final String NL_NORTH = "North";
    private static final String NL_CENTER = "Center";

    private static final String AVAILABLE_COLUMNS = GuiConstants.get ( "available.columns" );
    private static final String SELECTED_COLUMNS = GuiConstants.get ( "selected.columns" );
    private static final String ADD = GuiConstants.get ( "add.right.arrow" );
    private static final String REMOVE = GuiConstants.get ( "left.arrow.remove" );
    private static final String OK = GuiConstants.get ( "ok" );
    private static final String CANCEL = GuiConstants.get ( "cancel" );
    private static final String SAVE_CONFIGURATION = GuiConstants.get ( "save.configuration" );

    private static final String COLUMNS_CONFIGURATION = GuiConstants.get ( "columns.configuration" );

    /**
     * Both models hold name strings and stay sorted because every insert goes through sorter;
     * available gets only names that are not already in selected.
     */
    SortableDefaultListModel available;
    SortableDefaultListModel selected;
    JList availableList;
    JList selectedList;
    Sorter sorter = new StringSorter();
    JButton select;
    JButton unselect;
    JButton ok;
    JButton cancel;
    JButton save;

    /**
     * The dialog is created at the end of the constructor, and the OK and Cancel listeners hide
     * it.
     */
    JDialog dialog;

    ColumnProvider columnProvider;

    public ReportColumnSelector (ColumnProvider columnProvider)
    {
        super ( new GridBagLayout() );
        this.columnProvider = columnProvider;

        selected = new SortableDefaultListModel();
        // Visible ids whose name is now null are skipped, so a column the provider no longer knows
        // never appears in either list.
        int[] visibleColumns = columnProvider.getVisibleColumns();
        for (int i = 0; i < visibleColumns.length; i++)
        {
            // check if this column is still available in the columnProvider
            if (columnProvider.getName ( visibleColumns[i] ) != null)
            {
                selected.insert ( sorter, columnProvider.getName ( visibleColumns[i] ) );
            }
        }
        
        available = new SortableDefaultListModel();
        int[] allColumns = columnProvider.getAllColumns();
        for (int i = 0; i < allColumns.length; i++)
        {
            String name = columnProvider.getName ( allColumns[i] ); 
            // Matching is by name string, so a name already in selected stays out of available.
            if (!selected.contains ( name ))
            {
                available.insert ( sorter, name );
            }
        }

        GridBagLayout l = (GridBagLayout)getLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets( 2,2,2,2 );
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        JPanel p = new JPanel( new BorderLayout() );
        p.add ( NL_NORTH, new JLabel( AVAILABLE_COLUMNS ) );
        availableList = new JList(available);
        availableList.addListSelectionListener( new ListSelectionListener() {
            public void valueChanged (ListSelectionEvent e)
            {
                // Events sent while the selection is still being dragged are ignored, so the
                // button state is updated once the selection settles.
                if (e.getValueIsAdjusting())
                {
                    return;
                }
                select.setEnabled( availableList.getSelectedIndices().length > 0 );
            }
        } );
        JScrollPane pane = new JScrollPane( availableList );
        pane.setPreferredSize ( new Dimension ( 150, 250 ) );
        p.add ( NL_CENTER, pane );
        l.setConstraints ( p, c );
        add( p );
        
        c.gridx = 1;
        // Zero weights keep the button column at its preferred size, so any extra width and height
        // goes to the two list panels.
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        p = new JPanel( new GridLayout( 2, 1, 5, 5 ) );
        select = new JButton( ADD );
        select.addActionListener( new ActionListener() {
            public void actionPerformed (ActionEvent e)
            {
               // The loop walks backwards so removing index i does not shift entries still to be
               // checked; with rows 1 and 3 selected, removing 3 first leaves 1 in place, while
               // removing 1 first would turn the old row 3 into row 2.
               for (int i = available.size()-1; i >= 0; i--)
               {
                   if (availableList.isSelectedIndex ( i ))
                   {
                       Object o = available.remove ( i );
                       // insert returns the sorted position of the moved name, and that row is
                       // added to the target list's selection so the moved entries stay
                       // highlighted.
                       int index = selected.insert ( sorter, o );
                       selectedList.addSelectionInterval ( index, index );
                   }
               }
               // Any move marks the setup as changed and re-enables Save after an earlier save
               // disabled it.
               save.setEnabled(true);
            }
        } );
        // Starts disabled because no row is selected when the dialog opens.
        select.setEnabled( false );
        p.add( select );
        unselect = new JButton( REMOVE );
        unselect.addActionListener( new ActionListener() {
            public void actionPerformed (ActionEvent e)
            {
                for(int i = selected.size()-1; i >= 0; i--)
                {
                    if(selectedList.isSelectedIndex( i ))
                    {
                        Object o = selected.remove( i );
                        int index = available.insert( sorter, o );
                        availableList.addSelectionInterval ( index, index );
                    } 
                }
                save.setEnabled(true);
           }
        } );
        unselect.setEnabled( false );
        p.add( unselect );
        l.setConstraints ( p, c );
        add( p );

        c.gridx = 2;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        p = new JPanel( new BorderLayout() );
        p.add( NL_NORTH, new JLabel( SELECTED_COLUMNS ) );
        selectedList = new JList(selected);
        selectedList.addListSelectionListener( new ListSelectionListener() {
            public void valueChanged (ListSelectionEvent e)
            {
                if (e.getValueIsAdjusting())
                {
                    return;
                }
                unselect.setEnabled( selectedList.getSelectedIndices().length > 0 );
            }
        } );
        pane = new JScrollPane( selectedList );
        pane.setPreferredSize ( new Dimension ( 150, 250 ) );
        p.add ( NL_CENTER, pane );
        l.setConstraints ( p, c );
        add( p );

        c.gridx = 0;
        // The button row spans all three grid columns below the lists and stays at its preferred
        // size.
        c.gridwidth = 3;
        c.gridy = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        p = new JPanel();
        ok = new JButton( OK );
        ok.addActionListener( new ActionListener(){
            public void actionPerformed (ActionEvent e)
            {
                // The ids follow the selected list's name order, not the order the provider
                // originally returned.
                int[] ids = getSelectedIDs();
                ReportColumnSelector.this.columnProvider.setVisibleColumns( ids ); 
                dialog.setVisible( false );
            }
        } );
        p.add( ok );

        cancel = new JButton( CANCEL );
        cancel.addActionListener( new ActionListener() {
            public void actionPerformed (ActionEvent e)
            {
                dialog.setVisible( false );
            }
        });
        p.add( cancel );

        save = new JButton( SAVE_CONFIGURATION );
        save.addActionListener( new ActionListener() {
            public void actionPerformed (ActionEvent e)
            {
                int[] ids = getSelectedIDs();
                // Saving does not close the dialog; Save stays disabled until the next add or
                // remove.
                ReportColumnSelector.this.columnProvider.saveSettings( ids );
                save.setEnabled(false);
            }
        } );
        // The Save button and its listener are always built, but the button is only shown when the
        // provider allows saving.
        if (columnProvider.allowSaveSettings())
        {
            p.add( save );
        }
        l.setConstraints ( p, c );
        add( p );

        // The dialog is modal and owned by the console, so show() returns only after OK or Cancel
        // hides it; dispose then frees it, and the constructor finishes only after the user is
        // done.
        dialog = new JDialog( App.getApp().getConsole(), COLUMNS_CONFIGURATION, true );
        dialog.getContentPane().add( this );
        dialog.pack();
        DialogUtil.centerDialog( App.getApp().getConsole(), dialog );
        dialog.show();
        dialog.dispose();
    }

    /** @return the selected IDs from the selected column names */
    protected int[] getSelectedIDs ()
    {
        // The array has exactly one slot per selected name, so an empty selection yields an empty
        // array.
        int[] ids = new int[selected.size()];
        for (int i = 0; i < selected.size(); i++)
        {
            // Each name is mapped back to an id through the provider, which is possible only
            // because the models store names rather than ids.
            ids[i] = columnProvider.getID ( (String)selected.elementAt ( i ) );
        }
        return ids;
    }
}
