/*
 * Checked exception thrown when a counter value is read as a type other than the one stored.
 */
package com.ellelia.monitor.output;

public class WrongValueTypeException extends Exception {
    public WrongValueTypeException() {
        super();
    }
    
    public WrongValueTypeException(String msg) {
        super(msg);
    }
}
