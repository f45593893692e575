/*
 * Keeps an ordered list of environments, decides which one supplies variable values, and saves and
 * loads that list through the serialization streams. The active environment is chosen in layers: a
 * transient environment first, then one matched by a runtime name, then the last one flagged
 * active. The configuration sits in a branch tree: it is located from any branch through
 * getCurrentConfiguration, and observers are found from a branch through alertObservers. While
 * reading, a temporary error handler collects errors raised as each environment is read, shows
 * them after the loop and then restores the previous handler.
 */
package webtool.environment;

import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.NamedObject;
import com.ellelia.util.NamedObjectProvider;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UniqueNameProvider;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.environment.file.EnvironmentConfigurationException;
import webtool.environment.gui.EnvironmentFileHandler;

public class EnvironmentConfiguration implements NamedObjectProvider, RelocatableBranch, VariableResolver {

  /**
   * Written first by writeExternal; readExternal accepts only this value and throws
   * UnsupportedVersion for any other.
   */
  private static final int VERSION = 1;
  
  private Vector<Environment> environments;
  /**
   * Transient fields are not written by writeExternal. This one overrides every other choice in
   * getActiveEnvironment() but is ignored by hasActiveEnvironment.
   */
  private transient Environment transientEnv;
  private transient UniqueNameProvider unp;
  private transient String _runtimeEnvironmentName;
  private transient Branch parentBranch;
  
  @Deprecated
  public EnvironmentConfiguration() {
    // readFrom instantiates through this constructor by reflection and sets the parent afterwards.
    this(null);
  }
  
  public EnvironmentConfiguration(Branch parentBranch) {
    this.environments = new Vector<Environment>();
    // The provider is this object, so unique names are checked against getNamedObjects, including
    // referenced environments.
    this.unp = new UniqueNameProvider(this);
    this.parentBranch = parentBranch;
  }
 
  public Vector<Environment> getEnvironments() {
    return environments;
  }
  
  public void setEnvironments(Vector<Environment> environments) {
    this.environments = environments;
  }
  
  public void add(Environment environment) {
    // The first environment added is forced active, so a static active environment exists as soon
    // as the list is non-empty; later additions keep their own flag.
    if (environments.size() == 0) {
      environment.setActive(true);
    }
    environments.add(environment);
    environment.setParentBranch(this);
  }
  
  public void remove(Environment environment) {
    // Active flags are not reassigned here, so removing the flagged environment leaves no static
    // active one unless another is also flagged.
    environments.remove(environment);
  }
 
  public void addToAll(EnvironmentVariableProvider provider) {
  	// With no environments, one named by the provider is created first; add() marks it active, so
  	// the provider's variables always land somewhere.
  	if (environments.isEmpty()) {
      add(new Environment(provider.getEnvironmentName(), this));
    }
  	for (Environment environment : environments) {
  		environment.addAll(provider);
  	}
  }
  
  public Vector<String> getAllVariableNames() {
    Vector<String> ret = new Vector<String>();
    for (Environment env : environments) {
      // Names are not de-duplicated: a variable defined in two environments appears twice.
      ret.addAll(env.getVariableNames());
    }
    return ret;
  }
  
  public boolean hasActiveEnvironment() {
    // Passing false skips the transient environment, so this is true only for a runtime-name match
    // or a flagged environment.
    if (getActiveEnvironment(false) != null) {
      return true;
    }
    return false;
  }
  
  private Environment getActiveEnvironment(boolean includeTransient) {
    Environment ret = null;
    
    if (includeTransient) {
      ret = transientEnv;
    }
    
    // If the runtime name matches no environment at this point, for example after a remove,
    // resolution falls through to the flagged environment.
    if ((ret == null) && (_runtimeEnvironmentName != null)) {
      ret = getMatchingEnvironment(_runtimeEnvironmentName);
    }
    
    if (ret == null) {
      ret = getStaticActiveEnvironment();
    }
    
    return ret;
  }
  
  public Environment getActiveEnvironment() {
    return getActiveEnvironment(true);
  }
  
  private Environment getMatchingEnvironment(String name) {
    Environment ret = null;
    for (Environment environment : environments) {
      // The first environment whose lookupName accepts the name wins.
      if (environment.lookupName(name)) {
        ret = environment;
        break;
      }
    }
    
    return ret;
  }
  
  private Environment getStaticActiveEnvironment() {
    Environment ret = null;
    for (Environment environment : environments) {
      if (environment.isActive()) {
        // No break on purpose: the last active environment wins.
        ret = environment;
      }
    }
    
    return ret;
  }

  public void setActiveEnvironment(Environment active) {
    for (Environment environment : environments) {
      // Clearing every flag first leaves the given environment as the only flagged entry when it
      // is in the list.
      environment.setActive(false);
    }
    
    active.setActive(true);
    alertObservers(this);
  }
  
  public void setRuntimeEnvironmentName(String runtimeEnvironmentName) throws EnvironmentConfigurationException {
    Environment matching = getMatchingEnvironment(runtimeEnvironmentName);
    
    // A null name is accepted and clears the runtime selection; a non-null name must match now,
    // otherwise the exception leaves the previous name in place.
    if ((matching == null) && (runtimeEnvironmentName != null)) {
      throw new EnvironmentConfigurationException(
        WebtoolConstants.get("no.environment.named.compound", runtimeEnvironmentName)); //$NON-NLS-1$
    }
      
    _runtimeEnvironmentName = runtimeEnvironmentName;
  }
  
  public void setTransientEnvironment(Environment environment) {
    transientEnv = environment;
  }
    
  public static EnvironmentConfiguration getCurrentConfiguration(Branch branch) {
    // A configuration on the branch chain is preferred; otherwise an owner on the chain supplies
    // one, and null results if neither is found.
    EnvironmentConfiguration config = 
      (EnvironmentConfiguration) BranchUtil.getBranch(branch, EnvironmentConfiguration.class);
    if (config == null) {
      EnvironmentConfigurationOwner owner = 
        (EnvironmentConfigurationOwner) BranchUtil.getBranch(branch, EnvironmentConfigurationOwner.class);
      if (owner != null) {
        config = owner.getEnvironmentConfig();
      }
    }
    return config;
  }
  
  /* (non-Javadoc)
   * @see com.ellelia.util.VariableResolver#getValue(java.lang.String, com.ellelia.util.Branch)
   */
  public Object getValue(String name, Branch branch) {
    // Uses full resolution including the transient environment; null is returned when nothing
    // resolves.
    Environment environment = getActiveEnvironment();
    if (environment != null) {
      return environment.getValue(name);
    }
    return null;
  }
  
  public String getUniqueName(String name) {
    return getUniqueName(name, null);
  }
  
  public String getUniqueName(String name, NamedObject namedObj) {
    return unp.getUniqueName(name, namedObj);
  }
  
  /* (non-Javadoc)
   * @see com.ellelia.util.NamedObjectProvider#getNamedObjects()
   */
  @SuppressWarnings("unchecked")
  public Iterator<Environment> getNamedObjects() {
    Vector<Environment> ret = new Vector<Environment>();
    // The result is a copy, so callers never iterate the live list; referenced environments are
    // appended and may duplicate entries.
    ret.addAll(this.environments);
    
    for (Environment environment : this.environments) {
      if (environment instanceof EnvironmentReference) {
        Vector<Environment> environments = ((EnvironmentReference)environment).getReferencedEnvironments(false);
        if((environments != null) 
          && (environments.size() > 0)) {
        
          ret.addAll(environments);
        }
      }
    }
    return ret.iterator();
  }
  
   /* (non-Javadoc)
   * @see com.ellelia.util.RelocatableBranch#getParentBranch()
   */
  public Branch getParentBranch() {
    return this.parentBranch;
  }
  
  /* (non-Javadoc)
   * @see com.ellelia.util.RelocatableBranch#setParentBranch(com.ellelia.util.Branch)
   */
  public void setParentBranch(Branch parent) {
    this.parentBranch = parent;
  }
  
  public static EnvironmentConfiguration readFrom(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException {
    // first thing is always startClass() if this method was called then an EnvironmentConfiguration 
    // must be next in the file
    EnvironmentConfiguration config = null;
    
    in.startClass();
    
    // The class name comes from the stream and is instantiated through its public no-argument
    // constructor; any failure becomes an IOException carrying only the message.
    String className = in.readClassName();
    try {
      config = 
        (EnvironmentConfiguration) Class.forName(className).newInstance();
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
    // The parent is set before readExternal, so the branch chain is complete while environments
    // are read.
    config.setParentBranch(parent);
    config.readExternal(in);

    in.endClass();
    
    return config;
  }
  
  /* (non-Javadoc)
   * @see com.ellelia.util.ParasoftExternalizable#readExternal(com.ellelia.util.SerializationInput)
   */
  public void readExternal(SerializationInput in)
    throws IOException, ClassNotFoundException {
    
    int version = in.readIntVersion();
    switch (version) {
      case VERSION:
        int size = in.readInt("environmentsSize"); //$NON-NLS-1$
        EnvironmentConfigurationErrorHandler handler = new EnvironmentConfigurationErrorHandler();
        IEnvironmentErrorHandler oldHandler = EnvironmentFileHandler.getErrorHandler();
        // The handler is swapped globally for the duration of the loop so that errors from every
        // environment are gathered together.
        EnvironmentFileHandler.setErrorHandler(handler);
        try {
          for (int i = 0; i < size; i++) {
            Environment environment = Environment.readFrom(in, this);
            // Added directly rather than through add(), so active flags come from the file and the
            // first entry is not forced active.
            environments.add(environment);
          }
        } finally {
          // Nested finally blocks: collected errors are shown even if reading fails, and the old
          // handler is restored even if showing them fails.
          try {
            handler.showErrors();
          } finally {
            EnvironmentFileHandler.setErrorHandler(oldHandler);
          }
        }
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }
  
  public void writeOn(SerializationOutput out) throws IOException {
    // Mirrors readFrom: start marker, class name, body, end marker.
    out.startClass(this);
    out.writeClassName();

    writeExternal(out);
    
    out.endClass();
  }
  
  /* (non-Javadoc)
   * @see com.ellelia.util.ParasoftExternalizable#writeExternal(com.ellelia.util.SerializationOutput)
   */
  public void writeExternal(SerializationOutput out) throws IOException {
    out.writeIntVersion(VERSION);

    // The count precedes the records so the read loop knows how many to expect.
    out.writeInt(environments.size(), "environmentsSize"); //$NON-NLS-1$
    for (Environment environment : environments) {
      environment.writeOn(out);
    }
  }
  
  public static void alertObservers(Branch branch) {
    EnvironmentObserver observer = 
      (EnvironmentObserver) BranchUtil.getLastBranch(branch, EnvironmentObserver.class);
    if (observer != null) {
      observer.environmentUpdated();
    }
  }

  private class EnvironmentConfigurationErrorHandler implements IEnvironmentErrorHandler {
    /**
     * Keyed by throwable, so one throwable reported twice is shown once with its latest message;
     * HashMap order means messages are not shown in reporting order.
     */
    private HashMap<Throwable, String> _errors = new HashMap<Throwable, String>();

    public void addError(String errorMessage, Throwable t) {
      _errors.put(t, errorMessage);
    }

    public void showErrors() {
      for (String message : _errors.values()) {
        AppLogger.showMessage(message, 0);
      }
    }    
  }
  
}
