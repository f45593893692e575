/*
 * Holds the display settings of a progress view tile (fill and log-scale flags, a set of selected
 * graph titles, colors and filter settings) and saves and restores them through the
 * SerializationOutput and SerializationInput framework. writeOn wraps writeExternal between class
 * markers with the class name, and readFrom reads that name, creates the class reflectively and
 * calls readExternal, so the two must be used as a pair. readExternal accepts stream versions 1 to
 * 5 and reads the fields in the order each version wrote them.
 */
package webtool.loadtest.sim.view.progress;

import com.ellelia.simulator.output.view.OutputFiltersPanelSelection;
import com.ellelia.simulator.output.view.filter.OutputFilterViewConfig;
import com.ellelia.simulator.util.ExceptionUtil;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

import webtool.loadtest.sim.view.ColorContainer;

public class ProgressViewTileConfig implements ParasoftExternalizable 
{
    private final static int VERSION = 5;

    protected boolean fillGraphs;
    protected boolean logScale;
    /**
     * Holds each selected title at most once, in the order the titles were selected.
     */
    protected Vector<String> selectedGraphs;
    
    protected ColorContainer progressColors;    
    protected OutputFiltersPanelSelection filtersSelection;
    protected OutputFilterViewConfig filterViewConfig;
    
    private static final String NL_EXT_FILL_GRAPHS      = "fillGraphs";
    private static final String NL_EXT_LOG_SCALE        = "logScale";
    private static final String NL_EXT_SEL_GRAPHS_SIZE  = "graphsSize";
    private static final String NL_EXT_SEL_GRAPH_TITLE  = "graphTitle";
    

    /**
     * The defaults remain in place for any part an older stream version does not contain; a
     * version 1 stream, for example, restores no colors, so the empty ColorContainer is kept.
     */
    public ProgressViewTileConfig()
    {
        fillGraphs = false;
        logScale = false;
        selectedGraphs = new Vector<String>();
        progressColors = new ColorContainer();
        filtersSelection = new OutputFiltersPanelSelection();
        filterViewConfig = new OutputFilterViewConfig();
    }
    
    
    public boolean isFillGraphs()
    {
        return fillGraphs;
    }
    
    
    public void setFillGraphs(boolean fillGraphs)
    {
        this.fillGraphs = fillGraphs;
    }
    
    
    public boolean isLogScale()
    {
        return logScale;
    }


    public void setLogScale(boolean logScale)
    {
        this.logScale = logScale;
    }


    public ColorContainer getProgressColors()
    {
        return progressColors;
    }
    
    
    public void setProgressColors(ColorContainer progressColors)
    {
        this.progressColors = progressColors;
    }
    
    
    /**
     * Checking contains before adding keeps titles unique, so a single removeElement is enough to
     * deselect one.
     */
    public void setGraphSelected(String title, boolean isSelected)
    {
        if (isSelected)
        {
            if (!selectedGraphs.contains(title))
            {
                selectedGraphs.add(title);
            }
        }
        else
        {
            if (selectedGraphs.contains(title))
            {
                selectedGraphs.removeElement(title);
            }
        }
    }


    public boolean isGraphSelected(String name)
    {
        return selectedGraphs.contains(name);
    }
    
    
    /**
     * Returns the number of selected titles, not the titles themselves.
     */
    public int getGraphsSelected()
    {
        return selectedGraphs.size();
    }    
    
    
    
    public OutputFilterViewConfig getFilterViewConfig()
    {
        return filterViewConfig;
    }


    public void setOutputFilterViewConfig(OutputFilterViewConfig filterViewConfig)
    {
        this.filterViewConfig = filterViewConfig;
    }


    public OutputFiltersPanelSelection getFiltersSelection()
    {
        return filtersSelection;
    }
    
    
    public void setFiltersSelection(OutputFiltersPanelSelection filtersSelection)
    {
        this.filtersSelection = filtersSelection;
    }
    
    
    
    /**
     * The write order must match the version 5 branch of readExternal: filter view config, titles,
     * colors, then the two flags.
     */
    @Override
    public void writeExternal(SerializationOutput out) throws IOException
    {
        out.writeIntVersion(VERSION);

        filterViewConfig.writeOn(out);
        out.writeString(selectedGraphs, NL_EXT_SEL_GRAPH_TITLE);
        progressColors.writeOn(out);
        out.writeBoolean(fillGraphs, NL_EXT_FILL_GRAPHS);
        out.writeBoolean(logScale, NL_EXT_LOG_SCALE);
    }


    @Override
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        int v = in.readIntVersion();

        if (v < 1 || v > VERSION)
        {
            throw new UnsupportedVersion(v);
        }

        // newer versions fall through to read the fields of the older ones
        switch (v)
        {
            // Each case falls through to the next one. A version 3 stream is read as titles, then
            // colors, then the flags; a version 2 stream as colors, the flags, then size-prefixed
            // titles.
            case 5:
                filterViewConfig = OutputFilterViewConfig.readFrom(in);
                
            case 4:
                // Version 5 falls into this case but holds a filter view config in this place
                // instead, so only a version 4 stream reads the filter selection.
                if (v < 5)
                {
                    filtersSelection = OutputFiltersPanelSelection.readFrom(in);
                }
                
            case 3:
                // The vector is cleared first so that titles held before reading are not kept
                // alongside the restored ones.
                selectedGraphs.removeAllElements();
                in.readString(NL_EXT_SEL_GRAPH_TITLE, selectedGraphs);

            case 2:
                try
                {
                    progressColors = ColorContainer.readFrom(in);
                }
                catch (Throwable t)
                {
                    // Any failure, including a non-IO one, is wrapped so that callers see only the
                    // declared exception types.
                    throw ExceptionUtil.convertToIOException(t);
                }
                
            case 1:
                break;

            default:
                throw new UnsupportedVersion(v);
        }

        // Every version stores the two flags after the version-specific fields shown above and
        // before any size-prefixed titles.
        fillGraphs = in.readBoolean(NL_EXT_FILL_GRAPHS);
        logScale = in.readBoolean(NL_EXT_LOG_SCALE);

        // Versions 1 and 2 wrote a count followed by one title per entry, after the flags, rather
        // than the list form read in case 3.
        if (v < 3)
        {
            selectedGraphs.removeAllElements();        
            int size = in.readInt(NL_EXT_SEL_GRAPHS_SIZE);
            for (int i = 0; i < size; i++)
            {
                selectedGraphs.add(in.readString(NL_EXT_SEL_GRAPH_TITLE));
            }
        }
    } 
    

    public static ProgressViewTileConfig readFrom(SerializationInput in) throws IOException, ClassNotFoundException
    {
        in.startClass();
        String className = in.readClassName();

        ProgressViewTileConfig viewConfig = null;

        try
        {
            // The named class needs a public no-argument constructor. A failed cast or a failed
            // lookup is converted to an IOException by the catch below.
            viewConfig = (ProgressViewTileConfig)Class.forName(className).newInstance();
        }
        catch (Throwable t)
        {
            throw ExceptionUtil.convertToIOException(t);
        }

        viewConfig.readExternal(in);
        in.endClass();
        
        return viewConfig;
    }
    

    public void writeOn(SerializationOutput out) throws IOException
    {
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }


}
