package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <menu> element (HTMLMenuElement of the W3C DOM): its attributes as
 * properties.
 */
public class MenuTag extends ECMATag
{
    public MenuTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putBooleanProperty(this, tag, "compact", "compact");
    }
}
