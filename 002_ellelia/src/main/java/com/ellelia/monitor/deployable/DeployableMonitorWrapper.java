/*
 * Lets a DeployableMonitor loaded from a MonitorArchive act as a Monitor: it collects channel
 * values into MonitorOutput, reports the deployable monitor's state, supplies a view, and persists
 * its name, type name and property map. A wrapper is built either directly from an archive or
 * empty through deserialization. In the empty case, loadMonitor later looks up the archive whose
 * name equals monitorTypeName through the processor given to setMonitorDeploymentProcessor,
 * creates and initializes the monitor, and reattaches each DeployableCounterWrapper to its
 * channel. The same properties map is filled by readExternal and initProperties and handed to the
 * monitor's init.
 */
package com.ellelia.monitor.deployable;

import com.ellelia.gui.ControlFactory;
import com.ellelia.monitor.Counter;
import com.ellelia.monitor.Monitor;
import com.ellelia.monitor.deployable.api.Channel;
import com.ellelia.monitor.deployable.api.ChannelProvider;
import com.ellelia.monitor.deployable.api.ChannelSelection;
import com.ellelia.monitor.deployable.api.ChannelValue;
import com.ellelia.monitor.deployable.api.DeployableMonitor;
import com.ellelia.monitor.deployable.api.DeployableMonitorException;
import com.ellelia.monitor.deployable.api.state.MonitorState;
import com.ellelia.monitor.deployable.view.DeployableMonitorView;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.monitor.view.MonitorView;
import com.ellelia.util.ExceptionUtil;
import com.ellelia.util.NamedObject;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationUtil;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Wrapper class for a deployable monitor.
 */
public class DeployableMonitorWrapper extends Monitor implements NamedObject, ControlFactory, ParasoftExternalizable {

  /**
   * Current serialized format; readExternal also accepts versions 1 to 3.
   */
  private static final int VERSION = 4;

  protected String name;

  /**
   * Archive name that loadMonitor uses to find the matching archive after deserialization.
   */
  protected String monitorTypeName;

  protected MonitorArchive march;

  protected DeployableMonitor monitor;

  protected MonitorDeploymentProcessor mdp;

  /**
   * A TreeMap, so keys are kept sorted; the map itself is passed to the monitor's init.
   */
  protected Map<String, String> properties;

  protected DeployableMonitorView view;

  
  /**
   * The map is created here so that readExternal has somewhere to put the properties it reads.
   */
  public DeployableMonitorWrapper() {
    host = "";
    this.properties = new TreeMap<String, String>();
  }

  /**
   * The monitor is created at once, so a failing archive throws here. The wrapper's name starts
   * out as the monitor's own name.
   */
  public DeployableMonitorWrapper(MonitorArchive march) throws MonitorArchiveException {
    this();
    this.march = march;
    this.monitorTypeName = march.getName();
    this.monitor = this.march.createMonitor();
    this.name = monitor.getName();
    initProperties();
  }

  public void connect() throws DeployableMonitorException {
    if (this.monitor != null) {
      this.monitor.connect();
    } else {
      Logger.getLogger().error("Deployable monitor unavailable.");
    }
  }

  public void disconnect() throws DeployableMonitorException {
    if (this.monitor != null) {
      this.monitor.disconnect();
    } else {
      Logger.getLogger().error("Deployable monitor unavailable.");
    }
  }

  /**
   * When no monitor exists, for example when createMonitor failed in loadMonitor on a deserialized
   * wrapper, this only logs an error.
   */
  public void init() throws DeployableMonitorException {
    if (this.monitor != null) {
      this.monitor.init(Logger.getLogger(), properties);
    } else {
      Logger.getLogger().error("Deployable monitor unavailable.");
    }
  }

  public void setMonitorDeploymentProcessor(MonitorDeploymentProcessor mdp) {
    this.mdp = mdp;
  }

  public DeployableMonitor getDeployableMonitor() {
    return this.monitor;
  }

  public MonitorArchive getMonitorArchive() {
    return this.march;
  }

  public String getMonitorTypeName() {
    return monitorTypeName;
  }
  
  @Override
  public MonitorOutput collect() {
    MonitorOutput output = new MonitorOutput();
    // Values are collected only while getState returns 1. In any other state the output is
    // returned without an ID or values.
    if (getState() == 1) {
      output.setID(name);
      Collection<ChannelValue> chValues;
      try {
        chValues = monitor.getChannelValues();
      } catch (DeployableMonitorException e) {
        Logger.getLogger().error("Failed to collect monitor channel values: " + e.getMessage(), e);
        // The output keeps its ID but holds no values.
        return output; // data not available
      }
      ChannelProvider provider = monitor.getChannelProvider();
      if (provider != null) {
        for( ChannelValue chVal : chValues ) {
          String channelId = chVal.getChannelId();
          Channel ch = provider.getChannel(channelId);
          // Counters are looked up by channel id, which works because loadMonitor uses each
          // counter's ID as its channel id.
          Counter counter = getCounter(channelId);
          // A value whose id has no matching channel or counter is logged and skipped, so the
          // output can hold fewer values than the monitor reported.
          if (ch == null || counter == null) {
            Logger.getLogger().error("Null channel or counter: " + ch + ", " + counter + ", channel id: " + channelId);
          } else {
            CounterValue coVal = new CounterValue(chVal.getChannelValue().doubleValue(), ch.getId(), counter.getTitle());
            output.addValue(coVal);
          }
        }
      } else {
        Logger.getLogger().error("No channel provider available to collect output from");
      }
    }
    return output;
  }
  
  @Override
  public MonitorOutput getEmptyOutput() {
    MonitorOutput output = super.getEmptyOutput();
    output.setID(name);
    return output;
  }

  @Override
  public int getState() {
    // Falls back to 3 when there is no monitor or it reports no state.
    int state = 3;
    if (this.monitor != null) {
      MonitorState mState = monitor.getState();
      if (mState != null) {
        state = mState.getStateValue();
      }
    }
    return state;
  }

  @Override
  public MonitorView getView() {
    // The view is built on first use and then reused, so createControl returns the same component
    // on every call.
    if (this.view == null) {
      this.view = new DeployableMonitorView(this);
    }
    return this.view;
  }

  @Override
  public Component createControl() {
    return getView();
  }

  @Override
  public void setName(String name) {
    this.name = name;
    setChanged();
    notifyObservers();
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return getName();
  }

  public void loadMonitor() {
    // Runs only when no archive is attached yet and a processor is set. A wrapper built from an
    // archive returns at once.
    if (this.march != null || this.mdp == null) {
      return;
    }
    // getMonitorArchives may scan the default directory on this first use.
    Iterator<MonitorArchive> marchivesIt = mdp.getMonitorArchives().iterator();
    while(marchivesIt.hasNext()) {
      MonitorArchive march = marchivesIt.next();
      // The loop does not stop at the first match; each archive whose name matches is attached in
      // turn, and the last one wins.
      if (march.getName() != null && march.getName().equals( monitorTypeName )) {
        this.march = march;
        // If monitor is still null here, as after deserialization, getPropertyNames returns an
        // empty list. This call then only keeps the values already read by readExternal.
        initProperties();
        // a failing archive is recorded instead of aborting the whole load
        try {
          this.monitor = this.march.createMonitor();
          this.monitor.init(Logger.getLogger(), properties);
          ChannelSelection sel = this.monitor.getChannelSelection();
          ChannelProvider cprov = monitor.getChannelProvider();
          // The selection is rebuilt from the counters alone, so only channels that have a
          // DeployableCounterWrapper end up selected.
          sel.clear();
          for( Counter counter : counters ) {
            if (counter instanceof DeployableCounterWrapper) {
              DeployableCounterWrapper wrapper = (DeployableCounterWrapper) counter;
              // If getChannel returns null for an id, that counter later reports state 1 through
              // its null-channel branch.
              wrapper.setChannel(cprov.getChannel(wrapper.getID()));
              sel.selectChannel(wrapper.getID());
            }
          }
          Logger.getLogger().info("Deployable monitor loaded with "
              + properties.size() + " properties, "
              + sel.getSelectionCount() + " selected channels and "
              + counters.size() + " counters.");
        } catch(Throwable e) {
          // a failure in above means that this monitor can not be run this session
          if (this.march != null) {
            // The archive error joins the exception message with its root cause message. When the
            // exception has no message, the root message is used alone.
            String message = e.getMessage() == null ? ExceptionUtil.getRootMessage(e) : e.getMessage() + ", Caused by: " + ExceptionUtil.getRootMessage(e);
            this.march.addError(message);
          }
          Logger.getLogger().error(e.getMessage(), e);
        }
      }
    }
    return;
  }

  public Collection<String> getPropertyNames() {
    // Returns an empty list rather than null when no monitor exists.
    if (getDeployableMonitor() != null) {
      return getDeployableMonitor().getPropertyNames();
    }
    return new LinkedList<String>();
  }

	public Map<String, String> getProperties() {
		return this.properties;
	}
	
  public void initProperties() {
    if (this.properties == null) {
      this.properties = new TreeMap<String, String>();
    }
    Collection<String> names = getPropertyNames();
    if (names == null) {
      Logger.getLogger().warn("Got null property names");
    } else {
      Logger.getLogger().debug("Properties initialized with "+ names.size() + " empty values");
      for(String name : names ) {
        // Existing values, such as those read by readExternal, are kept; only missing names get an
        // empty value.
        if (!properties.containsKey(name)) {
          properties.put(name, "");
        }
      }
    }
  }
    
  @Override
  public synchronized void readExternal( SerializationInput in ) throws IOException, ClassNotFoundException {
    int version = in.readIntVersion();
    super.readExternal(in);
    // The cases fall through from newest to oldest, so each version reads exactly the fields it
    // wrote. Version 4 reads a property map, version 3 reads a counted list of pairs instead,
    // versions 2 and later read the type name, and every accepted version then reads the name. A
    // version 1 stream reads only the name and leaves monitorTypeName null.
    switch (version) {
      case 4:
        SerializationUtil.readUTFStringStringMap(in, "property", "key", "value", properties);
      	//$FALL-THROUGH$
      case 3:
        // This guard keeps a version 4 stream, which falls through into this case, from reading a
        // second property list.
        if (version < 4) {
          int propsSize = in.readInt("propertiesSize");
          for(int i = 0; i < propsSize; i++) {
              String name = in.readUTF("propertyKey");
              String value = in.readUTF("propertyValue");
              properties.put(name, value);
          }
        }
      	//$FALL-THROUGH$
      case 2:
        this.monitorTypeName = in.readUTF("monitorTypeName"); 
      	//$FALL-THROUGH$
      case 1:
        break;
      default:
        throw new UnsupportedVersion( version );    
    }
    this.name = in.readUTF("name"); 
  }
  
  @Override
  public synchronized void writeExternal( SerializationOutput out ) throws IOException {
    // Always writes version 4, in the order readExternal expects: base fields, properties, type
    // name, then name.
    out.writeIntVersion(VERSION);
    super.writeExternal(out);
    SerializationUtil.writeUTFStringStringMap(out, properties, "property", "key", "value");
    out.writeUTF(monitorTypeName, "monitorTypeName");
    out.writeUTF(name, "name");
  }

}
