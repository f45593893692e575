package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <frameset> element (HTMLFrameSetElement of the W3C DOM): its
 * attributes as properties.
 */
public class FrameSetTag extends ECMATag
{
    public FrameSetTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "cols", "cols", "");
        ECMAUtil.putStringProperty(this, tag, "rows", "rows", "");
    }
}
