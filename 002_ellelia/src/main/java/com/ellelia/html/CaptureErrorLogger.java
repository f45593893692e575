/*
 * Keeps each HTMLStructureError passed to accept, in arrival order, so callers can read them back
 * afterwards; the list is created on first use.
 */
package com.ellelia.html;

import java.util.Vector;

public class CaptureErrorLogger
	implements HTMLErrorLogger
{
    Vector errors;


    public CaptureErrorLogger() {
    }


    public void accept( HTMLStructureError error )
    {
        if (errors == null) {
            errors = new Vector();
        }
        errors.add(error);
    }


    public Vector getErrors() {
        if (errors == null) {
            errors = new Vector();
        }
        return errors;
    }


    /**
     * Returns 0 without creating the list when nothing has been logged.
     */
    public int size() {
        if (errors == null) {
            return 0;
        } else {
            return errors.size();
        }
    }
}
