package webtool.ecmascript.interpret;

import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;
import com.ellelia.html.HTMLNode;
import com.ellelia.html.HTMLText;
import com.ellelia.html.HTMLUtil;

/**
 * The script object of a <title> element (HTMLTitleElement of the W3C DOM); its text property is
 * the title text, entities resolved.
 */
public class TitleTag extends ECMATag
{
    private static final String NL_TEXT = "text";

    public TitleTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
    }

    /**
     * @return the text between the begin and end tag
     */
    static String getText(BeginAnchor tag)
    {
        StringBuilder buf = new StringBuilder();
        for (HTMLNode n = tag.getNext(); n != null && n != tag.getEnd(); n = n.getNext())
        {
            if (n instanceof HTMLText)
                buf.append(n.getBody());
            if (tag.getEnd() == null)
                break;
        }
        return HTMLUtil.processCharacterEntities(buf.toString());
    }

    protected ESValue getDerived(String name) throws EcmaScriptException
    {
        if (name.equals(NL_TEXT))
            return new ESString(getText(tag));
        return super.getDerived(name);
    }
}
