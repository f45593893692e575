/*
 * Holds a setting for how relative links are handled, one of the three selection constants,
 * together with a root string, and stores it as auxiliary data through the serialization streams.
 * writeExternal emits a version number followed by the selection and root under named keys, and
 * readExternal reads them back in that same order, so the two methods must change together.
 */
package webtool.linktool;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

import webtool.site.AuxData;

public class RelativeLinkInfo implements AuxData
{
    public static final int WithRoot        = 0;
    public static final int AsError         = 1;
    public static final int Ignore          = 2;

    private static final int version = 1;

    int selection;
    String root;


    /**
     * Starts as Ignore with an empty root.
     */
    public RelativeLinkInfo()
    {
        selection = Ignore;
        root = "";
    }

    public RelativeLinkInfo(int selection)
    {
        this(selection,"");
    }
    
    public RelativeLinkInfo(int selection, String root)
    {
        this.selection = selection;
        this.root = root;
    }
    
    public int getSelection()
    {
        return selection;
    }
    
    public void setSelection(int selection)
    {
        this.selection = selection;
    }
    
    public String getRoot()
    {
        return root;
    }
    
    public void setRoot(String root)
    {
        this.root = root;
    }


    public void writeExternal(SerializationOutput out, boolean cache) throws IOException
    {
        out.writeIntVersion(version);
        out.writeInt(selection, "selection");
        out.writeUTF(root, "root");
    }


    public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        int version = in.readIntVersion();
        // Only layout version 1 is known; any other number throws before either field is assigned,
        // so this object keeps its previous values.
        switch (version) {
            case 1:
                selection = in.readInt("selection");
                root = in.readUTF("root");
                break;
            default:
                throw new IOException();
        }
        // Returns the version number that was read.
        return version;
    }

    
    public AuxData load(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        return null;
    }


    public boolean isTransient()
    {
        return false;
    }
}
