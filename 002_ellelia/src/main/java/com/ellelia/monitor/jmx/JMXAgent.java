package com.ellelia.monitor.jmx;

import com.ellelia.gui.ControlFactory;
import com.ellelia.monitor.Counter;
import com.ellelia.monitor.Monitor;
import com.ellelia.monitor.MonitorException;
import com.ellelia.monitor.jmx.view.JMXAgentView;
import com.ellelia.monitor.jmx.weblogic.JMXWebLogicClassLoader;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.monitor.view.MonitorProgress;
import com.ellelia.monitor.view.MonitorView;
import com.ellelia.util.NamedObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;

/**
 * JMX agent monitor.
 */
public class JMXAgent extends Monitor implements NamedObject, ControlFactory {
  /**
   * Both VERSION and case 6 are handled by readExternal. writeExternal always writes VERSION.
   */
  private static final int VERSION = 5;
  /// /// Non-optional items
  protected MBeanAttributeContainer selectedAttributes;              // attributes selected for monitoring
  protected JMXMonitor agentWrapper;                                 // pointer to the object that owns the agent
  protected int port;                                                // port to connect on
  protected String installRoot;                                      // where jars live

  /// /// Optional items
  protected String name = "";                           // user changeable name
  protected String username = "";                       // username to connect with
  protected String password = "";                       // password to connect with (encrypted on disk)

  ///  UI
  protected JMXAgentView view;
  protected JTree browseView;                           // the attribute browser

  ///  non- serialized
  protected boolean dependencyJarsLoaded;               // if we have loaded the dependency jars
  /**
   * Set by JMXAgentLoader to the loader that defined the agent class. Dependency jar URLs are
   * added to this loader.
   */
  protected ClassLoader loader;                         // class loader the agent was loaded with

  /**
   * Creates an agent with no selected attributes
   */
  public JMXAgent() {
    selectedAttributes = new MBeanAttributeContainer();
  }

  /**
   * Set the associated monitor
   * @param jm the monitor
   */
  public void setAgentWrapper(JMXMonitor jm) {
    agentWrapper = jm;
  }

  /**
   * Get the associated monitor
   * @return the monitor
   */
  public JMXMonitor getAgentWrapper() {
    return agentWrapper;
  }

  /**
   * Loads the dependency jars if they are not loaded yet
   * @exception MonitorException on error one must throw
   */
  public void init() throws MonitorException {
    // Once the flag is set, this does nothing. The flag is set after the first load, or by the
    // loader when it reports the jars are already present.
    if (!dependencyJarsLoaded) {
      addDependencyJarsToClassLoader();
    }
  }

  /**
   * @see Monitor#init(MonitorProgress)
   */
  public void init(MonitorProgress mp) throws MonitorException {
    init();
  }

  /**
   * @return always true
   */
  public boolean hasAttributeDetails() {
    return true;
  }

  /**
   * get the port
   * @return the port
   */
  public int getPort() {
    return port;
  }

  /**
   * set the port
   * @param port the port
   */
  public void setPort(int port) {
    this.port = port;
  }

  /**
   * Get the user name
   * @return the username
   */
  public String getUserName() {
    return username;
  }

  /**
   * set the username
   * @param username the username
   */
  public void setUser(String username) {
    this.username = username;
  }

  /**
   * Get the password
   * @return the pwd
   */
  public String getPassword() {
    return password;
  }

  /**
   * Set the password
   * @param password the pwd
   */
  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * Get the jar directory
   * @return the directory
   */
  public String getInstallRoot() {
    return installRoot;
  }

  /**
   * Set the installroot directory
   * @param value the directory
   */
  public void setInstallRoot(String value) {
    installRoot = value;
  }

  /**
   * @see Monitor#collect()
   */
  public MonitorOutput collect() {
    return null;
  }

  /**
   * Sort the output based on the user configured order.
   * Takes no arguments or return value, acts directly on input object.
   * @param output input object to have values sorted.
   */
  protected void sort(MonitorOutput output) {
    List<CounterValue> holder = new ArrayList<CounterValue>();
    // Values are buffered and the output is emptied, then values are re-added in the order of the
    // selected attributes. A value is dropped if its ID is null or matches no selected attribute.
    // Several values with the same ID are all kept, in their original order.
    Iterator<CounterValue> iter = output.getValues();
    while (iter.hasNext()) {
      holder.add((CounterValue)iter.next());
    }
    output.removeAllValues();
    final Iterator infos = selectedAttributes.getAttributes().iterator();
    while (infos.hasNext()) {
      MBeanAttribute attrib = (MBeanAttribute)infos.next();
      String attribPath = attrib.getPathAsString();
      Iterator<CounterValue> hIter = holder.iterator();
      while (hIter.hasNext()) {
        CounterValue v = (CounterValue)hIter.next();
        String id = v.getID();
        if ((id != null) && (id.equals(attribPath))) {
          output.addValue(v);
        }
      }
    }
  }

  /**
   * Remove the selected attribute matching a counter
   * @param counterID ID of counter to remove (an attribute getPathAsString())
   * @return true if an attribute was removed
   */
  public boolean removeCounter(String counterID) {
    boolean done = false;
    // Returns false when no selected attribute has this path.
    MBeanAttribute attrib = selectedAttributes.getAttribute(counterID);
    if (attrib != null) {
      done = selectedAttributes.removeAttribute(attrib);
    }
    return done;
  }

  /**
   * Get the view for this object
   * @return the view
   */
  public MonitorView getView() {
    if (view == null) {
      view = new JMXAgentView(this);
    }
    return view;
  }

  /**
   * For browsing the tree - stub here
   * @param mp an instance is passed in if needed to check for canceling.
   * @param reset a flag indicating whether to update data or not
   * @return the panel
   */
  public JComponent getBrowseView(MonitorProgress mp, boolean reset) {
    String NL_NI = "Not Implemented";
    return new JLabel(NL_NI);
  }

  /**
   * Get the attribute selections
   * @return the attrib selections
   */
  public MBeanAttributeContainer getSelectedAttributes() {
    return selectedAttributes;
  }

  /**
   * @see Monitor#getEmptyOutput()
   */
  public MonitorOutput getEmptyOutput() {
    MonitorOutput output = new MonitorOutput();

    final Iterator infos = selectedAttributes.getAttributes().iterator();
    while (infos.hasNext()) {
      MBeanAttribute attrib = (MBeanAttribute)infos.next();
      // Adds one zero value per selected attribute. The ID is the attribute path, the same key
      // that sort() and removeCounter() match against.
      CounterValue value = new CounterValue(0.0);
      value.setID(attrib.getPathAsString());
      value.setTitle(attrib.getName());
      output.addValue(value);
    }
    output.setID(name);
    return output;
  }

  /**
   * Return one counter per selected attribute
   * @return the counters
   * @see Counter
   */
  public Iterator<Counter> getCounters() {
    List<Counter> counters = new ArrayList<Counter>();
    final Iterator infos = selectedAttributes.getAttributes().iterator();
    while (infos.hasNext()) {
      MBeanAttribute attrib = (MBeanAttribute)infos.next();
      Counter c = new Counter();
      // Counter IDs are attribute paths, the same as the value IDs in getEmptyOutput().
      c.setID(attrib.getPathAsString());
      c.setTitle(attrib.getName());
      c.setState(2);
      counters.add(c);
    }
    return counters.iterator();
  }


  /**
   * @see JMXAgent#getSelectedAttributes()
   */
  public void setSelectedAttributes(MBeanAttributeContainer ac) {
    selectedAttributes = ac;
  }

  /**
   * Set flag if monitor has loaded the dependency jars yet.
   * @param dependencyJarsLoaded loaded or not
   */
  public void setDependencyJarsLoaded(boolean dependencyJarsLoaded) {
    this.dependencyJarsLoaded = dependencyJarsLoaded;
  }

  /**
   * Get flag if monitor has loaded the dependency jars yet.
   * @return dependencyJarsLoaded loaded or not
   */
  public boolean getDependencyJarsLoaded() {
    return dependencyJarsLoaded;
  }

  /**
   * Load any required dependency jars into the current classloader.
   */
  public void addDependencyJarsToClassLoader() throws MonitorException {
    // Requires agentWrapper and its config to be set first. URLs are added only when the loader is
    // one of the two known loader types. Otherwise, or when there is no jar finder, nothing is
    // added, but the flag is still set, so init() will not try again.
    JMXAgentConfig agentConfig = agentWrapper.getAgentConfig();
    JMXJarFinder jarFinder = agentConfig.getJarFinder(installRoot);
    if (jarFinder != null) {
      URL[] urls = jarFinder.getAllJarURLs();
      for (URL url : urls) {
        if (loader instanceof JMXURLClassLoader) {
          ((JMXURLClassLoader)loader).addURL(url);
        }
        else if (loader instanceof JMXWebLogicClassLoader) {
          ((JMXWebLogicClassLoader)loader).addURL(url);
        }
      }
    }
    dependencyJarsLoaded = true;
  }

  /**
   * Set the name and notify observers
   * @param name the name
   */
  public void setName(String name) {
    this.name = name;
    Runnable r = new Runnable() {
      public void run() {
        setChanged();
        notifyObservers();
      }
    };
    // On the event dispatch thread, observers are notified on a new thread. Elsewhere they run
    // inline on the caller's thread.
    if (EventQueue.isDispatchThread()) {
      new Thread(r).start();
    }
    else {
      r.run();
    }
  }

  /**
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * Create a GUI Control for this item
   * @return the swing component
   * @see ControlFactory
   */
  public Component createControl() {
    return getView();
  }

  public String toString() {
    return name;
  }

  /**
   * Read the object from the stream
   * @param in the stream
   * @exception IOException on IO failure
   * @exception ClassNotFoundException on class load failure
   */
  public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    // The version is read before the superclass state, which is the order writeExternal writes
    // them. Each case falls through into the older ones, so a newer stream reads its extra fields
    // first and then the fields older streams also carry.
    int version = in.readIntVersion();
    super.readExternal(in);
    switch (version) {
      case VERSION:
      case 6:
        in.readBoolean("deepSearchRequired", true);
      case 4:
        username = in.readUTF("username");
        password = in.readEncryptedString("password");
      case 3:
        name = in.readUTF("name");
      case 2:
        // Streams before version 3 carry no name, so the host inherited from Monitor is used as
        // the name.
        if (version < 3) {
          name = host;
        }
        selectedAttributes = MBeanAttributeContainer.readFrom(in);
        port = in.readInt("port");
        installRoot = in.readUTF("installRoot");
        break;
      // Version 1 stored nothing beyond the superclass state, so every field keeps the value it
      // already had.
      case 1:
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  /**
   * Write the object to the stream
   * @param out the stream
   * @exception IOException on IO failure
   */
  public synchronized void writeExternal(SerializationOutput out) throws IOException {
    // The field order here must match the reads from case 4 down through case 2 in readExternal.
    out.writeIntVersion(VERSION);
    super.writeExternal(out);
    out.writeUTF(username, "username");
    out.writeEncryptedString(password, "password");
    out.writeUTF(name, "name");
    selectedAttributes.writeOn(out);
    out.writeInt(port, "port");
    out.writeUTF(installRoot, "installRoot");
  }
}
