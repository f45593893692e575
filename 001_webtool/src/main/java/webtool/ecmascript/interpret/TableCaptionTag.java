package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <caption> element (HTMLTableCaptionElement of the W3C DOM): its attributes as
 * properties.
 */
public class TableCaptionTag extends ECMATag
{
    public TableCaptionTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "align", "align", "");
    }
}
