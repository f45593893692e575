/*
 * Copies an environment configuration and makes every non-reference environment in it define the
 * same variable names. Defaults are seeded from the active environment. Walking the flat list,
 * each environment receives copies of any defaults it lacks. Any variables it newly defines or
 * newly masks are then pushed into the environments already reviewed. Both fields keep their
 * contents between calls, so a second call on the same builder starts from the first call's
 * defaults and reviewed list.
 */
package webtool.environment;

import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UniformEnvironmentConfigurationBuilder {

  private Map<String, EnvironmentVariable> defaultVariables;
  private List<Environment> reviewedEnvironments;

  public UniformEnvironmentConfigurationBuilder() {
    defaultVariables = new HashMap<String, EnvironmentVariable>();
    reviewedEnvironments = new LinkedList<Environment>();
  }

  // configuration is deep copied so that the original configuration is left unchanged
  public EnvironmentConfiguration buildUniformConfiguration(EnvironmentConfiguration configuration) throws CopyFailedException {
    EnvironmentConfiguration uniform = (EnvironmentConfiguration) CopyUtil.copy(configuration);

    // Defaults are seeded before the loop, so even the first environment receives the active
    // environment's variables.
    setupActiveDefaultValues(uniform);
    List<Environment> environments = EnvironmentUtil.getFlatListOfEnvironments(uniform);

    for (Environment environment : environments) {
      if (!EnvironmentUtil.isReferenceEnvironment(environment)) {

        // New variables are taken before addMissingValues runs, so the defaults copied in are not
        // counted as the environment's own. Example: defaults {a} and environment {b} give new =
        // [b]. The environment then gains a copy of a. Then b is copied into every earlier
        // reviewed environment and into the defaults.
        List<EnvironmentVariable> newVariables = getNewVariables(environment);
        addMissingValues(environment);

        updateReviewedEnvironmentsWithNewVariables(newVariables);
        // An environment is added to the reviewed list only after its own update, so it never
        // receives its own variables back.
        reviewedEnvironments.add(environment);
      }
    }

    return uniform;
  }

  private void setupActiveDefaultValues(EnvironmentConfiguration configuration) throws CopyFailedException {
    Environment active = configuration.getActiveEnvironment();

    if (active != null) {
      List<EnvironmentVariable> variables = active.getVariables();

      for (EnvironmentVariable variable : variables) {
        defaultVariables.put(variable.getName(), (EnvironmentVariable) CopyUtil.copy(variable));
      }
    }
  }

  private void addMissingValues(Environment environment) throws CopyFailedException {
    for (EnvironmentVariable defaultVariable : defaultVariables.values()) {
      Object value = environment.getValue(defaultVariable.getName());

      if (value == null) {
        environment.addVariable((EnvironmentVariable) CopyUtil.copy(defaultVariable));
      }
    }
  }

  private List<EnvironmentVariable> getNewVariables(Environment environment) {
    List<EnvironmentVariable> newVariables = new LinkedList<EnvironmentVariable>();

    for (EnvironmentVariable variable : environment.getVariables()) {
      EnvironmentVariable defaultVariable = defaultVariables.get(variable.getName());

      // A variable counts as new when its name has no default, or when the default is unmasked and
      // this variable is masked.
      if ((defaultVariable == null) || (isNewMaskedValue(defaultVariable, variable))) {
        newVariables.add(variable);
      }
    }

    return newVariables;
  }

  private boolean isNewMaskedValue(EnvironmentVariable defaultVariable, EnvironmentVariable variable) {
    boolean isNewMaskedValue = false;

    // Once a default is masked, a same-named variable is never reported as new again.
    if (!defaultVariable.getMaskValue()) {
      isNewMaskedValue = variable.getMaskValue();
    }

    return isNewMaskedValue;
  }

  private void updateReviewedEnvironmentsWithNewVariables(List<EnvironmentVariable> newVariables) throws CopyFailedException {
    for (EnvironmentVariable variable : newVariables) {
      EnvironmentVariable defaultVariable = defaultVariables.get(variable.getName());

      if (defaultVariable == null) {
        addNewVariableToReviewedEnvironments(variable);
        
        // A copy is stored so that a later setMaskValue on the default leaves this environment's
        // variable untouched.
        defaultVariables.put(variable.getName(), (EnvironmentVariable) CopyUtil.copy(variable));
      } else {
        // For an existing name, only the mask flag spreads to the reviewed environments and the
        // default. Values are left as they are.
        updateMaskedStatusOfVariableInReviewedEnvironments(variable.getName());
        defaultVariable.setMaskValue(Boolean.TRUE.toString());
      }
    }
  }

  private void addNewVariableToReviewedEnvironments(EnvironmentVariable newVariable) throws CopyFailedException {
    for (Environment reviewed : reviewedEnvironments) {
      reviewed.addVariable((EnvironmentVariable) CopyUtil.copy(newVariable));
    }
  }

  private void updateMaskedStatusOfVariableInReviewedEnvironments(String variableName) {
    for (Environment reviewed : reviewedEnvironments) {
      Iterator<EnvironmentVariable> it = (Iterator<EnvironmentVariable>)reviewed.getNamedObjects();
      boolean updated = false;
      // Only the first variable with a matching name in each reviewed environment is masked.
      while (it.hasNext() && !updated ) {
        EnvironmentVariable variable = (EnvironmentVariable) it.next();
        if (variableName.equals(variable.getName())) {
          variable.setMaskValue(Boolean.TRUE.toString());
          updated = true;
        }
      }
    }
  }
}
