package webtool.form;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import webtool.site.StaticItem;

/**
 * What identifies a form, kept with recorded tests to find the form again: the text
 * "[name][action]count[input]..." (see Form.getSignature) and copies of its inputs.
 */
public class FormSignature implements FormDescriptor
{
    private static final int VERSION = 1;

    /** The signature text. */
    String sig;
    /** The index of the bracket closing the name. */
    int x;
    /** The index of the bracket closing the action. */
    int y;
    /** Copies of the inputs, without tests. */
    Vector<Input> inputs = new Vector<Input>();

    public FormSignature()
    {
    }

    public String getName()
    {
        return sig == null || x < 1 ? null : sig.substring(1, x);
    }

    /**
     * @return the action of the form, or "" when it has none
     */
    public String getAction()
    {
        return sig == null || y <= x + 1 ? null : sig.substring(x + 2, y);
    }

    public Vector<Input> getElements()
    {
        return inputs;
    }

    public Vector<Input> lookupInput(String name)
    {
        return Form.lookupInput(name, inputs);
    }

    public int size()
    {
        return inputs.size();
    }

    /**
     * @return true if the other signature is of the same form: same name and inputs, and an
     * action naming the same page (relative actions are resolved against the origin page)
     */
    public boolean matches(FormSignature other, StaticItem origin)
    {
        if (other == null || sig == null || other.sig == null)
            return false;
        if (sig.equals(other.sig))
            return true;
        if (!equals(getName(), other.getName()) || !sig.substring(y).equals(other.sig.substring(other.y)))
            return false;
        return equals(resolve(getAction(), origin), resolve(other.getAction(), origin));
    }

    private static boolean equals(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }

    private static String resolve(String action, StaticItem origin)
    {
        if (action == null || origin == null)
            return action;
        try {
            return new URL(new URL(origin.getURL()), action).toString();
        } catch (MalformedURLException e) {
            return action;
        }
    }

    public String toString()
    {
        return sig;
    }

    public void writeOn(SerializationOutput out) throws IOException
    {
        out.writeIntVersion(VERSION);
        out.writeUTF(sig, "sig", null);
        out.writeInt(x, "x");
        out.writeInt(y, "y");
        out.writeInt(inputs.size(), "inputsSize");
        for (Input input : inputs)
            input.writeOn(out);
    }

    public static FormSignature readFrom(SerializationInput in, Branch parent)
        throws IOException, ClassNotFoundException
    {
        int version = in.readIntVersion();
        if (version != VERSION)
            throw new UnsupportedVersion(version);
        FormSignature fs = new FormSignature();
        fs.sig = in.readUTF("sig", (String)null);
        fs.x = in.readInt("x");
        fs.y = in.readInt("y");
        for (int n = in.readInt("inputsSize"); n > 0; n--)
            fs.inputs.add(Input.readFrom(in, null, parent));
        return fs;
    }
}
