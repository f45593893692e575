/*
 * Gathers simulation results held per cluster and per instance into flat collections, turns each
 * cluster's output into graph series, and reads or writes a concrete subclass by class name.
 * Subclasses supply getClusterOutputIterator and the externalizable read and write. The query
 * methods walk clusters through the local iterator, which flattens each cluster's instance outputs
 * into one stream of raw instance outputs. readFrom and writeOn frame the data in the same order,
 * so they must change together.
 */
package com.ellelia.simulator.output.raw;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.output.ClusterOutput;
import com.ellelia.simulator.output.InstanceOutput;
import com.ellelia.simulator.output.OutputSnapshot;
import com.ellelia.simulator.output.OutputSnapshotFactory;
import com.ellelia.util.GraphPoint;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public abstract class ExternalizableRawOutput implements RawOutput, ParasoftExternalizable {

  /**
   * @see com.ellelia.simulator.output.raw.RawOutput#get(com.ellelia.simulator.output.raw.RawOutputFilter)
   */
  @Override
  public Collection<SimRunnableOutput> get(RawOutputFilter filter) throws InterruptedException {
    // Delegates with output type 0, the same type getAll iterates.
    return get(filter, 0);
  }

  /**
   * @see com.ellelia.simulator.output.raw.RawOutput#get(com.ellelia.simulator.output.raw.RawOutputFilter, int)
   */
  @Override
  public Collection<SimRunnableOutput> get(RawOutputFilter filter, int type) throws InterruptedException {
    Vector<SimRunnableOutput> resultSet = new Vector<SimRunnableOutput>();
    Iterator<RawInstanceOutput> iter = getIterator(type);
    while (iter.hasNext()) {
      RawInstanceOutput rio = iter.next();
      resultSet.addAll(rio.get(filter));
      // Interruption is tested only between instances, so one instance's results are gathered
      // fully before a cancel takes effect; results collected so far are dropped with the thrown
      // exception.
      checkInterrupt();
    }
    return resultSet;
  }

  /**
   * @see com.ellelia.simulator.output.raw.RawOutput#getAll()
   */
  @Override
  public Collection<SimRunnableOutput> getAll() throws InterruptedException {
    Vector<SimRunnableOutput> resultSet = new Vector<SimRunnableOutput>();
    Iterator<RawInstanceOutput> iter = getIterator(0);
    while (iter.hasNext()) {
      RawInstanceOutput rio = iter.next();
      resultSet.addAll(rio.getAll());
      checkInterrupt();
    }
    return resultSet;
  }

  /**
   * @see com.ellelia.simulator.output.raw.RawOutput#getSingleOutputs(com.ellelia.simulator.output.raw.RawOutputFilter, int)
   */
  @Override
  public Collection<SingleOutput> getSingleOutputs(RawOutputFilter filter, int type) throws InterruptedException {
    Vector<SingleOutput> resultSet = new Vector<SingleOutput>();
    Iterator<RawInstanceOutput> iter = getIterator(type);
    while (iter.hasNext()) {
      RawInstanceOutput rio = iter.next();
      resultSet.addAll(rio.getSingleOutputs(filter));
      checkInterrupt();
    }
    return resultSet;
  }

  /**
   * @see com.ellelia.simulator.output.raw.RawOutput#getAllSingleOutputs(int)
   */
  @Override
  public Collection<SingleOutput> getAllSingleOutputs(int type) throws InterruptedException {
    Vector<SingleOutput> resultSet = new Vector<SingleOutput>();
    Iterator<RawInstanceOutput> iter = getIterator(type);
    while (iter.hasNext()) {
      RawInstanceOutput rio = iter.next();
      resultSet.addAll(rio.getAllSingleOutputs());
      checkInterrupt();
    }
    return resultSet;
  }

  /**
   * @see com.ellelia.simulator.output.raw.RawOutput#getGraphOutputs()
   */
  @Override
  public Map<String, Vector> getGraphOutputs() {
    Map<String, Vector> outputs = new HashMap<String, Vector>();

    Iterator<ClusterOutput> clusterIter = getClusterOutputIterator(1);
    while (clusterIter.hasNext()) {
      ClusterOutput clout = clusterIter.next();
      // Each cluster gets a fresh snapshot, which is given the monitors output and the cluster,
      // then filtered, before its values are read.
      OutputSnapshot snap = OutputSnapshotFactory.getFactoryInstance().createSnapshot();
      snap.setMonitorsOutput(clout.getMonitorsOutput());
      snap.analyzeOutput(clout);
      snap.applyFilter();

      Map<String, Object> curValues = snap.getValues();
      long time = clout.getCollectionTime();
      // Each value name becomes one series with one point per cluster at that cluster's collection
      // time; for example, clusters collected at 100 and 200 that both report "x" give "x" the
      // points (100, x1) and (200, x2). Values must be Numbers, or the cast fails.
      for (Map.Entry<String, Object> entry : curValues.entrySet()) {
        String valueName = entry.getKey();
        if (!outputs.containsKey(valueName)) {
          outputs.put(valueName, new Vector<GraphPoint>());
        }
        Vector<GraphPoint> points = outputs.get(valueName);
        Number value = (Number)entry.getValue();
        points.add(new GraphPoint(time, value.doubleValue()));
      }
    }
    return outputs;
  }

  protected void checkInterrupt() throws InterruptedException {
    // Thread.interrupted clears the flag, so the interrupt is reported once, as the exception.
    if (Thread.interrupted()) {
      throw new InterruptedException();
    }
  }

  protected Iterator<RawInstanceOutput> getIterator(int outputType) {

    // Flattens the clusters' instance enumerations into one sequence; instOuts stays null when
    // there is no cluster, which makes hasNext false.
    class Iter implements Iterator<RawInstanceOutput> {

      Iterator<ClusterOutput> clustOuts;
      Enumeration<InstanceOutput> instOuts;

      Iter(int outputType) {
        clustOuts = getClusterOutputIterator(outputType);
        if (null != clustOuts && clustOuts.hasNext()) {
          ClusterOutput co = clustOuts.next();
          instOuts = co.getOutputs();
        }
      }

      @Override
      public boolean hasNext() {
        boolean has = false;
        if (null != instOuts) {
          // Skips clusters whose instance enumeration is empty, so a run of empty clusters does
          // not end the iteration early.
          while (!instOuts.hasMoreElements() && clustOuts.hasNext()) {
            ClusterOutput co = clustOuts.next();
            instOuts = co.getInstanceOutputs();
          }
          has = instOuts.hasMoreElements();
        }
        return has;
      }

      @Override
      public RawInstanceOutput next() {
        // Does not move on to the next cluster itself, so callers call hasNext before each next.
        return instOuts.nextElement().getRawOutput();
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }

    return new Iter(outputType);
  }

  public static ExternalizableRawOutput readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    ExternalizableRawOutput output = null;
    in.startClass();
    String className = in.readClassName();
    try {
      // Needs the named class to have an accessible no-argument constructor; any failure,
      // including a class that is not a subclass, is rethrown as an IOException carrying only the
      // message.
      output = (ExternalizableRawOutput)Class.forName(className).newInstance();
    }
    catch (Exception e) {
      throw new IOException(e.getMessage());
    }

    output.readExternal(in);
    in.endClass();
    return output;
  }

  /**
   * Writes the frame, the class name and the fields in the order readFrom reads them.
   */
  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

}
