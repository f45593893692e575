package webtool.app.update;

/**
 * Thrown when a service pack descriptor (or the installed version it is compared with) cannot be
 * read or makes no sense.
 */
public class SPDescriptorException extends Exception {

    private static final long serialVersionUID = 1L;

    public SPDescriptorException(String message) {
        super(message);
    }

    public SPDescriptorException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public SPDescriptorException(String message, Throwable cause) {
        super(message, cause);
    }
}
