/*
 * Checked exception that keeps the wildcard letter that could not be expanded and builds its
 * message from it.
 */
package com.ellelia.util;

public class FillwildException extends Exception {

    char key;
    
    public FillwildException(char key) {
        super(UtilConstants.get("unable.to.expand", String.valueOf(key)));
        this.key = key;
    }
    
    public char getKey() {
        return key;
    }        
}
