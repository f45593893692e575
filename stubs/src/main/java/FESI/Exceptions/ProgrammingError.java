// Stand-in: replaces FESI.Exceptions.ProgrammingError of the FESI EcmaScript interpreter
// (no registry serves it). Written from the callers.
package FESI.Exceptions;

/**
 * An internal inconsistency of the interpreter or of Java code called from scripts, not an
 * error of the script itself.
 */
public class ProgrammingError extends RuntimeException
{
    public ProgrammingError(String message)
    {
        super(message);
    }
}
