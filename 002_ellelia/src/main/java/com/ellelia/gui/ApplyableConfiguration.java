package com.ellelia.gui;

import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import java.awt.Component;
import java.util.List;
import java.util.Vector;

/**
 * A named setting that can build the control which edits it. Configurations can hold
 * child configurations, which are shown as nodes below them.
 */
public interface ApplyableConfiguration {
  String getName();

  /**
   * The key under which the control of this configuration is kept.
   */
  Object getKey();

  /**
   * The child configurations, or null when there are none.
   */
  Vector<ApplyableConfiguration> getApplyableConfigurations();

  /**
   * Creates the control that edits this configuration.
   */
  Component createControl(Branch parent);

  /**
   * The objects that store this configuration.
   */
  List<ParasoftExternalizable> getExternalizables();
}
