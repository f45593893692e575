package com.ellelia.policy;

import com.ellelia.gui.WizardDescriptionProvider;

/**
 * An asset read from a service registry (a service, a policy or a policy assertion) that
 * tests can be created from; it describes itself in the wizard's lists.
 */
public interface RegistryAsset extends WizardDescriptionProvider
{
}
