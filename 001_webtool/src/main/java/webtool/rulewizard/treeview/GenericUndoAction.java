package webtool.rulewizard.treeview;

/**
 * Generic undo action.
 */
public class GenericUndoAction {
}
