package com.ellelia.gui;

import com.ellelia.util.Branch;
import java.awt.Component;

/**
 * Creates the control that edits an object, below a parent branch.
 */
public interface BranchControlFactory {
  Component createControl(Branch parent);
}
