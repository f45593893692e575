package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <basefont> element (HTMLBaseFontElement of the W3C DOM): its attributes as
 * properties.
 */
public class BaseFontTag extends ECMATag
{
    public BaseFontTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "color", "color", "");
        ECMAUtil.putStringProperty(this, tag, "face", "face", "");
        ECMAUtil.putStringProperty(this, tag, "size", "size", "");
    }
}
