package com.ellelia.util;

/**
 * Type for different browser visibility types.
 */
public enum BrowserVisibilityType {
    /** Method execution is done without browser */
    NONE, 
    /** Method execution is done with visible browser */
    VISIBLE, 
    /** Method execution is done with invisible browser */
    HEADLESS
}
