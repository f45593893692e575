/*
 * Supplies the shared dialog size and the option-pane icons for the cache views, scaling image
 * icons down to 18 by 18 pixels.
 */
package com.ellelia.simulator.output.cache.view;

import java.awt.Dimension;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

public class ViewCommons {
    
    public static Dimension getDialogSize() {
        return new Dimension( 325, 175 );
    }
    
    public static Icon getInfoIcon() {
        return getIcon( "OptionPane.informationIcon" );
    }
    
    public static Icon getWarningIcon() {
        return getIcon( "OptionPane.warningIcon" );
    }
    
    public static Icon getErrorIcon() {
        return getIcon( "OptionPane.errorIcon" );
    }
    
    /**
     * Returns null when the look and feel has no icon for the key, and returns icons that are not
     * ImageIcons unscaled; callers check for null.
     */
    private static Icon getIcon( String title ) {
        Icon icon= UIManager.getIcon( title );
        if ( icon instanceof ImageIcon ) {
            ImageIcon imageIcon = (ImageIcon)icon;
            icon = new ImageIcon(imageIcon.getImage().getScaledInstance(18, 18, Image.SCALE_SMOOTH));
        }
        return icon;
    }
}
