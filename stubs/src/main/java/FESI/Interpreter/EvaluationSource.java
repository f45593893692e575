// Stand-in: replaces FESI.Interpreter.EvaluationSource of the FESI EcmaScript interpreter (no
// registry serves it). Written from the callers.
package FESI.Interpreter;

/**
 * Where a script being evaluated comes from, for error messages. Sources nest: a script at a
 * line of a file, of an HTML page, of a URL, each wrapping the enclosing source. Subclasses
 * describe themselves in toString(); the evaluator uses it as the script's name.
 */
public class EvaluationSource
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

    /** The enclosing source's description, or "&lt;script&gt;". */
    public String toString()
    {
        return previousSource == null ? "<script>" : previousSource.toString();
    }
}
