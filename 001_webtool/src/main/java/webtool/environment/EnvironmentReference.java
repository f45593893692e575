package webtool.environment;

import com.ellelia.file.FileUtil;
import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.util.AppVariableResolverComposite;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;

import java.awt.Component;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import webtool.environment.gui.EnvironmentFileHandler;
import webtool.environment.gui.EnvironmentReferenceEditorPanel;

/**
 * A group whose member environments come from the file at location. The member list is transient
 * and rebuilt on load. Only the active member's name is kept and serialized, so the active choice
 * survives reloading the file.
 */
public class EnvironmentReference extends Environment {
	private static final int VERSION = 1;

	private RelativeLocation location;

	  private String activeEnvironmentName;
	  /**
	   * Not written by writeExternal. It is rebuilt by loadEnvironments during readExternal or on
	   * the first getReferencedEnvironments call. Null means not loaded yet or no location.
	   */
	  private transient Vector<Environment> environments;

	  public EnvironmentReference() {
	    this("");
	  }

	  public EnvironmentReference(String environmentName) {
	    super(environmentName, null);
	  }

	  public boolean isActive() {
	    if (environments != null) {
	      for (Iterator iterator = environments.iterator(); iterator.hasNext();) {
	        Environment environment = (Environment)iterator.next();
	        if (environment.isActive()) {
	          return true;
	        }
	      }
	    }
	    return false;
	  }

	  /**
	   * Activating selects the first member. Deactivating clears every member and the stored name.
	   * While members are not loaded, nothing changes.
	   */
	  public void setActive(boolean active) {
	    if (active && environments != null && !environments.isEmpty()) {
	      Environment environment = (Environment)environments.get(0);
	      environment.setActive(true);
	      setActiveEnvironment(environment);
	    }
	    else if (environments != null) {
	      for (Iterator iterator = environments.iterator(); iterator.hasNext();) {
	        Environment environment = (Environment)iterator.next();
	        environment.setActive(false);
	      }
	      setActiveEnvironment(null);
	    }
	  }

	  /**
	   * Stops at the first member that knows the name. Returns false while members are not loaded.
	   */
	  public boolean lookupName(String name) {
	    boolean result = false;
	    if (environments != null) {
	      for (Iterator iterator = environments.iterator(); iterator.hasNext();) {
	        Environment environment = (Environment)iterator.next();
	        result = environment.lookupName(name);
	        if (result) {
	          // If the name was found in this environment, this is the active one - regardless of the val of active property
	          activeEnvironmentName = environment.getName();
	          break;
	        }
	      }
	    }
	    return result;
	  }

	  /**
	   * Set the active environment setting for this group.
	   * @param environment the environment to make active within this group.
	   */
	  public void setActiveEnvironment(Environment environment) {
	    activeEnvironmentName = environment == null ? null : environment.getName();
	  }

	  /**
	   * Variables of the active environment in this group.
	   */
	  public Vector<EnvironmentVariable> getVariables() {
	    Vector<EnvironmentVariable> ret = new Vector<EnvironmentVariable>();
	    if (environments != null) {
	      for (Enumeration e = environments.elements(); e.hasMoreElements(); ) {
	        Environment environment = (Environment)e.nextElement();
	        // There is no break, so if several members share the active name the last one wins. A
	        // null active name matches nothing and yields an empty vector.
	        if (environment.getName().equals(activeEnvironmentName)) {
	          ret = environment.getVariables();
	        }
	      }
	    }
	    return ret;
	  }

	  /**
	   * Indicates whether this environment group has been properly loaded
	   * from the configuration file, and is ready to use.
	   * @return <code>true</code> when the environment list is not <code>null</code> and not empty.
	   */
	  public boolean isReady() {
	    return (environments != null && environments.size() > 0);
	  }

	  public RelativeLocation getLocation() {
	    return location;
	  }

	  public void setLocation(RelativeLocation location) {
	    this.location = location;
	    if (this.location != null) {
	      this.location.setParentBranch(this);
	    }
	  }

	  /**
	   * Dropping the list makes the next getReferencedEnvironments call read the file at the new
	   * location.
	   */
	  public void locationChanged(ApplyableConfigurationPanel configView) {
	    environments = null;
	    configView.reload(this);
	  }

	  /**
	   * Resolves the name in the active environment of this group.
	   *
	   * @param name the unqualified ID code of a variable defined in an
	   * environment that is a member of this group.
	   * @return the value associated with name, or <code>null</code> if
	   * name cannot be resolved.
	   */
	  public Object getValue(String name) {
	    if (environments != null) {
	      for (Iterator iterator = environments.iterator(); iterator.hasNext(); ) {
	        Environment environment = (Environment)iterator.next();
	        // The first member with the active name answers. A null active name gives null.
	        if (environment.getName().equals(activeEnvironmentName)) {
	          return environment.getValue(name);
	        }
	      }
	    }
	    return null;
	  }

	  public Component createControl(Branch parent) {
	    EnvironmentReferenceEditorPanel localEnvironmentReferenceUI = new EnvironmentReferenceEditorPanel(this, parent);
	    return localEnvironmentReferenceUI;
	  }

	  public Vector<ApplyableConfiguration> getApplyableConfigurations() {
		  // Reuses the loaded list and reads the file only when nothing is loaded yet.
		  return getReferencedEnvironments(false);
	}

	  /**
	   * May return null when no location is set.
	   */
	  public Vector getReferencedEnvironments(boolean reloadEnvironments) {
		  if ((environments == null) || (reloadEnvironments)) {
			  loadEnvironments();
		  }
		  return environments;
	}

	  /**
	   * Load the environments defined in the referenced environment set file.
	   */
	  private void loadEnvironments() {
	    if (location != null) {
	      Vector<BaseLocation> files = new Vector<BaseLocation>();
	      // The location may contain application variables, which are resolved before the file is
	      // read.
	      files.add(location.getFile(new VariableResolver() {
	        public Object getValue(String var, Branch subject) {
	          return AppVariableResolverComposite.getValue(var, subject);
	        }
	      }));
	      environments = new EnvironmentFileHandler().loadEnvironments(files, this);
	      for (Iterator iterator = environments.iterator(); iterator.hasNext();) {
	        Environment element = (Environment)iterator.next();
	        element.setParentBranch(this);
	        // Each member's active flag is rebuilt from the stored name, not kept from the file.
	        if (element.getName().equals(activeEnvironmentName)) {
	          /* If this group belongs to the current configuration, remove the
	           * active setting from that configuration's active environment,
	           * and then set it active for this environment.
	           */
	          EnvironmentConfiguration current = EnvironmentConfiguration.getCurrentConfiguration(this);
	          if (current != null && current == getParentBranch()) {
	            if (current.getActiveEnvironment() != null) {
	              current.getActiveEnvironment().setActive(false);
	            }
	          }
	          element.setActive(true);
	        }
	        else {
	          element.setActive(false);
	        }
	      }

	      /* If the current configuration doesn't have an active environment
	       * and there is no active environment in this group, activate the
	       * first environment in this group.
	       */
	      EnvironmentConfiguration current = EnvironmentConfiguration.getCurrentConfiguration(this);
	      if (current != null && current.getActiveEnvironment() == null &&
	          activeEnvironmentName == null && !environments.isEmpty()) {

	        ((Environment)environments.get(0)).setActive(true);
	      }
	    }
	    else {
	      // Without a location there are no members and no active choice.
	      environments = null;
	      activeEnvironmentName = null;
	    }
	  }

	  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		   super.readExternal(in);
		    int version = in.readIntVersion();
		    switch (version) {
		    case VERSION:
		      // The active name is present only after a location. This must mirror the write order
		      // in writeExternal.
		      if (in.readBoolean("location")) {
		        location = RelativeLocation.readFrom(in, this);
		        activeEnvironmentName = FileUtil.readUTF(in, "activeEnvironmentName");
		        // Loading here means deserializing reads the referenced file.
		        loadEnvironments();
		      }
		      break;
		    default:
		      throw new UnsupportedVersion(version);
		    }
		  }

		  public void writeExternal(SerializationOutput out) throws IOException {
		    out.startBufferingWrites();
		    super.writeExternal(out);
		    out.stopBufferingWrites();
		    out.writeIntVersion(VERSION);
		    out.writeBoolean(location != null, "location");
		    if (location != null) {
		      location.writeOn(out);
		      // The order is flag, location, then active name, matching readExternal. The name is
		      // skipped when there is no location.
		      FileUtil.writeUTF(out, activeEnvironmentName, "activeEnvironmentName");
		    }
		  }
}
