package webtool.wizard;

/**
 * Carries an InterruptedException out of a node visitor, whose methods cannot throw it.
 */
public class VisitorException extends RuntimeException {

    private final InterruptedException interrupt;

    public VisitorException(InterruptedException interrupt) {
        super(interrupt);
        this.interrupt = interrupt;
    }

    public InterruptedException getInterrupt() {
        return interrupt;
    }
}
