package com.ellelia.simulator.qos;

import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.Removeable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.util.Observable;

/**
 * Base of quality-of-service metrics: holds name, pass status, notes and details, serializes them,
 * and notifies observers when the name or details change.
 */
public abstract class QOSMetric
  extends Observable
  implements
    MetricData,
    Group,
    ParasoftExternalizable,
    RelocatableBranch,
    Removeable {
  // Constants -----------------------------------------------------------
  private static final int VERSION = 3;
  private static final String STR_DETAILS =
    ResourceBundleManager.getString ("details");
  protected static final String STR_MUST_BE =
    ResourceBundleManager.getString ("must.be");
  private static final String STR_NEW_METRIC =
    ResourceBundleManager.getString ("new.metric");

  private static final String NL_TRUE = "true";

  private static final String NL_TRUE1 = "pass";

  // Lower-case values that are treated as "true"
  private static final String[] trueStrings = { NL_TRUE1 };

  /**
   * Interprets a status string. A recognized pass value (compared in lower
   * case) or any string that Boolean.valueOf accepts as true yields true.
   */
  public static boolean translateStatus(String statusString) {
    boolean status = false;

    // Example: "PASS" or "pass" becomes "true"; "TRUE" also yields true because Boolean.valueOf
    // ignores case. Anything else, such as "fail", yields false. statusString must not be null.
    for (int i = 0; i < QOSMetric.trueStrings.length; i++) {
      if (statusString.toLowerCase().equals(QOSMetric.trueStrings[i])) {
        statusString = NL_TRUE;
        break;
      }
    }
    status = Boolean.valueOf(statusString).booleanValue();
    return status;
  }

  // Members -------------------------------------------------------------
  private String name;
  // must be implemented by derived classes
  // views should be aware of specific subclasses
  abstract public MetricView createControl (Branch parent);

  protected boolean status = false;
  protected String notes;
  private String details;
  abstract public void apply (LoadTestOutput lto);
  protected Group group;
  protected Branch parentBranch;

  // Constructors --------------------------------------------------------
  public QOSMetric () {
    this (STR_NEW_METRIC, new Boolean(false).toString(), "", STR_DETAILS);
  }

  public QOSMetric (
    String name,
    String status,
    String notes,
    String details) {
    // The group is still null here, so the name is kept as given; a null or content-less name
    // leaves the name null.
    setName(name);
    this.status = QOSMetric.translateStatus (status);
    this.notes = notes;
    this.details = details;
    // Default parent until readFrom replaces it with a parent that has a base location.
    parentBranch = SimulatorConfiguration.getCurrentConfiguration();
  }

  // Public --------------------------------------------------------------
  public String getName () {
    return name;
  }

  public String getUniqueName (String desiredName, Group grp) {
    // Without a group the desired name is returned unchanged; uniqueness is only enforced within a
    // group.
    return (group != null) ? group.getUniqueName (desiredName, grp)
                           : desiredName;
  }

  public String getNotes () {
    return notes;
  }

  public boolean getStatus () {
    return status;
  }

  public void setStatus (boolean status) {
    this.status = status;
  }

  public String getDetails () {
    return details;
  }

  public void setDetails (String details) {
    this.details = details;
    setChanged ();
    notifyObservers();
  }

  public void setNotes (String notes) {
    this.notes = notes;
  }

  public void setName (String name) {
    // Names without content are ignored, so the previous name and observers stay untouched.
    if (name != null && StringUtil.hasContent (name)) {
      this.name = getUniqueName (name, this);
      setChanged ();
      notifyObservers();
    }
  }

  // static methods for serialization (using streams)
  public static QOSMetric readFrom (
    SerializationInput in,
    Branch parent) throws IOException, ClassNotFoundException {
    QOSMetric met = null;

    // Framing must mirror writeOn: class start, class name, external data, class end.
    in.startClass ();
    String className = in.readClassName();
    try {
      // The concrete subclass is chosen by the stored class name and needs a public no-argument
      // constructor. Any failure is reported as IOException carrying only the message.
      met = (QOSMetric) Class.forName (className).newInstance ();
    } catch (Exception e) {
      throw new IOException (e.getMessage ());
    }
    // Set before readExternal so subclass reading can resolve against the new parent. Parents
    // without a base location keep the current configuration.
    if (BranchUtil.getBaseLocation (parent) != null) met.setParentBranch (parent);
    met.readExternal (in);
    in.endClass ();
    return met;
  }

  public void writeOn (SerializationOutput out) throws IOException {
    out.startClass (this);
    out.writeClassName ();
    writeExternal (out);
    out.endClass();
  }

  // implementing ParasoftExternalizable ---------------------------------
  public void readExternal (SerializationInput in) throws IOException,
    ClassNotFoundException {
    int version = in.readIntVersion ();

    // Only version 2 carries an extra "reporting" flag before the name; it is read and dropped.
    // Versions 1 and 3 go straight to the fields.
    switch (version) {
      case 1:
        break;
      case 2:
        ;
      case 3:
        if (version == 2) in.readBoolean ("reporting"); //discard reporting
        break;
      default:
        throw new UnsupportedVersion (version);
    }

    // Assigned directly, so loaded names skip uniqueness checks and observer notification.
    name = in.readUTF ("name");
    status = in.readBoolean ("status");
    notes = in.readUTF ("notes");
    details = in.readUTF ("details");
  }

  public void writeExternal (SerializationOutput out) throws IOException {
    // Field order must match readExternal exactly; changing it requires a new VERSION.
    out.writeIntVersion (QOSMetric.VERSION);
    out.writeUTF (name, "name");
    out.writeBoolean (status, "status");
    out.writeUTF (notes, "notes");
    out.writeUTF (details, "details");
  }

  public double makePrettyDouble (double val) {
    // Truncates toward zero to three decimals: 1.23456 gives 1.234, -1.23456 gives -1.234.
    return (double) ((long) (val * 1000)) / 1000;
  }

  public String getSummary () { return ""; }

  public void setParentGroup (Group parent) {
    group = parent;
  }

  public Group getParentGroup () {
    return group;
  }

  public void joinGroup (Group master) {}

  public String getDescription() {
    return "";
  }

  public static QOSMetric open(
    BaseLocation location,
    Branch parent) {
    QOSMetric metric = null;
    SerializationInput in = null;
    InputStream is = null;

    // A corrupted stream returns null silently; other read failures are logged and also return
    // null.
    try {
      is = location.openInputStream();
      in = new ObjectSerializationInputStream(is);
      metric = QOSMetric.readFrom(in, parent);
    }
    catch (StreamCorruptedException e) {
      metric = null;
    }
    catch (FileNotFoundException e) {
      AppLogger.logException(e);
    }
    catch (IOException e) {
      AppLogger.logException(e);
    }
    catch (ClassNotFoundException e) {
      AppLogger.logException(e);
    }
    finally {
      if (is != null) {
        try {
          is.close();
        }
        catch (IOException e) {
          // allow errors here.  data is not being changed during this stage.
        }
      }
      if (in != null) {
        try {
          in.close();
        }
        catch (IOException e) {
          // allow errors here.  data is not being changed during this stage.
        }
      }
    }
    return metric;
  }

  public boolean writeFile(File file) {
    boolean success = false;
    SerializationOutput out = null;

    try {
      out = new ObjectSerializationOutputStream(new FileOutputStream(file));
      writeOn(out);
      out.flush();
      // Only reached after writing and flushing succeed; a failing close afterwards still reports
      // success.
      success = true;
    }
    catch (FileNotFoundException e) {
      AppLogger.logException(e);
    }
    catch (IOException e) {
      AppLogger.logException(e);
    }
    finally {
      if (out != null) {
        try {
          out.close();
        }
        catch (IOException e) {
          // allow errors here, data is not being changed during this stage.
        }
      }
    }
    return success;
  }

  /**
   * Returns the parent branch of the metric.
   *
   * @return the parent branch.
   */
  public Branch getParentBranch() {
    return parentBranch;
  }

  /**
   * Sets the parent branch.
   *
   * @param parent the branch to set to the parent branch.
   */
  public void setParentBranch(
    Branch parent) {
    parentBranch = parent;
  }

  /**
   * Returns the parent SimulationOutput that contains this metric.
   *
   * @return the parent SimulationOutput or null if a parent cannot be
   *         found.
   */
  public SimulationOutput getParentSimulationOutput() {
    SimulationOutput output = null;
    Branch branch = parentBranch;

    // Walks up the parent chain and returns the nearest SimulationOutput, or null at the top.
    while (branch != null) {
      if (branch instanceof SimulationOutput) {
        output = (SimulationOutput) branch;
        break;
      }
      else {
        branch = branch.getParentBranch();
      }
    }

    return output;
  }

  /**
   * Determines if this QOSMetric can be removed from its parent.
   *
   * @return true if the metric can be removed from the parent.
   */
  public boolean canRemove() {
    boolean can = true;

    // Without a group the metric is always removable; otherwise the group decides.
    if (group != null) {
      can = group.canRemove(this);
    }

    return can;
  }

  /**
   * Determines if the specified member of this group can be removed.
   *
   * @param member the QOSMetric to determine if it can be removed from
   *               this group.
   * @return true if the metric can be removed.
   */
  public boolean canRemove(
    Group member) {
    // As a group, this metric lets every member be removed.
    return true;
  }
}
