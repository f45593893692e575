/*
 * Supplies the SimRunnableConfigView used to configure a component.
 */
package com.ellelia.simulator.api.view;

public interface SimRunnableConfigViewProvider
{
    SimRunnableConfigView getConfigView();
}
