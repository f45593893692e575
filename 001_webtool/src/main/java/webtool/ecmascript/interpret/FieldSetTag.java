package webtool.ecmascript.interpret;

import FESI.Data.ESNull;
import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <fieldset> element (HTMLFieldSetElement of the W3C DOM): its attributes as
 * properties, and the form it belongs to.
 */
public class FieldSetTag extends ECMATag
{
    public FieldSetTag(ECMAInterpreter evaluator, ECMANode parent, ECMAForm form, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        putProperty("form", (form != null) ? (FESI.Data.ESValue) form : ESNull.theNull, "form".hashCode());
    }
}
