/*
 * Holds the progress-view tile presets. For each split kind, a ProgressViewContainerLayout key
 * maps to a ProgressViewLayoutConfig whose numbered tiles list the graphs selected in them. There
 * are two tables: one for ordinary runs and one for high throughput runs. The constructor fills
 * both tables with defaults, and getLayoutConfig chooses a table from the simulator
 * configuration's instances, then looks the layout up. The currently chosen layout is kept
 * separately. writeOn and readFrom wrap the object in a class-name frame, and writeExternal and
 * readExternal must keep the same order: version, current layout, high throughput table, ordinary
 * table.
 */
package webtool.loadtest.sim.view.progress;

import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.util.ExceptionUtil;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import webtool.loadtest.sim.view.GraphTitles;

/**
 * readFrom creates instances reflectively through the public no-argument constructor, so the
 * defaults it puts are present before the stream's entries are read over them.
 */
public class ProgressViewContainerConfig implements ParasoftExternalizable{

	/**
	 * A version 2 stream lacks the current layout, and a version 1 stream also lacks the high
	 * throughput table, as the fall-through in readExternal shows.
	 */
	private static final int VERSION=3;

	/**
	 * The no-argument ProgressViewContainerLayout starts as SPLIT_CROSS, and readExternal replaces
	 * it only for version 3 streams.
	 */
	protected ProgressViewContainerLayout layout = new ProgressViewContainerLayout();
	/**
	 * Ordinary-run presets keyed by ProgressViewContainerLayout, whose equals and hashCode compare
	 * only the split number, so each split kind holds one entry and a later put replaces the
	 * earlier one.
	 */
	protected Hashtable layouts = new Hashtable();
    /**
     * Keyed the same way as layouts; used when any instance of the run is in high throughput mode,
     * and its tiles select the total and verified graph variants.
     */
    protected Hashtable highThroughputLayouts = new Hashtable();

	/**
	 * Each init method builds a fresh key and config, so the tables end with one preset per split
	 * kind, five in each.
	 */
	public ProgressViewContainerConfig() {
		initSingleView();
		initHighThroughputSingleView();

		initHorizontalSplit();
		initHighThroughputHorizontalSplit();
		
		initVerticalSplit(); 
		initHighThroughputVerticalSplit();
		
		initCrossLayoutConfig();
		initHighThroughputCrossLayoutConfig();
		
		init3x3LayoutConfig();
		initHighThroughput3x3LayoutConfig();
	}

	/**
	 * The single split has one tile, index 0, holding three graphs together.
	 */
	protected void initSingleView() {
		ProgressViewContainerLayout viewLayout = new ProgressViewContainerLayout(ProgressViewContainerLayout.SPLIT_SINGLE);
		ProgressViewLayoutConfig viewLayoutConfig = new ProgressViewLayoutConfig();

		ProgressViewTileConfig tileConfig = new ProgressViewTileConfig();
		tileConfig.setGraphSelected(GraphTitles.PARAM_TESTS_COMPLETED, true);
		tileConfig.setGraphSelected(GraphTitles.PARAM_TESTS_ERRORS,    true);
		tileConfig.setGraphSelected(GraphTitles.PARAM_VIRT_USERS,      true);
		viewLayoutConfig.setTileConfig(tileConfig, 0);

		layouts.put(viewLayout, viewLayoutConfig);
	}
	
	protected void initHighThroughputSingleView() {
		
        ProgressViewContainerLayout viewLayout = new ProgressViewContainerLayout(ProgressViewContainerLayout.SPLIT_SINGLE);
        ProgressViewLayoutConfig viewLayoutConfig = new ProgressViewLayoutConfig();

        ProgressViewTileConfig tileConfig = new ProgressViewTileConfig();
        tileConfig.setGraphSelected(GraphTitles.PARAM_TOTAL_TESTS_COMPLETED, true);
        tileConfig.setGraphSelected(GraphTitles.PARAM_VERIFIED_TESTS_COMPLETED,    true);
        tileConfig.setGraphSelected(GraphTitles.PARAM_VERIFIED_TESTS_ERRORS,      true);
        
        viewLayoutConfig.setTileConfig(tileConfig, 0);

        highThroughputLayouts.put(viewLayout, viewLayoutConfig);
    }

	/**
	 * Tile 0 holds the started, completed and user counts, and tile 1 the min, max and average
	 * times.
	 */
	protected void initHorizontalSplit() {
		ProgressViewContainerLayout viewLayout = new ProgressViewContainerLayout(ProgressViewContainerLayout.SPLIT_HORIZONTAL);
		ProgressViewLayoutConfig viewLayoutConfig = new ProgressViewLayoutConfig();

		ProgressViewTileConfig tileConfig = new ProgressViewTileConfig();
		tileConfig.setGraphSelected(GraphTitles.PARAM_TESTS_STARTED,   true);
		tileConfig.setGraphSelected(GraphTitles.PARAM_TESTS_COMPLETED, true);
		tileConfig.setGraphSelected(GraphTitles.PARAM_VIRT_USERS,      true);
		viewLayoutConfig.setTileConfig(tileConfig, 0);

		tileConfig = new ProgressViewTileConfig();
		tileConfig.setGraphSelected(GraphTitles.PARAM_MIN_TIME, true);
		tileConfig.setGraphSelected(GraphTitles.PARAM_MAX_TIME, true);
		tileConfig.setGraphSelected(GraphTitles.PARAM_AVG_TIME, true);
		viewLayoutConfig.setTileConfig(tileConfig, 1);

		layouts.put(viewLayout, viewLayoutConfig);
	}
	
    protected void initHighThroughputHorizontalSplit() {
        
        ProgressViewContainerLayout viewLayout = new ProgressViewContainerLayout(ProgressViewContainerLayout.SPLIT_HORIZONTAL);
        ProgressViewLayoutConfig viewLayoutConfig = new ProgressViewLayoutConfig();

        ProgressViewTileConfig tileConfig = new ProgressViewTileConfig();
        tileConfig.setGraphSelected(GraphTitles.PARAM_TOTAL_TESTS_COMPLETED,   true);
        tileConfig.setGraphSelected(GraphTitles.PARAM_VERIFIED_TESTS_COMPLETED, true);
        tileConfig.setGraphSelected(GraphTitles.PARAM_VERIFIED_TESTS_ERRORS,      true);
        viewLayoutConfig.setTileConfig(tileConfig, 0);

        tileConfig = new ProgressViewTileConfig();
        tileConfig.setGraphSelected(GraphTitles.PARAM_VERIFIED_MIN_TIME, true);
        tileConfig.setGraphSelected(GraphTitles.PARAM_VERIFIED_MAX_TIME, true);
        tileConfig.setGraphSelected(GraphTitles.PARAM_VERIFIED_AVG_TIME, true);
        viewLayoutConfig.setTileConfig(tileConfig, 1);

        highThroughputLayouts.put(viewLayout, viewLayoutConfig);
    }

	/**
	 * Uses the same tiles as initHorizontalSplit under a different key, so the two split kinds can
	 * be changed independently.
	 */
	protected void initVerticalSplit() {
		ProgressViewContainerLayout viewLayout = new ProgressViewContainerLayout(ProgressViewContainerLayout.SPLIT_VERTICAL);
		ProgressViewLayoutConfig viewLayoutConfig = new ProgressViewLayoutConfig();

		ProgressViewTileConfig tileConfig = new ProgressViewTileConfig();
		tileConfig.setGraphSelected(GraphTitles.PARAM_TESTS_STARTED,   true);
		tileConfig.setGraphSelected(GraphTitles.PARAM_TESTS_COMPLETED, true);
		tileConfig.setGraphSelected(GraphTitles.PARAM_VIRT_USERS,      true);
		viewLayoutConfig.setTileConfig(tileConfig, 0);

		tileConfig = new ProgressViewTileConfig();
		tileConfig.setGraphSelected(GraphTitles.PARAM_MIN_TIME, true);
		tileConfig.setGraphSelected(GraphTitles.PARAM_MAX_TIME, true);
		tileConfig.setGraphSelected(GraphTitles.PARAM_AVG_TIME, true);
		viewLayoutConfig.setTileConfig(tileConfig, 1);

		layouts.put(viewLayout, viewLayoutConfig);
	}
	
    protected void initHighThroughputVerticalSplit() {
        
        ProgressViewContainerLayout viewLayout = new ProgressViewContainerLayout(ProgressViewContainerLayout.SPLIT_VERTICAL);
        ProgressViewLayoutConfig viewLayoutConfig = new ProgressViewLayoutConfig();

        ProgressViewTileConfig tileConfig = new ProgressViewTileConfig();
        tileConfig.setGraphSelected(GraphTitles.PARAM_TOTAL_TESTS_COMPLETED,   true);
        tileConfig.setGraphSelected(GraphTitles.PARAM_VERIFIED_TESTS_COMPLETED,true);
        tileConfig.setGraphSelected(GraphTitles.PARAM_VERIFIED_TESTS_ERRORS,   true);
        viewLayoutConfig.setTileConfig(tileConfig, 0);

        tileConfig = new ProgressViewTileConfig();
        tileConfig.setGraphSelected(GraphTitles.PARAM_VERIFIED_MIN_TIME, true);
        tileConfig.setGraphSelected(GraphTitles.PARAM_VERIFIED_MAX_TIME, true);
        tileConfig.setGraphSelected(GraphTitles.PARAM_VERIFIED_AVG_TIME, true);
        viewLayoutConfig.setTileConfig(tileConfig, 1);

        highThroughputLayouts.put(viewLayout, viewLayoutConfig);
    }
	
	/**
	 * The cross split uses tile indices 0 to 3; tile 3 gets a config with nothing selected, so
	 * every index has an entry even when it is empty.
	 */
	protected void initCrossLayoutConfig() {
		ProgressViewContainerLayout crossLayout = new ProgressViewContainerLayout(ProgressViewContainerLayout.SPLIT_CROSS);
		ProgressViewLayoutConfig crossLayoutConfig = new ProgressViewLayoutConfig();

		ProgressViewTileConfig tileConfig = new ProgressViewTileConfig();
	    tileConfig.setGraphSelected(GraphTitles.PARAM_TESTS_ERRORS,    true);
	    tileConfig.setGraphSelected(GraphTitles.PARAM_TESTS_COMPLETED, true);
	    tileConfig.setGraphSelected(GraphTitles.PARAM_TESTS_STARTED,   true);
	    crossLayoutConfig.setTileConfig(tileConfig, 0);

		tileConfig = new ProgressViewTileConfig();
		tileConfig.setGraphSelected(GraphTitles.PARAM_MIN_TIME, true);
		tileConfig.setGraphSelected(GraphTitles.PARAM_MAX_TIME, true);
		tileConfig.setGraphSelected(GraphTitles.PARAM_AVG_TIME, true);
		crossLayoutConfig.setTileConfig(tileConfig, 1);

		tileConfig = new ProgressViewTileConfig();
	    tileConfig.setGraphSelected(GraphTitles.PARAM_VIRT_USERS,      true);
	    crossLayoutConfig.setTileConfig(tileConfig, 2);
		
	    tileConfig = new ProgressViewTileConfig();
	    crossLayoutConfig.setTileConfig(tileConfig, 3);

	    layouts.put(crossLayout, crossLayoutConfig);
	}
	
	/**
	 * Tile 0 holds four graphs here, against three in the ordinary cross preset.
	 */
	protected void initHighThroughputCrossLayoutConfig() {
		ProgressViewContainerLayout crossLayout = new ProgressViewContainerLayout(ProgressViewContainerLayout.SPLIT_CROSS);
		ProgressViewLayoutConfig crossLayoutConfig = new ProgressViewLayoutConfig();

		ProgressViewTileConfig tileConfig = new ProgressViewTileConfig();
		tileConfig.setGraphSelected(GraphTitles.PARAM_TOTAL_TESTS_COMPLETED,    true);
	    tileConfig.setGraphSelected(GraphTitles.PARAM_VERIFIED_TESTS_COMPLETED, true);
	    tileConfig.setGraphSelected(GraphTitles.PARAM_TOTAL_TESTS_STARTED,      true);
        tileConfig.setGraphSelected(GraphTitles.PARAM_VERIFIED_TESTS_ERRORS,    true);
	    crossLayoutConfig.setTileConfig(tileConfig, 0);

		tileConfig = new ProgressViewTileConfig();
		tileConfig.setGraphSelected(GraphTitles.PARAM_VERIFIED_MIN_TIME, true);
		tileConfig.setGraphSelected(GraphTitles.PARAM_VERIFIED_MAX_TIME, true);
		tileConfig.setGraphSelected(GraphTitles.PARAM_VERIFIED_AVG_TIME, true);
		crossLayoutConfig.setTileConfig(tileConfig, 1);

		tileConfig = new ProgressViewTileConfig();
	    tileConfig.setGraphSelected(GraphTitles.PARAM_TOTAL_VIRT_USERS,      true);
	    crossLayoutConfig.setTileConfig(tileConfig, 2);
		
	    tileConfig = new ProgressViewTileConfig();
	    crossLayoutConfig.setTileConfig(tileConfig, 3);

	    highThroughputLayouts.put(crossLayout, crossLayoutConfig);
	}
	
	/**
	 * The 3x3 split uses indices 0 to 8 with one graph per tile: the seven ordinary graphs fill
	 * tiles 0 to 6, leaving tiles 7 and 8 empty.
	 */
	protected void init3x3LayoutConfig() {
		
		ProgressViewContainerLayout viewLayout = new ProgressViewContainerLayout(ProgressViewContainerLayout.SPLIT_3X3);
		ProgressViewLayoutConfig viewLayoutConfig = new ProgressViewLayoutConfig();

		ProgressViewTileConfig tileConfig = new ProgressViewTileConfig();
		tileConfig.setGraphSelected(GraphTitles.PARAM_TESTS_STARTED, true);
		viewLayoutConfig.setTileConfig(tileConfig, 0);

		tileConfig = new ProgressViewTileConfig();
		tileConfig.setGraphSelected(GraphTitles.PARAM_TESTS_COMPLETED, true);
		viewLayoutConfig.setTileConfig(tileConfig, 1);

		tileConfig = new ProgressViewTileConfig();
		tileConfig.setGraphSelected(GraphTitles.PARAM_TESTS_ERRORS, true);
		viewLayoutConfig.setTileConfig(tileConfig, 2);

		tileConfig = new ProgressViewTileConfig();
		tileConfig.setGraphSelected(GraphTitles.PARAM_VIRT_USERS, true);
		viewLayoutConfig.setTileConfig(tileConfig, 3);

		tileConfig = new ProgressViewTileConfig();
		tileConfig.setGraphSelected(GraphTitles.PARAM_MIN_TIME, true);
		viewLayoutConfig.setTileConfig(tileConfig, 4);

		tileConfig = new ProgressViewTileConfig();
		tileConfig.setGraphSelected(GraphTitles.PARAM_MAX_TIME, true);
		viewLayoutConfig.setTileConfig(tileConfig, 5);

		tileConfig = new ProgressViewTileConfig();
		tileConfig.setGraphSelected(GraphTitles.PARAM_AVG_TIME, true);
		viewLayoutConfig.setTileConfig(tileConfig, 6);

		tileConfig = new ProgressViewTileConfig();
		viewLayoutConfig.setTileConfig(tileConfig, 7);

		tileConfig = new ProgressViewTileConfig();
		viewLayoutConfig.setTileConfig(tileConfig, 8);

		layouts.put(viewLayout, viewLayoutConfig);
	}
	
	/**
	 * Eight graphs fill tiles 0 to 7, one each, leaving only tile 8 empty.
	 */
	protected void initHighThroughput3x3LayoutConfig() {
        
        ProgressViewContainerLayout viewLayout = new ProgressViewContainerLayout(ProgressViewContainerLayout.SPLIT_3X3);
        ProgressViewLayoutConfig viewLayoutConfig = new ProgressViewLayoutConfig();

        ProgressViewTileConfig tileConfig = new ProgressViewTileConfig();
        tileConfig.setGraphSelected(GraphTitles.PARAM_TOTAL_TESTS_COMPLETED, true);
        viewLayoutConfig.setTileConfig(tileConfig, 0);

        tileConfig = new ProgressViewTileConfig();
        tileConfig.setGraphSelected(GraphTitles.PARAM_VERIFIED_TESTS_COMPLETED, true);
        viewLayoutConfig.setTileConfig(tileConfig, 1);

        tileConfig = new ProgressViewTileConfig();
        tileConfig.setGraphSelected(GraphTitles.PARAM_TOTAL_TESTS_STARTED, true);
        viewLayoutConfig.setTileConfig(tileConfig, 2);

        tileConfig = new ProgressViewTileConfig();
        tileConfig.setGraphSelected(GraphTitles.PARAM_VERIFIED_TESTS_ERRORS, true);
        viewLayoutConfig.setTileConfig(tileConfig, 3);

        tileConfig = new ProgressViewTileConfig();
        tileConfig.setGraphSelected(GraphTitles.PARAM_TOTAL_VIRT_USERS, true);
        viewLayoutConfig.setTileConfig(tileConfig, 4);

        tileConfig = new ProgressViewTileConfig();
        tileConfig.setGraphSelected(GraphTitles.PARAM_VERIFIED_MIN_TIME, true);
        viewLayoutConfig.setTileConfig(tileConfig, 5);

        tileConfig = new ProgressViewTileConfig();
        tileConfig.setGraphSelected(GraphTitles.PARAM_VERIFIED_MAX_TIME, true);
        viewLayoutConfig.setTileConfig(tileConfig, 6);
        
        tileConfig = new ProgressViewTileConfig();
        tileConfig.setGraphSelected(GraphTitles.PARAM_VERIFIED_AVG_TIME, true);
        viewLayoutConfig.setTileConfig(tileConfig, 7);

        
        tileConfig = new ProgressViewTileConfig();
        viewLayoutConfig.setTileConfig(tileConfig, 8);

        highThroughputLayouts.put(viewLayout, viewLayoutConfig);
    }
	
	/**
	 * Picks the high throughput table if at least one instance in config has execution mode value
	 * 1, otherwise the ordinary table; the scan stops at the first such instance. It returns the
	 * stored object itself, so changes made to it persist here. It returns null when the chosen
	 * table has no entry for the split number, for example 7 set through setLayout.
	 */
	public ProgressViewLayoutConfig getLayoutConfig(ProgressViewContainerLayout layout,SimulatorConfiguration config) {
		ProgressViewLayoutConfig layoutConfig = null;
		boolean highThroughput = false;
		
		Enumeration e = config.getInstances();
		while (e.hasMoreElements()) {
			InstanceInfo ii = (InstanceInfo) e.nextElement();
			// execution mode value 1 marks a high throughput instance
			if(ii.getExecMode().getValue() == 1) {
				highThroughput = true;
				break;
			}
		}
		
		// Hashtable.get throws NullPointerException on a null key, so layout must not be null.
		Object o = null;
		if(highThroughput) {
			o = highThroughputLayouts.get(layout);
		} else {
			o = layouts.get(layout);
		}
		// instanceof is false for null, so a missing entry leaves layoutConfig null instead of
		// failing on a cast.
		if (o instanceof ProgressViewLayoutConfig){
			layoutConfig = (ProgressViewLayoutConfig) o;
		}
		
		return layoutConfig;
   
	}

	public ProgressViewContainerLayout getLayout() {
		return layout;
	}

	/**
	 * Stores the reference as given. getLayoutConfig takes its key as a parameter, not from this
	 * field.
	 */
	public void setLayout(ProgressViewContainerLayout layout) {
		this.layout = layout;
	}
	/**
	 * Labels passed with the two table sizes; writeExternal and readExternal must pass the same
	 * label for each count.
	 */
	private static final String NL_EXT_LAYOUTS_SIZE = "layoutsSize";
	private static final String NL_EXT_HT_LAYOUTS_SIZE = "highThroughputLayoutsSize";
	
	@Override
	public void writeExternal(SerializationOutput out) throws IOException {
		// readExternal consumes fields in exactly this order, so a change here must be matched
		// there.
		out.writeIntVersion(VERSION);
		layout.writeOn(out);
		// The count precedes the pairs so the reader knows how many to read. Hashtable iteration
		// order does not matter, because reading puts each pair by key.
		int size = highThroughputLayouts.keySet().size();
        out.writeInt(size, NL_EXT_HT_LAYOUTS_SIZE);
	    for (Iterator highThroughputIterator = highThroughputLayouts.entrySet().iterator(); highThroughputIterator.hasNext();) {
	        Map.Entry entry = (Map.Entry) highThroughputIterator.next();
	        // This local shadows the layout field; the current layout was already written above.
	        ProgressViewContainerLayout layout = (ProgressViewContainerLayout) entry.getKey();
	        ProgressViewLayoutConfig config = (ProgressViewLayoutConfig) entry.getValue();
            layout.writeOn(out);
            config.writeOn(out);
        }
		// The ordinary table comes last, matching the read that follows the switch in
		// readExternal.
		size= layouts.keySet().size();
        out.writeInt(size, NL_EXT_LAYOUTS_SIZE);
        for (Iterator layoutIterator = layouts.entrySet().iterator(); layoutIterator.hasNext();) {
            Map.Entry entry = (Map.Entry) layoutIterator.next();
            ProgressViewContainerLayout layout = (ProgressViewContainerLayout) entry.getKey();
            ProgressViewLayoutConfig config = (ProgressViewLayoutConfig) entry.getValue();
            layout.writeOn(out);
            config.writeOn(out);
        }
	}

	
	@Override
	public void readExternal(SerializationInput in) throws IOException {
        // Versions outside 1 to VERSION are rejected before anything else is read.
        int v = in.readIntVersion();
		if(v < 1 || v > VERSION)
			throw new UnsupportedVersion(v);

        // The cases have no break. Version 3 reads the current layout and then the high throughput
        // table, version 2 starts at the table, and version 1 skips both. For example, v=2 leaves
        // layout at SPLIT_CROSS and reads on from the high throughput count.
        switch (v) {
            case 3:
                layout = ProgressViewContainerLayout.readFrom(in);
            case 2:
                // Pairs are put over the constructor's defaults: a stored pair replaces the
                // default with the same split number, and kinds absent from the stream keep their
                // default.
                int size = in.readInt(NL_EXT_HT_LAYOUTS_SIZE);
                for(int i = 0; i<size; i++) {
                	try {
                        ProgressViewContainerLayout layout = (ProgressViewContainerLayout) ProgressViewContainerLayout.readFrom(in);
                        ProgressViewLayoutConfig config = (ProgressViewLayoutConfig) ProgressViewLayoutConfig.readFrom(in);
                        highThroughputLayouts.put(layout, config);
                    } catch (ClassNotFoundException e) {
                        throw ExceptionUtil.convertToIOException(e);
                    }
                }
            case 1: 
                default:;
        }
        // Read for every version, after the switch, because the ordinary table is last in the
        // stream.
        int size = in.readInt(NL_EXT_LAYOUTS_SIZE);
        for(int i =0; i< size; i++){
        	try {
                ProgressViewContainerLayout layout = (ProgressViewContainerLayout) ProgressViewContainerLayout.readFrom(in);
                ProgressViewLayoutConfig config = (ProgressViewLayoutConfig) ProgressViewLayoutConfig.readFrom(in);
                layouts.put(layout, config);
            } catch (ClassNotFoundException e) {
                throw ExceptionUtil.convertToIOException(e);
            }
        }
	}

	/**
	 * Reverses writeOn. The stored class name is instantiated through its public no-argument
	 * constructor, so a subclass name yields a subclass already holding its defaults, and
	 * readExternal then fills it. Any failure to load or construct the class, including a
	 * ClassCastException for another type, becomes an IOException.
	 */
	public static ProgressViewContainerConfig readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
		in.startClass();
		String className = in.readClassName();
		ProgressViewContainerConfig viewConfig = null;
		try {
			viewConfig = (ProgressViewContainerConfig) Class.forName(className).newInstance();
		} catch (Throwable t) {
			throw ExceptionUtil.convertToIOException(t);
		}
		viewConfig.readExternal(in);
		in.endClass();
		return viewConfig;
	}

	/**
	 * Writes the frame readFrom expects: start, class name, fields, end, in that order.
	 */
	public void writeOn(SerializationOutput out) throws IOException {
		 out.startClass(this);
		 out.writeClassName();
		 writeExternal(out);
		 out.endClass();
	}

}
