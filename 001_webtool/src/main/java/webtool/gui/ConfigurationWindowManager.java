package webtool.gui;

import javax.swing.JComponent;

/**
 * Shows configurations (the settings panels of projects, tests and tools) in the console's
 * configuration window.
 */
public interface ConfigurationWindowManager
{
    /**
     * Brings the configuration window to the front.
     */
    void showConfiguration();

    /**
     * Puts the configuration into the configuration window.
     *
     * @param doApply whether the changes in the configuration shown before are applied
     */
    void showConfiguration(Configuration configuration, boolean doApply);

    /**
     * @return the panel of the configuration shown, or null if none is
     */
    JComponent getCurrentConfiguration();

    /**
     * Empties the configuration window if it shows the configuration of the owner.
     */
    void closeConfiguration(Object owner);

    /**
     * Empties the configuration window.
     */
    void closeConfiguration();

    /**
     * Applies the changes made in the configuration shown.
     */
    void applyConfigurationChanges();
}
