package webtool.ecmascript.interpret;

import FESI.Interpreter.EvaluationSource;

import com.ellelia.html.BeginAnchor;

/**
 * A script that a tag of a page holds or names, such as <script src="...">: its line is the
 * tag's line.
 */
public class HTMLEvaluationSource extends EvaluationSource
{
    private final BeginAnchor tag;

    public HTMLEvaluationSource(BeginAnchor tag, EvaluationSource previousSource)
    {
        super(previousSource);
        this.tag = tag;
    }

    public BeginAnchor getTag()
    {
        return tag;
    }

    public int getLineNumber()
    {
        return (tag != null) ? tag.getLine() : super.getLineNumber();
    }

    public String toString()
    {
        String enclosing = super.toString();
        return (tag != null) ? enclosing + " " + tag.getBody() : enclosing;
    }
}
