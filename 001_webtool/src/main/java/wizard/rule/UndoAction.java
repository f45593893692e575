package wizard.rule;

/**
 * Undoes one change made in a rule viewer.
 */
public abstract class UndoAction {

    /** Reverts the change. */
    public abstract void fire();
}
