/*
 * Maps graph positions to agents for a load graph view: agent IDs are read once from the
 * schedulers, in scheduler order, and a graph index is the position of its agent in that list.
 * Visibility is read from and written to the scenario's view configuration, and enabled state
 * comes from the scenario configuration's instance info.
 */
package com.ellelia.gui;

import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.SimpleStaticAgentScheduler;
import com.ellelia.simulator.view.AbstractViewConfig;
import com.ellelia.simulator.view.StaticScenarioView;

import java.util.Vector;

/**
 * Implementation of the <code>LoadGraphViewConfig</code> interface.
 * Only agent graphs are taken into consideration.
 *
 * @see LoadGraphViewConfig
 */
public class AgentGraphViewConfig implements LoadGraphViewConfig
{
  private Vector agentIDs;
  private AbstractViewConfig viewConfig;
  private StaticScenarioView scenarioView;

  public AgentGraphViewConfig (Vector schedulers, StaticScenarioView scenarioView)
  {
    this.scenarioView = scenarioView;
    this.viewConfig = scenarioView.getScenario ().getConfiguration ().getViewConfig ();
    init (schedulers);
  }

  /**
   * Each element must be a SimpleStaticAgentScheduler; its interpolator's ID becomes the agent ID
   * at the same index.
   */
  private void init (Vector schedulers)
  {
    agentIDs = new Vector ();
    for (int i = 0; i < schedulers.size (); i++)
    {
      SimpleStaticAgentScheduler scheduler = (SimpleStaticAgentScheduler) schedulers.elementAt (i);
      agentIDs.addElement (scheduler.getInterpolator ().getID ());
    }
  }
  /**
   * An index outside the agent list is reported as not hidden.
   */
  public boolean isGraphHidden (int graphIndex)
  {
    boolean hidden = false;
    int curIndex = 0;
    String profID;
    for (int i = 0; i < agentIDs.size (); i++)
    {
        profID = (String) agentIDs.elementAt (i);
        if (curIndex == graphIndex)
        {
          hidden = !viewConfig.isAgentGraphVisible (profID);
          break;
        }
        curIndex++;
    }
    return hidden;
  }

  public boolean isScheduleEnabled (String agentID)
  {
    boolean enabled = true;
    // An agent with no instance info counts as enabled.
    InstanceInfo ii = scenarioView.getScenario ().getConfiguration ().getInstance (agentID);
    if (ii != null)
    {
      enabled = ii.isEnabled ();
    }
    return enabled;
  }

  /**
   * Unlike the ID overload, an index outside the agent list yields false.
   */
  public boolean isScheduleEnabled (int index)
  {
    boolean enabled = false;
    int curIndex = 0;
    String agentID;
    for (int i = 0; i < agentIDs.size (); i++)
    {
        agentID = (String) agentIDs.elementAt (i);
        if (curIndex == index)
        {
          enabled = isScheduleEnabled (agentID);
          break;
        }
        curIndex++;
    }
    return enabled;
  }

  public void hideGraph (int pos)
  {
    showOrHideGraph (pos, true);
  }

  public void showGraph (int pos)
  {
    showOrHideGraph (pos, false);
  }
  /**
   * Passes the hide flag for the agent at pos to the view configuration; an index out of range
   * changes nothing.
   */
  private void showOrHideGraph (int pos, boolean hide)
  {
    int curInd = 0;
    String agentID;
    for (int i = 0; i < agentIDs.size (); i++)
    {
        agentID = (String) agentIDs.elementAt (i);
        if (pos == curInd)
        {
          this.viewConfig.configAgentGraph (agentID, hide);
          break;
        }
        curInd++;
    }
  }
}
