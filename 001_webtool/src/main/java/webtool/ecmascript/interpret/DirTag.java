package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <dir> element (HTMLDirectoryElement of the W3C DOM): its attributes as
 * properties.
 */
public class DirTag extends ECMATag
{
    public DirTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putBooleanProperty(this, tag, "compact", "compact");
    }
}
