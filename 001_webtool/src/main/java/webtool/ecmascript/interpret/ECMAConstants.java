package webtool.ecmascript.interpret;

/**
 * Constants shared by the ECMAScript interpreter and the script objects it exposes.
 * <p>
 * The implementing classes share it as a marker; they declare the values they use themselves.
 */
public interface ECMAConstants
{
}
