package webtool.ecmascript.interpret;

import FESI.Data.ESNull;
import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <legend> element (HTMLLegendElement of the W3C DOM): its attributes as
 * properties, and the form it belongs to.
 */
public class LegendTag extends ECMATag
{
    public LegendTag(ECMAInterpreter evaluator, ECMANode parent, ECMAForm form, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "accesskey", "accessKey", "");
        ECMAUtil.putStringProperty(this, tag, "align", "align", "");
        putProperty("form", (form != null) ? (FESI.Data.ESValue) form : ESNull.theNull, "form".hashCode());
    }
}
