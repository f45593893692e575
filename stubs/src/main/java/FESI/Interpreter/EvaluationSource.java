// Stand-in: replaces FESI.Interpreter.EvaluationSource of the FESI EcmaScript interpreter (no
// registry serves it). Written from the callers.
package FESI.Interpreter;

/**
 * Where a script being evaluated comes from, for error messages. Sources nest: a script at a
 * line of a file, of an HTML page, of a URL, each wrapping the enclosing source.
 */
public abstract class EvaluationSource
{
    /** The enclosing source, or null. */
    protected EvaluationSource previousSource;

    public EvaluationSource(EvaluationSource previousSource)
    {
        this.previousSource = previousSource;
    }

    public EvaluationSource getPreviousSource()
    {
        return previousSource;
    }

    /** The line where the script starts, from the nearest line source, or 1. */
    public int getLineNumber()
    {
        return previousSource == null ? 1 : previousSource.getLineNumber();
    }

    /** The name of the source for error messages, this and the enclosing sources. */
    public String getSourceName()
    {
        String own = describe();
        String outer = previousSource == null ? null : previousSource.getSourceName();
        if (own == null) {
            return outer;
        }
        return outer == null ? own : own + " (" + outer + ")";
    }

    /** A description of this source alone, or null when it only gives a position. */
    protected abstract String describe();

    public String toString()
    {
        String s = getSourceName();
        return s == null ? "<script>" : s;
    }
}
