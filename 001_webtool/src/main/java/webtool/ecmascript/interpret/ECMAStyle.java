package webtool.ecmascript.interpret;

import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

/**
 * A style object (element.style, rule.style): the CSS declarations as properties under their
 * script names (font-size as fontSize, float as cssFloat), and cssText. Properties that are not
 * declared read as the empty string.
 */
public class ECMAStyle extends ECMAObject
{
    private static final String NL_CSS_TEXT = "cssText";

    /** The members every object has, which are no CSS property. */
    private static final java.util.Set<String> OBJECT_MEMBERS = new java.util.HashSet<String>(java.util.Arrays.asList(
        "constructor", "toString", "toLocaleString", "valueOf", "hasOwnProperty", "isPrototypeOf",
        "propertyIsEnumerable"));

    public ECMAStyle(ECMAInterpreter interpreter) throws EcmaScriptException
    {
        this(interpreter, null);
    }

    /**
     * @param declarations - CSS declarations, as in a style attribute: "color: red; font-size: 2em"
     */
    public ECMAStyle(ECMAInterpreter interpreter, String declarations) throws EcmaScriptException
    {
        super(interpreter);
        putProperty(NL_CSS_TEXT, new ESString((declarations != null) ? declarations : ""), NL_CSS_TEXT.hashCode());
        if (declarations == null)
            return;
        for (String declaration : declarations.split(";"))
        {
            int colon = declaration.indexOf(':');
            if (colon <= 0)
                continue;
            String name = toScriptName(declaration.substring(0, colon).trim());
            String value = declaration.substring(colon + 1).trim();
            if (name.length() > 0)
                putProperty(name, new ESString(value), name.hashCode());
        }
    }

    /**
     * @return the script name of a CSS property: "font-size" gives "fontSize"
     */
    static String toScriptName(String cssName)
    {
        String name = cssName.toLowerCase();
        if (name.equals("float"))
            return "cssFloat";
        StringBuilder buf = new StringBuilder(name.length());
        boolean upper = false;
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            if (c == '-')
            {
                upper = buf.length() > 0;
                continue;
            }
            buf.append(upper ? Character.toUpperCase(c) : c);
            upper = false;
        }
        return buf.toString();
    }

    protected ESValue getDerived(String name) throws EcmaScriptException
    {
        ESValue value = super.getDerived(name);
        if (value != null)
            return value;
        // any CSS property name that is not declared reads as ""
        if (name.length() > 0 && Character.isLowerCase(name.charAt(0)) && !hasOwnProperty(name, name.hashCode())
            && !OBJECT_MEMBERS.contains(name))
            return new ESString("");
        return null;
    }
}
