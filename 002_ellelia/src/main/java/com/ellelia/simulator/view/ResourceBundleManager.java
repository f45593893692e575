package com.ellelia.simulator.view;

import com.ellelia.util.LocalizationUtil;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class controls the Resource Bundle used in the GUI (e.g. the labels for the various fields in the GUI). Placing the labels in a separate Resource
 * Bundle allows the GUI to be shown in another language (e.g. French, Russian, Japanese, etc).
 */
public class ResourceBundleManager {

    private final static String NL_SIMULATOR_VIEW_CONSTANTS = "com.ellelia.simulator.view.SimulatorViewConstants"; //$NON-NLS-1$

    private final static String NL_RESOURCEBUNDLE_NOT_LOADED = "ResourceBundle not loaded or missing resource."; //$NON-NLS-1$

    private static ResourceBundle baseBundle = null;
    private static ResourceBundle customBundle = null;
    private static String customBundleName = null;

    static {
        // Loaded once at class initialisation. If this bundle cannot be found, getBundle throws
        // and the class fails to initialise, so every later use of this class fails too.
        baseBundle = ResourceBundle.getBundle(NL_SIMULATOR_VIEW_CONSTANTS);
    }

    /**
     * Load a custom resource bundle which takes precedence over the base one.
     */
    public static void loadBundle(String name) {
        // The name is stored before the lookup. getString passes it to LocalizationUtil alongside
        // customBundle.
        customBundleName = name;
        customBundle = ResourceBundle.getBundle(name);
        if (customBundle != null)
            return;
        else
            throw new MissingResourceException("Class " + name + " not found.", name, name); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns the custom ResourceBundle if one was loaded, otherwise the SimulatorViewConstants bundle.
     *
     * @return ResourceBundle the active resource bundle.
     */
    public static ResourceBundle getBundle() {
        // Once a custom bundle is loaded, it replaces the base bundle for callers that use the
        // ResourceBundle directly, with no fallback to the base keys.
        if (customBundle != null)
            return customBundle;
        else
            return baseBundle;
    }

    /**
     * Returns the value for the respective key in the resource bundle.
     *
     * @param key Key to be used.
     * @return String The value of the resource key.
     * @throws MissingResourceException
     */
    public static String getString(String key) {
        String resource = null;
        if (customBundle != null) {
            // The custom bundle is consulted first. A null result falls through to the base
            // bundle, so a custom bundle only needs the keys it overrides.
            resource = LocalizationUtil.get(key, customBundle, customBundleName, false);
            if (resource != null)
                return resource;
        }
        if (baseBundle != null) {
            resource = LocalizationUtil.get(key, baseBundle, NL_SIMULATOR_VIEW_CONSTANTS, false);
            if (resource != null)
                return resource;
        }
        // Reached only when neither bundle yields a non-null value. The exception carries empty
        // class and key names.
        throw new MissingResourceException(NL_RESOURCEBUNDLE_NOT_LOADED, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns the value for the respective key in the resource bundle, formatted with the given data.
     * Example: <code>ResourceBundleManager.getString("someKey", new Object[]{"stuff"})</code>
     *
     * @param key Key to be used.
     * @param data Values that should replace the "{0}", "{1}", ... placeholders.
     * @return String The value of the resource key.
     * @throws MissingResourceException
     */
    public static String getString(String key, Object[] data) {
        String resource = null;
        if (customBundle != null) {
            // Same custom-then-base order as getString(String), with data passed on to fill the
            // placeholders.
            resource = LocalizationUtil.get(key, data, customBundle, customBundleName, false);
            if (resource != null)
                return resource;
        }
        if (baseBundle != null) {
            resource = LocalizationUtil.get(key, data, baseBundle, NL_SIMULATOR_VIEW_CONSTANTS, false);
            if (resource != null)
                return resource;
        }
        throw new MissingResourceException(NL_RESOURCEBUNDLE_NOT_LOADED, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

}
