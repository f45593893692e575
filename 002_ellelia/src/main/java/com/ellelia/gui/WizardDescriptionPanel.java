package com.ellelia.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Displays the description of the current state or topic.
 */
public class WizardDescriptionPanel extends JPanel implements WizardChangeListener {

    /**
     * HTML preamble and title post
     */
    private static final String HTML_BOLD_OPEN = "<html><b>";
    
    /**
     * Closing bold tag, line break opening, and title line break
     */
    private static final String BOLD_CLOSE_BREAK = "</b><br>";
    
    /**
     * HTML closing
     */
    private static final String HTML_CLOSE = "</html>";
    
    /**
     * Name of the description font
     */
    private static final String FONT_NAME = "DialogInput";
    
    /**
     * Wizard model. 
     */
    private WizardModel model;

    /**
     * Image label icon.
     */
    private JLabel iconLabel;

    /**
     * Description label html to display.
     */
    private JLabel descriptionLabel;

    /**
     * Constructs the panel.
     */
    public WizardDescriptionPanel( WizardModel model ) {
        // The panel subscribes to the model and rebuilds its labels on every state change.
        setModel( model );
        model.addChangeListener( this );
        setLayout( new BorderLayout() );
        setBackground( Color.white );
        setBorder( BorderFactory.createCompoundBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, Color.WHITE ),
                                                       BorderFactory.createCompoundBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, Color.LIGHT_GRAY ),
                                                                                           BorderFactory.createEmptyBorder( 10, 10, 12, 10 ) ) ) );
        refreshPanel();
    }

    /**
     * Called whenever the state of the wizard changes.
     * 
     * @param e Change event.
     */
    public void stateChanged( WizardChangeEvent e ) {
        refreshPanel();        
    }

    /**
     * Refreshes the display with the newly selected state's icon and description.
     *
     */
    private void refreshPanel() {    	
        // determine placement and content of components
        WizardModelState state = model.getCurrentState(); 
        // Old labels are removed first so that only the current icon and description remain as
        // children.
        if ( this.iconLabel != null ) {
            remove( this.iconLabel );
        }
        if ( this.descriptionLabel != null ) {
            remove( this.descriptionLabel );
        }
        // The model's current state must be non-null here.
        this.iconLabel = new JLabel( state.getIcon() );
        // Name and description are inserted unescaped, so any markup in them is rendered as HTML.
        this.descriptionLabel = new JLabel( new StringBuilder( HTML_BOLD_OPEN ).
        									append( state.getName() ).
        									append( BOLD_CLOSE_BREAK ).
        									append( state.getDescription() ).
        									append( HTML_CLOSE ).toString() );
        this.descriptionLabel.setFont( new Font( FONT_NAME, Font.PLAIN, 12 ) );
        add( this.iconLabel, BorderLayout.EAST );
        add( this.descriptionLabel, BorderLayout.CENTER );
        // Both revalidate() and repaint() are needed after swapping children of a visible
        // container.
        revalidate();
        repaint();
    }

    /**
     * Default the opaque property to true.
     */
    @Override
    public boolean isOpaque() {
        // Always returns true, even after setOpaque(false), so the white background is always
        // painted.
        return true;
    }
    
    /**
     * Set the model
     * 
     * @param model
     */
    protected void setModel( WizardModel model ) {
        this.model = model;
    }    
}
