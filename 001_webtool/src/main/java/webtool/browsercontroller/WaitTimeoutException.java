/*
 * Checked exception that carries only a message and no further state.
 */
package webtool.browsercontroller;

// CHECKSTYLE OFF: JavadocPackage
public class WaitTimeoutException extends Exception {
    public WaitTimeoutException(String message) {
        super(message);
    }
}
