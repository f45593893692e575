/*
 * Holds one project's load-test settings: user profiles, machine profiles, scenarios, the names of
 * tools that halt a run on error, report display flags and a monitor container. readFrom/writeOn
 * wrap a versioned body in which readExternal falls through from the stored version down, so older
 * files leave newer fields at their defaults. Adding or removing a profile or machine is pushed to
 * every scenario; removing a profile also strips it from the MonkeyTools data on the project's
 * site items and script arguments. startup resolves that MonkeyTools data against this object. run
 * checks the license and the user curves before it builds a MachineManager.
 */
package webtool.monkey;

import com.ellelia.app.App;
import com.ellelia.app.AppLicenseValidator;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.Shapes;
import com.ellelia.reporting.Test;
import com.ellelia.simulator.MonitorContainer;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.GraphPoint;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.gui.WebtoolConsole;
import webtool.loadtest.LoadTestTab;
import webtool.loadtest.SettingsNode;
import webtool.monkey.gui.LoadTestProgress;
import webtool.monkey.gui.ProjectNode;
import webtool.path.BrowserItem;
import webtool.path.PathData;
import webtool.path.PathItem;
import webtool.path.log.LogFileReader;
import webtool.project.ProjectContext;
import webtool.project.WebProject;
import webtool.site.AuxData;
import webtool.site.AuxDataVector;
import webtool.site.ScriptItem;
import webtool.site.StaticItem;
import webtool.site.WebItem;
import webtool.site.WebSite;

public class MonkeyInfo
implements AuxData, ProjectContext, RelocatableBranch
{
		/**
		 * Localized message texts, looked up once when the class loads.
		 */
		private static final String	STR_PLEASE_REDUCE_NUMBER = WebtoolConstants.get("please.reduce.number.of");
    private static final String STR_CURERENT_SCENARIO_DOES = WebtoolConstants.get("curerent.scenario.does.not");
    private static final String STR_ONLY_RANDOM_USER = WebtoolConstants.get("only.random.user.profile");

    /**
     * Default for lastExecuted, which is the value kept when a file older than version 8 is read.
     */
    private static final String NL_STEADY_LOAD = "Steady Load";
    /**
     * Project-data key that startup sets so that path data is resolved only once per project.
     */
    private static final String NL_MONKEYINFORESOLVED = "MONKEYINFORESOLVED";
    private static final String NL_WEIGHTED_PATHS = "Weighted Paths";
    private static final String NL_PROFILE = "Profile";
    private static final String NL_SCENARIO = "Scenario";

    /**
     * Format version written by writeExternal. readExternal rejects any higher stored value, and
     * each lower value picks the case where reading starts.
     */
    private static final int VERSION = 14;
  /**
   * Name of the scenario last passed to setLastExecuted.
   */
  protected String lastExecuted = NL_STEADY_LOAD;
  protected Vector<MonkeyProfile> profiles;
  protected Vector<MachineProfile> machines;
  /**
   * Tool names, stored as strings. stopOnError matches a tool's name against this list.
   */
  Vector stopTools;

  protected Vector scenarios;
  /**
   * Transient and never written by writeExternal, so readFrom has to set it again after loading.
   */
  protected transient Branch parentBranch;


  /**
   * Column ids that the report tables skip. Empty by default, and the setters store the caller's
   * array as given.
   */
  int[] skippedBarGraphTableColumns = {};
  int[] skippedTextTableColumns = {};
  boolean showBarGraphTable = true;
  boolean showTextTable = true;
  boolean showHistogram = true;
  boolean logDetails = true;
  boolean reportArgs = true;

  boolean showLoadRate = true;
  boolean showUsersProgress = true;
  boolean combineUserGraphs = true;
  boolean showSnapshots = false;
  boolean showThinkTime = false;
  boolean showLoadingTime = false;
  boolean showServerMetrics = true;
  /**
   * Replaced during reading only for version 13 and later, so older files keep this fresh
   * container.
   */
  MonitorContainer mc = new MonitorContainer();

  public static MonkeyInfo readFrom(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException
  {
  	// The class marker and name are checked before any field is read. A stream written by another
  	// class fails here with ClassNotFoundException.
  	in.startClass();
    String className = in.readClassName();
    if (!className.equals(MonkeyInfo.class.getName()))
    {
      throw new ClassNotFoundException(className);
    }
    MonkeyInfo info = new MonkeyInfo();
    // The parent is set before readExternal runs, because nested readers such as
    // MonkeyProfile.readFrom and MonitorContainer.readFrom receive this object while it is still
    // being filled.
    info.setParentBranch(parent);
    info.readExternal(in, false);
    in.endClass();
    return info;
  }

  public boolean getShowBarGraphTable()
  {
    return showBarGraphTable;
  }

  public void setShowBarGraphTable(boolean b)
  {
    showBarGraphTable = b;
  }

  public boolean getShowTextTable()
  {
    return showTextTable;
  }

  public void setShowTextTable(boolean b)
  {
    showTextTable = b;
  }

  public boolean getShowHistogram()
  {
    return showHistogram;
  }

  public void setShowHistogram(boolean b)
  {
    showHistogram = b;
  }

  public boolean getShowUsersProgress()
  {
    return showUsersProgress;
  }

  public void setShowUsersProgress(boolean b)
  {
    showUsersProgress = b;
  }

  public boolean getCombineUserGraphs()
  {
    return combineUserGraphs;
  }

  public void setCombineUserGraphs(boolean b)
  {
    combineUserGraphs = b;
  }

  public boolean getShowSnapshots()
  {
    return showSnapshots;
  }

  public void setShowSnapshots(boolean b)
  {
    showSnapshots = b;
  }

  public boolean getShowLoadRate()
  {
    return showLoadRate;
  }

  public void setShowLoadRate(boolean b)
  {
    showLoadRate = b;
  }

  public boolean getShowThinkTime()
  {
    return showThinkTime;
  }

  public void setShowThinkTime(boolean b)
  {
    showThinkTime = b;
  }

  public boolean getShowLoadingTime()
  {
    return showLoadingTime;
  }

  public void setShowLoadingTime(boolean b)
  {
    showLoadingTime = b;
  }

  public boolean getShowServerMetrics()
  {
    return showServerMetrics;
  }

  public void setShowServerMetrics(boolean b)
  {
    showServerMetrics = b;
  }

  public boolean getLogDetails()
  {
    return logDetails;
  }

  public void setLogDetails(boolean b)
  {
    logDetails = b;
  }

  public boolean getReportArgs()
  {
    return reportArgs;
  }
  public void setReportArgs(boolean b)
  {
    reportArgs = b;
  }

  public Branch getParentBranch()
  {
    return parentBranch;
  }

  public void setParentBranch(Branch parent)
  {
    parentBranch = parent;
  }

  public void writeOn(SerializationOutput out) throws IOException
  {
  	// Writes the same framing that readFrom expects: start marker, class name, versioned body, end
  	// marker.
  	out.startClass(this);
    out.writeClassName();
    writeExternal(out, false);
    out.endClass();
  }

  /**
   * Returns the stored version. The lists are appended to and never cleared, so this relies on a
   * freshly constructed instance, as readFrom provides. Example for version 6: reading starts at
   * case 6, reads the old reportEntry (6 < 9) and currentScenario (6 < 7), then scenarios, stop
   * tools, the flag, machines and profiles, and stops at the break. Version 5 skips reportEntry
   * and starts with currentScenario.
   */
  public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
  {
    int version = in.readByteVersion();
    if (version > VERSION)
    {
      throw new UnsupportedVersion(version);
    }

    // Each version falls through to read the fields shared with older versions
    switch (version)
    {
    	// Version 14 enters here and reads every case in turn down to the break after case 2.
    	case 14:
    		reportArgs = in.readBoolean("reportArgs", true);
    	case 13:
    		mc = MonitorContainer.readFrom(in, this);
    	case 12:
    		logDetails = in.readBoolean("logDetails", true);
    	case 11:
    		showThinkTime = in.readBoolean("showThinkTime");
    		showLoadingTime = in.readBoolean("showLoadingTime");
        showServerMetrics = in.readBoolean("showServerMetrics", true);
    	case 10:
    		showLoadRate = in.readBoolean("showLoadRate", true);
    		showUsersProgress = in.readBoolean("showUsersProgress", true);
        combineUserGraphs = in.readBoolean("combineUserGraphs", true);
    		showSnapshots = in.readBoolean("showSnapshots");
    	case 9:
      	skippedBarGraphTableColumns = (int[]) in.readObject("skippedBarGraphTableColumns");
      	skippedTextTableColumns = (int[]) in.readObject("skippedTextTableColumns");
      	showBarGraphTable = in.readBoolean("showBarGraphTable", true);
      	showTextTable = in.readBoolean("showTextTable", true);
      	showHistogram = in.readBoolean("showHistogram", true);
      case 8:
        lastExecuted = FileUtil.readUTF(in, "lastExecuted");

      case 7:
      case 6:
        // Versions 6 to 8 stored a report entry in this position. It is read only to advance the
        // stream and is then discarded.
        if (version < 9)
        {
					in.readObject("reportEntry");
        }

      case 5:
        // Only versions 5 and 6 stored a current scenario name. It is read and dropped, and
        // scenarios themselves are read from version 5 on.
        if (version < 7)
        {
          FileUtil.readUTF(in, "currentScenario");
        }

        for (int n = in.readInt("scenariosSize"); n > 0; n--)
        {
          scenarios.add(Scenario.readFrom(in));
        }

      case 4:

        for (int n = in.readInt("stopToolsSize"); n > 0; n--)
        {
          stopTools.add(FileUtil.readUTF(in, "stopTool"));
        }

      case 3:
      {
      	// Read and discarded. writeExternal still writes false here so the layout stays the same.
      	in.readBoolean("automaticFormTestsOnly");
      }

      case 2:
      {
        for (int n = in.readInt("machinesSize"); n > 0; n--)
        {
          machines.add(MachineProfile.readFrom(in));
        }

        for (int n = in.readInt("profilesSize"); n > 0; n--)
        {
          profiles.add(MonkeyProfile.readFrom(in, this));
        }
        // This break keeps version 2 and later from running into the version 1 layout below.
        break;
      }

      // Version 1 stored only the profile list. Machines, scenarios and stop tools stay empty.
      case 1:
      {
        for (int n = in.readInt("profilesSize"); n > 0; n--)
        {
          MonkeyProfile p = MonkeyProfile.readFrom(in, this);
          profiles.add(p);
        }
        break;
      }

      // Reached for stored versions below 1. Versions above VERSION were already rejected earlier.
      default:
      {
        throw new UnsupportedVersion(version);
      }
    }

    return version;
  }

  /**
   * Fields are written in exactly the order that the version 14 path of readExternal reads them,
   * and changing either side alone breaks loading. The element count of each list is written
   * before its elements.
   */
  public void writeExternal(SerializationOutput out, boolean cache) throws IOException
  {
    out.writeByteVersion(VERSION);
  	out.writeBoolean(reportArgs, "reportArgs", true);
  	mc.writeOn(out);
  	out.writeBoolean(logDetails, "logDetails", true);
  	out.writeBoolean(showThinkTime, "showThinkTime");
  	out.writeBoolean(showLoadingTime, "showLoadingTime");
    out.writeBoolean(showServerMetrics, "showServerMetrics", true);
  	out.writeBoolean(showLoadRate, "showLoadRate", true);
  	out.writeBoolean(showUsersProgress, "showUsersProgress", true);
    out.writeBoolean(combineUserGraphs, "combineUserGraphs", true);
  	out.writeBoolean(showSnapshots, "showSnapshots");
  	out.writeObject(skippedBarGraphTableColumns, "skippedBarGraphTableColumns");
  	out.writeObject(skippedTextTableColumns, "skippedTextTableColumns");
  	out.writeBoolean(showBarGraphTable, "showBarGraphTable", true);
  	out.writeBoolean(showTextTable, "showTextTable", true);
  	out.writeBoolean(showHistogram, "showHistogram", true);
    FileUtil.writeUTF(out, lastExecuted, "lastExecuted");
    out.writeInt(scenarios.size(), "scenariosSize");
    for (Iterator it = scenarios.iterator(); it.hasNext();)
    {
      Scenario s = (Scenario) it.next();
      s.writeOn(out);
    }
    out.writeInt(stopTools.size(), "stopToolsSize");
    for (Iterator it = stopTools.iterator(); it.hasNext();)
    {
      String s = (String) it.next();
      FileUtil.writeUTF(out, s, "stopTool");
    }
    // Placeholder for the field that readExternal discards, so the version 3 layout position is
    // kept.
    out.writeBoolean(false, "automaticFormTestsOnly");

    out.writeInt(machines.size(), "machinesSize");
    for (Iterator it = machines.iterator(); it.hasNext();)
    {
      MachineProfile p = (MachineProfile) it.next();
      p.writeOn(out);
    }

    out.writeInt(profiles.size(), "profilesSize");
    for (Iterator it = profiles.iterator(); it.hasNext();)
    {
      MonkeyProfile p = (MonkeyProfile) it.next();
      p.writeOn(out);
    }
  }

  public AuxData load(SerializationInput in, boolean cache)
  {
    return null;
  }

  public boolean isTransient()
  {
    return false;
  }

  /**
   * The lists start empty. Display flags get their values from the field initializers.
   */
  public MonkeyInfo()
  {
    profiles = new Vector();
    machines = new Vector();
    stopTools = new Vector();
    scenarios = new Vector();
  }

  public Enumeration<MonkeyProfile> getProfiles()
  {
    return profiles.elements();
  }

  public MonkeyProfile getProfile(String name)
  {
    for (Iterator it = profiles.iterator(); it.hasNext();)
    {
      MonkeyProfile p = (MonkeyProfile) it.next();
      if (p.getName().equals(name))
      {
        return p;
      }
    }
    return null;
  }

  public int getProfilesCount()
  {
    return profiles.size();
  }

  /**
   * The profile's parent branch is set to this, and each existing scenario is told about the new
   * profile so it can give it an entry.
   */
  public void addProfile(MonkeyProfile profile)
  {
    profile.setParentBranch(this);
    profiles.addElement(profile);
    for (Iterator it = scenarios.iterator(); it.hasNext();)
    {
      Scenario s = (Scenario) it.next();
      s.addProfile(this, profile);
    }
  }

  public void removeProfile(int i)
  {
    removeProfile(getProfileAt(i));
  }

  /**
   * Fixed paths are cleared before removal, and scenarios drop the profile by name. All sites of
   * the application's current project are then walked, and the profile is removed from the
   * MonkeyTools data of every item and of every script argument of static items.
   */
  public void removeProfile(MonkeyProfile prof)
  {
    prof.clearFixedPaths();
    profiles.remove(prof);
    for (Iterator it = scenarios.iterator(); it.hasNext();)
    {
      Scenario s = (Scenario) it.next();
      s.removeProfile(prof.getName());
    }

    for (Iterator it = WebtoolApp.getWebtoolApp().getProject().getSites(); it.hasNext();)
    {
      WebSite site = (WebSite) it.next();
      for (Enumeration enumr = site.elements(); enumr.hasMoreElements();)
      {
        WebItem item = (WebItem) enumr.nextElement();
        MonkeyTools mt = (MonkeyTools) item.getData("MonkeyTools");
        if (mt != null)
        {
          mt.remove(prof);
        }
        if ((item instanceof StaticItem) == false)
        {
          continue;
        }
        AuxDataVector vec = ((StaticItem) item).getScriptArgs();
        if (vec == null)
        {
          continue;
        }
        for (Iterator argIt = vec.iterator(); argIt.hasNext();)
        {
          ScriptItem si = (ScriptItem) argIt.next();
          mt = (MonkeyTools) si.getData("MonkeyTools");
          if (mt != null)
          {
            mt.remove(prof);
          }
        }
      }
    }
  }

  /**
   * Vector.elementAt throws for an index out of range. There is no -1 check here.
   */
  public MonkeyProfile getProfileAt(int i)
  {
    return (MonkeyProfile) profiles.elementAt(i);
  }

  /**
   * Returns the position in profiles of the first name match, or -1 when no profile has that name.
   */
  public int getProfileId(String name)
  {
    for (int i = 0; i < profiles.size(); i++)
    {
      MonkeyProfile p = (MonkeyProfile) profiles.elementAt(i);
      if (p.getName().equals(name))
      {
        return i;
      }
    }
    return -1;
  }

  public int getMachineProfileId(String label)
  {
    for (int i = 0; i < machines.size(); i++)
    {
      MachineProfile mp = (MachineProfile) (machines.elementAt(i));
      if (StringUtil.equals(label, mp.getLabel()))
      {
        return i;
      }
    }
    return -1;
  }

  public Enumeration getMachineProfiles()
  {
    return machines.elements();
  }

  public int getMachineProfilesCount()
  {
    return machines.size();
  }

  /**
   * Unlike addProfile, this does not set a parent branch. It only stores the machine and lets each
   * scenario add it.
   */
  public void addMachineProfile(MachineProfile mp)
  {
    machines.addElement(mp);
    for (Iterator it = scenarios.iterator(); it.hasNext();)
    {
      Scenario s = (Scenario) it.next();
      s.addMachine(this, mp);
    }
  }

  public void removeMachineProfile(int i)
  {
    removeMachineProfile(getMachineProfileAt(i));
  }

  /**
   * Scenarios drop the machine by label, not by object identity.
   */
  public void removeMachineProfile(MachineProfile mp)
  {
    machines.remove(mp);
    for (Iterator it = scenarios.iterator(); it.hasNext();)
    {
      Scenario s = (Scenario) it.next();
      s.removeMachine(mp.getLabel());
    }
  }

  public MachineProfile getMachineProfileAt(int i)
  {
    return (MachineProfile) machines.elementAt(i);
  }

  /**
   * Returns the first machine profile whose port is 0, or null. The same port-0 test decides which
   * machine gets the user curve in createWeightedPathsScenario and which machines checkLicense
   * lets pass on a single-user license.
   */
  public MachineProfile getLocalhost()
  {
    for (Iterator it = machines.iterator(); it.hasNext();)
    {
      MachineProfile p = (MachineProfile) it.next();
      if (p.getPort() == 0)
      {
        return p;
      }
    }
    return null;
  }

  /**
   * indexOf uses equals and returns -1 for a profile that is not in the list.
   */
  public int getID(MonkeyProfile profile)
  {
    return profiles.indexOf(profile);
  }

  public int getID(MachineProfile profile)
  {
    return machines.indexOf(profile);
  }

  public Vector getStopTools()
  {
    return stopTools;
  }

  /**
   * A null tool never stops the run. Otherwise the run stops only when the tool's name is in
   * stopTools, and a message naming the tool and the error is shown first.
   */
  public boolean stopOnError(Tool tool, ErrorContext error)
  {
    if ((tool != null) && stopTools.contains(tool.getName()))
    {
      AppLogger.showMessage(WebtoolConstants.get("interrupted.tests.compound", tool.getName(), error.toString()));
      return true;
    }
    return false;
  }

  public Vector getScenarios()
  {
    return scenarios;
  }

  /**
   * The license user limit is capped at 100 and a negative limit is also replaced by 100. For
   * example, 250 becomes 100 and 25 stays 25. The shapes are built with a duration of 600.
   */
  public Shapes getSupportedShapes()
  {
    int duration = 600;
    int maxUsers = AppLicenseValidator.getMaxVirtualUsers();
    if ((maxUsers < 0) || (maxUsers > 100))
    {
      maxUsers = 100;
    }
    return new Shapes(duration, maxUsers);
  }

  /**
   * The scenario always gets duration 600. If shapeName matches no supported shape, it is returned
   * without any user curves.
   */
  public Scenario createScenario(String shapeName)
  {
    Shapes shapes = getSupportedShapes();
    Enumeration en = shapes.getNames();

    Scenario scenario = Scenario.create(shapeName, this);
    scenario.setDuration(600);
    while (en.hasMoreElements())
    {
      String name = (String) en.nextElement();
      if (shapeName.equals(name))
      {
        Vector points = shapes.getPoints(name);
        for (Iterator it = machines.iterator(); it.hasNext();)
        {
          MachineProfile mp = (MachineProfile) it.next();
          // Each machine gets its own clone of the shape's points, so editing one machine's curve
          // leaves the others unchanged.
          scenario.setUsers(mp.getLabel(), (Vector) points.clone());
        }
        return scenario;
      }
    }
    return scenario;
  }

  /**
   * Builds one scenario per supported shape, using the same cap of 100 on the user limit as
   * getSupportedShapes. Scenarios are added directly instead of through paste, so no console
   * settings node is involved.
   */
  public void createDefaultScenarios()
  {
    int duration = 600;
    int maxUsers = AppLicenseValidator.getMaxVirtualUsers();
    if ((maxUsers < 0) || (maxUsers > 100))
    {
      maxUsers = 100;
    }
    Shapes shapes = new Shapes(duration, maxUsers);

    Enumeration en = shapes.getNames();
    while (en.hasMoreElements())
    {
      String name = (String) en.nextElement();
      Vector points = shapes.getPoints(name);
      Scenario scenario = Scenario.create(name, this);
      scenario.setDuration(duration);
      for (Iterator it = machines.iterator(); it.hasNext();)
      {
        MachineProfile mp = (MachineProfile) it.next();
        scenario.setUsers(mp.getLabel(), (Vector) points.clone());
      }
      addScenario(scenario);
    }
  }

  /**
   * A null name returns null without searching. Otherwise the first scenario with an exactly equal
   * name is returned.
   */
  public Scenario getScenario(String name)
  {
    if (name != null)
    {
      for (Iterator it = scenarios.iterator(); it.hasNext();)
      {
        Scenario scenario = (Scenario) it.next();
        if (scenario.getName().equals(name))
        {
          return scenario;
        }
      }
    }
    return null;
  }

  /**
   * Resolves MonkeyTools data against this object on every site item, and for static items also on
   * each script argument that carries such data.
   */
  private void startup(WebSite site)
  {
    for (Enumeration enumr = site.elements(); enumr.hasMoreElements();)
    {
      WebItem item = (WebItem) enumr.nextElement();
      MonkeyTools mt = (MonkeyTools) item.getData("MonkeyTools");
      if (mt != null)
      {
        mt.resolve(this);
      }
      if ((item instanceof StaticItem) == false)
      {
        continue;
      }
      StaticItem si = (StaticItem) item;
      AuxDataVector vec = si.getScriptArgs();
      if (vec == null)
      {
        continue;
      }
      for (Iterator it = vec.iterator(); it.hasNext();)
      {
        ScriptItem scriptItem = (ScriptItem) it.next();
        mt = (MonkeyTools) scriptItem.getData("MonkeyTools");
        if (mt != null)
        {
          mt.resolve(this);
        }
      }
    }
  }

  private void startup(PathItem pi)
  {
    MonkeyTools mt = (MonkeyTools) pi.getData("MonkeyTools");
    if (mt != null)
    {
      mt.resolve(this);
    }
  }

  /**
   * Walks a browser tree depth first, resolving the node itself, then its path items, then each
   * child node.
   */
  private void startup(BrowserItem bi)
  {
    MonkeyTools mt = (MonkeyTools) bi.getData("MonkeyTools");
    if (mt != null)
    {
      mt.resolve(this);
    }
    for (Enumeration enumr = bi.getItems(); enumr.hasMoreElements();)
    {
      startup((PathItem) enumr.nextElement());
    }
    Vector v = bi.getChildren();
    if (v == null)
    {
      return;
    }
    for (Enumeration enumr = v.elements(); enumr.hasMoreElements();)
    {
      startup((BrowserItem) enumr.nextElement());
    }
  }

  /**
   * HTTP sites are resolved on every call. Path data is resolved only when it exists and the
   * project has no resolved marker yet. The marker is set before the walk, so a later call skips
   * the path trees.
   */
  public void startup(WebtoolApp app, WebProject project)
  {
    for (Iterator it = project.getHTTPSites(); it.hasNext();)
    {
      startup((WebSite) it.next());
    }
    PathData data = project.getPathData(false);
    if (data == null)
    {
      return;
    }
    if (project.getProjectData(NL_MONKEYINFORESOLVED) != null)
    {
      return;
    }
    project.putProjectData(NL_MONKEYINFORESOLVED, WebItem.TRANSIENT_TRUE);
    for (Iterator it = data.getRoots(); it.hasNext();)
    {
      startup((BrowserItem) it.next());
    }
  }

  public void saving(WebtoolApp app, WebProject project)
  {
  }

  public void shutdown(WebtoolApp app, WebProject project)
  {
  }

  /**
   * Gives true only when the machine still has users ahead and at least one usable profile still
   * has positive weight. Example with user points (0,5), (60,10), (120,0): at 30 s elapsed the
   * points after x sum to 10, so weights are checked next. At 90 s only (120,0) lies ahead, so n =
   * 0 and the result is false.
   */
  public boolean scenarioHasUsers(Scenario sc, String machineLabel, long startTime)
  {
    int n = 0;
    boolean hasPoints = false;
    // Elapsed time in seconds since startTime, compared against the x values of the graph points.
    double x = (System.currentTimeMillis() - startTime) / 1000.0;

    Vector v = sc.getUsers(machineLabel);
    if (v == null || v.size() == 0)
    {
      return false;
    }
    for (Iterator it = v.iterator(); it.hasNext();)
    {
      GraphPoint gp = (GraphPoint) it.next();
      if (gp.x > x)
      {
        hasPoints = true;
        // The compound assignment converts each running sum back to int, so fractional y values
        // are truncated.
        n += gp.y;
      }
    }
    // Once every point lies in the past, the final point's user count is used instead.
    if (!hasPoints)
    {
      n += ((GraphPoint) v.lastElement()).y;
    }
    if (n < 1)
    {
      return false;
    }

    for (Iterator it = profiles.iterator(); it.hasNext();)
    {
      MonkeyProfile p = (MonkeyProfile) it.next();
      int maxLoops = p.getNumberOfLoops();
      // Skips invalid profiles and profiles that have used up a nonzero loop limit. A maxLoops of
      // 0 never causes a skip.
      if (!p.isValid() || maxLoops != 0 && p.getCurrentLoop() >= maxLoops)
      {
        continue;
      }
      // When the scenario shares weights, one common curve under the key "same weights for all" is
      // read in place of the machine's own curve.
      v = sc.getWeights(sc.getShareWeights() ? "same weights for all" : machineLabel, p.getName());
      if (v == null)
      {
        continue;
      }
      for (Iterator pointIt = v.iterator(); pointIt.hasNext();)
      {
        GraphPoint gp = (GraphPoint) pointIt.next();
        if (gp.x > x)
        {
          if (gp.y > 0)
          {
            return true;
          }
        }
      }
      // After the curve ends, a positive final weight still counts as active.
      if (((GraphPoint) v.lastElement()).y > 0)
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Does nothing if any scenario already contains weighted profiles. Otherwise a scenario with
   * duration 120 and no user curves is requested.
   */
  public void createWeightedPathsScenario()
  {
    for (Iterator it = scenarios.iterator(); it.hasNext();)
    {
      Scenario scenario = (Scenario) it.next();
      if (scenario.containsWeightedProfiles(this))
      {
        return;
      }
    }
    createWeightedPathsScenario(120, null);
  }

  /**
   * Returns early when there is no project, or when no path tree has log-file hit data. Otherwise
   * it reuses the first profile of type 2, or creates and pastes one named Weighted Paths. It then
   * pastes a uniquely named scenario in which that profile has weight 1 and all other profiles
   * have weight 0.
   */
  public void createWeightedPathsScenario(int duration, Vector users)
  {
    boolean create = false;
    WebProject project = WebtoolApp.getWebtoolApp().getProject();
    if (project == null)
    {
      return;
    }
    for (Iterator it = project.getPaths().getRoots(); it.hasNext();)
    {
      if (hasWeightedPaths((BrowserItem) it.next()))
      {
        create = true;
        break;
      }
    }
    if (!create)
    {
      return;
    }

    String NL_KEY = NL_WEIGHTED_PATHS;
    String weightedPaths = NL_KEY;

    MonkeyProfile profile = null;
    for (Iterator it = profiles.iterator(); it.hasNext();)
    {
      MonkeyProfile mp = (MonkeyProfile) it.next();
      if (mp.getType() == 2)
      {
        profile = mp;
        break;
      }
    }
    if (profile == null)
    {
      profile = new MonkeyProfile();
      profile.setName(weightedPaths);
      profile.setType(2);
      paste(profile);
    }

    // Finds a free name. If Weighted Paths is taken, the loop tries Weighted Paths 2, then 3, and
    // so on, because ++ct yields 2 first.
    int ct = 1;
    while (getScenario(weightedPaths) != null)
    {
      weightedPaths = NL_KEY + " " + String.valueOf(++ct);
    }
    Vector v1 = new Vector();
    Vector v0 = new Vector();
    // v0 is a constant zero curve and v1 a constant one curve, both starting at time 0.0. Each use
    // receives a clone.
    v0.add(new GraphPoint(0.0, 0.0));
    v1.add(new GraphPoint(0.0, 1.0));

    if (WebtoolApp.getWebtoolApp().getWebtoolConsole() != null)
    {
      LoadTestTab.getTab().setVisible(true, false);
    }

    Scenario scenario = Scenario.create(weightedPaths, this);
    scenario.setDuration(duration);
    for (Iterator it = profiles.iterator(); it.hasNext();)
    {
      MonkeyProfile mp = (MonkeyProfile) it.next();
      if (mp == profile)
      {
        scenario.setWeights(this, "same weights for all", mp.getName(), (Vector) v1.clone());
      }
      else
      {
        scenario.setWeights(this, "same weights for all", mp.getName(), (Vector) v0.clone());
      }
    }
    // Users are set only when a curve is given. The port-0 machine gets that curve and every other
    // machine gets zero, while a null curve leaves every machine without users.
    if (users != null)
    {
    	for (Iterator it = machines.iterator(); it.hasNext();)
    	{
    		MachineProfile machine = (MachineProfile)it.next();
    		if (machine.getPort() == 0)
    		{
    			scenario.setUsers(machine.getLabel(), (Vector)users.clone());
    		}
    		else
    		{
    			scenario.setUsers(machine.getLabel(), (Vector)v0.clone());
    		}
    	}
    }
    paste(scenario);
  }

  /**
   * Depth-first search that stops at the first browser item carrying log-file hit data.
   */
  private boolean hasWeightedPaths(BrowserItem item)
  {
    if (item.getData(LogFileReader.LOG_FILE_HITS) != null)
    {
      return true;
    }
    Vector v = item.getChildren();
    if (v == null)
    {
      return false;
    }
    for (Iterator it = v.iterator(); it.hasNext();)
    {
      if (hasWeightedPaths((BrowserItem) it.next()))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Collects the ports of all machine profiles whose name equals the given machine, in list order.
   * Returns an empty vector when none match.
   */
  public Vector getBusyPorts(String machine)
  {
    Vector ports = new Vector();
    for (Iterator it = machines.iterator(); it.hasNext();)
    {
      MachineProfile mp = (MachineProfile) it.next();
      if (StringUtil.equals(machine, mp.getName()))
      {
        ports.add(new Integer(mp.getPort()));
      }
    }
    return ports;
  }

  /**
   * Servers and negative license limits always pass. With a limit of 1, the first machine with a
   * nonzero port makes the check fail, and the message is shown only when the scenario has users
   * on that machine. Otherwise the scenario's peak is compared with the limit: a limit of 10
   * against a peak of 25 shows both numbers and returns false.
   */
  public boolean checkLicense(Scenario s)
  {
    WebtoolApp app = WebtoolApp.getWebtoolApp();
    if (app.isServer())
    {
      return true;
    }

    int maxUsers = AppLicenseValidator.getMaxVirtualUsers();
    if (maxUsers < 0)
    {
      return true;
    }
    int maxValue = s.getMaxUsers();
    if (maxUsers == 1)
    {
      for (int i = 0; i < machines.size(); i++)
      {
        MachineProfile mp = (MachineProfile) machines.
            elementAt(i);
        if (mp.getPort() != 0)
        {
          if (s.hasUsers(mp))
          {
            String message = WebtoolConstants.get("you.do.not.have8") + "\n";
            AppLogger.showMessage(message, 0);
          }
          return false;
        }
      }
    }

    if (maxValue > maxUsers)
    {
      String message = (maxUsers == 1 ? WebtoolConstants.get("you.have.license.compound2", Integer.toString(maxValue)) :
          WebtoolConstants.get("you.have.license.compound", Integer.toString(maxUsers), Integer.toString(maxValue))) + "\n";
      message += STR_PLEASE_REDUCE_NUMBER;

      AppLogger.showMessage(message, 0);
      return false;
    }
    return true;
  }

  /**
   * Returns null, after showing a message, when the license check fails, when the scenario has no
   * users, or when a MachineManager cannot be built. With an app console the manager comes from a
   * LoadTestProgress window, and without one it is built directly using startTime.
   */
  public MachineManager run(Scenario scenario, Test test, long startTime)
  {
    if (!checkLicense(scenario))
    {
      return null;
    }

    if (! scenario.hasUsers())
    {
      AppLogger.showMessage(STR_CURERENT_SCENARIO_DOES, 0);
      return null;
    }

    if (App.getAppConsole() != null)
    {
      return new LoadTestProgress(this, scenario, test).getManager();
    }
    else
    {
      try
      {
        return new MachineManager(null, this, scenario, null, test, startTime);
      } catch (IOException e)
      {
        String message = WebtoolConstants.get("unable.to.run.compound", Util.getMessage(e));
        AppLogger.showMessage(message, 0);
        return null;
      }
    }
  }

  /**
   * Only profiles of type 0 can be trained. Other types get a message at level 1 and nothing is
   * started.
   */
  public void train(MonkeyProfile profile)
  {
    if (profile.getType() != 0)
    {
      AppLogger.showMessage(STR_ONLY_RANDOM_USER, 1);
      return;
    }
    new LoadTestProgress(this, profile);
  }

  public void addScenario(Scenario scenario)
  {
  	scenarios.add(scenario);
  }

  public void removeScenario(Scenario scenario)
  {
  	scenarios.removeElement(scenario);
  }

  /**
   * With a console and a project node in the load-test tab, the profile goes to that node's
   * Profile settings and addProfile is not called here. If that settings node is missing, nothing
   * is added at all. Without a console or node, addProfile is called directly.
   */
  public void paste(MonkeyProfile profile)
  {
    WebtoolApp app = WebtoolApp.getWebtoolApp();
    WebtoolConsole console = app.getWebtoolConsole();
    if (console != null)
    {
      LoadTestTab tab = LoadTestTab.getTab();
      ProjectNode node = tab.getProject(app.getProject());
      if (node != null)
      {
        SettingsNode sn = node.getSettings(NL_PROFILE);
        if (sn != null)
        {
          sn.paste(profile);
        }
        return;
      }
    }
    addProfile(profile);
  }

  /**
   * Same routing as the profile version, using the Scenario settings node or falling back to
   * addScenario.
   */
  public void paste(Scenario scenario)
  {
    WebtoolApp app = WebtoolApp.getWebtoolApp();
    WebtoolConsole console = app.getWebtoolConsole();
    if (console != null)
    {
      LoadTestTab tab = LoadTestTab.getTab();
      ProjectNode node = tab.getProject(app.getProject());
      if (node != null)
      {
        SettingsNode sn = node.getSettings(NL_SCENARIO);
        if (sn != null)
        {
          sn.paste(scenario);
        }
        return;
      }
    }
    addScenario(scenario);
  }

  /**
   * Only the name is kept, so the scenario is later found again through getScenario by name.
   */
  public void setLastExecuted(Scenario scenario)
  {
  	lastExecuted = scenario.getName();
  }

  public String getLastExecuted()
  {
  	return lastExecuted;
  }

  public void setSkippedBarGraphTableColumns(int[] ids)
  {
  	skippedBarGraphTableColumns = ids;
  }

  public void setSkippedTextTableColumns(int[] ids)
  {
  	skippedTextTableColumns = ids;
  }

  public MonitorContainer getMonitorContainer()
  {
    return mc;
  }
}
