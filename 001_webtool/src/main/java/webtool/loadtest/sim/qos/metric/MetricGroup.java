/*
 * Builds and holds a tree of named groups that sorts QOS metrics by kind. createNewMaster makes a
 * root, fills it with ten fixed subgroups through addDefaultMembers, then asks each metric to
 * joinGroup the root so the metric can choose its own subgroup. Subgroups get their parent link
 * through addMember. Name requests travel up to the root, so one UniqueNameProvider serves the
 * whole tree. getNamedObjects walks the tree depth first and yields only leaf members, never the
 * groups themselves.
 */
package webtool.loadtest.sim.qos.metric;

import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.simulator.qos.Group;
import com.ellelia.simulator.qos.MemberProvider;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.NamedObjectProvider;
import com.ellelia.util.UniqueNameProvider;

import java.util.Iterator;
import java.util.Vector;

/**
 * A metric group is used as a container of metrics, either in a list or a group of lists.
 * For example, a metric group can be used as a container of metrics that use the latency
 * statistic.
 */
public class MetricGroup implements Group, NamedObjectProvider, MemberProvider {

    /**
     * Display names for the default subgroups, looked up once from the resource bundle when the
     * class is initialized.
     */
    private static final String STR_STATISTIC = ResourceBundleManager.getString("statistic");
    private static final String STR_COUNT = ResourceBundleManager.getString("count");
    private static final String STR_MONITOR = ResourceBundleManager.getString("monitor");
    private static final String STR_PERCENTILE = ResourceBundleManager.getString("percentile");
    private static final String STR_LATENCY = ResourceBundleManager.getString("latency2");
    private static final String STR_THROUGHPUT = ResourceBundleManager.getString("throughput");
    private static final String STR_LOSS = ResourceBundleManager.getString("loss");
    private static final String STR_CUSTOM = ResourceBundleManager.getString("custom");
    private static final String STR_REFERENCE = ResourceBundleManager.getString("reference");
    private static final String STR_ERROR_RATIO = ResourceBundleManager.getString("error.ratio");
    
    /**
     * Set only by addDefaultMembers, so they stay null on groups built any other way; the
     * joinGroup methods of the metrics dereference them on the root.
     */
    public MetricGroup statistic;
    public MetricGroup count;
    public MetricGroup monitor;
    public MetricGroup percentile;
    public MetricGroup latency;
    public MetricGroup throughput;
    public MetricGroup loss;
    public MetricGroup custom;
    public MetricGroup reference;
    public MetricGroup errorRatio;
    
    private Group parent;
    private String name;
    private Vector members;
    private UniqueNameProvider unp;
    
    /**
     * Creates the master QOS metric group. This top-level QOS group contains all
     * metrics in the current load test.
     */
    public static MetricGroup createNewMaster(Vector metrics) {

        // The subgroups must exist before any metric joins, because joinGroup adds the metric to a
        // subgroup field such as monitor.
        MetricGroup master = new MetricGroup("");
        master.addDefaultMembers();
        Iterator iter = metrics.iterator();
        
        while(iter.hasNext()) {
            QOSMetric metric = (QOSMetric) iter.next();
            metric.joinGroup(master);
        }
        
        return master;
    }
    
    private MetricGroup(String name) {
        // The parent stays null here; setParentGroup links it when the group is later passed to
        // addMember.
        this(null, name);
    }
    
    public MetricGroup(MetricGroup parent, String name) {
        
      this.parent = parent;
      this.name = name;
      this.members = new Vector();
      this.unp = new UniqueNameProvider(this);
      
      // Given a parent, the new group registers itself, so callers must not add it again or it
      // would appear twice among the parent's members.
      if(parent != null) {
        parent.addMember(this);
      }
    }
    
    public void setParentGroup(Group parent) {
        this.parent = parent;
    }
    
    public Group getParentGroup() {
        return parent;
    }

    public String getName() {
        return name;
    }
    
    /**
     * Only the root answers: every nested group forwards the request to its parent, so names are
     * unique across the whole tree rather than within one group.
     */
    public String getUniqueName(String desiredName, Group group) {
        return parent != null ? parent.getUniqueName(desiredName, group) : unp.getUniqueName(desiredName, group);
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public boolean canRemove(Group member) {
        return true;
    }
    
    /**
     * Members keep insertion order and duplicates are not rejected; the member's parent is always
     * reset to this group.
     */
    public void addMember(Group member) {
      members.addElement(member);
      member.setParentGroup(this);
    }
    
    /**
     * Removes only a direct member and leaves that member's parent link in place.
     */
    public void removeMetric(Group member) {
        members.removeElement(member);
    }
    
    public Vector getMembers() {
      return members;
    }
    
    public void reloadMembers(LoadTestOutput output) {
    }
    
    protected void addDefaultMembers() {
        
        statistic = new MetricGroup(STR_STATISTIC);
        count = new MetricGroup(STR_COUNT);
        monitor = new MetricGroup(STR_MONITOR);
        percentile = new MetricGroup(STR_PERCENTILE);
        latency = new MetricGroup(STR_LATENCY);
        throughput = new MetricGroup(STR_THROUGHPUT);
        loss = new MetricGroup(STR_LOSS);
        custom = new MetricGroup(STR_CUSTOM);
        reference = new MetricGroup(STR_REFERENCE);
        errorRatio = new MetricGroup(STR_ERROR_RATIO);
        
        addMember(statistic);
        addMember(count);
        addMember(monitor);
        addMember(percentile);
        addMember(latency);
        addMember(throughput);
        addMember(loss);
        addMember(custom);
        addMember(reference);
        addMember(errorRatio);
    }
    
    public Iterator getNamedObjects() {
        return getMembersFlat(this).iterator();
    }

    /**
     * Recurses into each nested MetricGroup and keeps all other members in order. For example, a
     * root whose latency group holds two metrics and whose monitor group holds one yields the
     * monitor metric first, then the two latency metrics, because monitor was added before
     * latency.
     */
    private Vector getMembersFlat(MetricGroup mg) {
      Vector members = new Vector();
      
      Iterator iter = mg.getMembers().iterator();
      
      while(iter.hasNext()) {
        
        Group group = (Group) iter.next();
        
        if(group instanceof MetricGroup) {
          members.addAll(getMembersFlat((MetricGroup) group));
        }

        else {
          members.add(group);
        }
      }

      return members;
    }
    
    /**
     * The root can never be removed; any other group asks its parent, and a MetricGroup parent
     * always agrees.
     */
    public boolean canRemove() {
        return parent == null ? false : parent.canRemove(this);
    }
}
