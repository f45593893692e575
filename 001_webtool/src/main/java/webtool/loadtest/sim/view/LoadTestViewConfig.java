/*
 * Holds the display settings for the load-test view: graph visibility lists, colour sets, log
 * scale, area filling and the progress container configuration. Each visibility list stores only
 * the names that are hidden or unselected, so any name not in a list counts as visible or
 * selected. writeExternal always writes version 10. readExternal accepts versions 1 to 10 by
 * letting the cases of a switch fall through from the stored version down to 1, so each older
 * format reads the subset of fields it contains.
 */
package webtool.loadtest.sim.view;

import com.ellelia.simulator.view.AbstractViewConfig;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

import webtool.loadtest.sim.view.progress.ProgressViewContainerConfig;

/**
 * Configuration information for <code>LoadTestView</code>.
 * 
 */
@SuppressWarnings("unchecked")
public class LoadTestViewConfig extends AbstractViewConfig {
  /**
   * Current serialization version; versions 1 to 10 can still be read.
   */
  private static final int VERSION = 10;
  
  /*
   * Names of the graphs that are not selected.
   */
  protected Vector<String> unselectedGraphs = new Vector<String>();
  /**
   * Each colour set is replaced in its entirety by its setter or by deserialization, rather than
   * edited in place.
   */
  protected ColorContainer progressColors = new ColorContainer();
  protected ColorContainer reportColors = new ColorContainer();
  protected ColorContainer reportHitColors = new ColorContainer();
  protected boolean logScale = false;
  protected boolean fillGraphAreas = false;
  
  protected Vector<String> hiddenProfileGraphs = new Vector<String>();
  protected Vector<String> hiddenAgentGraphs = new Vector<String>();
  
  protected ProgressViewContainerConfig containerConfig = new ProgressViewContainerConfig();

  /**
   * Is the graph visible
   * 
   * @return state
   */
  public boolean isGraphSelected(String name) {
    // Returns true for any name that was never unselected, including names unknown to this
    // configuration.
    boolean state = !unselectedGraphs.contains(name);
    return state;
  }

  public void selectGraph(String name) {
    if (unselectedGraphs.contains(name)) {
      unselectedGraphs.removeElement(name);
    }
  }

  public void unselectGraph(String name) {
    // The contains check keeps each name in the list at most once.
    if (!unselectedGraphs.contains(name)) {
      unselectedGraphs.add(name);
    }
  }

  public void selectAllGraphs() {
    unselectedGraphs.removeAllElements();
  }
  
  public boolean getLogScale() {
    return logScale;
  } 
  
  public void setLogScale(boolean state) {
    logScale = state;
  }
  
  public boolean getFillGraphAreas() {
    return fillGraphAreas;
  }
  
  public void setFillGraphAreas(boolean state) {
    this.fillGraphAreas = state;
  }
  
  public ColorContainer getProgressColors() {
    return progressColors;
  }
  
  public void setProgressColors(ColorContainer cc) {
    progressColors = cc;
  }
  
  public ColorContainer getReportColors() {
    return reportColors;
  }

  public void setReportColors(ColorContainer cc) {
    reportColors = cc;
  }
  
  public ColorContainer getReportHitColors() {
    return reportHitColors;
  }
  
  public void setReportHitColors(ColorContainer cc) {
    reportHitColors = cc;
  } 
  
  public ProgressViewContainerConfig getContainerConfig() {
    return containerConfig;
  }

  @Override
  public void cleanProfiles(Vector profileIDs) {
    
    // Stale names are collected first and removed afterwards, so the index loop never walks a list
    // that is shrinking. For example, hidden ["a","b"] with profileIDs ["b"] leaves ["b"].
    Vector<String> removableGraphs = new Vector<String>();
    
    for (int i = 0; i < hiddenProfileGraphs.size(); i++) {
      if (!profileIDs.contains(hiddenProfileGraphs.elementAt(i))) {
        removableGraphs.add(hiddenProfileGraphs.elementAt(i));
      }
    }
    
    for (int i = 0; i < removableGraphs.size(); i++) {
      hiddenProfileGraphs.remove(removableGraphs.elementAt(i));
    }
  }

  @Override
  public void cleanAgents(Vector agentIDs) {
    Vector<String> removableGraphs = new Vector<String>();
    
    for (int i = 0; i < hiddenAgentGraphs.size(); i++) {
      if (!agentIDs.contains(hiddenAgentGraphs.elementAt(i))) {
        removableGraphs.add(hiddenAgentGraphs.elementAt(i));
      }
    }
    
    for (int i = 0; i < removableGraphs.size(); i++) {
      hiddenAgentGraphs.remove(removableGraphs.elementAt(i));
    } 
  }
  
  public void configProfileGraph(String name, boolean hide) {
    configGraph(name, hide, hiddenProfileGraphs);
  }
  
  public void configAgentGraph(String name, boolean hide) {
    configGraph(name, hide, hiddenAgentGraphs);
  }
  
  private void configGraph(String name, boolean hide, Vector<String> allGraphs) {
    // Hiding adds the name once; showing removes it, and showing a name that is not hidden changes
    // nothing.
    if (!hide) { 
      allGraphs.remove(name);
    } else {
      if (!allGraphs.contains(name)) {
        allGraphs.add(name);
      }
    }
  }
  
  public boolean isProfileGraphVisible(String name) {
    return !hiddenProfileGraphs.contains(name);
  }
  
  public boolean isAgentGraphVisible(String name) {
    return !hiddenAgentGraphs.contains(name);
  }

  public void writeExternal(SerializationOutput out) throws IOException {
    // The order here must match the version 10 path through readExternal: the three lists,
    // container config, hit colours, fill flag, progress and report colours, then log scale, with
    // the older size-prefixed blocks skipped.
    out.writeIntVersion(VERSION);
    out.writeUTF(hiddenAgentGraphs, "hiddenAgentGraph");
    out.writeUTF(hiddenProfileGraphs, "hiddenProfileGraph");
    out.writeUTF(unselectedGraphs, "unselectedGraph");
    containerConfig.writeOn(out);
    reportHitColors.writeOn(out);
    out.writeBoolean(fillGraphAreas, "fillGraphAreas");
    progressColors.writeOn(out);
    reportColors.writeOn(out);
    out.writeBoolean(logScale, "logScale");
  }

  public void readExternal(SerializationInput in) throws IOException,
      ClassNotFoundException {
    
    int version = in.readIntVersion();
    
    // The lists are cleared because the older formats append names to them. Fields that a version
    // does not contain keep their current values.
    hiddenAgentGraphs.removeAllElements();
    hiddenProfileGraphs.removeAllElements();
    unselectedGraphs.removeAllElements();
    
    int size;
    /*
     * Each version falls through to the fields shared with older versions.
     * Versions below 10 store the graph lists as a size followed by the names;
     * versions below 3 also hold selected graphs, which are skipped.
     */
    switch (version) {
      // For example, version 7 reads fillGraphAreas, then the size-prefixed agent and profile
      // lists, both colour sets, the unselected list and logScale; it reads no selected-graph
      // block, because 7 is not below 3. Version 1 reads only the skipped selected-graph names.
      case 10:
        in.readUTF("hiddenAgentGraph", hiddenAgentGraphs);
        in.readUTF("hiddenProfileGraph", hiddenProfileGraphs);
        in.readUTF("unselectedGraph", unselectedGraphs);
      case 9:
        containerConfig = ProgressViewContainerConfig.readFrom(in);
      case 8:
        reportHitColors = ColorContainer.readFrom(in);
      case 7:
        fillGraphAreas = in.readBoolean("fillGraphAreas");
      case 6:
        if (version < 10) {
          size = in.readInt("hiddenAgentGraphsSize");
          for (int i = 0; i < size; i++) {
            hiddenAgentGraphs.addElement(in.readUTF("hiddenAgentGraph"));
          }
        }
      case 5:
        if (version < 10) {
          size = in.readInt("hiddenProfileGraphsSize");
          for (int i = 0; i < size; i++) {
            hiddenProfileGraphs.add(in.readUTF("hiddenProfileGraph"));
          }
        }
      case 4:
        progressColors = ColorContainer.readFrom(in);
        reportColors = ColorContainer.readFrom(in);
      case 3:
        if (version < 10) {
          size = in.readInt("unselectedGraphsSize");
          for (int i = 0; i < size; i++) {
            unselectedGraphs.addElement(in.readUTF("unselectedGraph"));
          }  
        }
      case 2:
        logScale = in.readBoolean("logScale");
      case 1:
        if (version < 3) {
          size = in.readInt("selectedGraphsSize");
          for (int i = 0; i < size; i++) {
            in.readUTF("selectedGraph");
          }
        }
        break;
      // Versions outside 1 to 10, such as 0 or 11, raise UnsupportedVersion after the lists have
      // already been cleared.
      default:
        throw new UnsupportedVersion(version);
    }
  }
}
