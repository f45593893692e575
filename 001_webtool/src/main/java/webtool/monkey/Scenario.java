package webtool.monkey;

import com.ellelia.api.tool.IToolInput;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.Pasteable;
import com.ellelia.tool.ToolInputWrapper;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.ClipboardItem;
import com.ellelia.util.GraphPoint;
import com.ellelia.util.NamedObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import webtool.monkey.gui.ScenarioPanel;

/**
 * Scenario is a monkey running profile.
 * <p>It holds a users graph for each machine and a weight graph for
 * each profile.  Users and weights may be shared across machines.
 */
public class Scenario implements
	ToolUsable, Pasteable, NamedObject, ControlFactory
{
    private final static String SAME_WEIGHTS_KEY = "same weights for all";
    private final static String ZERO = "0";
    private final static int VERSION = 4;
    /** Key for same weights for all machines/profiles */
    public final static String ALL = SAME_WEIGHTS_KEY;
    /**
     * Default number of user threads.
     */
    public final static int DEFAULT_THREADS = 2;
    /**
     * Default duration (in seconds) for the monkey run.
     */
    public final static int DEFAULT_DURATION = 600;
    /**
     * Creates a scenario with a number of default entries based on
     * currently known hosts and profiles.
     */
    public static Scenario create(String name, MonkeyInfo info) {
	final Scenario scenario = new Scenario(name);
	for (Enumeration en = info.getMachineProfiles(); en.hasMoreElements(); )
	    scenario.addMachine(info, (MachineProfile) en.nextElement());
	// Shared weights are created once here under ALL, because addMachine builds weights per
	// machine only when they are not shared.
	if (scenario.getShareWeights())
	    scenario.createWeightsForMachine(info, ALL);
	return scenario;
    }
    String name;
    int duration = DEFAULT_DURATION;
    boolean adaptive = false;
    int nThreads = DEFAULT_THREADS;
    /** true if all machines share the same users graph */
    boolean shareUsers = true;
    /** key is machine-name */
    Hashtable users;
    /** true if all machines share the same weights */
    boolean shareWeights;
    /** if shareWeights, key is always ALL */
    Hashtable weights;
    public Scenario() {
	users = new Hashtable();
	weights = new Hashtable();
	shareWeights = true;
    }
    public Scenario(String name) {
	this();
	this.name = name;
    }
    /**
     * Resets the scenario to match the current machines and profiles.
     * @see webtool.monkey.gui.ScenarioPanel
     */
    public void reset(MonkeyInfo info) {
	// Both tables are emptied first, so machines or profiles that info no longer returns leave no
	// entries. The share flags keep their values.
	users.clear();
	weights.clear();
	for (Enumeration en = info.getMachineProfiles(); en.hasMoreElements(); )
	    addMachine(info, (MachineProfile) en.nextElement());
	if (shareWeights)
	    createWeightsForMachine(info, ALL);
    }
    /**
     * a handy method for stream serialization
     */
    public void writeOn(SerializationOutput out) throws IOException {
	// The class name is written ahead of the fields so readFrom can reject a stream that holds
	// another class.
	out.startClass(this);
	out.writeClassName();
	writeExternal(out);
	out.endClass();
    }
    /**
     * a handy method for stream serialization
     */
    public static Scenario readFrom(SerializationInput in)
	throws IOException, ClassNotFoundException
    {
	Scenario scenario = new Scenario();
	in.startClass();
	String className = in.readClassName();
	// The name must match this exact class, so a subclass name is rejected as well.
	if (! className.equals(scenario.getClass().getName()))
	    throw new ClassNotFoundException(className);
	scenario.readExternal(in);
	in.endClass();
	return scenario;
    }
    protected void readExternal(SerializationInput in)
	throws IOException, ClassNotFoundException
    {
	// The cases fall through on purpose: a newer version reads its own fields, then those of every
	// older one. Versions 1 and 2 keep the default adaptive flag and thread count.
	int v = in.readByteVersion();
	switch (v) {
	default:
	    throw new UnsupportedVersion(v);

	case VERSION:
	    shareUsers = in.readBoolean("shareUsers", true);
	case 3:
	    adaptive = in.readBoolean("adaptive");
	    nThreads = in.readInt("nThreads");
	case 2:
	    // Version 2 streams hold one extra boolean that is read and dropped. Versions 3 and 4 fall
	    // through to this case but skip it.
	    if (v < 3)
		in.readBoolean("");
	case 1:
	    break;
	}
	// The fields from here on are common to all versions and must stay in the same order as in
	// writeExternal.
	duration = in.readInt("duration");
	// Streams older than version 3 may carry 0 for the duration; that value becomes the 600-second
	// default.
	if (v < 3 && duration == 0)
	    duration = DEFAULT_DURATION;

	this.name = FileUtil.readUTF(in, "name");
	int n = in.readInt("usersSize");
	while (n-- > 0) {
	    String key = FileUtil.readUTF(in, "key");
	    Vector value = readGraphPoints(in);
	    users.put(key, value);
	}
	// Weights nest two levels: a machine key (or ALL) maps to a table from profile name to graph
	// points.
	shareWeights = in.readBoolean("shareWeights");
	n = in.readInt("weightsSize");
	while (n-- > 0) {
	    String key = FileUtil.readUTF(in, "weightKey");
	    int sz = in.readInt("valuesSize");
	    Hashtable value = new Hashtable();
	    while (sz-- > 0) {
		String key2 = FileUtil.readUTF(in, "valueKey");
		Vector v2 = readGraphPoints(in);
		value.put(key2, v2);
	    }
	    weights.put(key, value);
	}
    }
    protected void writeExternal(SerializationOutput out) throws IOException {
	// The newest version is always written. The field order must match the VERSION case and the
	// common part of readExternal.
	out.writeByteVersion(VERSION);
	out.writeBoolean(shareUsers, "shareUsers", true);
	out.writeBoolean(adaptive, "adaptive");
	out.writeInt(nThreads, "nThreads");
	out.writeInt(duration, "duration");
	FileUtil.writeUTF(out, name, "name");
	out.writeInt(users.size(), "usersSize");
	for (Enumeration en = users.keys(); en.hasMoreElements(); ) {
	    String key = (String) en.nextElement();
	    FileUtil.writeUTF(out, key, "key");
	    Vector v = (Vector) users.get(key);
	    writeGraphPoints(v, out);
	}
	out.writeBoolean(shareWeights, "shareWeights");
	out.writeInt(weights.size(), "weightsSize");
	for (Enumeration en = weights.keys(); en.hasMoreElements(); ) {
	    String key = (String) en.nextElement();
	    FileUtil.writeUTF(out, key, "weightKey");
	    Hashtable v = (Hashtable) weights.get(key);
	    out.writeInt(v.size(), "valuesSize");
	    for (Enumeration en2 = v.keys(); en2.hasMoreElements(); ) {
		key = (String) en2.nextElement();
		FileUtil.writeUTF(out, key, "valueKey");
		Vector v2 = (Vector) v.get(key);
		writeGraphPoints(v2, out);
	    }
	}
    }
    /**
     * utility method to read a vector of graph points serialized above
     */
    Vector readGraphPoints(SerializationInput in)
	throws IOException, ClassNotFoundException
    {
	Vector v = new Vector();
	// A count of zero or less gives an empty graph.
	for (int sz = in.readInt("pointsSize"); sz > 0; --sz) {
	    double x = in.readDouble("x");
	    double y = in.readDouble("y");
	    v.add(new GraphPoint(x, y));
	}
	return v;
    }
    /**
     * utility method to write a vector of graph points
     */
    void writeGraphPoints(Vector v, SerializationOutput out)
	throws IOException
    {
	// The layout is the point count, then the x and y of each point in order.
	out.writeInt(v.size(), "pointsSize");
	for (Enumeration en = v.elements(); en.hasMoreElements(); ) {
	    GraphPoint gp = (GraphPoint) en.nextElement();
	    out.writeDouble(gp.x, "x");
	    out.writeDouble(gp.y, "y");
	}
    }
    public void setName(String s) {
	this.name = s;
    }
    public String getName() {
	return this.name;
    }
    /**
     * sets the monkey-run duration in seconds
     */
    public void setDuration(int t) {
	this.duration = t;
    }
    /**
     * returns the monkey-run duration in seconds
     */
    public int getDuration() {
	return duration;
    }
    public String toString() {
	return name;
    }
    /**
     * determines whether or not weights are shared across machines
     */
    public boolean getShareWeights() {
	return shareWeights;
    }
    /**
     * determines whether or not weights are shared across machines
     */
    public void setShareWeights(MonkeyInfo info, String currentMachine, boolean b) {
	// Nothing changes when the flag already has the requested value, so existing weights are kept.
	if (shareWeights == b)
	    return;
	shareWeights = b;
	if (! shareWeights) {
	    // unshare: create a weight hash for each machine
	    Hashtable hash = (Hashtable) weights.get(ALL);
	    // Each machine gets its own deep copy of the shared weights, so later edits to one machine
	    // do not touch another.
	    for (Enumeration en = info.getMachineProfiles(); en.hasMoreElements(); ) {
		MachineProfile mp = (MachineProfile) en.nextElement();
		weights.put(mp.getLabel(), copyOf(hash));
	    }
	    // ALL is dropped so that, while unshared, weights holds only machine keys.
	    weights.remove(ALL);
	    return;
	}
	// share: take the current machine weights hash
	Hashtable hash = (Hashtable) weights.get(currentMachine);
	// A machine without weights gets default graphs for every profile. createWeightsForMachine
	// also stores them under that machine key, but the table is replaced on the next line.
	if (hash == null)
	    hash = createWeightsForMachine(info, currentMachine);
	// A fresh table drops every other machine's weights and leaves ALL as the only key.
	weights = new Hashtable();
	weights.put(ALL, hash);
    }
    /**
     * returns the users graphs; only one if users are shared
     */
    public Vector[] getUsers() {
	// With shared users the array holds only the first enumerated graph. An empty table gives a
	// zero-length array in both modes.
	Vector v[] = new Vector[shareUsers && users.size() > 0?
	    1: users.size()];
	Enumeration en = users.elements();
	int i = 0;
	while (en.hasMoreElements()) {
	    v[i] = (Vector) en.nextElement();
	    if (shareUsers)
		break;
	    i++;
	}
	return v;
    }
    /**
     * @param machine-name label
     */
    public Vector getUsers(String machine) {
	return (Vector) users.get(machine);
    }
    public void setUsers(String machine, Vector v) {
	// A deep copy is stored, so later changes to the caller's vector do not alter the scenario.
	users.put(machine, copyOf(v));
    }
    /**
     * @param machine if ALL shared weights are retrieved
     */
    public Vector getWeights(String machine, String profile) {
	// An unknown machine or profile gives null.
	Hashtable hash = (Hashtable) weights.get(machine);
	if (hash == null)
	    return null;
	return (Vector) hash.get(profile);
    }
    /**
     * @param machine if ALL shared weights are stored
     */
    public void setWeights(MonkeyInfo info, String machine, String profile, Vector v) {
	Hashtable hash = (Hashtable) weights.get(machine);
	// An unknown machine first gets default graphs for every profile that info returns; then the
	// given profile is overwritten.
	if (hash == null)
	    hash = createWeightsForMachine(info, machine);
	hash.put(profile, copyOf(v));
    }
    /**
     * add machine to weights and users hash tables
     * @param mp machine being added to the system
     */
    public void addMachine(MonkeyInfo info, MachineProfile mp) {
	String machine = mp.getLabel();
	// With shared users a new machine starts from a copy of an existing graph. Vector.clone copies
	// the list only, so the GraphPoint objects are shared with that graph.
	if (shareUsers) {
	    Enumeration en = users.elements();
	    if (en.hasMoreElements()) {
		Vector v = (Vector) en.nextElement();
		users.put(machine, (Vector) v.clone());
	    } else {
		users.put(machine, createInitialPoint());
	    }
	} else {
	    users.put(machine, createInitialPoint());
	}
	// Shared weights live under ALL and are not created per machine.
	if (! shareWeights)
	    createWeightsForMachine(info, machine);
    }
    /**
     * add profile to weights hash for each of machines
     */
    public void addProfile(MonkeyInfo info, MonkeyProfile prof) {
	if (! shareWeights) {
	    for (Enumeration en = info.getMachineProfiles(); en.hasMoreElements(); ) {
		String machine = ((MachineProfile) en.nextElement()).getLabel();
		Hashtable hash = (Hashtable) weights.get(machine);
		// A machine with no table yet gets default graphs for every profile that info returns,
		// instead of only this one.
		if (hash != null) {
		    hash.put(prof.getName(), createInitialPoint());
		} else {
		    createWeightsForMachine(info, machine);
		}
	    }
	} else {
	    Hashtable hash = (Hashtable) weights.get(ALL);
	    if (hash != null) {
		hash.put(prof.getName(), createInitialPoint());
	    } else {
		createWeightsForMachine(info, ALL);
	    }
	}
    }
    /** removes users and weights of the machine */
    public void removeMachine(String machine) {
	// Under shared weights the ALL entry stays; only an entry keyed by the machine is removed.
	users.remove(machine);
	weights.remove(machine);
    }
    /** removes weight profiles from every machine */
    public void removeProfile(String profile) {
	// This works for both layouts, because every key is walked, ALL included.
	for (Enumeration en = weights.keys(); en.hasMoreElements(); ) {
	    String machine = (String) en.nextElement();
	    ((Hashtable) weights.get(machine)).remove(profile);
	}
    }
    /**
     * @return the current weight of the profile, 0 if no graph is defined
     */
    public double getCurrentWeight(MonkeyInfo info, String machine, MonkeyProfile prof, long startTime)
    {
	// With shared weights the machine argument is ignored.
	if (shareWeights)
	    machine = ALL;
	Vector data = getWeights(machine, prof.getName());
	if (data == null)
	    return 0;
	// This is elapsed seconds since startTime; for example, 2500 ms gives 2.5. A start time in the
	// future is clamped to 0.
	double x = (double) (System.currentTimeMillis() - startTime) / 1000;
	x = Math.max(0, x);
	// Clamping turns the -1 that getValue gives for an empty or not yet reached graph into 0.
	return Math.max(0, getValue(data, x));
    }
    /**
     * @return the current number of virtual users for the specified
     * machine, 0 if no graph is defined
     */
    public int getCurrentUsers(MachineProfile mp, long startTime) {
	Vector data = getUsers(mp.getLabel());
	if (data == null)
	    return 0;
	double x = (double) (System.currentTimeMillis() - startTime) / 1000;
	x = Math.max(0, x);
	// The cast truncates, so an interpolated 2.6 users gives 2.
	return (int) Math.max(0, getValue(data, x));
    }
    /**
     * returns the value for a given x, interpolated linearly between
     * neighbouring points of @param data; where several points share
     * x the largest Y-value is taken, past the last point its Y-value.
     * @return -1 if the graph has no points
     */
    private double getValue(Vector data, double x) {
	GraphPoint gp0, gp1;
	// Points are taken as ordered by ascending x, and each point is compared only with its
	// successor. For the last point, gp1 is the point itself.
	for (int i = 0; i < data.size(); i++) {
	    gp0 = (GraphPoint) data.elementAt(i);
	    gp1 = i < data.size() - 1? (GraphPoint) data.elementAt(i + 1): gp0;
	    // On an exact hit, the largest y of the run of points with this x wins; for example,
	    // (5,2),(5,7) at x=5 gives 7.
	    if (Double.compare(x, gp0.x) == 0 || Double.compare(x, gp1.x) == 0) {
		double largestY = 0;
		if (Double.compare(x, gp0.x) == 0)
		    largestY = gp0.y;
		else
		    largestY = gp1.y;
		// The scan stops at the first following point whose x differs.
		for (int j = i + 1; j < data.size() && Double.compare(x, gp1.x) == 0 ; j++) {
		    gp1 = (GraphPoint) data.elementAt(j);
		    if (Double.compare(x, gp1.x) == 0 && gp1.y > largestY)
			largestY = gp1.y;
		}
		return largestY;
	    }
	    // This is linear interpolation; for example, (0,1) and (10,5) at x=4 give 1 + 4*4/10 =
	    // 2.6.
	    if (gp0.x < x && x < gp1.x)
		return gp0.y + (x - gp0.x) * (gp1.y - gp0.y) / (gp1.x - gp0.x);
	    // Past the last point its y holds, so a single (0,1) graph gives 1 for every x >= 0.
	    if (i == data.size() - 1 && x > gp1.x)
		return gp1.y;

	}
	// This is reached only when the graph is empty or x lies before the first point.
	return -1;
    }
    /** creates an initial single-point default graph */
    public Vector createInitialPoint() {
	Vector v = new Vector();
	// The default graph has value 1 from time 0 on.
	v.add(new GraphPoint(0, 1));
	return v;
    }
    /**
     * a quick & dirty way to display the range of weights for a
     * given profile
     * @return "0" if no range is set on profile amongst all machines
     */
    public String getWeightRange(MonkeyProfile prof) {
	// A min of -1 marks that no point has been seen yet, and max starts at 0. For example, y
	// values 1 and 4 give "1 - 4", and a single 2.0 gives "2".
	double min = -1, max = 0;
	for (Enumeration en = weights.elements(); en.hasMoreElements(); ) {
	    Hashtable hash = (Hashtable) en.nextElement();
	    double range[] =
		getRange(min, max, (Vector) hash.get(prof.getName()));
	    min = range[0]; max = range[1];
	}
	if (min < 0)
	    return ZERO;
	if (Double.compare(min, max) == 0)
	    return String.valueOf((int) min);
	return String.valueOf((int) min) + " - " + String.valueOf((int) max);
    }
    /** returns min and max in double[] = {min, max} */
    double[] getRange(double min, double max, Vector v) {
	if (v != null) {
	    for (Enumeration en = v.elements(); en.hasMoreElements(); ) {
		GraphPoint gp = (GraphPoint) en.nextElement();
		// -1 is taken as the unset marker passed in from getWeightRange, so the first point seen
		// sets min.
		if (Double.compare(min, -1) == 0)
		    min = gp.y;
		else
		    min = Math.min(min, gp.y);
		max = Math.max(max, gp.y);
	    }
	}
	return new double[] {min, max};
    }
    /**
     * renames all entries with the old machine name to a new one
     */
    public void renameMachine(String oldName, String newName) {
	replaceKey(users, oldName, newName);
	replaceKey(weights, oldName, newName);
    }
    /**
     * renames all entries with the old profile name to a new one
     */
    public void renameProfile(String oldName, String newName) {
	for (Enumeration en = weights.elements(); en.hasMoreElements(); ) {
	    replaceKey((Hashtable) en.nextElement(), oldName, newName);
	}
    }
    /** moves the entry of oldKey to newKey */
    private void replaceKey(Hashtable hash, String oldKey, String newKey) {
	// Nothing happens when oldKey is absent; an existing newKey entry is overwritten.
	for (Enumeration en = hash.keys(); en.hasMoreElements(); ) {
	    String key = (String) en.nextElement();
	    if (key.equals(oldKey) && ! oldKey.equals(newKey)) {
		hash.put(newKey, hash.get(oldKey));
		hash.remove(oldKey);
	    }
	}
    }
    /** creates a simple profile weight for each profile */
    private Hashtable createWeightsForMachine(MonkeyInfo info, String machine)
    {
	Hashtable hash = new Hashtable();
	for (Enumeration en = info.getProfiles(); en.hasMoreElements(); ) {
	    MonkeyProfile prof = (MonkeyProfile) en.nextElement();
	    hash.put(prof.getName(), createInitialPoint());
	}
	weights.put(machine, hash);
	return hash;
    }
    /** for controlled saving and duplication */
    private Hashtable copyOf(Hashtable from) {
	// This is a deep copy: new vectors and new GraphPoint objects, so the copy shares no points
	// with the source. Every value must be a vector of GraphPoint.
	Hashtable to = new Hashtable();
	for (Enumeration en = from.keys(); en.hasMoreElements(); ) {
	    String key = (String) en.nextElement();
	    Vector v = (Vector) from.get(key);
	    Vector value = new Vector();
	    for (Enumeration en2 = v.elements(); en2.hasMoreElements(); ) {
		GraphPoint gp = (GraphPoint) en2.nextElement();
		value.addElement(new GraphPoint(gp.x, gp.y));
	    }
	    to.put(key, value);
	}
	return to;
    }
    /** for controlled saving and duplication */
    private Vector copyOf(Vector from) {
	Vector to = new Vector();
	for (Enumeration en2 = from.elements(); en2.hasMoreElements(); ) {
	    GraphPoint gp = (GraphPoint) en2.nextElement();
	    to.addElement(new GraphPoint(gp.x, gp.y));
	}
	return to;
    }
    /** @return true if monkey.users are going to be created at any point */
    public boolean hasUsers() {
	// A y of at least 1 counts as at least one user, whatever the time of the point.
	for (Enumeration en = users.elements(); en.hasMoreElements(); ) {
	    Vector v = (Vector) en.nextElement();
	    for (Iterator it = v.iterator(); it.hasNext(); )
		if (((GraphPoint) it.next()).y >= 1)
		    return true;
	}
	return false;
    }
    /** @return true if monkey.users are going to be created at any point for this machine */
    public boolean hasUsers(MachineProfile p) {
	Vector v = (Vector) users.get(p.getLabel());
	if (v != null)
	    for (Iterator it = v.iterator(); it.hasNext(); )
		if (((GraphPoint) it.next()).y >= 1)
		    return true;
	return false;
    }
    /** @return true if monkey.users are going to be created in the future */
    public boolean hasUsers(MachineProfile p, long startTime) {
	Vector v = (Vector) users.get(p.getLabel());
	if (v == null)
	    return false;
	double x = (double) (System.currentTimeMillis() - startTime) / 1000;
	x = Math.max(0, x);
	double last = 0;
	// Only points after the current time count, plus the last point, whose y holds for the rest of
	// the run.
	for (Iterator it = v.iterator(); it.hasNext(); ) {
	    GraphPoint gp = (GraphPoint) it.next();
	    if (gp.x > x && gp.y >= 1)
		return true;
	    last = gp.y;
	}
	if (last >= 1)
	    return true;
	return false;
    }
    /** @return the largest number of users in the scenario */
    public int getMaxUsers() {
	int users_ = 0;
	for (Enumeration en = users.elements(); en.hasMoreElements(); ) {
	    Vector v = (Vector) en.nextElement();
	    // The users total is summed over all machines at the x of every point of every graph. Each
	    // graph is linear between its points, so the peak sum falls on one of these x. For
	    // example, A (0,2),(10,6) and B (0,1) peak at x=10 with 7.
	    for (int n = 0; n < v.size(); n++) {
		double x = ((GraphPoint) v.elementAt(n)).x; // start from here
		double y = 0;
		for (Enumeration innerEn = users.elements(); innerEn.hasMoreElements(); ) {
		    Vector userData = (Vector) innerEn.nextElement();
		    y += Math.max(0, getValue(userData, x));
		}
		users_ = Math.max(users_, (int) y);
	    }
	}
	return users_;
    }
    /** Creates the initial point for each weight for a machine if no weight is greater than 0 */
    public void checkWeights(String machine) {
	if(shareWeights)
	    machine = Scenario.ALL;
	Hashtable hash = (Hashtable) weights.get(machine);
	if(hash == null)
	    return;
	// Any positive y in any profile leaves every graph as it is.
	for (Enumeration en = hash.elements(); en.hasMoreElements(); ) {
	    boolean exit = false;
	    for (Iterator it = ((Vector) en.nextElement()).iterator(); it.hasNext(); ){
		GraphPoint gp = (GraphPoint) it.next();
		if(gp.y > 0) {
		    exit = true;
		    break;
		}
	    }
	    if(exit)
		return;
	}
	// All weights are zero here, so every profile is reset to the default graph with weight 1.
	for (Enumeration en = hash.keys(); en.hasMoreElements(); ) {
	    Object key = en.nextElement();
	    hash.put(key, createInitialPoint());
	}
    }
    /**
     * @return true if a weight is going to be defined at any point for this machine
     * @param machine-name label
     */
    public boolean hasWeights(String machine, MonkeyProfile prof, long startTime) {
	if(shareWeights)
	    machine = Scenario.ALL;
	Vector data = getWeights(machine, prof.getName());
	if (data == null)
	    return false;
	double x = (double) (System.currentTimeMillis() - startTime) / 1000;
	x = Math.max(0, x);
	double last = 0;
	for (Iterator it = data.iterator(); it.hasNext(); ) {
	    GraphPoint gp = (GraphPoint) it.next();
	    // This is the same test as in hasUsers with a start time, except that any y above 0
	    // counts.
	    if (gp.x > x && gp.y > 0)
		return true;
	    last = gp.y;
	}
	if (last > 0)
	    return true;
	return false;
    }
    public String getKeyValue(char c) {
	return null;
    }
    public Object getSpecific() {
	return this;
    }
    public boolean setFileAliasing(boolean b) {
	return false;
    }
    public DataFlavor canPaste(Transferable t) {
	return new MonkeyScenarioClipboardItem().isCompatible(t);
    }
    public ClipboardItem getClipboardCopy() {
	return new MonkeyScenarioClipboardItem(this);
    }
    public Component createControl() {
	return new ScenarioPanel(this);
    }
    /** setter for the number of threads */
    public void setThreads(int n) {
	this.nThreads = n;
    }
    /** getter for the number of threads */
    public int getThreads() {
	return this.nThreads;
    }
    /** setter for the adaptive flag */
    public void setAdaptive(boolean b) {
	this.adaptive = b;
    }
    /** getter for the adaptive flag */
    public boolean isAdaptive() {
	return this.adaptive;
    }

    /** Setter for shareUsers */
    public void setShareUsers(boolean b) {
	shareUsers = b;
    }
    /** getter for shareUsers */
    public boolean getShareUsers() {
	return shareUsers;
    }

    /** 
     * @return true if any scenario profile is a known profile of type 2
     */
    public boolean containsWeightedProfiles(MonkeyInfo info) {
        for (Iterator iWeights = weights.values().iterator(); iWeights.hasNext(); ) {
            Hashtable hash = (Hashtable) iWeights.next();
            for (Iterator iProfile = hash.keySet().iterator(); iProfile.hasNext(); ) {
                MonkeyProfile mp = info.getProfile((String) iProfile.next());
                if (mp != null && mp.getType() == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    public IToolInput getToolInput() {
	return new ToolInputWrapper(this);
    }
}
