package webtool.form;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;

import webtool.path.BrowserItem;
import webtool.path.PathItem;
import webtool.site.StaticItem;

/**
 * The forms of one window (or frame) of a browser step, kept with the step: they are
 * identified by the window's signature, and by the page they come from (its id and how many
 * steps back it was loaded).
 */
public class SignedFormData extends FormData implements FormProvider
{
    private static final int VERSION = 1;

    private String signature;
    private String id;
    private int depth = -1;

    public SignedFormData()
    {
    }

    /**
     * @param signature the signature of the window
     * @param id the page the forms come from, or null for the step's own page
     * @param depth how many steps back the page was loaded, -1 if unknown
     * @param data the forms
     */
    public SignedFormData(String signature, String id, int depth, FormData data)
    {
        this.signature = signature;
        this.id = id;
        this.depth = depth;
        if (data != null)
            getForms().addAll(data.getForms());
    }

    public String getSignature()
    {
        return signature;
    }

    public String getId()
    {
        return id;
    }

    public int getDepth()
    {
        return depth;
    }

    public boolean contains(Form form)
    {
        return getForms().contains(form);
    }

    public Iterator<Form> getFormIterator()
    {
        return iterator();
    }

    /**
     * @return the page of the step (or of the step the forms were loaded in) the forms come from
     */
    public StaticItem getProviderOrigin(BrowserItem bi)
    {
        PathItem origin = bi.getOrigin(this);
        return origin == null ? null : origin.getItem();
    }

    public void writeExternal(SerializationOutput out, boolean cache) throws IOException
    {
        super.writeExternal(out, cache);
        out.writeIntVersion(VERSION);
        out.writeUTF(signature, "signature", null);
        out.writeUTF(id, "id", null);
        out.writeInt(depth, "depth");
    }

    public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        int ret = super.readExternal(in, cache);
        int version = in.readIntVersion();
        if (version != VERSION)
            throw new UnsupportedVersion(version);
        signature = in.readUTF("signature", (String)null);
        id = in.readUTF("id", (String)null);
        depth = in.readInt("depth");
        return ret;
    }
}
