package webtool.path.log;

/**
 * Constants shared by the classes that read server log files into paths.
 * <p>
 * The implementing classes share it as a marker; they declare the values they use themselves.
 */
public interface LogFileConstants
{
}
