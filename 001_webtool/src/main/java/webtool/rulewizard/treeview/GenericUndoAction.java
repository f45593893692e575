package webtool.rulewizard.treeview;

/**
 * Undoes one change made in a rule tree.
 */
public abstract class GenericUndoAction {

    /** The text of the undo menu item. */
    public abstract String getMenuLabel();

    /** Reverts the change. */
    public abstract void fire();

    /** The rule node the change belongs to, or null. */
    public abstract GenericRuleNode getRuleNode();
}
