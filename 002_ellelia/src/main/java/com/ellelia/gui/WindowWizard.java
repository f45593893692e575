/*
 * Modal dialog that lists the console's result windows, sorted case-insensitively by their text,
 * and lets the user show one, save the saveable ones or close the deletable ones. The list
 * selection decides which buttons are enabled, and the buttons act on the selected windows through
 * the console and the list model. The constructor builds, centers and shows the dialog; because
 * the dialog is modal, that call returns only after the dialog is closed.
 */
package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.util.Sorter;
import com.ellelia.util.VectorUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog listing the open result windows, allowing them to be
 * shown, saved or closed.
 */
public class WindowWizard extends JDialog {

    private final static String EAST = "East";
    private final static String CENTER = "Center";

    protected final static String strWindows = GuiConstants.get( "windows" );
    protected final static String strShow = GuiConstants.get( "show" );
    protected final static String strSave = GuiConstants.get( "save" );
    protected final static String strCloseWindows = GuiConstants.get( "close.windows" );
    protected final static String strOk = GuiConstants.get( "ok" );

    JList windows;
    DefaultListModel model;
    JButton show;
    JButton save;
    JButton close;

    public WindowWizard( final Console console ) {
        super( console, strWindows, true );
        ((JComponent)getContentPane()).setBorder( new EmptyBorder( 4, 4, 4, 4 ) );
        ((BorderLayout)getContentPane().getLayout()).setVgap( 10 );
        model = new DefaultListModel();
        // Without a manager the list stays empty, so Show, Save and Close can never be enabled.
        ResultWindowManager manager = console.getResultWindowManager();
        if ( manager != null ) {
            Iterator it = manager.iterator();
            // The manager's iterator is copied into a Vector so VectorUtil.sort can order it by
            // toString, ignoring case.
            Vector v = new Vector();
            while ( it.hasNext() ) {
                v.add( it.next() );
            }
            VectorUtil.sort( v, new Sorter() {
                public int compare( Object o1, Object o2 ) {
                    return o1.toString().compareToIgnoreCase( o2.toString() );
                }
            } );
            it = v.iterator();
            while ( it.hasNext() ) {
                model.addElement( it.next() );
            }
        }
        windows = new JList( model );
        windows.addListSelectionListener( new ListSelectionListener() {
            public void valueChanged( ListSelectionEvent e ) {
                // Intermediate events during a drag are skipped; buttons update once the selection
                // settles.
                if ( e.getValueIsAdjusting() ) {
                    return;
                }
                Object[] list = windows.getSelectedValues();
                int nCloseable = 0, nSaveable = 0;
                for ( int i = 0; i < list.length; i++ ) {
                    // The cast relies on the model holding only the manager's windows.
                    ResultWindow win = (ResultWindow)list[i];
                    if ( win.allowDelete() ) {
                        nCloseable++;
                    }
                    if ( win instanceof Saveable ) {
                        nSaveable++;
                    }
                }
                // Show needs exactly one selected window; Save and Close need at least one
                // eligible window and an unlocked app, so an empty selection disables all three.
                show.setEnabled( list.length == 1 );
                save.setEnabled( !App.isAppLocked() && nSaveable > 0 );
                close.setEnabled( !App.isAppLocked() && nCloseable > 0 );
            }
        });
        getContentPane().add( CENTER, new JScrollPane( windows ) );
        GridBagLayout bag = new GridBagLayout();
        JPanel p = new JPanel( bag );
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets( 2, 5, 2, 5 );
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.CENTER;
        // Buttons share one column, one per row via gridy, and fill horizontally so they all have
        // the column's width.
        c.fill = GridBagConstraints.HORIZONTAL;
        show = new JButton( strShow );
        show.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                // Show is enabled only for a single selection, so getSelectedValue returns that
                // window.
                console.showResults( (ResultWindow)windows.getSelectedValue() );
            }
        } );
        show.setEnabled( false );
        bag.setConstraints( show, c );
        p.add( show );
        save = new JButton( strSave );
        save.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                Object[] list = windows.getSelectedValues();
                for ( int i = 0; i < list.length; i++ ) {
                    ResultWindow win = (ResultWindow)list[i];
                    if ( win instanceof Saveable ) {
                        Saveable s = (Saveable)win;
                        s.save();
                        // Putting the same window back at its index makes the model fire a change
                        // event, so the list redraws that row with its current text after the
                        // save.
                        int x = model.indexOf( win );
                        model.setElementAt( win, x );
                    }
                }
            }
        } );
        save.setEnabled( false );
        c.gridy++;
        bag.setConstraints( save, c );
        p.add( save );
        close = new JButton( strCloseWindows );
        close.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                Object[] list = windows.getSelectedValues();
                // first loop through to see who is ready to close
                for ( int i = 0; i < list.length; i++ ) {
                    ResultWindow win = (ResultWindow)list[i];
                    if ( win.allowDelete() ) {
                        // One deletable window that is not ready aborts the whole close before any
                        // window is removed; windows that disallow deletion are skipped here and
                        // in the loop below.
                        if ( ! win.isReadyToClose() ) {
                            return;
                        }
                    }
                }
                // okay, now really close em
                for ( int i = 0; i < list.length; i++ ) {
                    ResultWindow win = (ResultWindow)list[i];
                    if ( win.allowDelete() ) {
                        model.removeElement( win );
                        win.close();
                    }
                }
                // Close stays disabled until the next selection event re-enables it.
                close.setEnabled( false );
                ResultWindowManager mgr = console.getResultWindowManager();
                if ( mgr != null ) {
                    // After closing, the console shows the first window in the manager's sorted
                    // order, or null when none remain.
                    Iterator it = mgr.sorted();
                    if ( it.hasNext() ) {
                        console.showResults( (ResultWindow)it.next() );
                    } else {
                        console.showResults( null );
                    }
                }
            }
        } );
        close.setEnabled( false );
        c.gridy++;
        bag.setConstraints( close, c );
        p.add( close );
        JButton button = new JButton( strOk );
        // OK only disposes the dialog; saves and closes already took effect when their buttons
        // were pressed.
        button.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                WindowWizard.this.dispose();
            }
        });
        c.gridy++;
        bag.setConstraints( button, c );
        p.add( button );
        getContentPane().add( EAST, p );
        pack();
        App.centerDialog( this );
        setVisible( true );
    }

}
