/*
 * Wraps one QOSMetric as an applyable configuration, exposing its name, editor control and
 * serializable form. When the metric is also a MemberProvider, each member is wrapped in turn, so
 * nested configurations mirror the metric's groups.
 */
package com.ellelia.simulator.qos.view;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.simulator.qos.MemberProvider;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ApplyableMetricConfiguration
  implements
    ApplyableConfiguration {
  // Members -------------------------------------------------------------

  protected QOSMetric metric;

  // Constructors --------------------------------------------------------
  public ApplyableMetricConfiguration(
    QOSMetric metric) {
    this.metric = metric;
  }

  // Public --------------------------------------------------------------
  public Vector getApplyableConfigurations() {
    // Returns null, not an empty Vector, when the metric provides no members or is not a
    // MemberProvider; each member is cast to QOSMetric.
    Vector configurations = null;
    if (metric instanceof MemberProvider) {
      MemberProvider provider = (MemberProvider) metric;
      Vector metrics = provider.getMembers();
      if (metrics != null && metrics.size() > 0) {
        configurations = new Vector();
        Iterator iter = metrics.iterator();
        while (iter.hasNext()) {
          configurations.add(new ApplyableMetricConfiguration((QOSMetric) iter.next()));
        }

        return configurations;
      }
    }

    return configurations;
  }

  public Object getKey() {
    return metric;
  }

  public String getName() {
    return metric.getName();
  }

  public Component createControl(
    Branch parent) {
    return metric.createControl(parent);
  }

  public QOSMetric getValue() {
    return metric;
  }

  public boolean equals(Object obj) {
    // Two wrappers are equal when they are the same object or wrap the very same metric instance;
    // metric equality is checked by reference.
    boolean equal = super.equals(obj);
    if (obj instanceof ApplyableMetricConfiguration) {
      equal |= metric == ((ApplyableMetricConfiguration) obj).metric;
    }
    return equal;
  }

  public int hashCode() {
    // Hashing by the metric keeps equal wrappers of one metric in the same bucket.
    return (metric != null) ? metric.hashCode() : super.hashCode();
  }

  public List<ParasoftExternalizable> getExternalizables() {
    List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
    list.add(metric);
    return list;
  }
}
