package webtool.test.logic;

import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A default tree cell renderer with the leaf, open and closed icons all set to null, so every node
 * is drawn without an icon.
 */
public class TestLogicTreeNodeRenderer
    extends DefaultTreeCellRenderer
{
    public TestLogicTreeNodeRenderer() {
        setLeafIcon(null);
        setOpenIcon(null);
        setClosedIcon(null);
    }
}
