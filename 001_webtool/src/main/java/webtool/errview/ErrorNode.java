package webtool.errview;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A leaf of an error tree, holding one error.
 */
public class ErrorNode extends DefaultMutableTreeNode
{
    private static final long serialVersionUID = 1L;

    public ErrorNode(ErrorContext error)
    {
        super(error, false);
    }

    public ErrorContext getError()
    {
        return (ErrorContext)getUserObject();
    }

    public String toString()
    {
        return getError().toString();
    }
}
