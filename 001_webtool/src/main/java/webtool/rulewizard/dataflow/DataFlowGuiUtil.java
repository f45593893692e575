package webtool.rulewizard.dataflow;

/**
 * Helpers of the data flow rule tree.
 */
final class DataFlowGuiUtil {

    private DataFlowGuiUtil() {
    }

    /** Closes the window of a statement that was removed from the tree. */
    static void removeWindow(StatementNode node) {
        if (node.getWindow() != null) {
            node.closeWindow();
        }
    }
}
