package wizard.autocreate;

/**
 * Auto creation failed.
 */
public class AutoCreateFailedException extends Exception {

    public AutoCreateFailedException() {
        super();
    }

    public AutoCreateFailedException(String message) {
        super(message);
    }
}
