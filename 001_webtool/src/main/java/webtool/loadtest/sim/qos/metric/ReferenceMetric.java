/*
 * Evaluates a group of QoS metrics loaded from a referenced metric file and folds their pass/fail
 * results into this metric's own status. getMembers loads the file lazily, once, and parents each
 * loaded metric to this object. apply runs every member and records a QOSMetricState for each in
 * metricStates. Only those states and the reference are serialized, because the loaded metrics are
 * transient. After reading, reloadMembers copies the stored results back onto freshly loaded
 * metrics, or recomputes them. getMembers falls back to the states when the file yields no
 * metrics.
 */
package webtool.loadtest.sim.qos.metric;

import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.simulator.qos.Group;
import com.ellelia.simulator.qos.MemberProvider;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.qos.view.ApplyableMetricConfiguration;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

import webtool.environment.StaticVariableResolver;
import webtool.loadtest.sim.qos.QOSFileHandler;
import webtool.loadtest.sim.qos.metric.view.ReferenceMetricView;

/**
 * Metric whose members are loaded from an external metric file.
 */
public class ReferenceMetric extends QOSMetric implements MemberProvider {

  /**
   * Written by writeExternal; readExternal also accepts version 1, which stores no states.
   */
  private static final int VERSION = 2;

  private static final String STR_NOT_CONFIGURED = ResourceBundleManager.getString("reference.not.configured"); //$NON-NLS-def$
  private static final String STR_SUMMARY = ResourceBundleManager.getString("reference.metric.summary"); //$NON-NLS-def$

  private static final String STR_ALL_PASSED = ResourceBundleManager.getString("all.metrics.passed"); //$NON-NLS-def$
  private static final String STR_THERE_WERE_FAILURES = ResourceBundleManager.getString("there.were.failures"); //$NON-NLS-def$

  public static final String SUMMARY = STR_SUMMARY;

  private RelativeLocation theReference;

  /**
   * Cache filled by getMembers from the referenced file; null means not loaded yet, and
   * referenceChanged resets it.
   */
  private transient Vector<QOSMetric> metrics;
  /**
   * One state per member, in member order, recorded by apply and persisted by writeExternal.
   */
  private Vector<QOSMetric> metricStates = new Vector<QOSMetric>();

  @Override
  public void apply(LoadTestOutput output) {

    // Starts true so the loop ANDs member results; with no members the status ends true while the
    // details still say not configured.
    boolean success = true;
    // Cleared first so the states mirror only this run. When nothing is loaded, getMembers returns
    // this same cleared vector, so the loop does not run.
    metricStates.removeAllElements();
    for (QOSMetric metric : getMembers()) {
      metric.apply(output);
      metricStates.add(new QOSMetricState(metric, this.group));
      success &= metric.getStatus();
    }

    status = success;
    String details = STR_NOT_CONFIGURED;
    // Tests the loaded metrics rather than getMembers, so a fallback to stored states never counts
    // as configured.
    if (metrics != null && metrics.size() > 0) {
      details = (success) ? STR_ALL_PASSED : STR_THERE_WERE_FAILURES;
    }

    setDetails(details);

  }

  /**
   * Restores member results from the saved snapshots, paired by index, when the counts match.
   * Otherwise each loaded metric is evaluated again against the output and the snapshots are
   * replaced by new ones.
   */
  public void reloadMembers(LoadTestOutput output) {
    // Called only for its side effect of loading the file into metrics.
    getMembers();
    if (metrics != null && metrics.size() > 0) {
      // States are paired by position, which assumes the file lists metrics in the same order as
      // when the states were recorded.
      if (metrics.size() == metricStates.size()) {
        for (int i = 0; i < metrics.size(); i++) {
          metrics.elementAt(i).setStatus(metricStates.elementAt(i).getStatus());
          metrics.elementAt(i).setDetails(metricStates.elementAt(i).getDetails());
        }
      }
      else {
        metricStates.removeAllElements();
        for (QOSMetric metric : metrics) {
          metric.apply(output);
          metricStates.add(new QOSMetricState(metric, this.group));
        }
      }
    }
    else if ((metrics == null || metrics.size() == 0) && metricStates.size() == 0) {
      setStatus(false);
      setDetails(STR_NOT_CONFIGURED);
    }
  }

  public MetricView createControl(Branch parent) {
    return new ReferenceMetricView(this, parent);
  }

  @Override
  public void joinGroup(Group master) {
    // Only a MetricGroup master takes this metric, through its reference group; any other group is
    // ignored.
    if (master instanceof MetricGroup) {
      ((MetricGroup) master).reference.addMember(this);
    }
  }

  @Override
  public String getDescription() {
    String desc = STR_NOT_CONFIGURED;
    StaticVariableResolver resolver = StaticVariableResolver.getInstance();
    if (theReference != null && theReference.getFile(resolver) != null) {
      BaseLocation fileLocation = theReference.getFile(resolver);
      BaseLocation base = BranchUtil.getBaseLocation(this);
      // Without a base location the description falls back to the file's full location string.
      if (base != null) {
        desc = base.getRelativePath(fileLocation);
      }
      else {
        desc = fileLocation.toString();
      }
    }

    return desc;
  }

  public RelativeLocation getTheReference() {
    return theReference;
  }

  public void setTheReference(RelativeLocation reference) {
    this.theReference = reference;
    // The reference must not be null here; it is reparented so its path resolves relative to this
    // metric.
    this.theReference.setParentBranch(this);
  }

  @Override
  public void setParentBranch(Branch parent) {
    super.setParentBranch(parent);

    // Keeps an already read reference parented to this metric after the metric moves.
    if (theReference != null) {
      theReference.setParentBranch(this);
    }
  }

  @Override
  public String getSummary() {
    return STR_SUMMARY;
  }

  @Override
  public Vector<QOSMetric> getMembers() {
    // Loads once: nothing is loaded while the reference is null, and a null result leaves metrics
    // null for the fallback below.
    if (metrics == null && theReference != null) {
      Vector<BaseLocation> v = new Vector<BaseLocation>();
      v.add(theReference.getFile(StaticVariableResolver.getInstance()));
      metrics = new QOSFileHandler().loadMetrics(v, parentBranch);
      for (int i = 0; metrics != null && i < metrics.size(); i++) {
        QOSMetric metric = metrics.get(i);
        metric.setParentGroup(this);
        metric.setParentBranch(this);
      }
    }
    // Fallback for a missing or empty file: the stored states are reparented and returned as the
    // members.
    if (metrics == null || metrics != null && metrics.size() == 0) {
      for (QOSMetric m : metricStates) {
        m.setParentGroup(this);
        m.setParentBranch(this);
      }
      return this.metricStates;
    }
    return metrics;
  }

  /**
   * Returns the last stored state whose name matches; if none matches, a new state built from the
   * metric.
   */
  protected QOSMetric getMetricState(QOSMetric metric) {
    QOSMetric metricState = new QOSMetricState(metric, this);
    for (QOSMetric state : metricStates) {
      if (state.getName().equals(metric.getName())) {
        metricState = state;
      }
    }
    return metricState;
  }

  public void referenceChanged(ApplyableConfigurationPanel configView) {
    // Clearing the cache makes the next getMembers read the newly chosen file.
    metrics = null;
    configView.reload(new ApplyableMetricConfiguration(this));
  }

  @Override
  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    super.readExternal(in);
    int version = in.readIntVersion();
    switch (version) {
    case 1 :
      break;
    case VERSION : {
      metricStates.removeAllElements();
      int size = in.readInt("metricStatesSize"); //$NON-NLS-def$
      for (int i = 0; i < size; i++) {
        QOSMetricState metricState = (QOSMetricState) QOSMetricState.readFrom(in, this.parentBranch);
        metricStates.add(metricState);
      }
      break;
    }
    default:
      throw new UnsupportedVersion(version);
    }
    // The reference is read after the version block in both versions, matching the order of
    // writeExternal.
    if (in.readBoolean("theReference")) { //$NON-NLS-def$
      theReference = RelativeLocation.readFrom(in, this);
      theReference.setParentBranch(this);
    }
  }

  @Override
  public void writeExternal(SerializationOutput out) throws IOException {
    out.startBufferingWrites();
    super.writeExternal(out);
    out.stopBufferingWrites();
    out.writeIntVersion(VERSION);
    int size = metricStates.size();
    out.writeInt(size, "metricStatesSize");//$NON-NLS-def$
    for (int i = 0; i < size; i++) {
      metricStates.elementAt(i).writeOn(out);
    }
    // Presence flag read back by readBoolean in readExternal before the reference itself.
    out.writeBoolean(theReference != null, "theReference"); //$NON-NLS-def$
    if (theReference != null) {
      theReference.writeOn(out);
    }
  }

  @Override
  public boolean canRemove(Group member) {
    // Members come from the file, so this group refuses to remove any of them.
    return false;
  }

  @Override
  public String getUniqueName(String desiredName, Group grp) {
    String name = desiredName;
    // Asks the enclosing group for a unique name only when the name is for this metric itself;
    // otherwise the desired name is returned unchanged.
    if (grp == this) {
      if (group != null) {
        name = group.getUniqueName(desiredName, grp);
      }
    }
    return name;
  }

}
