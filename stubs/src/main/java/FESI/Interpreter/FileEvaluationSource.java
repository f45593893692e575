// Stand-in: replaces FESI.Interpreter.FileEvaluationSource of the FESI EcmaScript interpreter
// (no registry serves it). Written from the callers.
package FESI.Interpreter;

/**
 * A script read from a file.
 */
public class FileEvaluationSource extends EvaluationSource
{
    private final String fileName;

    public FileEvaluationSource(String fileName, EvaluationSource previousSource)
    {
        super(previousSource);
        this.fileName = fileName;
    }

    public String getFileName()
    {
        return fileName;
    }

    /** The file name, followed by the enclosing source in parentheses if there is one. */
    public String toString()
    {
        return previousSource == null ? fileName : fileName + " (" + previousSource + ")";
    }
}
