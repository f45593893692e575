// Stand-in: replaces FESI.Interpreter.LineEvaluationSource of the FESI EcmaScript interpreter
// (no registry serves it). Written from the callers.
package FESI.Interpreter;

/**
 * A script that starts at a line of the enclosing source.
 */
public class LineEvaluationSource extends EvaluationSource
{
    private final int line;

    public LineEvaluationSource(int line, EvaluationSource previousSource)
    {
        super(previousSource);
        this.line = line;
    }

    public int getLineNumber()
    {
        return line;
    }
}
