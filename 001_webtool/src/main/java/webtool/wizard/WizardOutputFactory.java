package webtool.wizard;

import wizard.rule.OutputComponent;

/**
 * Makes the outputs of one target. An output component whose target equals the factory's name
 * writes through an output the factory creates.
 */
public interface WizardOutputFactory {

    String getWizardOutputFactoryName();

    WizardOutput createWizardOutput(GenericEnforcer enforcer, OutputComponent oc);
}
