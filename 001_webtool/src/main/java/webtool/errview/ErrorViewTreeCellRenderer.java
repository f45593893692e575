package webtool.errview;

import com.ellelia.app.App;
import com.ellelia.gui.IconUtil;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws the nodes of an error tree: an error shows its own icon (e.g. the obsolete-error
 * icon), groups show the usual folder icons.
 */
public class ErrorViewTreeCellRenderer extends DefaultTreeCellRenderer
{
    private static final long serialVersionUID = 1L;
    private static final String NL_ERROR_LEAF_FAIL = "errorleaffail";
    private static final int ICON_SIZE = 16;

    private static Icon errorLeafFail = null;

    /**
     * @return the icon of an error whose page is gone
     */
    public static synchronized Icon getErrorLeafFail()
    {
        if (errorLeafFail == null) {
            App app = App.getApp();
            if (app != null)
                errorLeafFail = app.getIcon(NL_ERROR_LEAF_FAIL);
            if (errorLeafFail == null)
                errorLeafFail = IconUtil.emptySquare(ICON_SIZE);
        }
        return errorLeafFail;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                  boolean expanded, boolean leaf, int row,
                                                  boolean hasFocus)
    {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (value instanceof ErrorNode) {
            Icon icon = ((ErrorNode)value).getError().getIcon();
            if (icon != null)
                setIcon(icon);
        }
        return this;
    }
}
