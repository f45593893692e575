// Stand-in: replaces FESI.AST.SimpleNode of the FESI EcmaScript interpreter (no registry serves
// it). Scripts are parsed by Rhino here, so a node only tells where evaluation stands.
package FESI.AST;

/**
 * A point of the script being evaluated, passed to Evaluator.checkTermination.
 */
public class SimpleNode
{
    private final String sourceName;

    private final int line;

    public SimpleNode(String sourceName, int line)
    {
        this.sourceName = sourceName;
        this.line = line;
    }

    /** The name of the script source, or null if unknown. */
    public String getSourceName()
    {
        return sourceName;
    }

    /** The script line, or -1 if unknown. */
    public int getLineNumber()
    {
        return line;
    }

    public String toString()
    {
        return (sourceName == null ? "<script>" : sourceName) + ":" + line;
    }
}
