/*
 * Maps a graph index to a profile ID by walking the scheduler's profile ID enumeration in order,
 * then reads or changes that profile's graph visibility in the scenario's view config. It also
 * reports whether a profile's agent group is enabled. Each index-based method counts through a
 * fresh enumeration on every call, so a graph's index is simply its position in that enumeration.
 * An index outside the enumeration makes the queries return false and makes show or hide do
 * nothing.
 */
package com.ellelia.gui;

import com.ellelia.simulator.AgentGroup;
import com.ellelia.simulator.SimpleStaticProfileScheduler;
import com.ellelia.simulator.view.AbstractViewConfig;
import com.ellelia.simulator.view.StaticScenarioView;

import java.util.Enumeration;

/**
 * This implementation of LoadGraphViewConfig acts as a wrapper around {@link AbstractViewConfig} 
 */
public class ProfileGraphViewConfig implements LoadGraphViewConfig {
	
	private AbstractViewConfig viewConfig;
	private SimpleStaticProfileScheduler scheduler;
	private StaticScenarioView scenarioView;

	public ProfileGraphViewConfig(SimpleStaticProfileScheduler scheduler, StaticScenarioView scenarioView) {
		this.scheduler = scheduler;
		this.scenarioView = scenarioView;
		// The view config is looked up once here and reused by every visibility query and change.
		viewConfig = this.scenarioView.getScenario().getConfiguration().getViewConfig();
	}

	public boolean isGraphHidden(int graphIndex) {
		boolean hidden = false;
		Enumeration profileIDs = scheduler.getProfileIDs();
		// The loop stops once it reaches graphIndex, so index 2 reads three IDs and checks only
		// the third. A negative index never matches, so the result stays false.
		for (int curIndex = 0; profileIDs.hasMoreElements() && curIndex <= graphIndex; curIndex++) {
			String profID = (String)profileIDs.nextElement();
			if (curIndex == graphIndex) {
				hidden = !viewConfig.isProfileGraphVisible(profID);
				break;
			}
		}
		return hidden;
	}

	public boolean isScheduleEnabled(String profileID) {
		boolean enabled = false;
		// The profile is looked up on every call, and an unknown ID (a null group) counts as not
		// enabled.
		AgentGroup ag = scenarioView.getScenario().getConfiguration().getProfile(profileID);
		if (ag != null) {
			enabled = !ag.isDisabled();
		}
		return enabled;
	}

	/**
	 * @see com.ellelia.gui.LoadGraphViewConfig#isScheduleEnabled(int)
	 *
	 */
	public boolean isScheduleEnabled(int index) {
		boolean enabled = false;
		Enumeration profileIDs = scheduler.getProfileIDs();
		for (int curIndex = 0; profileIDs.hasMoreElements() && curIndex <= index; curIndex++) {
			String profileID = (String)profileIDs.nextElement();
			if (curIndex == index) {
				// This uses the same position counting as isGraphHidden, then defers to the
				// ID-based overload.
				enabled = isScheduleEnabled(profileID);
				break;
			}
		}
		return enabled;
	}

	/**
	 * @see com.ellelia.gui.LoadGraphViewConfig#hideGraph(int)
	 *
	 */
	public void hideGraph(int pos) {
		showOrHideGraph(pos, true);
	}

	/**
	 * @see com.ellelia.gui.LoadGraphViewConfig#showGraph(int)
	 *
	 */
	public void showGraph(int pos) {
		showOrHideGraph(pos, false);
	}
	
	/**
	 * Show or hide graph.
	 * @param pos Graph position  
	 * @param hide <code>true</code> if graph should be hidden
	 * <code>false</code> if graph should be shown.
	 */
	private void showOrHideGraph(int pos, boolean hide) {
		int curInd = 0;
		Enumeration profileIDs = scheduler.getProfileIDs();
		while (profileIDs.hasMoreElements()) {
			String profID = (String)profileIDs.nextElement();
			// An out-of-range pos leaves every graph unchanged. The hide flag is passed straight
			// to configProfileGraph, so true hides the graph.
			if (pos == curInd) {
				viewConfig.configProfileGraph(profID, hide);
				break;
			}
			curInd++;
		}
	}


}
