/*
 * Base for filter views, which are applyable views that also act as output filters. Subclasses
 * provide observer registration and choose which of the three filter kinds are enabled. The
 * enable-all and disable-all helpers pass the full or the empty array to enableFilters. apply does
 * nothing, and canApply returns null.
 */
package com.ellelia.simulator.output.view.filter;

import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.view.ApplyableView;

import java.util.Observer;

public abstract class FilterView extends ApplyableView implements OutputFilter {
	
	public static enum FILTER {INSTANSES, PROFILES, OUTPUTS};
	
	public abstract void addObserver(Observer o);
	
	public void enableAllFilters() {
		enableFilters(new FILTER[] {FILTER.INSTANSES, FILTER.PROFILES, FILTER.OUTPUTS});
	}
	
	public void disableAllFilters() {
		enableFilters(new FILTER[] {});
	}
	
	/**
	 * @param filters the filters to enable
	 */
	public abstract void enableFilters(FILTER[] filters);
	
	/* (non-Javadoc)
	 * @see com.ellelia.simulator.view.ApplyableView#apply()
	 */
	@Override
	public void apply() {
		// do nothing here
	}
	
	/* (non-Javadoc)
	 * @see com.ellelia.simulator.view.ApplyableView#canApply()
	 */
	@Override
	public String canApply() {
		return null;
	}
}
