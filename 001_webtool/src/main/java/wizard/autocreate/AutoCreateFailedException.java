package wizard.autocreate;

/**
 * Thrown when no rule can be made from the sample.
 */
public class AutoCreateFailedException extends Exception {

    public AutoCreateFailedException(String message) {
        super(message);
    }
}
