package webtool.wizard;

/**
 * A node client that walks a tree of nodes and tests each one.
 */
public abstract class VisitorNodeClient extends ParentClient {
}
