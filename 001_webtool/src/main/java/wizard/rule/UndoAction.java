package wizard.rule;

/**
 * Undo action.
 */
public class UndoAction {
}
