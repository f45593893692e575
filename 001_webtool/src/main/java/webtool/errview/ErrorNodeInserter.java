package webtool.errview;

/**
 * An error that decides itself where it goes in an error tree, below its category node.
 */
public interface ErrorNodeInserter
{
    /**
     * @return the node below the category that the error is added to
     */
    ErrorTreeNode find(ErrorTreeNode category);
}
