package wizard.expr;

/**
 * Thrown when an expression, or one of its variables, has no value to evaluate.
 */
public class NullExprException extends Exception {

    public NullExprException(String message) {
        super(message);
    }
}
