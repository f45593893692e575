/*
 * A named, serializable list of name-value variables that resolves variable names and holds an
 * active flag and a link to a parent branch. Lookups scan the vector in order, so the first
 * variable with a matching name or value wins. Activating an environment whose parent is an
 * EnvironmentReference also tells that reference. readFrom and writeOn wrap the fields of
 * writeExternal with a class marker and name, and readFrom rebuilds the instance reflectively
 * before reading them back; open and writeFile go through EnvironmentFileUtil.
 */
package webtool.environment;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.NamedObject;
import com.ellelia.util.NamedObjectProvider;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UniqueNameProvider;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import webtool.environment.file.EnvironmentConfigurationException;
import webtool.environment.file.EnvironmentFileUtil;
import webtool.environment.gui.EnvironmentEditorPanel;

public class Environment implements  
  NamedObject, 
  NamedObjectProvider, 
  ApplyableConfiguration,
  ParasoftExternalizable,
  RelocatableBranch,
  VariableResolver {
  
  private static final int VERSION = 1;
  private String name;
  /**
   * Insertion order matters: lookups return the first match, so a duplicate name added later is
   * shadowed.
   */
  private Vector<EnvironmentVariable> variables;
  private boolean active;
  /**
   * Not serialized; it is recreated only by the constructors, which readFrom reaches through the
   * no-argument one.
   */
  private transient UniqueNameProvider unp;
  private transient Branch parentBranch;
  
  public Environment() {
    // Gives an empty name and no parent; readFrom relies on this constructor, then sets the parent
    // and reads the fields.
    this("", null); //$NON-NLS-1$
  }
  
  public Environment(String name, Branch parentBranch) {
    this.name = name;
    this.variables = new Vector<EnvironmentVariable>();
    this.unp = new UniqueNameProvider(this);
    this.parentBranch = parentBranch;
  }

  public String getName() {
    return name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  /**
   * Returns the live vector, so changes made by callers affect lookups and serialization directly.
   */
  public Vector<EnvironmentVariable> getVariables() {
    return variables;
  }
  
  public void setVariables(Vector<EnvironmentVariable> variables) {
    this.variables = variables;
  }
  
  public void addVariable(EnvironmentVariable variable) {
    variables.add(variable);
  }
  
  /**
   * Appends one new variable per provider entry without checking existing names. For example, if
   * HOST already exists, a second HOST is added, but getValue keeps returning the first.
   */
  public void addAll(EnvironmentVariableProvider provider) {
    if (provider != null) {
      Iterator<Map.Entry<String, String>> it = provider.getVariables();
      while (it.hasNext()) {
        Map.Entry<String, String> entry = it.next();
        EnvironmentVariable variable = new EnvironmentVariable(entry.getKey(), entry.getValue());
        addVariable(variable);
      }
    }
  }
  
  public boolean isActive() {
    return this.active;
  }
  
  public void setActive(boolean active) {
    // Only activation is forwarded, and only for referenced environments; deactivation just clears
    // the flag. The reference is told before the flag itself is set.
    if (isReferenced() && active) {
      if (getParentBranch() instanceof EnvironmentReference) {
        EnvironmentReference ref = (EnvironmentReference) getParentBranch();
        ref.setActiveEnvironment(this);
      } else {
        AppLogger.firewall("Referenced Environment's parent was not EnvironmentReference!"); //$NON-NLS-1$
      }
    }
    this.active = active;
  }
  
  public boolean lookupName(String name) {
    return getName().equals(name);
  }
  
  public boolean isReferenced() {
    return (this.parentBranch instanceof EnvironmentReference);
  }
  
  public boolean isReady() {
    return true;
  }
  
  /**
   * The branch argument is ignored; resolution depends only on this environment's variables.
   */
  public Object getValue(String name, Branch branch) {
    return getValue(name);
  }
  
  public Object getValue(String name) {
    for (EnvironmentVariable variable : variables) {
      if (variable.getName().equals(name)) {
        return variable.getValue();
      }
    }
    return null;
  }

  public String getNameForValue(String value) {
    return getNameForValue(value, null);
  }
  
  /**
   * Returns the first variable whose value matches by StringUtil.equals and whose name starts with
   * the prefix; a null prefix accepts any name. For example, with HOST=a then WEB_HOST=a, prefix
   * "WEB_" gives WEB_HOST, while no prefix gives HOST.
   */
  public String getNameForValue(String value, String prefix) {
    for (EnvironmentVariable variable : variables) {
      if (StringUtil.equals(value, variable.getValue())) {
        if (prefix == null || variable.getName().startsWith(prefix)) {
          return variable.getName();
        }
      }
    }
    return null;
  }
  
  public Component createControl(Branch parent) {
    return new EnvironmentEditorPanel(this, parent);
  }
  
  /* (non-Javadoc)
   * @see com.ellelia.gui.ApplyableConfiguration#getApplyableConfigurations()
   */
  public Vector<ApplyableConfiguration> getApplyableConfigurations() {
    return null;
  }
  
  /* (non-Javadoc)
   * @see com.ellelia.util.NamedObject#getKey()
   */
  public Object getKey() {
    // The key is the object itself, and equals is not overridden here, so two environments with
    // the same name still have distinct keys.
    return this;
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
  public void setParentBranch(Branch parentBranch) {
    this.parentBranch = parentBranch;
  }
  
  /* (non-Javadoc)
   * @see com.ellelia.util.NamedObjectProvider#getNamedObjects()
   */
  public Iterator<EnvironmentVariable> getNamedObjects() {
    return variables.iterator();
  }
  
  /* (non-Javadoc)
   * @see com.ellelia.util.NamedObjectProvider#getUniqueName(java.lang.String, com.ellelia.util.NamedObject)
   */
  public String getUniqueName(String name, NamedObject obj) {
    return unp.getUniqueName(name, obj, ""); //$NON-NLS-1$
  }
  
  public Vector<String> getVariableNames() {
    Vector<String> ret = new Vector<String>();
    for (EnvironmentVariable var : variables) {
      ret.add(var.getName());
    }
    return ret;
  }
  
  public String toString() {
    return getName();
  }
  
  /**
   * Expects a class marker and class name first, as writeOn produces them. The named class is
   * instantiated through its no-argument constructor, so subclasses need one. Any failure is
   * rethrown as an IOException carrying only the message.
   */
  public static Environment readFrom(SerializationInput in, Branch parentBranch) throws IOException, ClassNotFoundException {
    // first thing is always startClass() if this method was called then an Environment must be
    // next in the file
    Environment environment = null;
    
    in.startClass();
    String className = in.readClassName();
    
    try {
      environment = (Environment) Class.forName(className).newInstance();
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
    // The parent is transient and absent from the stream, so it comes from the caller and is
    // attached before the fields are read.
    environment.setParentBranch(parentBranch);
    environment.readExternal(in);
    
    in.endClass();

    return environment;
  }
  
  /* (non-Javadoc)
   * @see com.ellelia.util.ParasoftExternalizable#readExternal(com.ellelia.util.SerializationInput)
   */
  public void readExternal(SerializationInput in)
    throws IOException, ClassNotFoundException {
    // Fields must be read in exactly the order writeExternal writes them: version, name, active
    // flag, count, then each variable. Variables are appended to the existing vector.
    int version = in.readIntVersion();
    switch (version) {
      case VERSION:
        name = in.readUTF("name"); //$NON-NLS-1$
        active = in.readBoolean("active"); //$NON-NLS-1$

        int size = in.readInt("variablesSize"); //$NON-NLS-1$
        for (int i = 0; i < size; i++) {
          EnvironmentVariable variable = EnvironmentVariable.readFrom(in);
          variables.add(variable);
        }
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }
  
  /**
   * Brackets the fields with a class marker and class name so that readFrom can instantiate the
   * class named there.
   */
  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeClassName();
    
    writeExternal(out);
    
    out.endClass();
  }
  
  /* (non-Javadoc)
   * @see com.ellelia.util.ParasoftExternalizable#writeExternal(com.ellelia.util.SerializationOutput)
   */
  public void writeExternal(SerializationOutput out) throws IOException {
    // Any change to this layout needs a new VERSION and a matching case in readExternal.
    out.writeIntVersion(VERSION);
    out.writeUTF(name, "name"); //$NON-NLS-1$
    out.writeBoolean(active, "active"); //$NON-NLS-1$
    
    out.writeInt(variables.size(), "variablesSize"); //$NON-NLS-1$
    for (EnvironmentVariable variable : variables) {
      variable.writeOn(out);
    }
  }
  
  public static Environment open(BaseLocation location) throws EnvironmentConfigurationException {
    return EnvironmentFileUtil.readEnvironment(location);
  }

  public void writeFile(File file) throws EnvironmentConfigurationException {
    EnvironmentFileUtil.writeFile(this, file);
  }

  public List<ParasoftExternalizable> getExternalizables() {
    List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
    list.add(this);
    return list;
  }
}
