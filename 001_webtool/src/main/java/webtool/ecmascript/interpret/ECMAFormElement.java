package webtool.ecmascript.interpret;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;
import com.ellelia.html.HTMLNode;
import com.ellelia.html.HTMLText;

/**
 * The script object of a form control: <input>, <button>, <textarea>, and the base of
 * SelectTag and ImageTag. It holds the control's state as the page's scripts see it (value,
 * checked) and the form it belongs to.
 */
public class ECMAFormElement extends ECMATag
{
    private static final String NL_VALUE = "value";
    private static final String NL_CHECKED = "checked";
    private static final String NL_NAME = "name";
    private static final String NL_TYPE = "type";
    private static final String NL_FORM = "form";
    private static final String NL_TEXT = "text";
    private static final int ID_TEXTAREA = 156;
    private static final int ID_BUTTON = 31;

    /** The form the control belongs to, or null. */
    protected final ECMAForm form;

    public ECMAFormElement(ECMAInterpreter evaluator, ECMANode parent, ECMAForm form, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        this.form = form;
        putProperty(NL_FORM, (form != null) ? form : ESNull.theNull, NL_FORM.hashCode());
        ECMAUtil.putStringProperty(this, tag, NL_NAME, NL_NAME, "");
        String type = tag.tokenValue(NL_TYPE);
        int id = tag.getID();
        if (type == null)
            type = (id == ID_TEXTAREA) ? "textarea" : (id == ID_BUTTON) ? "submit" : (id >= 77 && id <= 87) ? NL_TEXT : "";
        putProperty(NL_TYPE, new ESString(type.toLowerCase()), NL_TYPE.hashCode());
        String value = (id == ID_TEXTAREA) ? getContent(tag) : tag.tokenValue(NL_VALUE);
        if (value == null)
            value = isCheckable() ? "on" : "";
        putProperty(NL_VALUE, new ESString(value), NL_VALUE.hashCode());
        putProperty("defaultValue", new ESString(value), "defaultValue".hashCode());
        boolean checked = tag.booleanTokenValue(NL_CHECKED);
        putProperty(NL_CHECKED, ESBoolean.makeBoolean(checked), NL_CHECKED.hashCode());
        putProperty("defaultChecked", ESBoolean.makeBoolean(checked), "defaultChecked".hashCode());
        ECMAUtil.putBooleanProperty(this, tag, "disabled", "disabled");
        ECMAUtil.putBooleanProperty(this, tag, "readonly", "readOnly");
    }

    private static String getContent(BeginAnchor tag)
    {
        StringBuilder buf = new StringBuilder();
        for (HTMLNode n = tag.getNext(); n != null && n != tag.getEnd(); n = n.getNext())
        {
            if (n instanceof HTMLText)
                buf.append(n.getBody());
            if (tag.getEnd() == null)
                break;
        }
        return buf.toString();
    }

    public ECMAForm getForm()
    {
        return form;
    }

    /**
     * @return the control's name, or null
     */
    public String getName()
    {
        return tag.tokenValue(NL_NAME);
    }

    /**
     * @return the control's type in lower case ("text", "radio", "select-one", ...)
     */
    public String getType() throws EcmaScriptException
    {
        return getProperty(NL_TYPE, NL_TYPE.hashCode()).toString();
    }

    /**
     * @return true for check boxes and radio buttons
     */
    public boolean isCheckable() throws EcmaScriptException
    {
        String type = tag.tokenValue(NL_TYPE);
        return type != null && (type.equalsIgnoreCase("checkbox") || type.equalsIgnoreCase("radio"));
    }

    /**
     * @return the value as scripts see it
     */
    public String getValue() throws EcmaScriptException
    {
        ESValue value = getProperty(NL_VALUE, NL_VALUE.hashCode());
        return (value instanceof ESUndefined || value instanceof ESNull) ? null : value.toString();
    }

    public void setValue(String value) throws EcmaScriptException
    {
        putProperty(NL_VALUE, new ESString((value != null) ? value : ""), NL_VALUE.hashCode());
    }

    public boolean getChecked() throws EcmaScriptException
    {
        return getProperty(NL_CHECKED, NL_CHECKED.hashCode()).booleanValue();
    }

    /**
     * Checks or unchecks the control; checking a radio button unchecks the others of its group.
     */
    public void setChecked(boolean checked) throws EcmaScriptException
    {
        putProperty(NL_CHECKED, ESBoolean.makeBoolean(checked), NL_CHECKED.hashCode());
        String type = tag.tokenValue(NL_TYPE);
        if (checked && form != null && type != null && type.equalsIgnoreCase("radio"))
        {
            for (ECMAFormElement other : form.getControls(getName()))
                if (other != this && other.isCheckable())
                    other.putProperty(NL_CHECKED, ESBoolean.makeBoolean(false), NL_CHECKED.hashCode());
        }
    }

    /**
     * Selects the option with the value; for controls without options this sets the value.
     */
    public void setOption(String value) throws EcmaScriptException
    {
        setValue(value);
    }

    /**
     * Selects the options with the values; for controls without options this sets the first
     * value.
     */
    public void setOptions(String[] values) throws EcmaScriptException
    {
        setValue((values != null && values.length > 0) ? values[0] : "");
    }

    /**
     * Gives the control back its value and checked state of the page (form.reset()).
     */
    public void reset() throws EcmaScriptException
    {
        putProperty(NL_VALUE, getProperty("defaultValue", "defaultValue".hashCode()), NL_VALUE.hashCode());
        putProperty(NL_CHECKED, getProperty("defaultChecked", "defaultChecked".hashCode()), NL_CHECKED.hashCode());
    }

    /**
     * @return the name and value pairs that the control sends with its form, as
     *         "name=value" texts not yet URL encoded; none when it sends nothing
     */
    public String[][] getSubmitValues() throws EcmaScriptException
    {
        String name = getName();
        if (name == null || name.length() == 0 || getProperty("disabled", "disabled".hashCode()).booleanValue())
            return new String[0][];
        String type = getType();
        if (type.equals("submit") || type.equals("reset") || type.equals("button") || type.equals("image") || type.equals("file"))
            return new String[0][];
        if (isCheckable() && !getChecked())
            return new String[0][];
        String value = getValue();
        return new String[][] { { name, (value != null) ? value : "" } };
    }
}
