package webtool.ecmascript.interpret;

import FESI.Data.ESNull;
import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of an <isindex> element (HTMLIsIndexElement of the W3C DOM): its attributes as
 * properties, and the form it belongs to.
 */
public class IsIndexTag extends ECMATag
{
    public IsIndexTag(ECMAInterpreter evaluator, ECMANode parent, ECMAForm form, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "prompt", "prompt", "");
        putProperty("form", (form != null) ? (FESI.Data.ESValue) form : ESNull.theNull, "form".hashCode());
    }
}
