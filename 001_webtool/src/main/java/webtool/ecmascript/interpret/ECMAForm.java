package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.EcmaScriptInterruptedException;

import com.ellelia.html.BeginAnchor;
import com.ellelia.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

import webtool.form.Form;
import webtool.form.Input;

/**
 * The script object of a <form> element (HTMLFormElement of the W3C DOM): its attributes, its
 * controls (elements, by index and by name), and submit() and reset(). A submit goes to the
 * document's location, which tells the interpreter's handler.
 */
public class ECMAForm extends ECMATag
{
    private static final String NL_ELEMENTS = "elements";
    private static final String NL_LENGTH = "length";
    private static final String NL_GET = "get";
    private static final String NL_UTF8 = "UTF-8";
    private static final int ID_IMG = 76;
    private static final int ID_SELECT = 138;

    private final ECMADocument document;
    private final ECMAArray elements;
    private final Vector<ECMAFormElement> controls = new Vector<ECMAFormElement>();

    public ECMAForm(ECMAInterpreter evaluator, ECMATag parent, BeginAnchor tag, ECMADocument document)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        this.document = document;
        elements = new ECMAArray(evaluator);
        putProperty(NL_ELEMENTS, elements, NL_ELEMENTS.hashCode());
        putProperty(NL_LENGTH, new ESNumber(0), NL_LENGTH.hashCode());
        ECMAUtil.putStringProperty(this, tag, "name", "name", "");
        ECMAUtil.putStringProperty(this, tag, "action", "action", "");
        ECMAUtil.putStringProperty(this, tag, "method", "method", NL_GET);
        ECMAUtil.putStringProperty(this, tag, "target", "target", "");
        ECMAUtil.putStringProperty(this, tag, "enctype", "encoding", "application/x-www-form-urlencoded");
        ECMAUtil.putStringProperty(this, tag, "accept-charset", "acceptCharset", "");
    }

    /**
     * Makes the script object of a form control, of the kind its tag asks for, and records it
     * with the document and the form.
     *
     * @param form - the form the control belongs to, or null
     */
    public static ECMAFormElement createElement(ECMADocument document, ECMATag parent, ECMAForm form, BeginAnchor tag)
        throws EcmaScriptException
    {
        ECMAInterpreter interpreter = (ECMAInterpreter) document.getEvaluator();
        ECMAFormElement element;
        switch (tag.getID())
        {
        case ID_SELECT:
            element = new SelectTag(interpreter, parent, form, tag);
            break;
        case ID_IMG:
            element = new ImageTag(interpreter, parent, form, tag);
            break;
        default:
            element = new ECMAFormElement(interpreter, parent, form, tag);
            break;
        }
        document.recordElement(element);
        if (form != null)
            form.add(element);
        return element;
    }

    /**
     * Makes and records the script object of a control of this form.
     */
    public ECMAFormElement addElement(ECMADocument doc, ECMATag parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        return createElement(doc, parent, this, tag);
    }

    private void add(ECMAFormElement element) throws EcmaScriptException
    {
        controls.add(element);
        // images are reachable by name but are no member of elements
        if (!(element instanceof ImageTag) || element.tag.getID() != ID_IMG)
        {
            int index = ECMAUtil.getArrayLength(elements);
            elements.putProperty(index, element);
            putProperty(index, element);
            putProperty(NL_LENGTH, new ESNumber(index + 1), NL_LENGTH.hashCode());
        }
        String name = element.getName();
        if (name != null && name.length() > 0)
        {
            ECMAUtil.storeMagic(elements, name, element);
            ECMAUtil.storeMagic(this, name, element);
        }
    }

    /**
     * @return the controls of the form with the name, in document order
     */
    public Vector<ECMAFormElement> getControls(String name)
    {
        Vector<ECMAFormElement> found = new Vector<ECMAFormElement>();
        for (ECMAFormElement element : controls)
            if (StringUtil.equals(name, element.getName()))
                found.add(element);
        return found;
    }

    /**
     * @return the controls for an input of the form model (all buttons of a radio group)
     */
    public Vector getElements(Input input)
    {
        return getControls(input.getName());
    }

    /**
     * @return the control that stands for an input of the form model: among the controls with
     *         its name, the one at the input's place among the inputs with that name; or null
     */
    public ECMAFormElement getElement(Form form, Input input)
    {
        String name = input.getName();
        int position = 0;
        for (Object other : form.getElements())
        {
            if (other == input)
                break;
            if (other instanceof Input && StringUtil.equals(name, ((Input) other).getName()))
                position++;
        }
        Vector<ECMAFormElement> candidates = getControls(name);
        return (position < candidates.size()) ? candidates.elementAt(position) : null;
    }

    /**
     * @return true when the form model has this form's name and action
     */
    public boolean matches(Form form)
    {
        String name = tag.tokenValue("name");
        String action = tag.tokenValue("action");
        return StringUtil.equals(emptyToNull(name), emptyToNull(form.getName()))
            && StringUtil.equals(emptyToNull(action), emptyToNull(form.getAction()));
    }

    /**
     * @return true when every input of the form model has a control of its name here
     */
    public boolean inputsMatch(Form form)
    {
        for (Object other : form.getElements())
        {
            if (!(other instanceof Input))
                continue;
            String name = ((Input) other).getName();
            if (name != null && name.length() > 0 && getControls(name).isEmpty())
                return false;
        }
        return true;
    }

    private static String emptyToNull(String s)
    {
        return (s == null || s.length() == 0) ? null : s;
    }

    /**
     * Gives every control its value of the page back.
     */
    public void reset() throws EcmaScriptException
    {
        for (ECMAFormElement element : controls)
            element.reset();
    }

    /**
     * Sends the form: its successful controls, URL encoded, go with the document's new location
     * (in the URL for get, as data for post).
     */
    public void submit() throws EcmaScriptException
    {
        StringBuilder query = new StringBuilder();
        try
        {
            for (ECMAFormElement element : controls)
            {
                for (String[] pair : element.getSubmitValues())
                {
                    if (query.length() > 0)
                        query.append('&');
                    query.append(URLEncoder.encode(pair[0], NL_UTF8)).append('=').append(URLEncoder.encode(pair[1], NL_UTF8));
                }
            }
        }
        catch (UnsupportedEncodingException e)
        {
            throw new EcmaScriptException(e.getMessage(), e);
        }
        String action = tag.tokenValue("action");
        if (action == null)
            action = "";
        String method = tag.tokenValue("method");
        try
        {
            if (method != null && method.equalsIgnoreCase("post"))
            {
                document.setURL(action, query.toString().getBytes(NL_UTF8), false);
            }
            else
            {
                int hash = action.indexOf('#');
                if (hash >= 0)
                    action = action.substring(0, hash);
                int q = action.indexOf('?');
                String url = ((q >= 0) ? action.substring(0, q) : action) + "?" + query;
                document.setURL(url, false);
            }
        }
        catch (InterruptedException e)
        {
            throw new EcmaScriptInterruptedException(e);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new EcmaScriptException(e.getMessage(), e);
        }
    }

    protected ESValue getBuiltin(String name) throws EcmaScriptException
    {
        ECMAInterpreter interpreter = (ECMAInterpreter) evaluator;
        if (name.equals("submit"))
        {
            if (interpreter.submit == null)
                interpreter.submit = new BuiltinFunctionObject(interpreter.getFunctionPrototype(), interpreter, "submit", 0)
                {
                    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
                    {
                        if (thisObject instanceof ECMAForm)
                            ((ECMAForm) thisObject).submit();
                        return ESUndefined.theUndefined;
                    }
                };
            return interpreter.submit;
        }
        if (name.equals("reset"))
        {
            if (interpreter.reset == null)
                interpreter.reset = new BuiltinFunctionObject(interpreter.getFunctionPrototype(), interpreter, "reset", 0)
                {
                    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
                    {
                        if (thisObject instanceof ECMAForm)
                            ((ECMAForm) thisObject).reset();
                        return ESUndefined.theUndefined;
                    }
                };
            return interpreter.reset;
        }
        return super.getBuiltin(name);
    }
}
