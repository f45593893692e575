package webtool.form;

import com.ellelia.html.BeginAnchor;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * One &lt;OPTION&gt; of a &lt;SELECT&gt;: the value it submits, the text it shows and whether
 * it is selected by default. Without a value attribute, the option submits its text.
 */
public class Option
{
    private static final String NL_VALUE = "value";
    private static final String NL_SELECTED = "selected";
    private static final int VERSION = 1;

    private String value;
    private String display;
    private boolean selected;
    /** Whether the tag had a value attribute. */
    private boolean hasValue;

    Option()
    {
    }

    Option(BeginAnchor tag)
    {
        value = tag.tokenValue(NL_VALUE);
        hasValue = value != null;
        selected = tag.booleanTokenValue(NL_SELECTED);
    }

    /**
     * @return the value submitted when the option is chosen
     */
    public String getValue()
    {
        return hasValue ? value : display;
    }

    /**
     * @return the text shown for the option
     */
    public String getDisplay()
    {
        return display != null ? display : value;
    }

    /**
     * Sets the shown text; surrounding white space is dropped.
     */
    public void setDisplay(String display)
    {
        this.display = display == null ? null : display.trim();
    }

    public boolean isSelected()
    {
        return selected;
    }

    /**
     * @return a copy holding what identifies the option in a form signature
     */
    public Option getSignatureCopy()
    {
        Option o = new Option();
        o.value = value;
        o.display = display;
        o.selected = selected;
        o.hasValue = hasValue;
        return o;
    }

    public String toString()
    {
        return getDisplay();
    }

    public void writeOn(SerializationOutput out) throws IOException
    {
        out.writeIntVersion(VERSION);
        out.writeBoolean(hasValue, "hasValue");
        out.writeUTF(value, NL_VALUE, null);
        out.writeUTF(display, "display", null);
        out.writeBoolean(selected, NL_SELECTED);
    }

    public static Option readFrom(SerializationInput in) throws IOException
    {
        int version = in.readIntVersion();
        if (version != VERSION)
            throw new UnsupportedVersion(version);
        Option o = new Option();
        o.hasValue = in.readBoolean("hasValue");
        o.value = in.readUTF(NL_VALUE, (String)null);
        o.display = in.readUTF("display", (String)null);
        o.selected = in.readBoolean(NL_SELECTED);
        return o;
    }
}
