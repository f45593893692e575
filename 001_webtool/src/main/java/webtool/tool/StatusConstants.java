package webtool.tool;

/**
 * Constants shared by the tools and tests that report a run status.
 * <p>
 * The implementing classes share it as a marker; they declare the values they use themselves.
 */
public interface StatusConstants
{
}
