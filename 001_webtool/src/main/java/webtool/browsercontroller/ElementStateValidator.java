/*
 * Lets a caller test an element's required state and fetch a timeout message.
 */
package webtool.browsercontroller;

public interface ElementStateValidator {
    public boolean hasRequiredState() throws InterruptedException;

    public String getTimeoutMessage();
}
