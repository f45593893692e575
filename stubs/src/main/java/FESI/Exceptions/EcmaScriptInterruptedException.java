// Stand-in: replaces FESI.Exceptions.EcmaScriptInterruptedException of the FESI EcmaScript
// interpreter (no registry serves it). Written from the callers.
package FESI.Exceptions;

/**
 * Carries an InterruptedException through script evaluation, so that the thread that ran the
 * script can rethrow it. Scripts cannot catch it.
 */
public class EcmaScriptInterruptedException extends EcmaScriptException
{
    private final InterruptedException interrupt;

    public EcmaScriptInterruptedException(InterruptedException e)
    {
        super("Interrupted", e);
        interrupt = e;
    }

    /** The interruption this exception carries. */
    public InterruptedException getInterrupt()
    {
        return interrupt;
    }

    /** Throws the carried interruption again. */
    public void rethrow() throws InterruptedException
    {
        throw interrupt;
    }

    public boolean isCatchable()
    {
        return false;
    }
}
