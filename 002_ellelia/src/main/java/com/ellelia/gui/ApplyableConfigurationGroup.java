/*
 * Groups several configurations under one name, which also serves as its key. Its control stacks a
 * control for each member. getExternalizables flattens the externalizables of all members into a
 * new list, and returns an empty list when the member list is null.
 */
package com.ellelia.gui;

import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

public class ApplyableConfigurationGroup implements ApplyableConfiguration
{
  protected List<ApplyableConfiguration> configs = null;
  private String name;

  public ApplyableConfigurationGroup(List<ApplyableConfiguration> configs, String name)
  {
    this.configs = configs;
    this.name = name;
  }

  public String getName()
  {
    return this.name;
  }

  public Object getKey()
  {
    return getName();
  }

  public Vector<ApplyableConfiguration> getApplyableConfigurations()
  {
    // Always returns null; members are reached through getConfigs.
    return null;
  }

  public Component createControl(Branch parent) {
    return new ApplyableConfigurationGroupControl(this, parent);
  }

  public List<ApplyableConfiguration> getConfigs() {
    return this.configs;
  }

  public List<ParasoftExternalizable> getExternalizables() {
    List<ParasoftExternalizable> list = new Vector();
    if (this.configs == null) {
      return list;
    }
    // Nested groups recurse through their own getExternalizables, so the result is flattened to
    // any depth.
    for (ApplyableConfiguration ac : this.configs) {
      list.addAll(ac.getExternalizables());
    }
    return list;
  }
}
