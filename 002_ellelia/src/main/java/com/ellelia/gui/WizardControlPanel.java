/*
 * Panel that lays out wizard navigation in a GridBagLayout. An optional message panel fills the
 * top row, then a row holds a stretching spacer that pushes Back and Next (and, with hasControl,
 * also Finish and Cancel) to the right, then an optional extension panel sits anchored right on
 * the next row. Each button calls the matching public method, which forwards to the
 * WizardControlListener given at construction. The enable setters let callers switch buttons on
 * and off as the wizard moves.
 */
package com.ellelia.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * WizardControlPanel defines a standard button panel for dialog boxes.
 */
public class WizardControlPanel extends JPanel {

    /** <em>&lt;Back</em> button text */
    private static final String STR_BACK_ARROW = GuiConstants.get( "back.arrow" );
    
    /** <em>Next&gt;</em> button text */
    private static final String STR_NEXT_ARROW = GuiConstants.get( "next.arrow" );
    
    /** <em>Finish</em> button text */
    private static final String STR_FINISH = GuiConstants.get( "finish" );
    
    /** <em>Cancel</em> button text */
    private static final String STR_CANCEL = GuiConstants.get( "cancel" );
    
    private JButton back;
    private JButton next;
    /**
     * Finish and cancel stay null unless hasControl was true.
     */
    private JButton finish;
    private JButton cancel;
    private WizardControlListener listener;

    /**
     * Constructs the panel.
     */
    public WizardControlPanel( WizardControlListener listener, boolean hasControl ) {
    	// Shows the message panel by default.
    	this( listener, hasControl, true );
    }
    
    /**
     * Constructs the panel.
     */
    public WizardControlPanel( WizardControlListener listener, boolean hasControl, boolean showMsgPanel ) {
        super( new GridBagLayout() );
        this.listener = listener;
        setBorder( BorderFactory.createCompoundBorder( BorderFactory.createMatteBorder( 1, 0, 0, 0, Color.LIGHT_GRAY ),
                                                       BorderFactory.createCompoundBorder( BorderFactory.createMatteBorder( 1, 0, 0, 0, Color.WHITE ),
                                                                                           BorderFactory.createEmptyBorder( 5, 0, 5, 0 ) ) ) );
        GridBagLayout bag = (GridBagLayout)getLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.insets = new Insets( 10, 10, 10, 10 );    
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1.0;
        // getMsgPanel and getExtensionPanel are called while this constructor runs, before any
        // subclass fields are initialized, so overrides must not depend on those fields.
        if ( showMsgPanel ) {
	        JPanel msgPanel = getMsgPanel();
	        if ( msgPanel != null ) {
	            c.insets = new Insets( 0, 10, 10, 10 );
	            // REMAINDER lets the message panel span the full row width; gridwidth, fill and
	            // insets are then restored and gridy advances so the buttons start on the next
	            // row.
	            c.gridwidth = GridBagConstraints.REMAINDER;
	            c.fill = GridBagConstraints.HORIZONTAL;
	            bag.setConstraints( msgPanel, c );
	            add( msgPanel );
	            c.gridwidth = 1;
	            c.gridy++;
	            c.fill = 0;
	            c.insets = new Insets( 10, 10, 10, 10 );        
	        }
        }
        // The empty label carries weightx 1, taking all spare width so the buttons sit at the
        // right edge.
        JLabel spacer = new JLabel( "" );
        bag.setConstraints( spacer, c );
        add( spacer );
        c.weightx = 0;
        // setConstraints stores a copy of the constraints, including the insets, so changing the
        // shared Insets here affects only the components registered after it; neighbouring buttons
        // end up two pixels apart.
        c.insets.left = 1;
        c.insets.right = 1;
        back = new JButton( STR_BACK_ARROW );
        back.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent event ) {
                WizardControlPanel.this.back();
            }
        });
        bag.setConstraints( back, c );
        add( back );
        next = new JButton( STR_NEXT_ARROW );
        next.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent event ) {
                WizardControlPanel.this.next();
            }
        });
        bag.setConstraints( next, c );
        add( next );
        // Small spacer labels separate Next from Finish and Finish from Cancel.
        JLabel smallSpacer = new JLabel( "  " );
        bag.setConstraints( smallSpacer, c );
        add( smallSpacer );
        if ( hasControl ) {
            finish = new JButton( STR_FINISH );
            finish.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent event ) {
                    WizardControlPanel.this.finish();
                }
            });
            bag.setConstraints( finish, c );
            add( finish );
            JLabel smallSpacer2 = new JLabel( "  " );
            bag.setConstraints( smallSpacer2, c );
            add( smallSpacer2 );
            cancel = new JButton( STR_CANCEL );
            cancel.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent event ) {
                    WizardControlPanel.this.cancel();
                }
            });
            // Cancel, the last button, gets a 10-pixel right margin to match the outer inset;
            // without hasControl, Next is followed only by the small spacer.
            c.insets.right = 10;
            bag.setConstraints( cancel, c );
            add( cancel );
        }
        JPanel extensionPanel = getExtensionPanel();
        if ( extensionPanel != null ) {
        	c.anchor = GridBagConstraints.EAST;
            c.insets = new Insets( 0, 0, 0, 0 );    
            // The extension panel goes on its own row below the buttons: row 2 with a message
            // panel, row 1 without.
            c.gridy++;
            c.gridwidth = GridBagConstraints.REMAINDER;
            bag.setConstraints( extensionPanel, c );
            add( extensionPanel );
        }
    }

    /**
     * Allows subclasses to display a message panel above the wizard control buttons.
     * 
     * @return Message panel component.
     */
    protected JPanel getMsgPanel() {
    	return null;
    }
    
    /**
     * Allows subclasses to add a panel below the control buttons.
     * 
     * @return Extension panel component.
     */
    protected JPanel getExtensionPanel( ) {
    	return null;
    }
    
    /**
     * Sets the enabled state of the back button.
     */
    public void setBackEnabled( boolean enabled ) {
        back.setEnabled( enabled );
    }

    /**
     * Sets the enabled state of the next button.
     */
    public void setNextEnabled( boolean enabled ) {
        next.setEnabled( enabled );
    }

    /**
     * Sets the enabled state of the finish button.
     */
    public void setFinishEnabled( boolean enabled ) {
        // Null checks cover panels built without hasControl; back and next are always created, so
        // their setters need none.
        if ( finish != null ) {
            finish.setEnabled( enabled );
        }
    }

    /**
     * Sets the enabled state of the cancel button.
     */
    public void setCancelEnabled( boolean enabled ) {
        if ( cancel != null ) {
            cancel.setEnabled( enabled );
        }
    }
    
    /**
     * <em>&lt;Back</em> button callback.
     */
    public void back( ) {
        // Button clicks and direct calls both reach the listener through these methods, so a
        // subclass can override them to intercept navigation.
        listener.back( );
    }

    /**
     * <em>Next&gt;</em> button callback.
     */
    public void next( ) {
        listener.next( );
    }

    /**
     * <em>Finish</em> button callback.
     */
    public void finish( ) {
        listener.finish( );
    }

    /**
     * <em>Cancel</em> button callback.
     */
    public void cancel( ) {
        listener.cancel( );
    }
        
}
