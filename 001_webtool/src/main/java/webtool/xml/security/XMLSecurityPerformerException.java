/*
 * Wraps a checked exception from a security step, reusing its message and keeping it as the cause.
 */
package webtool.xml.security;

public class XMLSecurityPerformerException extends Exception {

    public XMLSecurityPerformerException(Exception e) {
        super(e.getMessage (), e);
    }
}
