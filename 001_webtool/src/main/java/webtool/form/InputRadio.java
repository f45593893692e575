package webtool.form;

import com.ellelia.html.BeginAnchor;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import webtool.data.IntegerTestValue;

/**
 * A group of radio buttons sharing a name. It submits the value of the button chosen (the
 * checked one by default); a test names the button by its value or by its index.
 */
public class InputRadio extends Input implements InputUserValue, TagContainer
{
    private static final String NL_CHECKED = "checked";
    private static final String NL_VALUE = "value";

    /** The values of the buttons ("on" for a button without value attribute). */
    Vector<String> options = new Vector<String>();
    /** The bodies of the buttons' tags. */
    Vector<String> tags = new Vector<String>();

    InputRadio()
    {
    }

    InputRadio(BeginAnchor tag)
    {
        super(tag);
        add(tag);
    }

    protected int getExternalID()
    {
        return 6;
    }

    public void accept(InputVisitor visitor)
    {
        visitor.visit(this);
    }

    /**
     * Adds a button of the group.
     */
    void add(BeginAnchor button)
    {
        String value = button.tokenValue(NL_VALUE);
        options.add(value != null ? value : InputCheckBox.NL_ON);
        tags.add(button.getBody());
    }

    /**
     * @return the values of the buttons
     */
    public Vector<String> getOptions()
    {
        return options;
    }

    public Iterator<String> getTags()
    {
        return tags.iterator();
    }

    /**
     * The value of the last checked button, or null when none is checked.
     */
    public Object getDefaultSubmitValue()
    {
        String ret = null;
        for (int i = 0; i < tags.size(); i++) {
            if (BeginAnchor.getBooleanTokenValue(tags.elementAt(i), NL_CHECKED))
                ret = options.elementAt(i);
        }
        return ret;
    }

    public String getValue(IntegerTestValue value)
    {
        int i = value.intValue();
        return i >= 0 && i < options.size() ? options.elementAt(i) : null;
    }

    /**
     * A test that chooses a button at random.
     */
    public FormMultiValue createTest()
    {
        if (options.isEmpty())
            return createDefaultTest();
        return createMultiValue(options.elementAt((int)(Math.random() * options.size())));
    }

    public boolean supportsValue(String value)
    {
        return options.contains(value);
    }

    public boolean addIndexOption()
    {
        return true;
    }

    public String getSignature()
    {
        StringBuffer b = new StringBuffer(super.getSignature());
        b.append(options.size());
        for (String o : options)
            b.append("(").append(o).append(")");
        return b.toString();
    }

    protected void copySignature(Input input)
    {
        super.copySignature(input);
        InputRadio r = (InputRadio)input;
        options = new Vector<String>(r.options);
        tags = new Vector<String>(r.tags);
    }

    public void writeExternal(SerializationOutput out) throws IOException
    {
        super.writeExternal(out);
        out.writeInt(options.size(), "optionsSize");
        for (int i = 0; i < options.size(); i++) {
            out.writeUTF(options.elementAt(i), "option");
            out.writeUTF(tags.elementAt(i), "tag");
        }
    }

    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        super.readExternal(in);
        options = new Vector<String>();
        tags = new Vector<String>();
        for (int n = in.readInt("optionsSize"); n > 0; n--) {
            options.add(in.readUTF("option"));
            tags.add(in.readUTF("tag"));
        }
    }
}
