/*
 * Panel that builds one child control per configuration in a group and keeps it in a map keyed by
 * configuration name. apply, setEnabled and updateColumnNames each go through that map and pass
 * the call to every child that supports it. Children that cannot apply are logged and skipped.
 */
package com.ellelia.gui;

import com.ellelia.data.DataSourceChangedListener;
import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

public class ApplyableConfigurationGroupControl extends JPanel
  implements Applyable, DataSourceChangedListener
{
  /**
   * Keyed by getName. A duplicate name overwrites the earlier entry, so that earlier control stays
   * on screen but no longer receives apply, enable or column-name calls.
   */
  private HashMap comps = new HashMap();

  public ApplyableConfigurationGroupControl(ApplyableConfigurationGroup group, Branch parentBranch) {
    super(new GridBagLayout());
    GridBagLayout bag = (GridBagLayout)getLayout();
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    // HORIZONTAL fill, WEST anchor and REMAINDER width give each child control a full-width row of
    // its own.
    c.fill = 2;
    c.anchor = 17;
    c.weightx = 1.0D;
    c.gridwidth = 0;

    List<ApplyableConfiguration> configs = group.getConfigs();
    // A null list leaves the panel empty, and the later fan-out methods then do nothing.
    if (configs == null) {
      return;
    }
    for (ApplyableConfiguration ac : configs) {
      Component comp = ac.createControl(parentBranch);
      bag.setConstraints(comp, c);
      add(comp);
      this.comps.put(ac.getName(), comp);
    }
  }

  public void apply() {
    // HashMap order is unspecified, so children are applied in no particular order rather than in
    // configuration order.
    Iterator it = this.comps.values().iterator();
    while (it.hasNext()) {
      Component comp = (Component)it.next();
      if ((comp instanceof Applyable))
        ((Applyable)comp).apply();
      else
        AppLogger.firewall("Expected Applyble");
    }
  }

  public Component getApplyableConfigurationControl(Object key)
  {
    return (Component)this.comps.get(key);
  }

  public void setEnabled(boolean enable) {
    super.setEnabled(enable);
    Collection applyableConfigurationControls = this.comps.values();
    Iterator it = applyableConfigurationControls.iterator();
    while (it.hasNext()) {
      Component comp = (Component)it.next();
      comp.setEnabled(enable);
    }
  }

  public void updateColumnNames(ToolControlDataSourceUser user) {
    Iterator components = this.comps.values().iterator();
    while (components.hasNext()) {
      Object comp = components.next();
      // Only children that are themselves DataSourceChangedListeners receive the update; the rest
      // are skipped silently.
      if ((comp instanceof DataSourceChangedListener))
        ((DataSourceChangedListener)comp).updateColumnNames(user);
    }
  }
}
