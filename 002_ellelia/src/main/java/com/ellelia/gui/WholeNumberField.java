/*
 * Integer-only text field that checks each key release: text that parses to a value inside
 * min..max, and that the optional group controller accepts, becomes latestValue and is announced
 * to the single custom listener. Any other text is replaced by the last accepted value. Losing
 * focus rewrites the text from latestValue, and setValue bypasses every check.
 */
package com.ellelia.gui;

import com.ellelia.util.AppLogger;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * Special text field for whole numbers only.  Useful for specifying
 * ranges, maximums, and minimums.  All NaNs and non-whole-number
 * values are disallowed.  If this control is unsuccessful at limiting the 
 * range of possible input values for a particular situation, use
 * a drop-down combobox. 
 */
public class WholeNumberField extends JTextField {
	private static final String JAVA_VERSION_KEY = "java.version";
	private static final String VERSION_1_4 = "1.4";
	private static final String VERSION_1_5 = "1.5";
	private static final String VERSION_1_6 = "1.6";
	
	protected int latestValue = 0;
	protected ActionListener listener;
	
	public WholeNumberField( int initialValue, final int min, final int max, 
							 final WholeNumberFieldGroupController controller ) {
	    // Runtimes whose java.version starts with one of the listed prefixes get three columns,
	    // others two; columns set the width only, not how many digits can be typed.
	    if ((System.getProperty( JAVA_VERSION_KEY ).startsWith( VERSION_1_4 ))||
	        (System.getProperty( JAVA_VERSION_KEY ).startsWith( VERSION_1_5 ))||
	        (System.getProperty( JAVA_VERSION_KEY ).startsWith( VERSION_1_6	))) {
	        setColumns( 3 );
	    } else {
	        setColumns( 2 );
	    }
		latestValue = initialValue;
		setText( String.valueOf(latestValue) );
		this.addKeyListener( new KeyAdapter() {
			public void keyReleased( KeyEvent e ) {
				// Empty text is left alone so the user can clear the field before retyping.
				if ( getText().length() == 0 ) {
					return;
				}
				try {
				    int newValue;
				    // a lone or partially deleted minus sign is tolerated while typing a negative value
				    if (  ( min < 0 ) && ( ( e.getKeyChar() == '-' ) || e.getKeyCode() == KeyEvent.VK_BACK_SPACE ) &&
				            ( getText().indexOf( '-' ) == 0 )) {
				        // Unparsable text here, such as a lone minus sign, falls back to
				        // latestValue, so the text is kept unless that old value fails the checks
				        // below.
				        try {
				            newValue = Integer.parseInt(getText());
				        } catch( NumberFormatException nfe ) {
				            newValue = latestValue;
				        }
				    } else {
				        newValue = Integer.parseInt( getText() );
				    }
					// With min 0 and max 99, typing 1, 5, 0 accepts 1 and 15; 150 fails the range
					// check and the text reverts to 15.
					if ( ( newValue >= min ) && ( newValue <= max ) &&
					     ( ( controller == null ) || 
					       ( controller.allowFieldValueChange( WholeNumberField.this, newValue, latestValue ) ) ) ) {
						latestValue = newValue;
						if ( listener != null ) {
							ActionEvent ev = new ActionEvent( WholeNumberField.this,
															  ActionEvent.ACTION_PERFORMED,
															  WholeNumberField.this.getClass().getName() );
							listener.actionPerformed( ev );
						}
					} else {
						throw new NumberFormatException();
					}
				} catch ( NumberFormatException ex ) {
					setText( String.valueOf( latestValue ) );
				}
			}
		});
		addFocusListener( new FocusAdapter() {
			public void focusLost( FocusEvent e ) {
				setText( String.valueOf( latestValue ) );
			}
		});
	}
	
	/**
	 * Keeps one listener; a later call replaces it.
	 */
	public void addCustomListener( ActionListener listener ) {
		this.listener = listener;
	}
	
	public int getValue( ) {
		int value = latestValue;
		try {
			if ( getText().length() != 0 ) {
				value = Integer.parseInt( getText() );
			}
		} catch ( NumberFormatException e ) {
			AppLogger.firewall( e.getMessage() );
		}
		return value;
	}
	
	/**
	 * Bypasses the range and controller checks and does not notify the listener.
	 */
	public void setValue( int value ) {
		latestValue = value;
		setText( String.valueOf( value ) );
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

}
