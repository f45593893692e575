/*
 * Tracks which paths of a filter tree count as selected, in one of two modes. In default mode
 * every path counts as selected, or the caller's filter decides, and the list is ignored. In
 * explicit mode only paths in the list count. Selecting, unselecting or setting paths switches to
 * explicit mode, while selectAll and resetSelection return to default mode with an empty list.
 * State is stored as version 1; writeOn and readFrom wrap it in a class record whose stored class
 * name picks the type to build.
 */
package com.ellelia.simulator.output.view.filter;

import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.api.path.PathFilter;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

public class FilterTreeViewConfig implements ParasoftExternalizable {

	private static final int VERSION = 1;
	
	/**
	 * When true the list is not consulted; selection is decided by default mode until a select,
	 * unselect or set call clears this flag.
	 */
	protected boolean _defaultSelection = true;
	protected Vector<Path> _selectedPaths = new Vector<Path>();
	
	public FilterTreeViewConfig() {
		super();
	}
	
	/**
	 * Builds a new list with a new Path made from each source path, so adding to or removing from
	 * either config's list leaves the other's list alone.
	 */
	public FilterTreeViewConfig(FilterTreeViewConfig config) {
		super();
		_defaultSelection = config._defaultSelection;
		for (Path path : config.getSelectedPaths()) {
			_selectedPaths.add(new Path(path));
		}
	}
	
	public boolean isDefaultSelection() {
		return _defaultSelection;
	}
	
	/**
	 * Keeps the caller's vector itself, so later selectPath and unselectPath calls change that
	 * same vector.
	 */
	public void setSelectedPaths(Vector<Path> paths) {
		_selectedPaths = paths;
		_defaultSelection = false;
	}
	
	public Vector<Path> getSelectedPaths() {
		return _selectedPaths;
	}
	
	/**
	 * Default mode with a null filter gives true for every path; default mode with a filter gives
	 * the filter's answer; explicit mode gives list membership by equals.
	 */
	public boolean isPathSelected(Path p, PathFilter defaultSelectionFilter) {
		boolean result = _defaultSelection;
		if (_defaultSelection == false) {
			result = _selectedPaths.contains(p);
		}
		else if (defaultSelectionFilter != null) {
			result = defaultSelectionFilter.accept(p);
		}
		
		return result;
	}
	
	/**
	 * Leaving default mode here means that, starting from an empty list, only p is selected
	 * afterwards rather than every path plus p.
	 */
	public void selectPath(Path p) {
		_defaultSelection = false;
		if (_selectedPaths.contains(p) == false) {
			_selectedPaths.add(p);
		}
	}
	
	/**
	 * Called in default mode with an empty list, this leaves every path unselected, not every path
	 * except p.
	 */
	public void unselectPath(Path p) {
		_defaultSelection = false;
		if (_selectedPaths.contains(p)) {
			_selectedPaths.remove(p);
		}
	}
	
	public void resetSelection() {
		selectAll();
	}
	
	public void selectAll() {
		_defaultSelection = true;
		_selectedPaths = new Vector<Path>();
	}
	
	public void unselectAll() {
		_defaultSelection = false;
		_selectedPaths = new Vector<Path>();
	}

	@Override
	public void readExternal(SerializationInput sin) throws IOException,
			ClassNotFoundException {
		
		int version = sin.readIntVersion();
		// Only version 1 is accepted; any other value throws before any field is changed.
		if (version < VERSION || version > VERSION) {
			throw new UnsupportedVersion(version);
		}
		switch (version) {
		case VERSION:
			_defaultSelection = sin.readBoolean("defaultSelection", true);
			// Replaces the list instead of clearing it, so a vector handed in through
			// setSelectedPaths is not altered.
			_selectedPaths = new Vector<Path>();
			int pathElementsSize = sin.startList("selectedPaths");
			for (int i = 0; i < pathElementsSize; i++) {
				sin.prepareForListItem();
				Path path = Path.readFrom(sin);
				_selectedPaths.add(path);
			}
			sin.endList();
		}
	}

	@Override
	public void writeExternal(SerializationOutput sout) throws IOException {
		
		sout.writeIntVersion(VERSION);
		
		sout.writeBoolean(_defaultSelection, "defaultSelection", true);
		// Writes the count before the items, matching readExternal's order: flag, count, then each
		// path.
		sout.startList("selectedPaths", _selectedPaths.size());	
		for (int i = 0; i < _selectedPaths.size(); i++) {
			sout.prepareForListItem();
			Path path = _selectedPaths.elementAt(i);
			path.writeOn(sout);
		}
		sout.endList();
		
	}
	
	public static FilterTreeViewConfig readFrom(SerializationInput sin)
			throws IOException, ClassNotFoundException {
			
			FilterTreeViewConfig me = null;
			
			sin.startClass();
			String className = sin.readClassName();
			try {
				// The class named in the stream is built through its no-argument constructor, so a
				// subclass is restored as itself; any failure becomes an IOException carrying the
				// cause's message.
				me = (FilterTreeViewConfig)Class.forName(className).newInstance();
			} catch (Exception e) {
				throw new IOException(e.getMessage());
			}
			me.readExternal(sin);
			sin.endClass();
			
			return me;
		}
			
	public void writeOn(SerializationOutput sout) throws IOException {
		
		sout.startClass(this);
		sout.writeClassName();
		writeExternal(sout);
		sout.endClass();
	}
}
