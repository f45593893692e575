/*
 * Holds per-window tile configurations keyed by an integer window index and serializes them
 * through the SerializationOutput/Input framework. writeOn and readFrom wrap the data in a class
 * frame that records the concrete class name. readFrom rebuilds the object reflectively through
 * its no-argument constructor before readExternal fills it. Output is always in version 2 form, a
 * named list of index/tile pairs, while readExternal also accepts version 1, which has a plain
 * count field instead of list framing. Each tile handles its own framing through
 * ProgressViewTileConfig.writeOn and readFrom.
 */
package webtool.loadtest.sim.view.progress;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

public class ProgressViewLayoutConfig implements ParasoftExternalizable 
{
    /**
     * Version written by writeExternal; readExternal accepts 1 through this value.
     */
    private static final int VERSION = 2;
    
    /**
     * Keys are window indexes; Hashtable rejects null values, so setTileConfig with a null config
     * throws NullPointerException.
     */
    protected Hashtable<Integer,ProgressViewTileConfig> windows;
    
    /**
     * Field name for the entry count, read only from version 1 data.
     */
    private static final String NL_EXT_WINDOWS_SIZE  = "windowsSize"; 
    private static final String NL_EXT_WINDOW_INDEX  = "windowIndex"; 


    public ProgressViewLayoutConfig()
    {
        windows = new Hashtable<Integer,ProgressViewTileConfig>();
    }
    

    /**
     * Returns the tile stored for the index, or null when none was set.
     */
    public ProgressViewTileConfig getTileConfig(int windowIndex)
    {
        ProgressViewTileConfig config = null;
        Object o = windows.get(new Integer(windowIndex));
        
        if (o instanceof ProgressViewTileConfig)
        {
            config = (ProgressViewTileConfig)o;
        }
        
        return config;
    }


    public void setTileConfig(ProgressViewTileConfig tileConfig, int windowIndex)
    {
        windows.put(new Integer(windowIndex), tileConfig);
    }

    
    @Override
    public void writeExternal(SerializationOutput out) throws IOException
    {
        out.writeIntVersion(VERSION);
        
        // Each entry must sit between startList and endList and be preceded by prepareForListItem,
        // mirroring the version 2 read loop.
        out.startList("window", windows.size());

        for (Map.Entry<Integer,ProgressViewTileConfig> entry: windows.entrySet())
        {
            out.prepareForListItem();
            out.writeInt(entry.getKey().intValue(), NL_EXT_WINDOW_INDEX);
            // The index is written before its tile, the order both read branches expect.
            entry.getValue().writeOn(out);
        }
        
        out.endList();
    }


    @Override
    public void readExternal(SerializationInput in) throws IOException
    {
        int v = in.readIntVersion();

        if (v < 1 || v > VERSION)
        {
            throw new UnsupportedVersion(v);
        }

        // Clears existing entries first, so reading replaces the map rather than merging into it.
        windows.clear();

        switch (v)
        {
            case 1:
                // Version 1 reads the count as a named int; for example, 2 gives two index/tile
                // pairs with no list framing.
                int size = in.readInt(NL_EXT_WINDOWS_SIZE);
                for (int i = 0; i < size; i++)
                {
                    try
                    {
                        Integer index = new Integer(in.readInt(NL_EXT_WINDOW_INDEX));
                        ProgressViewTileConfig config = ProgressViewTileConfig.readFrom(in);
                        windows.put(index, config);
                    }
                    catch (ClassNotFoundException e)
                    {
                        // Rewraps the class-loading failure from the tile reader, because this
                        // method declares only IOException.
                        throw new IOException(e.getMessage());
                    }
                }
                break;

            case 2:
                // In version 2 the count comes from the list header itself.
                int size2 = in.startList("window");
                for (int i = 0; i < size2; i++)
                {
                    in.prepareForListItem();
                    
                    try
                    {
                        Integer index = in.readInt(NL_EXT_WINDOW_INDEX);
                        ProgressViewTileConfig config = ProgressViewTileConfig.readFrom(in);
                        windows.put(index, config);
                    }
                    catch (ClassNotFoundException e)
                    {
                        throw new IOException(e.getMessage());
                    }
                }
                in.endList();            
                break;

            default:
                throw new UnsupportedVersion(v);
        }
    }
    
    
    public static ProgressViewLayoutConfig readFrom(SerializationInput in) throws IOException, ClassNotFoundException
    {
        in.startClass();
        String className = in.readClassName();

        ProgressViewLayoutConfig viewConfig = null;

        try
        {
            // Uses the recorded class name, so a subclass written by writeOn comes back as that
            // subclass; a name that is not a ProgressViewLayoutConfig type fails the cast.
            viewConfig = (ProgressViewLayoutConfig)Class.forName(className).newInstance();
        }
        catch (InstantiationException e)
        {
            throw new IOException(e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            throw new IOException(e.getMessage());
        }

        viewConfig.readExternal(in);
        // endClass must follow readExternal to close the frame opened by startClass.
        in.endClass();
        
        return viewConfig;
    }
    

    public void writeOn(SerializationOutput out) throws IOException
    {
        // Writes the class frame and name that readFrom expects before the versioned body.
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

}
