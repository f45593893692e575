package com.ellelia.simulator.component.archive;

import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.component.ComponentPreferences;
import com.ellelia.simulator.api.SimRunnableProperties;
import com.ellelia.simulator.api.DeploymentContext;
import com.ellelia.simulator.logger.Log;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Makes the runnable of the deployed load test component, which the
 * profiles' agents run copies of. A component from a jar archive is loaded
 * through its own class loader; a built-in one through the application's.
 */
public class ComponentFactory {

  private static final int VERSION = 1;

  /** Simulator API classes that component code shares with the simulator. */
  private static final String[] NL_INTERFACE_CLASSES = {
    "com.ellelia.simulator.api.SimRunnable", //$NON-NLS-1$
    "com.ellelia.simulator.api.PrivateContext", //$NON-NLS-1$
    "com.ellelia.simulator.api.SimEvent", //$NON-NLS-1$
    "com.ellelia.simulator.api.SimRunnableProperties", //$NON-NLS-1$
    "com.ellelia.simulator.api.SimRunnableSnapshot", //$NON-NLS-1$
    "com.ellelia.simulator.api.DeploymentContext", //$NON-NLS-1$
    "com.ellelia.simulator.api.output.SimRunnableOutput", //$NON-NLS-1$
    "com.ellelia.util.ParasoftExternalizable", //$NON-NLS-1$
    "com.ellelia.util.SerializationInput", //$NON-NLS-1$
    "com.ellelia.util.SerializationOutput", //$NON-NLS-1$
  };

  private ComponentArchiveLocation caLoc;
  private ComponentDeployment deployment;
  private transient SimulatorConfiguration config;
  private SimRunnableProperties prototypeProps;
  private transient SimRunnable component;
  /** A component given directly rather than deployed from an archive; kept across resets. */
  private transient SimRunnable givenComponent;
  private transient ClassLoader classLoader;

  public ComponentFactory(ComponentArchiveLocation caLoc, ComponentDeployment deployment,
                          SimulatorConfiguration config, SimRunnableProperties prototypeProps)
    throws ComponentArchiveException {
    this.caLoc = caLoc;
    this.deployment = deployment;
    this.config = config;
    this.prototypeProps = prototypeProps;
  }

  /**
   * Creates a factory for a component given directly (built into the application).
   */
  public ComponentFactory(SimRunnable component) {
    this.givenComponent = component;
    this.component = component;
  }

  public ComponentArchiveLocation getComponentArchiveLocation() {
    return caLoc;
  }

  public ComponentDeployment getComponentDeployment() {
    return deployment;
  }

  public synchronized void setComponentDeployment(ComponentDeployment deployment) {
    this.deployment = deployment;
    component = givenComponent;
    classLoader = null;
  }

  public void setConfiguration(SimulatorConfiguration config) {
    this.config = config;
  }

  public SimulatorConfiguration getConfiguration() {
    return config;
  }

  /**
   * Returns the properties of the prototype that are saved with the project.
   */
  public SimRunnableProperties getSaveablePrototypeProps() {
    return prototypeProps;
  }

  /**
   * Drops the component and its class loader; they are made again when next
   * asked for. A factory with an archive location but no deployment yet (as
   * read from a project) deploys the archive first.
   *
   * @throws ComponentArchiveException if the archive cannot be deployed
   */
  public synchronized void reset() throws ComponentArchiveException {
    component = givenComponent;
    classLoader = null;
    if (deployment == null && caLoc != null) {
      ComponentPreferences prefs = config == null || config.getPreferences() == null
        ? null : config.getPreferences().getComponentPrefs();
      deployment = new ComponentArchiveProcessor().deployArchive(new ComponentArchive(caLoc), prefs);
    }
  }

  /**
   * Returns the class loader of the component.
   */
  public synchronized ClassLoader getComponentClassLoader() {
    if (classLoader == null) {
      String path = caLoc == null ? null : caLoc.getJarFilePath();
      boolean builtIn = caLoc == null || caLoc.isBuiltIn() || path == null
        || (deployment != null && deployment.getDependencySource() != null
            && deployment.getDependencySource().isApplicationSource());
      if (builtIn) {
        classLoader = ComponentFactory.class.getClassLoader();
      } else {
        Vector<File> jars = new Vector<File>();
        jars.add(new File(caLoc.getIsRelativeFilePath() ? caLoc.convertToAbsolute(path) : path));
        Vector<String> interfaces = new Vector<String>();
        for (String name : NL_INTERFACE_CLASSES) {
          interfaces.add(name);
        }
        classLoader = new JarComponentClassLoader(
          deployment == null ? null : deployment.getDependencySource(), jars, interfaces);
      }
    }
    return classLoader;
  }

  /**
   * Returns the component's runnable, made on first use; null if there is no
   * deployment or it cannot be loaded.
   */
  public synchronized SimRunnable getComponent() {
    if (component == null && deployment != null && deployment.getDescriptor() != null) {
      String className = deployment.getDescriptor().getRunnableClassName();
      if (className != null) {
        try {
          Class<?> c = Class.forName(className, true, getComponentClassLoader());
          component = (SimRunnable) c.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
          Log.general().error(className + ": " + e.getMessage(), e);
        }
      }
    }
    return component;
  }

  /**
   * Tells the component it has just been deployed.
   */
  public void onComponentDeploy() {
    SimRunnable c = getComponent();
    if (c != null) {
      c.onDeploy(new DeploymentContext());
    }
  }

  /**
   * Hands the copy of the component used on a remote machine to the local component.
   */
  public void onRemotePrototype(SimRunnable remote) {
    SimRunnable c = getComponent();
    if (c != null) {
      c.onRemotePrototype(remote);
    }
  }

  public static ComponentFactory readFrom(SerializationInput in, SimulatorConfiguration config)
    throws IOException, ClassNotFoundException {
    in.startClass();
    in.readClassName();
    int version = in.readIntVersion();
    if (version != VERSION) {
      throw new UnsupportedVersion(version);
    }
    ComponentArchiveLocation loc = null;
    if (in.readBoolean("hasLocation")) {
      loc = ComponentArchiveLocation.readFrom(in, null);
      loc.setConfiguration(config);
    }
    SimRunnableProperties props = null;
    if (in.readBoolean("hasPrototypeProps")) {
      props = SimRunnableProperties.readFrom(in);
    }
    in.endClass();
    try {
      return new ComponentFactory(loc, null, config, props);
    } catch (ComponentArchiveException e) {
      throw new IOException(e.getMessage());
    }
  }

  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeClassName();
    out.writeIntVersion(VERSION);
    out.writeBoolean(caLoc != null, "hasLocation");
    if (caLoc != null) {
      caLoc.writeOn(out);
    }
    out.writeBoolean(prototypeProps != null, "hasPrototypeProps");
    if (prototypeProps != null) {
      prototypeProps.writeOn(out);
    }
    out.endClass();
  }
}
