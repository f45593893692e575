package wizard.rule;

/**
 * Thrown when a reference to a set of the rule cannot be read or resolved.
 */
public class SetReferenceException extends Exception {

    public SetReferenceException(String message) {
        super(message);
    }
}
