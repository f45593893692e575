package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <font> element (HTMLFontElement of the W3C DOM): its attributes as
 * properties.
 */
public class FontTag extends ECMATag
{
    public FontTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "color", "color", "");
        ECMAUtil.putStringProperty(this, tag, "face", "face", "");
        ECMAUtil.putStringProperty(this, tag, "size", "size", "");
    }
}
