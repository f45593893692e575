/*
 * Builds the script object for a script tag. Its attributes become properties at construction,
 * while text is worked out from the tag each time a script reads it.
 */
package webtool.ecmascript.interpret;

import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <script> element (HTMLScriptElement of the W3C DOM): its attributes as
 * properties, and its text.
 */
public class ScriptTag extends ECMATag
{
    private static final String NL_TEXT = "text";

    public ScriptTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "src", "src", "");
        ECMAUtil.putStringProperty(this, tag, "type", "type", "");
        ECMAUtil.putStringProperty(this, tag, "charset", "charset", "");
        // for is a reserved word in scripts, so the attribute is exposed under the name htmlFor.
        ECMAUtil.putStringProperty(this, tag, "for", "htmlFor", "");
        ECMAUtil.putStringProperty(this, tag, "event", "event", "");
        ECMAUtil.putBooleanProperty(this, tag, "defer", "defer");
    }

    protected ESValue getDerived(String name) throws EcmaScriptException
    {
        // text comes from TitleTag.getText on the stored tag, not from a property set in the
        // constructor.
        if (name.equals(NL_TEXT))
            return new ESString(TitleTag.getText(tag));
        return super.getDerived(name);
    }
}
