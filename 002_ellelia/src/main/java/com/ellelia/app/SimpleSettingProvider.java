package com.ellelia.app;

import com.ellelia.util.AppLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A very simple implementation of the SettingProvider interface
 *
 */
public class SimpleSettingProvider implements SettingProvider {
    /* package */Preferences pref;

    /* package */Method accessorMethod;

    /** accessor is the zero-arg method that returns a PreferenceSetting */
    public SimpleSettingProvider(Preferences pref, String accessor) {
        this.pref = pref;
        try {
            // getMethod finds only public methods. On failure accessorMethod stays null, and
            // getSetting later logs the resulting NullPointerException and returns null.
            accessorMethod = pref.getClass().getMethod(accessor);
        } catch (NoSuchMethodException e) {
            /* not expected for a known accessor name */
            AppLogger.logException(e);
        }
    }

    public PreferenceSetting getSetting() {
        try {
            // The accessor is invoked on the parent Preferences, not on pref, so this yields the
            // setting one level up; a root Preferences yields null.
            Preferences p = pref.getParent();
            if (p == null) {
                return null;
            }
            return (PreferenceSetting) accessorMethod.invoke(p);

        } catch (NullPointerException e) {
            AppLogger.logException(e);
            return null;
        } catch (IllegalAccessException e) {
            AppLogger.logException(e);
            return null;
        } catch (InvocationTargetException e) {
            AppLogger.logException(e);
            return null;
        }
    }
}
