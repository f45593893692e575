/*
 * Checked exception through which starter operations report failure with a message.
 */
package com.ellelia.starter;

public class StarterException extends Exception {
    public StarterException() {
        super();
    }
    
    public StarterException(String msg) {
        super(msg);
    }
}
