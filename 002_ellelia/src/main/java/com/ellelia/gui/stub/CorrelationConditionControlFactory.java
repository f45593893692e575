/*
 * Builds the editing UI for correlation conditions. The set-level createControl wraps the
 * transport condition and then the message condition, each only when non-null, as
 * ApplyableConfiguration entries. It hands them to an ApplyableConfigurationPanel, which can hold
 * zero, one or two entries. Each entry later builds its own page through the condition-level
 * createControl, which picks the control class from the condition's runtime type.
 */
package com.ellelia.gui.stub;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.stub.CorrelationCondition;
import com.ellelia.stub.CorrelationConditionSet;
import com.ellelia.stub.HeaderCorrelationCondition;
import com.ellelia.stub.XMLMessageCorrelationCondition;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

public class CorrelationConditionControlFactory {
  public static ApplyableConfigurationPanel createControl(CorrelationConditionSet conditionSet,
                                                          final XPathExpressionChooser chooser,
                                                          final Branch parent
      ) {
    Vector v = new Vector();
    final CorrelationCondition cc1 = conditionSet.getTransportCorrelation();
    if (cc1 != null) {
      ApplyableConfiguration ac = wrapAsApplyableConfiguration(cc1, chooser, parent);
      v.add(ac);
    }
    final CorrelationCondition cc2 = conditionSet.getMessageCorrelationCondition();
    if (cc2 != null) {
      ApplyableConfiguration ac = wrapAsApplyableConfiguration(cc2, chooser, parent);
      v.add(ac);
    }

    return new ApplyableConfigurationPanel(v, parent);
  }

  /**
   * The wrapper has no child configurations and no externalizables; its key is the condition
   * object itself.
   */
  private static ApplyableConfiguration wrapAsApplyableConfiguration(final CorrelationCondition condition,
                                                                     final XPathExpressionChooser chooser,
                                                                     final Branch parent) {
    return new ApplyableConfiguration() {
      public Vector getApplyableConfigurations() {
        return null;
      }

      public Object getKey() {
        return condition;
      }

      public String getName() {
        return condition.getName();
      }

      public Component createControl(Branch parentBranch) {
        // Uses the branch supplied when the page is built, not the parent given to the set-level
        // factory. The chooser is captured from the wrapping call.
        return CorrelationConditionControlFactory.createControl(condition, chooser, parentBranch);
      }

      public List<ParasoftExternalizable> getExternalizables() {
        return null;
      }
    };
  }

  public static CorrelationConditionControl createControl(
      CorrelationCondition condition,
      XPathExpressionChooser chooser,
      Branch parent
      ) {
    CorrelationConditionControl control = null;
    // XML message conditions are checked before header conditions. A condition of any other type
    // is logged through AppLogger.firewall, and null is returned.
    if (condition instanceof XMLMessageCorrelationCondition) {
      control = new XMLMessageCorrelationConditionControl(
          (XMLMessageCorrelationCondition) condition,
          chooser,
          parent
          );
    } else if (condition instanceof HeaderCorrelationCondition) {
      control = new HeaderCorrelationConditionControl(
          (HeaderCorrelationCondition) condition
          , parent
          );
    } else {
      AppLogger.firewall("NYI");
    }
    return control;
  }
}
