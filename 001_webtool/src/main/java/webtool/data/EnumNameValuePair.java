package webtool.data;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.Vector;

/**
 * A name-value pair whose value is normally one of a list of items, edited with a combo box.
 */
public class EnumNameValuePair extends NameValuePair
{
    private static final int VERSION = 1;

    private Vector<String> items = new Vector<String>();

    public EnumNameValuePair()
    {
    }

    public EnumNameValuePair(String name, Vector<String> items)
    {
        super(name);
        if (items != null)
            this.items = items;
    }

    /**
     * A pair with the name and value of the other pair, and its items if it has any.
     */
    public EnumNameValuePair(NameValuePair pair)
    {
        super(pair);
        if (pair instanceof EnumNameValuePair)
            items = ((EnumNameValuePair)pair).items;
    }

    /**
     * @return the items offered for the value
     */
    public Vector<String> getItems()
    {
        return items;
    }

    public void setItems(Vector<String> items)
    {
        this.items = items != null ? items : new Vector<String>();
    }

    public Component createControl(Branch userAndCreator, boolean showName, boolean showLabel)
    {
        return new EnumNameValuePairControl(this, userAndCreator, showName, showLabel);
    }

    public Component createControl(Branch userAndCreator, boolean usePairNameAsLabel)
    {
        return new EnumNameValuePairControl(this, userAndCreator, false, false, usePairNameAsLabel);
    }

    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        super.readExternal(in);
        int version = in.readByteVersion();
        if (version != VERSION)
            throw new UnsupportedVersion(version);
        int n = in.readInt("itemsSize");
        items = new Vector<String>(n);
        for (int i = 0; i < n; i++)
            items.add(in.readUTF("item"));
    }

    public void writeExternal(SerializationOutput out) throws IOException
    {
        super.writeExternal(out);
        out.writeByteVersion(VERSION);
        out.writeInt(items.size(), "itemsSize");
        for (String item : items)
            out.writeUTF(item, "item");
    }
}
