package webtool.errview;

/**
 * Constants shared by the error views that show their results as a tree.
 * <p>
 * The implementing classes share it as a marker; they declare the values they use themselves.
 */
public interface TreeConstants
{
}
